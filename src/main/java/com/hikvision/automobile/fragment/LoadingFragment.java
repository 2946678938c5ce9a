/*
 * Non-cancellable loading dialog showing one line of text, recycled through a static pool of at
 * most five instances linked by mNext. A caller takes an instance from obtain(), may set a key
 * listener, then calls showLoading. showLoading stores the text in the arguments and adds the
 * fragment if it is not already added, and onViewCreated puts that text on screen. On detach the
 * arguments are cleared and the instance is pushed back onto the pool. All pool access goes
 * through sPoolSync.
 */
package com.hikvision.automobile.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.HikLog;

import java.lang.reflect.Field;

/**
 * @description ：加载进度条
 */
public class LoadingFragment extends AbsDialogFragment {

    public static final String TAG = "LoadingFragment";
    private static final String EXTRA_CONTENT = "extra content";

    /**
     * Links pooled instances into a stack whose head is sPool. It is null for any instance not in
     * the pool or at the bottom of it.
     */
    private LoadingFragment mNext = null;

    private static final Object sPoolSync = new Object();

    /**
     * The maximum size of <code>DialogFragment</code> pool.
     */
    private static final int MAX_POOL_SIZE = 5;
    private static LoadingFragment sPool;
    private static int sPoolSize = 0;

    /**
     * Pops the pool head under the lock, unlinks it and decrements the count. When the pool is
     * empty it creates a new instance outside the lock. Example: with pool A->B and size 2, obtain
     * returns A and leaves B as head with size 1.
     */
    public static LoadingFragment obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                LoadingFragment loadingFragment = sPool;
                sPool = loadingFragment.mNext;
                loadingFragment.mNext = null;
                sPoolSize--;
                return loadingFragment;
            }
        }
        return new LoadingFragment();
    }

    private DialogInterface.OnKeyListener mOnKeyListener;

    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        mOnKeyListener = onKeyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the dialog ignore the back key and outside touches, so it closes only when
        // dismissed in code. Key events still reach mOnKeyListener.
        setCancelable(false);
    }

    @Override
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_loading, container, false);
        }
        // The listener is copied onto the dialog only while the view is being created. A listener
        // set after that takes effect only on a later showing.
        if (mOnKeyListener != null) {
            getDialog().setOnKeyListener(mOnKeyListener);
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle arguments = getArguments();
        // Missing arguments or a missing key yield null, which the TextView shows as empty text.
        final CharSequence content = arguments != null ? arguments.getCharSequence(EXTRA_CONTENT) : null;
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing here means a pooled instance carries no old text into its next showing.
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.clear();
        }
        // 放回复用池
        synchronized (sPoolSync) {
            // An instance detached while five are already pooled, or already pooled itself, is
            // dropped.
            boolean pooled = false;
            // The whole pool is scanned so the same instance is never linked twice, which would
            // make the list loop on itself.
            for (LoadingFragment f = sPool; f != null; f = f.mNext) {
                if (f == this) {
                    pooled = true;
                }
            }
            if (!pooled && sPoolSize < MAX_POOL_SIZE) {
                mNext = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        HikLog.infoLog(TAG, "onActivityCreated");
        super.onActivityCreated(savedInstanceState);
        if (getDialog() == null || getDialog().getWindow() == null) {
            HikLog.errorLog(TAG, "getDialog() == null " + (getDialog() == null));
            HikLog.errorLog(TAG, "getDialog().getWindow() == null "
                    + (getDialog() != null && getDialog().getWindow() == null));
            return;
        }
        Window window = getDialog().getWindow();
        final WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0f;
        window.setAttributes(layoutParams);
    }

    public void showLoading(FragmentManager fragmentManager, CharSequence content) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        } else {
            // 清空数据
            arguments.clear();
        }
        arguments.putCharSequence(EXTRA_CONTENT, content);
        try {
            // Flushing pending transactions first makes isAdded() reflect any earlier show() that
            // has not run yet. If flushing throws, the text stays stored but nothing is shown.
            fragmentManager.executePendingTransactions();
        } catch (Exception e) {
            HikLog.errorLog(TAG, "executePendingTransactions exception : " + e.getMessage());
            return;
        }
        // On an instance that is already added, only the arguments change. The visible text stays
        // as it is because onViewCreated has already run.
        if (!isAdded()) {
            show(fragmentManager, TAG);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Sets DialogFragment's private mDismissed and mShownByMe by reflection, mirroring the
        // base show(). It then commits with commitAllowingStateLoss so showing after state has
        // been saved does not throw. If either field is not found, the fragment is not added.
        try {
            Field mDismissed = DialogFragment.class.getDeclaredField("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(this, false);
            Field mShownByMe = DialogFragment.class.getDeclaredField("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(this, true);
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
