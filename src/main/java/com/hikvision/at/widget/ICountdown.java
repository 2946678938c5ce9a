package com.hikvision.at.widget;

import java.util.concurrent.TimeUnit;

/**
 * A countdown is used to show countdown information to the user.
 */
interface ICountdown {

    /**
     * In milliseconds. With 0, the countdown ends as soon as it starts.
     */
    long DEFAULT_EXPECTED_TIME = 0;

    /**
     * 1000 ms gives one tick per second.
     */
    long DEFAULT_COUNTDOWN_INTERVAL = 1_000;

    /**
     * Tick text shows the remaining time in whole seconds by default.
     */
    TimeUnit DEFAULT_TEXT_TIME_UNIT = TimeUnit.SECONDS;

    /**
     * @return Time until finish.
     */
    long getExpectedTime();

    /**
     * Change the expected time of timer.
     *
     * @param untilFinished Expected time until finish.
     */
    void setExpectedTime(long untilFinished);

    /**
     * @return The interval along the way to receive {@link android.os.CountDownTimer#onTick(long)}
     * callbacks.
     */
    long getCountdownInterval();

    /**
     * Change the interval of timer.
     *
     * @param interval The interval along the way to receive {@link
     *                 android.os.CountDownTimer#onTick(long)} callbacks.
     */
    void setCountdownInterval(long interval);

    /**
     * The string is formatted with the remaining time in the text time unit.
     */
    void setCountdownText(int resId);

    void setCountdownText(CharSequence text);

    TimeUnit getTextTimeUnit();

    void setTextTimeUnit(TimeUnit timeUnit);

    /**
     * Start counting down.
     */
    void startCountdown();

    /**
     * Cancel the countdown if it is running.
     */
    void stopCountdown();

    /**
     * @return The timer is still alive or not.
     */
    boolean isCountingDown();

    /**
     * Declared here so implementations can tie enabling to stopping the countdown.
     */
    void setEnabled(boolean enabled);
}
