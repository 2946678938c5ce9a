// Stand-in for SmartRefreshLayout's ClassicsFooter: a row with an icon and the load-more state's label.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** Shows the load-more state; the labels are shared by every footer. */
public class ClassicsFooter extends LinearLayout {

    public static String REFRESH_FOOTER_PULLUP = "Pull up to load more";
    public static String REFRESH_FOOTER_RELEASE = "Release to load more";
    public static String REFRESH_FOOTER_LOADING = "Loading...";
    public static String REFRESH_FOOTER_FINISH = "Load finished";
    public static String REFRESH_FOOTER_FAILED = "Load failed";
    public static String REFRESH_FOOTER_ALLLOADED = "No more data";

    private final ImageView mIcon;
    private final TextView mTitle;
    private int mArrowResource;
    private int mProgressResource;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        mIcon = new ImageView(context);
        mTitle = new TextView(context);
        addView(mIcon);
        addView(mTitle);
        mTitle.setText(REFRESH_FOOTER_PULLUP);
    }

    public ClassicsFooter setArrowResource(int resId) {
        mArrowResource = resId;
        mIcon.setImageResource(resId);
        return this;
    }

    public ClassicsFooter setProgressResource(int resId) {
        mProgressResource = resId;
        return this;
    }

    /** Called by the layout as its state moves. */
    public void onLoading() {
        // The progress image is only swapped in here, not animated, unlike the library's footer,
        // which rotates it while loading.
        mIcon.setImageResource(mProgressResource);
        mTitle.setText(REFRESH_FOOTER_LOADING);
    }

    public void onFinish(boolean success, boolean more) {
        mIcon.setImageResource(mArrowResource);
        mTitle.setText(!more ? REFRESH_FOOTER_ALLLOADED : success ? REFRESH_FOOTER_FINISH : REFRESH_FOOTER_FAILED);
    }

    public CharSequence getTitleText() {
        return mTitle.getText();
    }
}
