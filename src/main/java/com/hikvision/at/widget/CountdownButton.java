package com.hikvision.at.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.hikvision.at.R;

import java.util.concurrent.TimeUnit;

/**
 * A countdown button wraps {@link CountdownTimer}.
 *
 */
public class CountdownButton extends AppCompatButton implements ICountdown {

    /**
     * Text resource
     */
    private int mCountdownTextRes = 0;
    /**
     * The text and the resource id are mutually exclusive: each setter clears the other. The
     * resource is checked first when formatting.
     */
    private CharSequence mCountdownText = null;

    private long mExpectedTime = DEFAULT_EXPECTED_TIME;

    private long mCountdownInterval = DEFAULT_COUNTDOWN_INTERVAL;

    private CharSequence mOriginalText = null;

    private TimeUnit mTextTimeUnit = DEFAULT_TEXT_TIME_UNIT;

    private CountdownTimer mTimer = null;

    public CountdownButton(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.buttonStyle);
    }

    public CountdownButton(Context context) {
        this(context, null);
    }

    public CountdownButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CountdownButton,
                    defStyleAttr, 0);
            try {
                // XML defaults are an expected time of 0 ms and a 1000 ms interval.
                setExpectedTime(a.getInt(R.styleable.CountdownButton_expectedTime, 0));
                setCountdownInterval(a.getInt(R.styleable.CountdownButton_countdownInterval, 1_000));
                setCountdownText(a.getText(R.styleable.CountdownButton_countdownText));
                final int index = a.getInt(R.styleable.CountdownButton_textTimeUnit,
                        DEFAULT_TEXT_TIME_UNIT.ordinal());
                // The XML int is used as a TimeUnit ordinal; the default is SECONDS.
                setTextTimeUnit(TimeUnit.values()[index]);
            } finally {
                a.recycle();
            }
        }
    }

    /**
     * 获取倒计时预期时长, 单位为ms
     *
     * @return 预期时长
     */
    @Override
    public final long getExpectedTime() {
        return mExpectedTime;
    }

    /**
     * 设置倒计时预期时长, 单位为ms
     *
     * @param expected 预期剩余时间
     */
    @Override
    public final void setExpectedTime(long expected) {
        mExpectedTime = expected;
    }

    /**
     * 获取倒计时间隔周期, 单位为ms
     *
     * @return 时间间隔
     */
    @Override
    public final long getCountdownInterval() {
        return mCountdownInterval;
    }

    /**
     * 设置倒计时间隔周期
     *
     * @param interval 时间间隔
     */
    @Override
    public final void setCountdownInterval(long interval) {
        mCountdownInterval = interval;
    }

    /**
     * Sets the string value of the CountdownTimer.
     *
     * @param resId the resource id of the string resource to use.
     */
    @Override
    public final void setCountdownText(int resId) {
        mCountdownTextRes = resId;
        mCountdownText = null;
    }

    @Override
    public final void setCountdownText(CharSequence text) {
        mCountdownTextRes = 0;
        mCountdownText = text;
    }

    /**
     * Get the time unit of text to show in countdown time out, defaults to {@link
     * ICountdown#DEFAULT_TEXT_TIME_UNIT}.
     *
     * @return The time unit.
     */
    @Override
    public final TimeUnit getTextTimeUnit() {
        return mTextTimeUnit;
    }

    /**
     * The time unit of text to show in countdown time out, defaults to {@link
     * ICountdown#DEFAULT_TEXT_TIME_UNIT}.
     *
     * @param timeUnit The time unit.
     */
    @Override
    public final void setTextTimeUnit(TimeUnit timeUnit) {
        mTextTimeUnit = timeUnit;
    }

    @Override
    public final void startCountdown() {
        if (isCountingDown()) {
            return;
        }

        // The text is captured before ticks overwrite it, so onCountdownFinished can restore it.
        mOriginalText = getText();
        // Goes through super so the overridden setEnabled is bypassed.
        super.setEnabled(false);
        // A new timer is built on every start, so expected time and interval changes apply only to
        // the next start.
        mTimer = new MyCountdownTimer(mExpectedTime, mCountdownInterval);
        mTimer.start();
    }

    @Override
    public final void stopCountdown() {
        if (null != mTimer && mTimer.isCountingDown()) {
            mTimer.cancel();
            // mTimer is cleared before onCountdownFinished, so the setEnabled(true) done there no
            // longer sees a running countdown and does not re-enter stopCountdown.
            mTimer = null;
            onCountdownFinished();
        }
    }

    @Override
    public final boolean isCountingDown() {
        return null != mTimer && mTimer.isCountingDown();
    }

    @Override
    public final void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled && isCountingDown()) {
            // Enabling the button while counting down ends the countdown.
            stopCountdown();
        }
    }

    /**
     * Sets the remaining time of the button. Either {@link #mCountdownTextRes} or {@link
     * #mCountdownText} must be set, else the text will be set to {@code null}.
     *
     * @param untilFinished Timer's tick.
     */
    protected void onCountdownTick(long untilFinished) {
        // TimeUnit.convert truncates. For example, 5999 ms in SECONDS shows 5.
        final long removedTime = mTextTimeUnit.convert(untilFinished, TimeUnit.MILLISECONDS);
        if (mCountdownTextRes != 0) {
            // The string is formatted with the remaining time as a long argument, so it needs a
            // matching placeholder such as %d.
            setText(getResources().getString(mCountdownTextRes, removedTime));
        } else if (null != mCountdownText) {
            setText(String.format(mCountdownText.toString(), removedTime));
        } else {
            setText(null);
        }
    }

    /**
     * Resume the initial settings to before countdown, set the text to the state before countdown.
     */
    protected void onCountdownFinished() {
        // Uses super so that re-enabling here does not trigger the stop path of the overridden
        // setEnabled.
        super.setEnabled(true);
        setText(mOriginalText);
    }

    private final class MyCountdownTimer extends CountdownTimer {

        public MyCountdownTimer(long untilFinished, long interval) {
            super(untilFinished, interval);
        }

        @Override
        protected void onTick(long millis) {
            onCountdownTick(millis);
        }

        @Override
        protected void onFinish() {
            onCountdownFinished();
        }
    }
}
