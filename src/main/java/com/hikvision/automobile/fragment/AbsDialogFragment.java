/*
 * A base for dialog fragments that removes the window title and background, lets subclasses build
 * their content through a second onCreateView overload, and keeps that content view when the view
 * is created again. onViewCreated stores the view in mConvertView, the final onCreateView hands it
 * to subclasses on the next creation, onDestroyView detaches it from its old parent, and onDestroy
 * drops it. It also keeps a list of started child fragments for the LifeCycleObserver callbacks,
 * and sends showing and dismissing through the state-loss variants.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.interfaces.BackEvent;
import com.hikvision.automobile.interfaces.LifeCycleObserver;
import com.hikvision.automobile.utils.HikLog;

import java.util.LinkedList;
import java.util.List;

/**
 * <h2>好用的自定义对话框</h2>
 * <h3>列举部分给提供的方法</h3>
 * <ol>
 * <li>{@link #obtTag()}: 获得对话框的 Tag 值</li>
 * <li>{@link #showAllowingStateLoss(FragmentManager)}:
 * 显示对话框，使用 {@link FragmentTransaction#commitAllowingStateLoss()} 提交</li>
 * <li>{@link #onCreateView(View, LayoutInflater, ViewGroup, Bundle)}:
 * 构造对话框布局</li>
 * </ol>
 */

public abstract class AbsDialogFragment extends DialogFragment implements BackEvent, LifeCycleObserver {

    /**
     * Simple class name, used as the fragment tag by showAllowingStateLoss, so every instance of
     * one subclass gets the same tag.
     */
    protected final String tag = getClass().getSimpleName();

    /**
     * 记录启动的 Fragment 集合
     */
    private List<Fragment> mStartedFragmentList = null;

    /**
     * 所属的 Activity
     */
    protected BaseActivity mActivity = null;
    /**
     * Resources
     */
    protected Resources mResources = null;

    /**
     * 对话框 View
     */
    private View mConvertView = null;

    /*  ------------------------------ 生命周期<通常> ---------------------------------  */

    /**
     * 所属 Activity 继承了 BaseActivity 时记录下来
     *
     * @param activity - Activity
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mActivity stays null when the host is not a BaseActivity, so subclasses must check it
        // before use; mResources is set for any host.
        if (activity instanceof BaseActivity) {
            this.mActivity = (BaseActivity) activity;
        }
        this.mResources = activity.getResources();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title must be removed here, before content is set, because requestWindowFeature
        // fails once the window has content; the transparent background lets the layout draw its
        // own shape.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 无头框架
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        return dialog;
    }

    /**
     * Final so subclasses override the four-argument overload instead; on first creation
     * contentView is null, and after the view alone is recreated it is the earlier view still held
     * in mConvertView.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(mConvertView, inflater, container, savedInstanceState);
    }

    /**
     * 子类重写此方法以构造对话框布局
     *
     * @param contentView 视图内容控件
     * @return 视图
     */
    public View onCreateView(View contentView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The framework default returns null for a plain DialogFragment, so a subclass that does
        // not override this gets a dialog with no content view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept so a later onCreateView can offer it again; cleared only in onDestroy.
        mConvertView = view;
    }

    @Override
    public void onStart() {
        super.onStart();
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
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaching is needed for reuse: a View that still has a parent cannot be added to another
        // container, so adding it again without this step would throw.
        if (mConvertView != null) {
            ViewGroup parent = (ViewGroup) mConvertView.getParent();
            if (parent != null) {
                parent.removeView(mConvertView);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The view is released only when the fragment itself is destroyed, not between view
        // re-creations.
        mConvertView = null;
    }

    /* ------------------------------- public method ------------------------------------ */

    /**
     * 获取当前 Dialog 的 tag，使用类名本身
     *
     * @return tag.
     */

    public String obtTag() {
        return tag;
    }


    @Override
    public List<Fragment> getStartedFragmentList() {
        // Returns null until onFragmentStart or onFragmentStop has run once; callers must handle
        // null.
        return mStartedFragmentList;
    }

    @Override
    public void onFragmentStart(Fragment fragment) {
        // The list is created lazily; a fragment started twice is added twice, and each stop
        // removes only its first entry.
        if (null == mStartedFragmentList) {
            mStartedFragmentList = new LinkedList<>();
        }
        mStartedFragmentList.add(fragment);
    }

    @Override
    public void onFragmentStop(Fragment fragment) {
        // Creating the list here means a stop before any start removes nothing instead of failing
        // on null.
        if (null == mStartedFragmentList) {
            mStartedFragmentList = new LinkedList<>();
        }
        mStartedFragmentList.remove(fragment);
    }

    public void showAllowingStateLoss(FragmentManager fm) {
        // Adds the dialog under the class-name tag and commits with state loss allowed, so showing
        // after the host saved its state does not throw; any other exception is only logged and
        // the dialog is not shown.
        try {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(this, obtTag());
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
            HikLog.errorLog(tag, "showAllowingStateLoss " + e.getMessage());
        }
    }

    @Override
    public void dismiss() {
        // Every dismiss, including calls from subclasses, takes the state-loss path, so dismissing
        // after the host saved its state does not throw IllegalStateException.
        dismissAllowingStateLoss();
    }

    @Override
    public boolean onBackPressed() {
        // The default answers false for every back press; subclasses override it to change that.
        return false;
    }

    /**
     * Pause and resume of child fragments are ignored; only start and stop change the list.
     */
    @Override
    public void onFragmentPause(Fragment fragment) {
    }

    @Override
    public void onFragmentResume(Fragment fragment) {
    }

}
