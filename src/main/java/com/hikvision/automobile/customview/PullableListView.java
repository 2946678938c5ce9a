/*
 * Tells a pull-to-refresh container whether the list sits at either end. Each check combines the
 * list's scroll position with its flag, and both flags start true.
 */
package com.hikvision.automobile.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.tonicartos.widget.stickygridheaders.Pullable;

/**
 * ListView inside a PullToRefreshLayout: pull down at its top, pull up at its bottom, each as
 * allowed by its flag.
 */
public class PullableListView extends ListView implements Pullable {

    private boolean canPullDown = true;
    private boolean canPullUp = true;

    public PullableListView(Context context) {
        super(context);
    }

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullableListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCanPullDown(boolean canPullDown) {
        this.canPullDown = canPullDown;
    }

    public void setCanPullUp(boolean canPullUp) {
        this.canPullUp = canPullUp;
    }

    @Override
    public boolean canPullDown() {
        // With no rows or no laid-out child, only the flag decides, so an empty list can still be
        // pulled down.
        if (getCount() == 0 || getChildAt(0) == null) {
            return canPullDown;
        }
        return getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= 0 && canPullDown;
    }

    @Override
    public boolean canPullUp() {
        // An empty list never allows a pull up, whatever canPullUp is set to.
        if (getCount() == 0) {
            return false;
        }
        // getChildAt counts only laid-out children, so the last visible position becomes a child
        // index by subtracting the first one. For example, positions 10 to 15 on screen give child
        // 5.
        android.view.View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
        return getLastVisiblePosition() == getCount() - 1 && last != null
                && last.getBottom() <= getMeasuredHeight() && canPullUp;
    }
}
