package com.hikvision.at.widget;

import android.os.CountDownTimer;

/**
 * Implement class of {@link ITimer}.
 *
 * @see CountDownTimer
 */
abstract class CountdownTimer implements ITimer {

    /**
     * Wrap the {@link CountDownTimer}
     */
    private final CountDownTimer mTimer;

    /**
     * Flag for whether timer is counting down or not
     */
    private boolean mIsCountingDown;

    /**
     * The flag mirrors the wrapped timer's state. It is set by start and cleared by cancel and by
     * the finish callback.
     */
    public CountdownTimer(long expectedTime, long interval) {
        super();

        mTimer = new CountDownTimer(expectedTime, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                CountdownTimer.this.onTick(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                // The flag is cleared before the subclass callback, so code in onFinish already
                // sees the timer as stopped.
                mIsCountingDown = false;
                CountdownTimer.this.onFinish();
            }
        };
    }

    @Override
    public final synchronized void start() {
        // The flag is set before start. A zero or negative duration makes the platform timer
        // finish inside start, which then leaves the flag false again.
        mIsCountingDown = true;
        mTimer.start();
    }

    @Override
    public final synchronized void cancel() {
        mIsCountingDown = false;
        mTimer.cancel();
    }

    /**
     * Abstract method which called when remaining time is changed from upper.
     *
     * @param millisUntilFinished The amount of time until finished
     * @see CountDownTimer#onTick(long)
     */
    protected abstract void onTick(long millisUntilFinished);

    /**
     * Abstract method which called when from upper the counting is finished.
     *
     * @see CountDownTimer#onFinish()
     */
    protected abstract void onFinish();

    /**
     * @return The timer is still alive or not.
     */
    public boolean isCountingDown() {
        return mIsCountingDown;
    }
}
