// Stand-in for SmartRefreshLayout's ClassicsHeader: a row with an icon and the state's label.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows the pull-to-refresh state; the labels are shared by every header. */
public class ClassicsHeader extends LinearLayout {

    public static String REFRESH_HEADER_PULLDOWN = "Pull down to refresh";
    public static String REFRESH_HEADER_RELEASE = "Release to refresh";
    public static String REFRESH_HEADER_REFRESHING = "Refreshing...";
    public static String REFRESH_HEADER_FINISH = "Refresh finished";
    public static String REFRESH_HEADER_FAILED = "Refresh failed";

    private final ImageView mIcon;
    private final TextView mTitle;
    private final TextView mLastTime;
    private int mArrowResource;
    private int mProgressResource;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        mTitle = new TextView(context);
        mLastTime = new TextView(context);
        addView(mIcon);
        addView(mTitle);
        addView(mLastTime);
        mTitle.setText(REFRESH_HEADER_PULLDOWN);
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        mLastTime.setVisibility(enable ? VISIBLE : GONE);
        return this;
    }

    public ClassicsHeader setArrowResource(int resId) {
        mArrowResource = resId;
        mIcon.setImageResource(resId);
        return this;
    }

    public ClassicsHeader setProgressResource(int resId) {
        mProgressResource = resId;
        return this;
    }

    /** Called by the layout as its state moves. */
    public void onRefreshing() {
        // The progress image is only swapped in here, not animated, unlike the library's header,
        // which rotates it while refreshing.
        mIcon.setImageResource(mProgressResource);
        mTitle.setText(REFRESH_HEADER_REFRESHING);
    }

    public void onFinish(boolean success) {
        mIcon.setImageResource(mArrowResource);
        mTitle.setText(success ? REFRESH_HEADER_FINISH : REFRESH_HEADER_FAILED);
        mLastTime.setText(java.text.DateFormat.getTimeInstance().format(new java.util.Date()));
    }

    public CharSequence getTitleText() {
        return mTitle.getText();
    }
}
