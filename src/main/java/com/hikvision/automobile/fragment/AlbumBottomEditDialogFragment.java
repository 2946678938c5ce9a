/*
 * A bottom action bar for an album screen whose download, delete and feedback buttons send clicks
 * to a listener set through setListener. All three buttons start disabled, and the host turns them
 * on with the enable setters, which need onCreateView to have run. The PARAM_TYPE argument selects
 * the phone variant, which hides download and may show feedback. On view creation the dialog
 * notifies either an AlbumVideoLocalActivity host or the first AlbumVideoLocalFragment found in
 * the host's fragment tree.
 */
package com.hikvision.automobile.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AlbumVideoLocalActivity;
import com.hikvision.automobile.support.AlbumVideoLocalFragment;
import com.hikvision.automobile.utils.PreferencesUtils;

/**
 * 底部编辑对话框
 */

public class AlbumBottomEditDialogFragment extends DialogFragment {

    private ImageButton ibDownload;
    private ImageButton ibDelete;
    private ImageButton ibFeedback;

    /**
     * May be null; each click handler checks it, so clicks that come before setListener are
     * dropped.
     */
    private OnAlbumBottomClickListener mListener;

    /**
     * 区分对话框是作用于手机相册，还是设备相册
     * 设备：1，手机：2
     */
    public static final int PARAM_TYPE_DEVICE = 1;
    public static final int PARAM_TYPE_PHONE = 2;
    public static final String PARAM_TYPE = "PARAM_TYPE";

    public interface OnAlbumBottomClickListener{
        void onDownloadClicked(View view);
        void onDeleteClicked(View view);
        void onFeedbackClicked(View view);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the layout's root element are not
        // applied by this call.
        View view = inflater.inflate(R.layout.fragment_dialog_album_bottom_edit, null);
        ibDownload = view.findViewById(R.id.ib_download);
        ibDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onDownloadClicked(v);
                }
            }
        });
        ibDelete = view.findViewById(R.id.ib_delete);
        ibDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null){
                    mListener.onDeleteClicked(v);
                }
            }
        });

        ibFeedback = view.findViewById(R.id.ib_feedback);
        ibFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onFeedbackClicked(v);
                }
            }
        });

        // The buttons start disabled whatever the type; the enable setters are the only way to
        // turn them on.
        ibDownload.setEnabled(false);
        ibDelete.setEnabled(false);
        ibFeedback.setEnabled(false);

        // With no arguments, or with PARAM_TYPE_DEVICE, this branch is skipped and download and
        // feedback keep the visibility set in the layout.
        if (getArguments() != null && PARAM_TYPE_PHONE == getArguments().getInt(PARAM_TYPE)) {
            // 手机相册不提供下载
            ibDownload.setVisibility(View.GONE);
            // Feedback becomes visible only when the host passes isExpectedHost and the
            // "feedback_plan" preference is true, with false passed as the default; otherwise it
            // keeps the layout's visibility.
            if (isExpectedHost() && PreferencesUtils.getBoolean(getActivity(), "feedback_plan", false)) {
                ibFeedback.setVisibility(View.VISIBLE);
            }
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Checks the same two hosts as isExpectedHost, and notifies nothing when neither matches;
        // requireActivity throws if the fragment is no longer attached.
        if (getActivity() instanceof AlbumVideoLocalActivity) {
            ((AlbumVideoLocalActivity) getActivity()).showKnownTipViewOnViewCreated();
        } else {
            AlbumVideoLocalFragment fragment =
                    deepFindFragment(requireActivity().getSupportFragmentManager(), AlbumVideoLocalFragment.class);
            if (fragment != null) {
                fragment.showKnownTipViewOnViewCreated();
            }
        }
    }

    private boolean isExpectedHost() {
        FragmentActivity activity = getActivity();
        // A detached fragment has no activity, so this counts as not the expected host.
        if (activity == null) {
            return false;
        }
        return getActivity() instanceof AlbumVideoLocalActivity ||
                deepFindFragment(getActivity().getSupportFragmentManager(), AlbumVideoLocalFragment.class) != null;
    }

    public void setListener(OnAlbumBottomClickListener mListener) {
        this.mListener = mListener;
    }
    /**
     * These setters use views created in onCreateView, so calling them before that throws
     * NullPointerException.
     */
    public void setDownloadEnabled(boolean flag){
        ibDownload.setEnabled(flag);
    }

    public void setDeleteEnabled(boolean flag){
        ibDelete.setEnabled(flag);
    }

    public void setFeedbackEnabled(boolean flag) {
        ibFeedback.setEnabled(flag);
    }

    /**
     * 在 Fragment 树中深度优先查找第一个指定类型的 Fragment
     */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T deepFindFragment(FragmentManager fm, Class<T> clazz) {
        // Pre-order depth-first search: each fragment is tested, then its child tree is searched
        // before the next sibling, so a match nested under an early fragment wins over a later
        // top-level one. Null entries fail isInstance and are skipped by the null check.
        for (Fragment fragment : fm.getFragments()) {
            if (clazz.isInstance(fragment)) {
                return (T) fragment;
            } else if (fragment != null) {
                Fragment f = deepFindFragment(fragment.getChildFragmentManager(), clazz);
                if (f != null) {
                    return (T) f;
                }
            }
        }
        return null;
    }
}
