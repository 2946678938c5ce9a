/*
 * Shows locally stored video recordings as a child page of an album screen. It swaps a loading,
 * empty or list fragment into one container, and adds an edit toolbar for bulk delete and
 * feedback. Loading starts from onResume on a standalone page, or from setUserVisibleHint on a
 * pager tab, and goes ahead only after the privacy-policy flag is set and the base class's storage
 * permission check calls back. That callback moves local files into the database; loadLocalFiles
 * then reads the video rows, drops rows whose files are gone, sorts the rest and hands them to the
 * list fragment. Deletion runs on a worker thread and posts back to the UI thread to refresh.
 */
package com.hikvision.automobile.support;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.FeedbackActivity;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.fragment.AlbumBottomEditDialogFragment;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumLoadingFragment;
import com.hikvision.automobile.fragment.AlbumVideoFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.SuggestionModel;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.automobile.utils.YMComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import easypermissions.EasyPermissions;
import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnTopPosCallback;
import zhy.com.highlight.shape.CircleLightShape;

/**
 * Edit mode is driven from two places: its own title-bar buttons, and the bottom toolbar, which
 * reports delete and feedback clicks back through the listener interface.
 */
public class AlbumVideoLocalFragment extends BaseFragment implements View.OnClickListener,
        AlbumBottomEditDialogFragment.OnAlbumBottomClickListener {
    /**
     * Used as the log tag when loadLocalFiles removes database rows for missing files.
     */
    public static final String TAG = AlbumVideoLocalFragment.class.getSimpleName();

    private FrameLayout flContainerBottom;
    private Button btnSelectAll;
    private Button btnSelect;
    /**
     * A new toolbar instance is created on each enterEditMode and removed by quitEditMode;
     * setBottomFragmentStatus checks isAdded before touching it.
     */
    private AlbumBottomEditDialogFragment mBottom;
    private TextView tvTitle;
    /**
     * Decides whether btn_select enters or leaves edit mode, and whether onPause needs to leave
     * it.
     */
    private boolean isEditMode;
    /**
     * Mirrors the label on btnSelectAll; set by selectAll, unSelectAll and
     * setBottomFragmentStatus.
     */
    private boolean isSelectAll;
    /**
     * Selection snapshot used for deletion; onDeleteClicked rebuilds it from the child's selected
     * items, and unSelectAll clears it.
     */
    private List<MediaFileModel> mFileList = new ArrayList<>();
    /**
     * Chooses which lifecycle hook triggers loading: setUserVisibleHint when true, onResume when
     * false.
     */
    private boolean isTabPage = false;
    /**
     * Stays false until the base class reports a denied permission check.
     */
    private boolean isStoragePermissionDenied;
    /**
     * Whichever child currently fills fl_container; each show*Fragment method replaces it. Every
     * cast to AlbumVideoFragment is guarded by isAlbumVideoFragmentAlive or by the instanceof and
     * isAdded test in onClick.
     */
    private Fragment mFragment;
    /**
     * Held as a field because the layout callback and the dismiss listener both use the instance
     * after it is built.
     */
    private HighLight mHighLight;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The album layout id goes to the base class's inflating overload rather than being
        // inflated here.
        return super.onCreateView(inflater, container, R.layout.home_fragment_album);
    }

    /**
     * @param rootView 绑定view,放置点击事件监听
     */
    @Override
    public void findView(View rootView) {
        // The title starts as a fixed literal; edit mode and selection changes later replace it
        // with string resources.
        tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
        tvTitle.setText("录像");
        flContainerBottom = (FrameLayout) rootView.findViewById(R.id.fl_container_bottom);
        btnSelect = (Button) rootView.findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);
        btnSelectAll = (Button) rootView.findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(this);
        // The shared layout's dropdown and divider are hidden on this page.
        rootView.findViewById(R.id.ll_dropdown).setVisibility(View.GONE);
        rootView.findViewById(R.id.divider).setVisibility(View.GONE);
        // The placeholder keeps the container filled until loadLocalFiles or showEmptyFragment
        // replaces it, and it hides btnSelect in the meantime.
        showLoadingFragment();
    }

    /**
     * @param view 初始化数据
     */
    @Override
    public void initView(View view) {
        // With no arguments, isTabPage keeps its default of false, so loading is driven by
        // onResume.
        if (getArguments() != null) {
            isTabPage = getArguments().getBoolean("isTabPage");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tab pages skip this branch, because setUserVisibleHint loads them when they become
        // visible.
        if (!isTabPage) {
            // After a denial, the empty page is shown instead of asking again, but hasPermissions
            // is checked each time, so a grant made in the system's settings leads to a normal
            // load on the next resume.
            if(isStoragePermissionDenied && !EasyPermissions.hasPermissions(mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                showEmptyFragment();
            }else{
                prepareLoadLocalFiles();
            }
        }
    }

    /**
     * @param isVisibleToUser viewpager fragment 页切换时判断是否可见
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a change to visible on a tab page does anything; a hidden hint, or a standalone
        // page, is ignored here.
        if (isVisibleToUser && isTabPage) {
            if(isStoragePermissionDenied && !EasyPermissions.hasPermissions(mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                showEmptyFragment();
            }else{
                prepareLoadLocalFiles();
            }
        }
    }

    //切换tab时退出编辑，返回时返回非编辑状态
    @Override
    public void onPause() {
        super.onPause();
        // The guard is needed because quitEditMode removes the toolbar that only enterEditMode
        // adds.
        if (isEditMode) {
            quitEditMode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * @param v 点击事件
     */
    @Override
    public void onClick(View v) {
        // btn_select toggles edit mode; btn_select_all toggles selection of every item.
        switch (v.getId()) {
            case R.id.btn_select:
                if (isEditMode) {
                    quitEditMode();
                } else {
                    enterEditMode();
                }
                break;
            case R.id.btn_select_all:
                // On the loading or empty page, or before the list child is attached, a select-all
                // click does nothing.
                if(mFragment instanceof AlbumVideoFragment){
                    if(mFragment.isAdded()){
                        if (isSelectAll) {
                            unSelectAll();
                        } else {
                            selectAll();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onDownloadClicked(View view) {

    }

    @Override
    public void onDeleteClicked(View view) {
        // Rebuilt from the items ticked at click time. If the list child is gone, the list stays
        // empty and the dialog still appears.
        mFileList.clear();
        if (isAlbumVideoFragmentAlive()) {
            for (MediaFileModel model : ((AlbumVideoFragment) mFragment).getFileList()) {
                if (model.isSelected()) {
                    mFileList.add(model);
                }
            }
        }

        showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.delete_video_sure_with_number),
                getString(R.string.delete), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialog, int which) {
                        if (which == ID_BTN_POSITIVE) {
                            dialog.dismiss();
                            showCustomProgressDialog(getString(R.string.file_deleting), 30000, false,
                                    getString(R.string.delete_failed));
                            // The copy lets the worker thread walk its own list, so clears of
                            // mFileList on the UI thread, for example quitEditMode from onPause,
                            // cannot change it mid-loop.
                            final List<MediaFileModel> deleteList = new ArrayList<>(mFileList);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // For each item it removes the video, its thumbnail, its GPS
                                    // file and the clip-thumbnail folder derived from the video
                                    // path, then the database row keyed by that path. No return
                                    // value is read, so the loop always runs to the end.
                                    for (int i = 0; i < deleteList.size(); i++) {
                                        MediaFileModel fileModel = deleteList.get(i);
                                        FileUtil.deleteFile(fileModel.getPath());
                                        FileUtil.deleteFile(fileModel.getThumbPath());
                                        FileUtil.deleteFile(fileModel.getGpsPath());
                                        FileUtil.deleteFolderFile(FileUtil.getClipThumbPath(deleteList.get(i).getPath()));
                                        DBUtil.deleteMediaFile(fileModel.getPath());
                                    }
                                    // If the fragment detached during deletion, no UI update
                                    // happens, though the files are already removed.
                                    final Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again because the fragment can detach
                                            // between posting this runnable and running it.
                                            if (!isAdded()) {
                                                return;
                                            }
                                            dismissCustomDialog();
                                            showToastSuccess(getContext(), getString(R.string.delete_video_success));
                                            // Edit mode is left first, so the toolbar is removed
                                            // and the selection cleared. The reload then goes
                                            // through the permission check again and, if the list
                                            // child is still attached, feeds it via addVideoFiles.
                                            quitEditMode();
                                            prepareLoadLocalFiles();
                                        }
                                    });
                                }
                            }).start();
                        } else if (which == ID_BTN_NEGATIVE) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onFeedbackClicked(View view) {
        // Declared as an ArrayList because putStringArrayListExtra requires that type.
        final ArrayList<String> pathList = new ArrayList<>();
        if (isAlbumVideoFragmentAlive()) {
            for (MediaFileModel model : ((AlbumVideoFragment) mFragment).getFileList()) {
                if (model.isSelected()) {
                    pathList.add(model.getPath());
                }
            }
        }
        // For example, 10 selected items show the warning and open nothing, while 9 go on.
        if (pathList.size() > 9) {
            showToastWarning(getContext(), getString(R.string.feedback_upload_more_than_9));
            return;
        }
        // When an object is stored under "suggestion_model", the selection is not sent: the
        // dialog's positive button opens FeedbackActivity without the path list.
        SuggestionModel model = (SuggestionModel) PreferencesUtils.getObjFromSp(getContext(), "suggestion_model");
        if (model != null) {
            showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.dialog_content_cannot_feedback),
                    getString(R.string.dialog_button_check), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(HikDialogFragment dialog, int which) {
                            if (which == ID_BTN_POSITIVE) {
                                Intent intent = new Intent(getContext(), FeedbackActivity.class);
                                startActivity(intent);
                                dialog.dismiss();
                            } else if (which == ID_BTN_NEGATIVE) {
                                dialog.dismiss();
                            }
                        }
                    });
        } else {
            // With nothing stored, the paths go to FeedbackActivity; an empty list is passed if
            // nothing was selected.
            Intent intent = new Intent(getContext(), FeedbackActivity.class);
            intent.putStringArrayListExtra("param_path_list", pathList);
            startActivity(intent);
        }

    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        FileUtil.moveLocalFilesToDatabase(getContext(), new FileUtil.IMoveToDatabaseListener() {
            @Override
            public void onMoveFinished() {
                loadLocalFiles();
            }
        });
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        // Once set, onResume and setUserVisibleHint show the empty page instead of asking for
        // permission again, until storage is granted in the system's settings.
        isStoragePermissionDenied = true;
        showEmptyFragment();
    }

    //AlbumVideoFragment 是否存在
    private boolean isAlbumVideoFragmentAlive() {
        // Delegates to the base-class check with the current child and the list class.
        return isChildFragmentAlive(mFragment, AlbumVideoFragment.class);
    }

    /**
     * 准备读取数据
     */
    public void prepareLoadLocalFiles() {
        // Without the agreed flag (default false) nothing is checked or loaded, and whatever child
        // is showing stays.
        if (PreferencesUtils.getBoolean(mActivity, "privacy_policy_agreed", false))
            checkStoragePermission();
    }

    /**
     * 加载本地的文件
     */
    public void loadLocalFiles() {
        // Each call builds a fresh list and a fresh DeviceFileModel, so results from earlier loads
        // are never merged here.
        List<MediaFileModel> mediaFileModels = new ArrayList<>();
        mediaFileModels.clear();
        DbManager manager = DBUtil.getDbManager();
        try {
            // Only rows whose type column equals 5 are read; a null result from findAll is handled
            // as no rows.
            List<MediaFileDBModel> mediaFileDBModels = manager.selector(MediaFileDBModel.class)
                    .where("type", "=", String.valueOf(5)).findAll();
            if (mediaFileDBModels != null && mediaFileDBModels.size() > 0) {
                for (int i = 0; i < mediaFileDBModels.size(); i++) {
                    MediaFileDBModel mediaFileDBModel = mediaFileDBModels.get(i);
                    MediaFileModel mediaFileModel = new MediaFileModel();
                    String path = mediaFileDBModel.getFilePath();
                    // Rows whose file is gone are deleted as they are found, so they are not
                    // counted in the total and do not show up on the next load.
                    if (!FileUtil.fileExists(path)) {
                        //directly remove from database
                        HikLog.infoLog(TAG, "delete not existed file " + path);
                        DBUtil.deleteMediaFile(path);
                    } else {
                        mediaFileModel.setPath(path);
                        // With no stored thumbnail path, the video path is used as the thumbnail
                        // path.
                        if (TextUtils.isEmpty(mediaFileDBModel.getThumbPath())) {
                            mediaFileModel.setThumbPath(mediaFileDBModel.getFilePath());
                        } else {
                            mediaFileModel.setThumbPath(mediaFileDBModel.getThumbPath());
                        }
                        mediaFileModel.setGpsPath(mediaFileDBModel.getGpsPath());
                        mediaFileModel.setStartTime(mediaFileDBModel.getStartTime());
                        mediaFileModel.setFileName(FileUtil.getFileNameWithType(mediaFileDBModel.getFilePath()));
                        mediaFileModel.setStartTime(mediaFileDBModel.getStartTime());
                        // The display time is parsed from the stored start-time string; sorting
                        // below is left to YMComparator.
                        mediaFileModel.setTime(FileUtil.parseYMDToTime(mediaFileDBModel.getStartTime()));
                        mediaFileModels.add(mediaFileModel);
                    }
                }
            }

            DeviceFileModel videoFiles = new DeviceFileModel();
            videoFiles.setTotal(mediaFileModels.size());
            videoFiles.setCurrIndex(0);

            // For example, three rows whose files are all missing give a total of 0, so the empty
            // page is shown and all three rows have already been deleted.
            if (videoFiles.getTotal() == 0) {
                showEmptyFragment();
                return;
            } else {
                Collections.sort(mediaFileModels, new YMComparator());
                videoFiles.setFileList(mediaFileModels);
            }

            // If the list is already shown, for example when reloading after a delete, the files
            // are handed to it; otherwise a new list child is built from the model.
            if (isAlbumVideoFragmentAlive()) {
                ((AlbumVideoFragment) mFragment).addVideoFiles(videoFiles);
            } else {
                showNormalFragment(videoFiles);
            }
        } catch (DbException e) {
            HikLog.errorLog("dbUtils", e.getMessage());
        }
    }

    //设置底部删除和反馈按钮
    public void setBottomFragmentStatus(int selectedCount) {
        // Delete and feedback are enabled only when at least one item is selected.
        if (mBottom != null && mBottom.isAdded()) {
            mBottom.setDeleteEnabled(selectedCount > 0);
            mBottom.setFeedbackEnabled(selectedCount > 0);
        }

        if (isAlbumVideoFragmentAlive()) {
            // For example, with 4 files: 4 selected gives the unselect-all label and a count of 4
            // in the title; 2 gives the select-all label and a count of 2; 0 gives the prompt
            // title. An empty list with 0 selected takes the first branch, since 0 equals 0.
            if (selectedCount == ((AlbumVideoFragment) mFragment).getFileList().size()) {
                btnSelectAll.setText(getString(R.string.unselect_all));
                isSelectAll = true;
                tvTitle.setText(getString(R.string.edit_choose_count_video, selectedCount));
            } else if (selectedCount > 0) {
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_count_video, selectedCount));
            } else {
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_video));
            }
        }
    }

    /**
     * 显示高亮
     */
    public void showKnownTipViewOnViewCreated() {
        // The guide is shown at most once, and only when "feedback_plan" is true.
        if (!PreferencesUtils.getBoolean(getContext(), "feedback_guide_2")) {
            if (PreferencesUtils.getBoolean(getContext(), "feedback_plan", false)) {
                showKnownTipViewOnResume();
            }
        }
    }

    public void showKnownTipViewOnResume() {
        // The flag is stored before the overlay appears, so the guide does not repeat even if it
        // is never dismissed.
        PreferencesUtils.putBoolean(getContext(), "feedback_guide_2", true);
        // The overlay is removed only through the tv_known listener set below.
        mHighLight = new HighLight(getContext())
                .autoRemove(false)
                .intercept(true)
                .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                    @Override
                    public void onLayouted() {
                        // Added in the layout callback, when ib_feedback's bounds are known; the
                        // tip layout sits above it with a 10dp bottom margin.
                        mHighLight.addHighLight(R.id.ib_feedback,
                                R.layout.layout_highlight_known_2,
                                new OnTopPosCallback(0) {
                                    @Override
                                    public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                        marginInfo.bottomMargin = TranslateUtil.dip2px(getContext(), 10f);
                                        marginInfo.leftMargin = 0;
                                    }
                                }, new CircleLightShape());
                        mHighLight.show();
                        // The tip view exists only after show(), so the listener is attached after
                        // that call.
                        TextView tvKnown = (TextView) mHighLight.getHightLightView().findViewById(R.id.tv_known);
                        tvKnown.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mHighLight.remove();
                            }
                        });
                    }
                });
    }

    /**
     * 初始化标题
     *
     * @param title 标题
     */
    private void initTitleBar(String title) {
        // Before the view is created or after it is destroyed, getView is null and the title is
        // left unchanged.
        TextView title_bar = getView() == null ? null : (TextView) getView().findViewById(R.id.tv_title);
        if (title_bar != null) {
            title_bar.setText(title);
        }
    }

    /**
     * 显示加载中
     */
    private void showLoadingFragment() {
        // btnSelect is hidden on the loading and empty pages and shown only with the list.
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumLoadingFragment();
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        // commitAllowingStateLoss lets this replacement run even after state was saved; it may
        // then be lost on restore.
        beginTransaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * 显示无数据
     */
    private void showEmptyFragment() {
        btnSelect.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        // The same param_type value is passed to the empty fragment on every call.
        bundle.putInt("param_type", 10);
        mFragment = new AlbumEmptyFragment();
        mFragment.setArguments(bundle);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * 显示正常
     */
    private void showNormalFragment(DeviceFileModel file_list) {
        btnSelect.setVisibility(View.VISIBLE);
        mFragment = new AlbumVideoFragment();
        Bundle bundle = new Bundle();
        // The model is passed as a Serializable argument, which the list child reads under
        // "param_video_list".
        bundle.putSerializable("param_video_list", file_list);
        mFragment.setArguments(bundle);
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction beginTransaction = fragmentManager.beginTransaction();
        beginTransaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        isEditMode = true;
        btnSelect.setText(getString(R.string.cancel));
        btnSelectAll.setVisibility(View.VISIBLE);
        // The back button is hidden while editing and restored by quitEditMode.
        getView().findViewById(R.id.ib_back).setVisibility(View.GONE);
        flContainerBottom.setVisibility(View.VISIBLE);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Registering this fragment as the listener routes toolbar clicks to onDeleteClicked and
        // onFeedbackClicked.
        mBottom = new AlbumBottomEditDialogFragment();
        mBottom.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_TYPE", 2);
        mBottom.setArguments(bundle);
        // Added rather than replaced, so quitEditMode removes exactly this instance through
        // mBottom.
        transaction.add(R.id.fl_container_bottom, mBottom, mBottom.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();

        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).enterEditMode();
        }

        tvTitle.setText(getString(R.string.edit_choose_video));
    }

    /**
     * 退出编辑模式
     */
    private void quitEditMode() {
        isEditMode = false;
        btnSelect.setText(getString(R.string.edit_choose));
        btnSelectAll.setVisibility(View.GONE);
        getView().findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        flContainerBottom.setVisibility(View.GONE);
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Removes the instance that enterEditMode stored in mBottom.
        transaction.remove(mBottom);
        transaction.commitAllowingStateLoss();

        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).quitEditMode();
        }
        // Also resets the select-all label and clears mFileList.
        unSelectAll();
        tvTitle.setText(getString(R.string.my_video));
    }

    /**
     * 全选
     */
    private void selectAll() {
        btnSelectAll.setText(getString(R.string.unselect_all));
        isSelectAll = true;
        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).selectAll();
            // Every item of the child's list is appended to mFileList; onDeleteClicked rebuilds
            // that list from the selection before using it.
            for (MediaFileModel model : ((AlbumVideoFragment) mFragment).getFileList()) {
                mFileList.add(model);
            }
        }
    }

    /**
     * 取消全选
     */
    private void unSelectAll() {
        btnSelectAll.setText(getString(R.string.select_all));
        isSelectAll = false;
        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).unSelectAll();
        }
        // Cleared even when the list child is absent.
        mFileList.clear();
    }
}
