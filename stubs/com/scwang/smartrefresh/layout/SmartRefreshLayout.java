// Stand-in for SmartRefreshLayout: a vertical container (header, content, footer) with refresh and load-more states.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Holds a header, the content and a footer. A pull down past the header's height (or
 * {@link #autoRefresh()}) starts a refresh, a pull up (or {@link #autoLoadmore()}) a load-more,
 * each only while enabled and idle; the listener is told, and the header or footer shows the state
 * until finishRefresh/finishLoadmore.
 */
public class SmartRefreshLayout extends LinearLayout implements RefreshLayout {

    private boolean mEnableRefresh = true;
    private boolean mEnableLoadmore = true;
    private boolean mRefreshing;
    private boolean mLoading;
    private OnRefreshListener mRefreshListener;
    private OnLoadmoreListener mLoadmoreListener;
    private float mDownY;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Header, content and footer are plain stacked children here, so the header and footer
        // stay on screen; in the library they sit outside the visible area until pulled into view.
        setOrientation(VERTICAL);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enable) {
        mEnableRefresh = enable;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
        ClassicsFooter footer = child(ClassicsFooter.class);
        if (footer != null) footer.setVisibility(enable ? VISIBLE : GONE);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        mRefreshListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setOnLoadmoreListener(OnLoadmoreListener listener) {
        mLoadmoreListener = listener;
        return this;
    }

    @Override
    public boolean autoRefresh() {
        if (!mEnableRefresh || mRefreshing || mLoading) return false;
        mRefreshing = true;
        ClassicsHeader header = child(ClassicsHeader.class);
        if (header != null) header.onRefreshing();
        // As in the library, the listener hears of it after the header's animation, so one set
        // right after autoRefresh() is told too.
        post(new Runnable() {
            @Override
            public void run() {
                if (mRefreshListener != null) mRefreshListener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return true;
    }

    @Override
    public boolean autoLoadmore() {
        if (!mEnableLoadmore || mRefreshing || mLoading) return false;
        mLoading = true;
        ClassicsFooter footer = child(ClassicsFooter.class);
        if (footer != null) footer.onLoading();
        if (mLoadmoreListener != null) mLoadmoreListener.onLoadmore(this);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh(boolean success) {
        // The state ends at once here, with no closing animation or delay as in the library.
        mRefreshing = false;
        ClassicsHeader header = child(ClassicsHeader.class);
        if (header != null) header.onFinish(success);
        return this;
    }

    @Override
    public RefreshLayout finishLoadmore(boolean success) {
        mLoading = false;
        ClassicsFooter footer = child(ClassicsFooter.class);
        if (footer != null) footer.onFinish(success, mEnableLoadmore);
        return this;
    }

    @Override
    public boolean isRefreshing() {
        return mRefreshing;
    }

    @Override
    public boolean isLoading() {
        return mLoading;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) mDownY = ev.getY();
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - mDownY;
            // Only the finger's travel from down to up is checked, against a fixed 60 dp; the
            // library instead drags the content along with the finger and triggers on the header's
            // height.
            float threshold = getResources().getDisplayMetrics().density * 60;
            View content = content();
            if (dy > threshold && (content == null || !content.canScrollVertically(-1))) {
                autoRefresh();
            } else if (-dy > threshold && (content == null || !content.canScrollVertically(1))) {
                autoLoadmore();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (!(v instanceof ClassicsHeader) && !(v instanceof ClassicsFooter)) return v;
        }
        return null;
    }

    private <T extends View> T child(Class<T> type) {
        for (int i = 0; i < getChildCount(); i++) {
            if (type.isInstance(getChildAt(i))) return type.cast(getChildAt(i));
        }
        return null;
    }
}
