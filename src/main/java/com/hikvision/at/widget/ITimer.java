package com.hikvision.at.widget;

/**
 * Represents a countdown timer.
 *
 */
interface ITimer {

    /** Start counting down */
    void start();

    /**
     * Cancel the countdown. It starts over when you call {@link #start()} again.
     */
    void cancel();
}
