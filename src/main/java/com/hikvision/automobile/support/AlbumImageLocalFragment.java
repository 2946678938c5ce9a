/*
 * Shows the phone's locally stored images in an album screen. Once the privacy-policy preference
 * and storage permission pass, FileUtil moves local files into the database. Rows of type 4 are
 * then read back, filtered to files still on disk, sorted and handed to a child
 * AlbumImageFragment. One child container swaps between the loading, empty and image-list
 * fragments, and mFragment tracks whichever was placed last. Edit mode adds a bottom bar whose
 * delete callback collects the selected models, asks for confirmation, deletes them on a
 * background thread, then leaves edit mode and reloads. isTabPage decides whether loading is
 * triggered by onResume or by setUserVisibleHint.
 */
package com.hikvision.automobile.support;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.fragment.AlbumBottomEditDialogFragment;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumImageFragment;
import com.hikvision.automobile.fragment.AlbumLoadingFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.YMComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import easypermissions.EasyPermissions;

/**
 * 相册模块，展示本地图片
 *
 */
public class AlbumImageLocalFragment extends BaseFragment implements View.OnClickListener,
        AlbumBottomEditDialogFragment.OnAlbumBottomClickListener {

    /**
     * Used as the log tag when loadLocalFiles drops database rows whose files are gone.
     */
    public static final String TAG = AlbumImageLocalFragment.class.getSimpleName();

    private TextView tvTitle;
    private FrameLayout flContainerBottom;
    private Button btnSelect;
    private Button btnSelectAll;


    /**
     * Bottom edit bar, created anew by each enterEditMode and removed again by quitEditMode; null
     * until edit mode is first entered.
     */
    private AlbumBottomEditDialogFragment mBottom;
    /**
     * Child currently placed in fl_container, reassigned by each show*Fragment method; it is cast
     * to AlbumImageFragment only after isAlbumImageFragmentAlive confirms its type.
     */
    private Fragment mFragment;
    private boolean isEditMode;
    /**
     * Mirrors the label of btnSelectAll; set by selectAll and unSelectAll and recomputed from the
     * selection count in setBottomFragmentStatus.
     */
    private boolean isSelectAll;
    /**
     * Models chosen for deletion. selectAll appends to it, unSelectAll clears it, and
     * onDeleteClicked rebuilds it from the child's selection flags before use.
     */
    private List<MediaFileModel> mFileList = new ArrayList<>();

    /**
     * Set only by checkStoragePermissionDenied and never reset here; the callers pair it with a
     * live permission check, so a later grant is still honoured.
     */
    private boolean isStoragePermissionDenied;  // 存储卡权限被拒绝
    /**
     * Read from the "isTabPage" argument in initView and stays false when no arguments are given.
     */
    private boolean isTabPage = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.home_fragment_album);
    }

    @Override
    public void findView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText("图片");
        flContainerBottom = (FrameLayout) view.findViewById(R.id.fl_container_bottom);
        btnSelect = (Button) view.findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);
        btnSelectAll = (Button) view.findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(this);

        view.findViewById(R.id.ll_dropdown).setVisibility(View.GONE);
        view.findViewById(R.id.divider).setVisibility(View.GONE);

        // The loading placeholder goes in right away, before any permission or database work, so
        // the container has content until loadLocalFiles or a denial replaces it.
        showLoadingFragment();
    }

    @Override
    public void initView(View view) {
        if (getArguments() != null) {
            isTabPage = getArguments().getBoolean("isTabPage");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A standalone page reloads on every resume. As a tab page it reloads instead when
        // setUserVisibleHint reports it visible. After a denial it asks no more, but loads once
        // storage has been granted in the system's settings.
        if (!isTabPage) {
            if (isStoragePermissionDenied && !EasyPermissions.hasPermissions(mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showEmptyFragment();
            } else {
                prepareLoadLocalFiles();
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Tab pages load each time they become visible; pages that are not tabs ignore this call
        // and load from onResume instead.
        if (isVisibleToUser && isTabPage) {
            if (isStoragePermissionDenied && !EasyPermissions.hasPermissions(mActivity,
                    Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                showEmptyFragment();
            } else {
                prepareLoadLocalFiles();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen drops edit mode, so the bottom bar and the selection do not carry
        // over to the reload on the next resume or visibility change.
        if (isEditMode) {
            quitEditMode();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showLoadingFragment() {
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumLoadingFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // commitAllowingStateLoss lets this run from callbacks that may arrive after the state is
        // saved, at the cost of the change possibly being lost on restore.
        ft.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showEmptyFragment() {
        // The select button is hidden whenever there is nothing to select.
        btnSelect.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        // The value 9 is handed to AlbumEmptyFragment as its param_type.
        bundle.putInt("param_type", 9);
        mFragment = new AlbumEmptyFragment();
        mFragment.setArguments(bundle);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showNormalFragment(DeviceFileModel entity) {
        btnSelect.setVisibility(View.VISIBLE);
        mFragment = new AlbumImageFragment();
        Bundle bundle = new Bundle();
        // The whole DeviceFileModel, including its sorted file list, travels to the child as a
        // serialized argument.
        bundle.putSerializable("param_image_list", entity);
        mFragment.setArguments(bundle);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    public void prepareLoadLocalFiles() {
        // Nothing loads until this preference is true; with the default of false, the screen keeps
        // whatever child it already shows, such as the loading placeholder.
        boolean privacyPolicyAgreed = PreferencesUtils.getBoolean(mActivity, "privacy_policy_agreed", false);
        if (privacyPolicyAgreed) {
            // 检查授权
            checkStoragePermission2();
        }
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        // 整理文件，本地文件移入数据库
        FileUtil.moveLocalFilesToDatabase(getContext(), new FileUtil.IMoveToDatabaseListener() {
            @Override
            public void onMoveFinished() {
                // Reading the database only after the move finishes means files moved in this pass
                // already appear in this load.
                loadLocalFiles();
            }
        });
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        // 存储卡权限被拒绝
        isStoragePermissionDenied = true;
        // A denial replaces the loading placeholder with the empty page; later visits keep showing
        // it until permission is granted.
        showEmptyFragment();
    }

    /**
     * 从数据库读取本地图片
     */
    public void loadLocalFiles() {
        List<MediaFileModel> rtn = new ArrayList<>();
        rtn.clear();
        List<MediaFileDBModel> dbList;
        DbManager dbManager = DBUtil.getDbManager();
        try {
            // Only rows whose type column equals 4, compared as a string, are read here.
            dbList = dbManager.selector(MediaFileDBModel.class).where("type", "=",
                    String.valueOf(4)).findAll();
            if (dbList != null && dbList.size() > 0) {
                for (int i = 0; i < dbList.size(); i++) {
                    MediaFileDBModel model = dbList.get(i);
                    MediaFileModel newModel = new MediaFileModel();
                    String filePath = model.getFilePath();
                    // The loop both builds the list and prunes the database, so a row whose file
                    // is gone is removed from the database during the scan.
                    if (!FileUtil.fileExists(filePath)) {
                        // 数据库存在此条数据，但是文件被用户删除。从此处剔除
                        HikLog.infoLog(TAG, "delete not existed file " + filePath);
                        DBUtil.deleteMediaFile(filePath);
                        continue;
                    }
                    newModel.setPath(filePath);
                    // With no stored thumbnail, the image file itself serves as its thumbnail.
                    if (!TextUtils.isEmpty(model.getThumbPath())) {
                        newModel.setThumbPath(model.getThumbPath());
                    } else {
                        newModel.setThumbPath(model.getFilePath());
                    }
                    newModel.setGpsPath(model.getGpsPath());
                    newModel.setStartTime(model.getStartTime());
                    newModel.setFileName(FileUtil.getFileNameWithType(model.getFilePath()));
                    newModel.setStartTime(model.getStartTime());
                    // The sort key comes from parsing the startTime string through
                    // FileUtil.parseYMDToTime.
                    newModel.setTime(FileUtil.parseYMDToTime(model.getStartTime()));
                    rtn.add(newModel);
                }
            }
            DeviceFileModel retEntity = new DeviceFileModel();
            retEntity.setTotal(rtn.size());
            retEntity.setCurrIndex(0);
            // If no rows exist, or every row pointed at a missing file, the empty page is shown
            // and the sort and hand-off are skipped.
            if (retEntity.getTotal() == 0) {
                showEmptyFragment();
                return;
            }
            Collections.sort(rtn, new YMComparator());
            retEntity.setFileList(rtn);
            // When an image list is already showing, the new entity is pushed into it rather than
            // replacing the fragment; from the loading or empty page, a new image fragment is
            // created instead.
            if (isAlbumImageFragmentAlive()) {
                ((AlbumImageFragment) mFragment).addImageFiles(retEntity);
            } else {
                showNormalFragment(retEntity);
            }
        } catch (DbException e) {
            // Database errors are only logged, so the container keeps its current child, for
            // example the loading placeholder.
            HikLog.errorLog("dbUtils", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select:
                // 进入或退出编辑模式
                if (isEditMode) {
                    quitEditMode();
                } else {
                    enterEditMode();
                }
                break;
            case R.id.btn_select_all:
                // Select-all does nothing unless the image list is the current child.
                if (!isAlbumImageFragmentAlive()) {
                    return;
                }
                // 全选或反选
                if (isSelectAll) {
                    unSelectAll();
                } else {
                    selectAll();
                }
                break;
            default:
                break;
        }
    }

    private void enterEditMode() {
        isEditMode = true;
        btnSelect.setText(getString(R.string.cancel));
        btnSelectAll.setVisibility(View.VISIBLE);
        // Hiding the back button needs the fragment's view to exist, as does showing it again in
        // quitEditMode.
        getView().findViewById(R.id.ib_back).setVisibility(View.GONE);
        flContainerBottom.setVisibility(View.VISIBLE);

        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Because this fragment is registered as the listener, delete, download and feedback taps
        // on the bar come back here.
        mBottom = new AlbumBottomEditDialogFragment();
        mBottom.setListener(this);
        Bundle bundle = new Bundle();
        // The value 2 is passed to AlbumBottomEditDialogFragment as its PARAM_TYPE.
        bundle.putInt("PARAM_TYPE", 2);
        mBottom.setArguments(bundle);
        fragmentTransaction.add(R.id.fl_container_bottom, mBottom, mBottom.getClass().getSimpleName());
        fragmentTransaction.commitAllowingStateLoss();
        // 展示编辑界面
        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).enterEditMode();
        }
        tvTitle.setText(getString(R.string.edit_choose_album));
    }

    private void quitEditMode() {
        isEditMode = false;
        btnSelect.setText(getString(R.string.edit_choose));
        btnSelectAll.setVisibility(View.GONE);
        getView().findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        flContainerBottom.setVisibility(View.GONE);
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        // Removes the bar instance added by the matching enterEditMode call.
        fragmentTransaction.remove(mBottom);
        fragmentTransaction.commitAllowingStateLoss();
        // 隐藏编辑界面
        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).quitEditMode();
        }
        // 复位全选按钮状态
        unSelectAll();
        // The title returns to the plain photo title, replacing the edit or count title.
        tvTitle.setText(getString(R.string.my_photo));
    }

    private void selectAll() {
        btnSelectAll.setText(getString(R.string.unselect_all));
        isSelectAll = true;
        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).selectAll();
            // Every model the child lists is appended; unSelectAll clears the list, and
            // onDeleteClicked rebuilds it before deleting.
            List<MediaFileModel> fileList = ((AlbumImageFragment) mFragment).getFileList();
            for (MediaFileModel model : fileList) {
                mFileList.add(model);
            }
        }

    }

    private void unSelectAll() {
        btnSelectAll.setText(getString(R.string.select_all));
        isSelectAll = false;
        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).unSelectAll();
        }
        mFileList.clear();
    }


    /**
     * The child reports the current selection count here. The delete button is enabled only when
     * number > 0. For 5 images: 5 selected gives the unselect-all label and a count title of 5; 3
     * gives the select-all label and a count title of 3; 0 restores the default edit title. With
     * an empty list and a count of 0, the first branch matches.
     */
    public void setBottomFragmentStatus(int number) {
        if (mBottom != null && mBottom.isAdded()) {
            if (number > 0) {
                mBottom.setDeleteEnabled(true);
            } else {
                mBottom.setDeleteEnabled(false);
            }
        }

        if (isAlbumImageFragmentAlive()) {
            List<MediaFileModel> fileList = ((AlbumImageFragment) mFragment).getFileList();
            if (number == fileList.size()) {
                btnSelectAll.setText(getString(R.string.unselect_all));
                isSelectAll = true;
                tvTitle.setText(getString(R.string.edit_choose_count_album, number));
            } else if (number > 0) {
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_count_album, number));
            } else {
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_album));
            }
        }

    }


    @Override
    public void onDownloadClicked(View v) {

    }

    @Override
    public void onDeleteClicked(View v) {
        // The delete set is rebuilt from each model's isSelected flag, so it matches exactly what
        // the child shows as selected.
        mFileList.clear();
        if (isAlbumImageFragmentAlive()) {
            List<MediaFileModel> fileList = ((AlbumImageFragment) mFragment).getFileList();
            for (MediaFileModel model : fileList) {
                if (model.isSelected()) {
                    mFileList.add(model);
                }
            }
        }
        // Nothing is deleted unless the positive button is pressed; the negative button only
        // closes the dialog.
        showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.delete_photo_sure_with_number),
                getString(R.string.delete), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialog, int id) {
                        if (id == ID_BTN_POSITIVE) {
                            dialog.dismiss();
                            // The progress dialog is given 30000, false and the delete_failed
                            // text; the success path removes it with dismissCustomDialog.
                            showCustomProgressDialog(getString(R.string.file_deleting), 30000, false, getString(R.string.delete_failed));
                            // The copy is taken on the UI thread before the worker starts.
                            final List<MediaFileModel> deleteList = new ArrayList<>(mFileList);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // For each file, the image, its thumbnail and its database row
                                    // are removed off the UI thread, from a copy of mFileList,
                                    // which quitEditMode clears through unSelectAll.
                                    for (int i = 0; i < deleteList.size(); i++) {
                                        FileUtil.deleteFile(deleteList.get(i).getPath());
                                        FileUtil.deleteFile(deleteList.get(i).getThumbPath());
                                        DBUtil.deleteMediaFile(deleteList.get(i).getPath());
                                    }
                                    // If the fragment was detached during deletion, the files are
                                    // still removed but the screen is not updated.
                                    final Activity activity = getActivity();
                                    if (activity == null) {
                                        return;
                                    }
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The fragment may have been removed between posting
                                            // this runnable and running it, so UI work is skipped
                                            // then.
                                            if (!isAdded()) {
                                                return;
                                            }
                                            dismissCustomDialog();
                                            showToastSuccess(getContext(), getString(R.string.delete_photo_success));
                                            quitEditMode();
                                            // The reload checks the preference and permission
                                            // again; it then refreshes the live image list, or
                                            // shows the empty page if every image was deleted.
                                            prepareLoadLocalFiles();
                                        }
                                    });
                                }
                            }).start();

                        } else if (id == ID_BTN_NEGATIVE) {
                            dialog.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onFeedbackClicked(View v) {

    }

    private boolean isAlbumImageFragmentAlive() {
        // Every cast of mFragment to AlbumImageFragment in this class sits behind this check.
        return isChildFragmentAlive(mFragment, AlbumImageFragment.class);
    }
}
