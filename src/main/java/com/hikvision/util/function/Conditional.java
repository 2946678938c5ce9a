package com.hikvision.util.function;

/**
 * The action a DefaultConditional runs; andThen chains several so they run in order.
 */
public interface Conditional {

    /** The action to perform. */
    void then();
}
