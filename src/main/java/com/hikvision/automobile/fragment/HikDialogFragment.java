/*
 * Provides a confirmation dialog with one or two buttons and reuses up to five instances through a
 * static pool. obtain() takes a pooled instance or creates one. showSingle or showDouble writes
 * the title, content and button texts into the arguments and shows the dialog. onCreate copies the
 * arguments to mBundle, onCreateView inflates the layout and hides the negative button for single
 * mode, and onViewCreated fills in the texts with defaults. Button clicks pass this dialog and the
 * clicked view id to an OnClickListener. onDetach clears the views, listener and arguments and
 * returns the instance to the pool.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.TranslateUtil;

/**
 * 单按钮/双按钮对话框
 */
public class HikDialogFragment extends AbsDialogFragment implements View.OnClickListener {
    public static final String TAG = "HikDialogFragment";
    // objects pool
    private static final int MAX_POOL_SIZE = 5;
    /**
     * Head of a singly linked free list chained through mNext; sPool and sPoolSize are read and
     * changed only while holding sPoolSync.
     */
    private static HikDialogFragment sPool;
    private static int sPoolSize = 0;
    private static final Object sPoolSync = new Object();

    private static final String EXTRA_IS_DOUBLE = "extra is double";
    private static final String EXTRA_TITLE = "extra title";
    private static final String EXTRA_CONTENT = "extra content";
    private static final String EXTRA_POSITIVE = "extra positive";
    private static final String EXTRA_NEGATIVE = "extra negative";

    /**
     * Width in dp, converted to pixels with TranslateUtil.dip2px in onActivityCreated.
     */
    private static final int WIDTH = 250;

    private HikDialogFragment mNext = null;
    private Bundle mBundle = null;

    private OnClickListener mClickListener = null;

    private TextView tvTitle = null;
    private TextView tvContent = null;
    private TextView btnPositive = null;
    private TextView btnNegative = null;

    /**
     * With a pool of A→B and size 2, this returns A, leaves B as the head with size 1, and clears
     * A.mNext so A no longer links into the list.
     */
    public static HikDialogFragment obtain() {
        synchronized (sPoolSync) {
            if (sPool != null) {
                HikDialogFragment result = sPool;
                sPool = sPool.mNext;
                result.mNext = null;
                sPoolSize--;
                return result;
            }
        }
        return new HikDialogFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A listener that is already set, for example by show, is kept. Otherwise the parent
        // fragment is tried before the activity.
        if (mClickListener == null) {
            if (getParentFragment() instanceof OnClickListener) {
                mClickListener = (OnClickListener) getParentFragment();
            } else if (activity instanceof OnClickListener) {
                mClickListener = (OnClickListener) activity;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBundle = getArguments();
    }

    @Override
    public View onCreateView(View inflateView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // hide title
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        // The view fields are looked up and wired only when this method inflates the layout
        // itself.
        View contentView = inflateView;
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.dialog_ok_cancel_with_title, container, false);
            tvTitle = (TextView) contentView.findViewById(R.id.confirm_title);
            tvContent = (TextView) contentView.findViewById(R.id.confirm_content);
            btnPositive = (TextView) contentView.findViewById(OnClickListener.ID_BTN_POSITIVE);
            btnNegative = (TextView) contentView.findViewById(OnClickListener.ID_BTN_NEGATIVE);
            btnPositive.setOnClickListener(this);
            btnNegative.setOnClickListener(this);
        }
        // Without arguments the layout is returned as inflated, with no button mode applied.
        if (mBundle == null) return contentView;
        initButton(contentView, mBundle.getBoolean(EXTRA_IS_DOUBLE));
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mBundle == null) return;
        // show stores null for any text not given, and these defaults then apply: the "sure"
        // title, "sure" positive and "cancel" negative. The content has no default.
        tvTitle.setText(mBundle.getCharSequence(EXTRA_TITLE, mResources.getString(R.string.dialog_title_sure)));
        tvContent.setText(mBundle.getCharSequence(EXTRA_CONTENT));
        btnPositive.setText(mBundle.getCharSequence(EXTRA_POSITIVE, mResources.getString(R.string.sure)));
        btnNegative.setText(mBundle.getCharSequence(EXTRA_NEGATIVE, mResources.getString(R.string.cancel)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The window width is set here, after the dialog and its window exist, to WIDTH dp with
        // the height wrapping the content.
        Window w = getDialog().getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = TranslateUtil.dip2px(mActivity, WIDTH);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        w.setAttributes(lp);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mClickListener = null;
        // the pool keeps no activity: onAttach sets it again, onCreateView makes new views
        mActivity = null;
        tvTitle = null;
        tvContent = null;
        btnPositive = null;
        btnNegative = null;
        // Clearing the arguments keeps a reused instance from showing the texts of its previous
        // use; show clears them again before filling them.
        if (mBundle != null) {
            mBundle.clear();
        }
        synchronized (sPoolSync) {
            // Once five instances are pooled, further detached instances are not kept.
            if (sPoolSize < MAX_POOL_SIZE) {
                mNext = sPool;
                sPool = this;
                sPoolSize++;
            }
        }
    }

    /**
     * show is true for double mode, which makes the negative button and the optional divider
     * visible; otherwise both are GONE.
     */
    private void initButton(View rootView, boolean show) {
        View divider = rootView.findViewById(R.id.v_divider);
        if (show) {
            btnNegative.setVisibility(View.VISIBLE);
            if (divider != null) {
                divider.setVisibility(View.VISIBLE);
            }
        } else {
            btnNegative.setVisibility(View.GONE);
            if (divider != null) {
                divider.setVisibility(View.GONE);
            }
        }
    }

    // show single choice
    public void showSingle(FragmentManager fragmentManager, CharSequence content) {
        // The default listener dismisses on either button id.
        showSingle(fragmentManager, content, new OnClickListener() {
            @Override
            public void onClick(HikDialogFragment dialog, int id) {
                dialog.dismiss();
            }
        });
    }

    public void showSingle(FragmentManager fragmentManager, CharSequence content, OnClickListener listener) {
        show(fragmentManager, false, null, content, null, null, listener);
    }

    public void showSingle(FragmentManager fragmentManager, CharSequence content, CharSequence positiveButton,
            OnClickListener listener) {
        show(fragmentManager, false, null, content, positiveButton, null, listener);
    }

    public void showSingle(FragmentManager fragmentManager, CharSequence title, CharSequence msg,
            CharSequence positiveButton, OnClickListener listener) {
        show(fragmentManager, false, title, msg, positiveButton, null, listener);
    }

    // show double choice
    public void showDouble(FragmentManager fragmentManager, CharSequence content, OnClickListener listener) {
        showDouble(fragmentManager, null, content, null, null, listener);
    }

    public void showDouble(FragmentManager fragmentManager, CharSequence content, CharSequence positiveButton,
            CharSequence negativeButton, OnClickListener listener) {
        show(fragmentManager, true, null, content, positiveButton, negativeButton,
                listener);
    }

    public void showDouble(FragmentManager fragmentManager, CharSequence title, CharSequence msg,
            CharSequence positiveButton, CharSequence negativeButton, OnClickListener listener) {
        show(fragmentManager, true, title, msg, positiveButton, negativeButton, listener);
    }

    private void show(FragmentManager fragmentManager, boolean isDouble, CharSequence title, CharSequence content,
            CharSequence positive, CharSequence negative, OnClickListener listener) {
        // operate bundle
        Bundle bundle = getArguments();
        // An existing arguments bundle is reused and cleared; setArguments is called only for a
        // new one.
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        } else {
            bundle.clear();
        }
        bundle.putBoolean(EXTRA_IS_DOUBLE, isDouble);
        bundle.putCharSequence(EXTRA_TITLE, title);
        bundle.putCharSequence(EXTRA_CONTENT, content);
        bundle.putCharSequence(EXTRA_POSITIVE, positive);
        bundle.putCharSequence(EXTRA_NEGATIVE, negative);

        // if showing then ignore
        if (!isAdded()) {
            showAllowingStateLoss(fragmentManager);
        }
        // This replaces any earlier listener, even the one onAttach took from the parent fragment
        // or activity.
        mClickListener = listener;
    }

    @Override
    public void onClick(View v) {
        if (mClickListener != null) {
            // The id passed is the clicked view's id; compare it with ID_BTN_POSITIVE or
            // ID_BTN_NEGATIVE.
            mClickListener.onClick(this, v.getId());
        }
    }

    public interface OnClickListener {
        int ID_BTN_POSITIVE = R.id.dialog_confirm;
        int ID_BTN_NEGATIVE = R.id.dialog_cancel;

        void onClick(HikDialogFragment dialog, int id);
    }
}
