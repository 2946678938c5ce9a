package com.hikvision.automobile.listener;

/**
 * A fragment that wants the back press before its activity does.
 */
public interface FragmentBackHandler {

    /**
     * Returns true to consume the press.
     */
    boolean onBackPressed();
}
