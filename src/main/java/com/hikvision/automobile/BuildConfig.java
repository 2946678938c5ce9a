package com.hikvision.automobile;

/**
 * Build flags of the app part.
 */
public final class BuildConfig {

    /**
     * The neutral (unbranded) build: help entries hidden, remote entry always on.
     */
    public static final boolean NETURAL = false;
}
