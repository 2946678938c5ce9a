/*
 * Extends the support DialogFragment to keep its own show-as-dialog flag across recreation and to
 * size and position the dialog window from theme attributes. It also routes back events through
 * child fragments and can be shown after the host saved its state. The flag lives in mShowDialog
 * because setShowsDialog and getShowsDialog are overridden, and it is copied into the superclass
 * only in onCreate. The show methods set the flag after adding the fragment; onSaveInstanceState
 * stores it and onCreate restores it.
 */
package com.hikvision.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.Window;

import com.hikvision.R;
import com.hikvision.util.Logger;
import com.hikvision.util.Objects;
import com.hikvision.util.Optionals;
import com.hikvision.util.function.Consumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Field;

public class DialogFragment extends android.support.v4.app.DialogFragment implements
        BackEventDispatcher {

    private static final String TAG = DialogFragment.class.getSimpleName();

    private static final int DEFAULT_WIDTH = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final int DEFAULT_HEIGHT = ViewGroup.LayoutParams.WRAP_CONTENT;
    private static final String RUNTIME_SHOW_DIALOG = "runtime:showDialog";

    /**
     * Exposes this instance as a field; the reflection calls and Fragments.fragmentsOf use it as
     * their target.
     */
    public final DialogFragment fragment = this;

    /**
     * Starts from the superclass value, read through super because getShowsDialog is overridden to
     * return this very field.
     */
    private boolean mShowDialog = super.getShowsDialog();

    /**
     * Default WRAP_CONTENT for width and height; replaced in onCreateDialog when the theme sets
     * dialogWidth or dialogHeight.
     */
    private int mWidth = DEFAULT_WIDTH;

    private int mHeight = DEFAULT_HEIGHT;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void setStyle(int style, int theme) {
        super.setStyle(style, theme);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
        // Set after super.show; the value reaches the superclass flag when onCreate runs for the
        // added fragment.
        setShowsDialog(true);
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        try {
            return super.show(transaction, tag);
        } finally {
            setShowsDialog(true);
        }
    }

    @Override
    public boolean dispatchBackEvent() {
        // Unless onInterceptBackEvent returns true, child fragments are tried in order. A
        // BackEventDispatcher gets dispatchBackEvent and is never also asked as a handler, a
        // BackEventHandler gets onBackPressed, and the first true ends the walk. If no child
        // consumes the event, or it was intercepted, this fragment's own onBackPressed decides.
        if (!onInterceptBackEvent()) {
            for (Fragment fragment : Fragments.fragmentsOf(this.fragment)) {
                if (fragment instanceof BackEventDispatcher) {
                    if (((BackEventDispatcher) fragment).dispatchBackEvent()) {
                        return true;
                    }
                    continue;
                }
                if (fragment instanceof BackEventHandler) {
                    if (((BackEventHandler) fragment).onBackPressed()) {
                        return true;
                    }
                }
            }
        }
        return onBackPressed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    protected boolean onBackPressed() {
        return false;
    }

    /**
     * Returning true skips the children and goes straight to onBackPressed.
     */
    protected boolean onInterceptBackEvent() {
        return false;
    }

    protected View getContentView() {
        // Without a dialog the fragment's own view is the content; with one, it is the first child
        // of the window's android.R.id.content frame, or null when the dialog has no window.
        Dialog dialog = getDialog();
        if (dialog == null) {
            return getView();
        }
        Window window = dialog.getWindow();
        return window != null
                ? ((ViewGroup) window.getDecorView().findViewById(android.R.id.content))
                .getChildAt(0)
                : null;
    }

    public void showAllowingStateLoss(FragmentManager manager, String tag) {
        // Returns silently when the manager is destroyed. Otherwise it sets the private mDismissed
        // and mShownByMe fields of the support DialogFragment by reflection and restores their
        // accessibility. It then adds the fragment without a container and commits with
        // commitAllowingStateLoss, which does not throw after the host saved state. If a field
        // cannot be found or set, the error is logged.
        if (manager.isDestroyed()) {
            return;
        }
        try {
            Field mDismissed = android.support.v4.app.DialogFragment.class.getDeclaredField
                    ("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(fragment, false);
            mDismissed.setAccessible(false);
            Field mShownByMe = android.support.v4.app.DialogFragment.class.getDeclaredField
                    ("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(fragment, true);
            mShownByMe.setAccessible(false);
            FragmentTransaction trans = manager.beginTransaction();
            trans.add(fragment, tag);
            trans.commitAllowingStateLoss();
            setShowsDialog(true);
        } catch (NoSuchFieldException e) {
            Logger.e(TAG, "Unexpected exception.", e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Unexpected exception.", e);
        }
    }

    public int showAllowingStateLoss(FragmentTransaction transaction, String tag) {
        // Same reflection steps as the manager variant, plus clearing mViewDestroyed. The back
        // stack id from the commit is written into mBackStackId and returned; a reflection failure
        // is logged and -1 is returned.
        try {
            Field mDismissed = android.support.v4.app.DialogFragment.class.getDeclaredField
                    ("mDismissed");
            mDismissed.setAccessible(true);
            mDismissed.set(fragment, false);
            mDismissed.setAccessible(false);
            Field mShownByMe = android.support.v4.app.DialogFragment.class.getDeclaredField
                    ("mShownByMe");
            mShownByMe.setAccessible(true);
            mShownByMe.set(fragment, true);
            mShownByMe.setAccessible(false);
            transaction.add(fragment, tag);
            Field mViewDestroyed = android.support.v4.app.DialogFragment.class
                    .getDeclaredField("mViewDestroyed");
            mViewDestroyed.setAccessible(true);
            mViewDestroyed.set(fragment, false);
            int backStackId = transaction.commitAllowingStateLoss();
            Field mBackStackId = android.support.v4.app.DialogFragment.class
                    .getDeclaredField("mBackStackId");
            mBackStackId.setAccessible(true);
            mBackStackId.set(fragment, backStackId);
            setShowsDialog(true);
            return backStackId;
        } catch (NoSuchFieldException e) {
            Logger.e(TAG, "Unexpected exception.", e);
        } catch (IllegalAccessException e) {
            Logger.e(TAG, "Unexpected exception.", e);
        }
        return -1;
    }

    protected final Bundle requireArguments() {
        return Objects.requireNonNull(getArguments(), fragment + " no arguments.");
    }

    /**
     * Returns a reusable callback that closes the given dialog through dismissAllowingStateLoss.
     */
    public static Consumer<DialogFragment> thenDismiss() {
        return new Consumer<DialogFragment>() {
            @Override
            public void accept(DialogFragment dialog) {
                dialog.dismissAllowingStateLoss();
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the flag saved in onSaveInstanceState, keeping the current value when the key
        // is absent.
        if (savedInstanceState != null) {
            mShowDialog = savedInstanceState.getBoolean(RUNTIME_SHOW_DIALOG, mShowDialog);
        }
        // Pushes the flag into the superclass after super.onCreate has run, since the overridden
        // setter never does.
        super.setShowsDialog(getShowsDialog());
    }

    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return super.getLayoutInflater(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        if (window != null) {
            // Reads dialogWidth, dialogHeight and windowGravity from the dialog's theme; missing
            // attributes keep the current size and fall back to Gravity.CENTER. The TypedArray is
            // recycled in finally even if a read throws.
            TypedArray ta = dialog.getContext().getTheme()
                    .obtainStyledAttributes(R.styleable.DialogTheme);
            int gravity;
            try {
                mWidth = ta.getLayoutDimension(R.styleable.DialogTheme_dialogWidth, mWidth);
                mHeight = ta.getLayoutDimension(R.styleable.DialogTheme_dialogHeight, mHeight);
                gravity = ta.getLayoutDimension(R.styleable.DialogTheme_windowGravity, Gravity
                        .CENTER);
            } finally {
                if (ta != null) {
                    ta.recycle();
                }
            }
            window.setLayout(mWidth, mHeight);
            window.setGravity(gravity);
        }
        return dialog;
    }

    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Applies the stored size again after the superclass setup in onActivityCreated; with no
        // dialog or no window there is nothing to size.
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        if (window != null) {
            window.setLayout(mWidth, mHeight);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keep state of setShowDialog.
        super.onSaveInstanceState(outState);
        // The loop body runs only when outState is non-null; the value is read back in onCreate.
        for (Bundle state : Optionals.optional(outState).ifPresent()) {
            state.putBoolean(RUNTIME_SHOW_DIALOG, mShowDialog);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Looked up after super.onDestroyView; a null view, or a parent that is not a ViewManager,
        // is left as is.
        View contentView = getContentView();
        if (contentView != null) {
            ViewParent parent = contentView.getParent();
            if (parent instanceof ViewManager) {
                ((ViewManager) parent).removeView(contentView);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void setShowsDialog(boolean show) {
        // Stores only the local flag, so a call after onCreate changes getShowsDialog but not the
        // superclass field.
        mShowDialog = show;
    }

    @Override
    public boolean getShowsDialog() {
        return mShowDialog;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface DialogStyle {
    }

}
