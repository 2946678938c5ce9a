// Stand-in for the pull-to-refresh layout bundled with the StickyGridHeaders library: a pull down on a Pullable child
// that is at its top asks for a refresh, a pull up at its end asks for more; the finish calls end the state.
package com.tonicartos.widget.stickygridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

public class PullToRefreshLayout extends RelativeLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    private static final int INIT = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private RefreshListener mListener;
    private int mState = INIT;
    private float mDownY;
    private final float mThreshold;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mThreshold = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(RefreshListener listener) {
        mListener = listener;
    }

    /**
     * Any Pullable child is used; the library's layout takes header, pullable view and footer from
     * its first three children in order.
     */
    private Pullable content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof Pullable) {
                return (Pullable) child;
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (isEnabled()) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mDownY = ev.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    float dy = ev.getY() - mDownY;
                    Pullable content = content();
                    if (mState == INIT && content != null) {
                        if (dy > mThreshold && content.canPullDown()) {
                            autoRefresh();
                        } else if (-dy > mThreshold && content.canPullUp()) {
                            autoLoad();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private void autoRefresh() {
        mState = REFRESHING;
        if (mListener != null) {
            mListener.onRefresh(this);
        }
    }

    private void autoLoad() {
        mState = LOADING;
        if (mListener != null) {
            mListener.onLoadMore(this);
        }
    }

    public void refreshFinish(int refreshResult) {
        // The result is ignored here; the library's layout shows a succeed or fail message in its
        // header for a moment before hiding it.
        if (mState == REFRESHING) {
            mState = INIT;
        }
    }

    public void loadmoreFinish(int refreshResult) {
        if (mState == LOADING) {
            mState = INIT;
        }
    }
}
