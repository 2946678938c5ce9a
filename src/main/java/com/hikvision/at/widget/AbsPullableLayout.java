/*
 * Base for layouts that let a vertical drag move their content. Touches pass to children until a
 * drag beyond the system touch slop is approved by canStartPulling. From then on the layout
 * intercepts the gesture, turns each move into a pixel offset via getMoveY and hands it to
 * moveViews. On release or cancel it calls onStopPulling and resets its tracking. Subclasses
 * supply the five hooks, and mIsPullingStarted is shared by both touch paths.
 */
package com.hikvision.at.widget;

import android.content.Context;
import android.support.v4.view.MotionEventCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

abstract class AbsPullableLayout extends ViewGroup implements IPullableLayout {

    public AbsPullableLayout(Context context) {
        this(context, null);
    }

    public AbsPullableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AbsPullableLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onInterceptTouchEvent(event);
        }

        final int action = MotionEventCompat.getActionMasked(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The first pointer's Y is the anchor that later moves are measured from.
                mInitialDownY = event.getY(0);
                mIsPullingStarted = false;
                break;

            case MotionEvent.ACTION_MOVE:
                startPulling(event);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Only an active pull is stopped, so onStopPulling runs once per pull.
                if (mIsPullingStarted) {
                    stopPulling();
                }
                break;

            default:
                break;
        }

        // In general, we don't want to intercept touch events. They should be
        // handled
        // by the child view.
        return mIsPullingStarted;

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }

        switch (MotionEventCompat.getActionMasked(event)) {
            case MotionEvent.ACTION_MOVE:
                if (!mIsPullingStarted) {// 未开始，尝试滑动的手势
                    startPulling(event);
                }
                // If the user has dragged her finger up or down, we want to
                // pull
                if (mIsPullingStarted) {
                    float currentY = getY(event);
                    // Each move reports the distance since the previous one, so subclasses get
                    // incremental offsets.
                    int movePixels = getMoveY(currentY, mLastY);
                    moveViews(movePixels);
                    mLastY = currentY;
                }
                break;

            case MotionEvent.ACTION_DOWN:
                mIsPullingStarted = false;
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                if (mIsPullingStarted) {
                    stopPulling();
                }
                break;

            default:
                break;
        }

        return mIsPullingStarted;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    @Override
    public boolean isPulling() {
        return mIsPullingStarted;
    }

    /**
     * 取所有触点Y坐标的平均值
     */
    protected float getY(MotionEvent event) {
        int pointCount = event.getPointerCount();
        float totalMoveY = 0.0f;

        for (int i = 0; i < pointCount; i++) {
            totalMoveY += event.getY(i);
        }

        // Two pointers at 100 and 300 give 200; a MotionEvent has at least one pointer, so there
        // is no division by zero.
        return totalMoveY / pointCount;
    }

    private void startPulling(MotionEvent event) {
        // The anchor is missing after stopPulling or when no down was seen; Integer.MIN_VALUE is
        // exact as a float, so the == test holds.
        if (mInitialDownY == INVALID_Y) {
            mInitialDownY = event.getY(0);
        }

        float currentY = getY(event);
        float deltaY = currentY - mInitialDownY;
        // With a slop of 16 and an anchor of 200, a move to 210 (delta 10) does not start. A move
        // to 220 (delta 20) starts if canStartPulling(20) agrees, and mLastY becomes 200, so the
        // first offset includes the slop distance.
        if (Math.abs(deltaY) > mTouchSlop && canStartPulling(deltaY)) {
            mIsPullingStarted = true;
            onStartPulling(mInitialDownY, deltaY);
            mLastY = mInitialDownY;
        } else {
            mIsPullingStarted = false;
        }
    }

    private void stopPulling() {
        mIsPullingStarted = false;
        onStopPulling();
        // Clearing the anchor makes the next gesture take a fresh one.
        mInitialDownY = INVALID_Y;
        mLastY = INVALID_Y;
    }

    protected abstract boolean canStartPulling(float deltaY);

    protected abstract void onStartPulling(float initialY, float deltaY);

    protected abstract void onStopPulling();

    protected abstract int getMoveY(float currentY, float lastY);

    protected abstract void moveViews(int deltaY);

    private float mInitialDownY = INVALID_Y;
    private float mLastY = INVALID_Y;
    private boolean mIsPullingStarted;
    private final int mTouchSlop;
    private static final int INVALID_Y = Integer.MIN_VALUE;

    public static final String TAG = "AbsPullableLayout";
}
