/*
 * Shows the locally stored photos as an album, swapping the main container between a loading view,
 * an empty view and an image grid fragment. Each resume reruns the storage permission check unless
 * a recorded denial still holds. Once access is granted, local files are moved into the database
 * and rows of type 4 are read back. Rows whose files are gone are deleted, and the rest are sorted
 * and handed to the grid. Edit mode adds a bottom action fragment, a select-all toggle and a title
 * that counts selections, which the grid reports through setBottomFragmentStatus. Deletion removes
 * files, thumbnails and rows on a worker thread, then leaves edit mode and reloads on the UI
 * thread.
 */
package com.hikvision.automobile.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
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
import com.hikvision.automobile.utils.YMComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

import easypermissions.EasyPermissions;

/**
 * 本地相册
 */
public class AlbumImageLocalActivity extends BaseActivity implements View.OnClickListener, AlbumBottomEditDialogFragment.OnAlbumBottomClickListener {

    public static final String TAG = AlbumImageLocalActivity.class.getSimpleName();

    /**
     * Fragment currently placed in fl_container. Each show* method replaces it, and it is cast to
     * AlbumImageFragment only after isAlbumImageFragmentAlive confirms that type.
     */
    private Fragment mFragment;
    private Button btnSelect;
    private Button btnSelectAll;
    private TextView tvTitle;
    private FrameLayout flContainerBottom;

    /**
     * Toggled only by enterEditMode and quitEditMode. onPause and the select button read it to
     * decide which of the two to call.
     */
    private boolean isEditMode;
    /**
     * Mirrors the select-all button label. selectAll and unSelectAll set it, and
     * setBottomFragmentStatus also sets it from the reported selection count.
     */
    private boolean isSelectAll;
    /**
     * Models queued for deletion. selectAll fills it and unSelectAll clears it, but
     * onDeleteClicked clears and rebuilds it from each model's selected flag before deleting.
     */
    private List<MediaFileModel> mFileList = new ArrayList<>();
    /**
     * Once true it is never reset here, so onResume keeps checking the live permission before
     * choosing the empty view.
     */
    private boolean isStoragePermissionDenied;
    /**
     * Bottom edit fragment, created anew by each enterEditMode and removed by quitEditMode. It
     * stays non-null after the first edit, so setBottomFragmentStatus also checks isAdded.
     */
    private AlbumBottomEditDialogFragment mBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dropdown and divider from the shared album layout are hidden for this screen. The
        // loading fragment keeps the container from being blank until onResume's permission check
        // and load finish.
        setContentView(R.layout.activity_album_image);
        initTitleBar(getString(R.string.my_photo));
        tvTitle = (TextView) findViewById(R.id.tv_title);
        flContainerBottom = (FrameLayout) findViewById(R.id.fl_container_bottom);
        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);
        btnSelectAll = (Button) findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(this);
        findViewById(R.id.ll_dropdown).setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility(View.GONE);
        // 加载动画
        showLoadingFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only checkStoragePermissionDenied sets this flag. After one denial, every resume shows
        // the empty view without asking again, until storage is granted in the system's settings.
        if (isStoragePermissionDenied && !EasyPermissions.hasPermissions(this,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            // 拒绝权限时，显示 fragment
            showEmptyFragment();
        } else {
            prepareLoadLocalFiles();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving edit mode here removes the bottom fragment and clears the selection, so
        // returning to the screen shows the plain grid.
        if (isEditMode) {
            quitEditMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 加载动画 fragment
     */
    private void showLoadingFragment() {
        // Nothing can be selected while loading. commitAllowingStateLoss lets these swaps run even
        // after the activity state is saved, where a plain commit would throw.
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumLoadingFragment();
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * 空处理 Fragment
     */
    private void showEmptyFragment() {
        btnSelect.setVisibility(View.GONE);
        Bundle args = new Bundle();
        // Tells AlbumEmptyFragment it is showing the local-photo case.
        args.putInt("param_type", AlbumEmptyFragment.PARAM_TYPE_PHOTO_LOCAL);
        mFragment = new AlbumEmptyFragment();
        mFragment.setArguments(args);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * 显示图片
     */
    private void showNormalFragment(DeviceFileModel fileModel) {
        btnSelect.setVisibility(View.VISIBLE);
        mFragment = new AlbumImageFragment();
        Bundle args = new Bundle();
        // The whole DeviceFileModel, with its total, index 0 and sorted list, travels as one
        // serializable argument.
        args.putSerializable("param_image_list", fileModel);
        mFragment.setArguments(args);
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * 准备加载本地文件
     */
    public void prepareLoadLocalFiles() {
        // Delegates to the base class check. The granted override below moves files and loads
        // them; the denied override records the denial and shows the empty view.
        checkStoragePermission();
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        // 搬移本地文件至数据库
        FileUtil.moveLocalFilesToDatabase(this, new FileUtil.IMoveToDatabaseListener() {
            @Override
            public void onMoveFinished() {
                // 加载本地文件
                loadLocalFiles();
            }
        });
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        // Recording the denial lets onResume skip asking again while permission is still missing.
        isStoragePermissionDenied = true;
        showEmptyFragment();
    }

    /**
     * Rebuilds the photo list from the database and prunes stale rows along the way. Example:
     * three rows where one file was removed outside the app. That row is deleted, the total
     * becomes 2, and the two models are sorted and either appended to a live grid or shown in a
     * new one.
     */
    public void loadLocalFiles() {
        List<MediaFileModel> fileList = new ArrayList<>(); // 文件列表
        fileList.clear();
        // 获取数据库数据
        DbManager db = DBUtil.getDbManager();
        try {
            // Only rows whose type column equals "4" are read. A null or empty result leads to the
            // empty view below.
            List<MediaFileDBModel> snapshotList = db.selector(MediaFileDBModel.class).where("type", "=", String.valueOf(4)).findAll();

            if (snapshotList != null && snapshotList.size() > 0) {
                for (int i = 0; i < snapshotList.size(); i++) {
                    MediaFileDBModel dbModelTemp = snapshotList.get(i);
                    MediaFileModel fileModel = new MediaFileModel();
                    String filePath = dbModelTemp.getFilePath();
                    // 文件是否存在
                    if (!FileUtil.fileExists(filePath)) {
                        HikLog.infoLog(TAG, "delete not existed file " + filePath);
                        // Deleting the stale row means the next load no longer sees it.
                        DBUtil.deleteMediaFile(filePath);
                    } else {
                        fileModel.setPath(filePath);
                        // With no stored thumbnail, the image itself serves as the thumbnail. The
                        // delete loop may then remove the same path twice.
                        if (TextUtils.isEmpty(dbModelTemp.getThumbPath())) {
                            fileModel.setThumbPath(dbModelTemp.getFilePath());
                        } else {
                            fileModel.setThumbPath(dbModelTemp.getThumbPath());
                        }
                        fileModel.setGpsPath(dbModelTemp.getGpsPath());
                        fileModel.setStartTime(dbModelTemp.getStartTime());
                        fileModel.setFileName(FileUtil.getFileNameWithType(dbModelTemp.getFilePath()));
                        fileModel.setStartTime(dbModelTemp.getStartTime());
                        fileModel.setTime(FileUtil.parseYMDToTime(dbModelTemp.getStartTime()));
                        fileList.add(fileModel);
                    }
                }
            }

            DeviceFileModel fileModel = new DeviceFileModel();
            fileModel.setTotal(fileList.size());
            fileModel.setCurrIndex(0);

            // A zero total also covers the case where every row pointed at a missing file.
            if (fileModel.getTotal() == 0) {
                showEmptyFragment(); // 显示 没有媒体文件
            } else {
                Collections.sort(fileList, new YMComparator());
                fileModel.setFileList(fileList);
                // A grid that is still alive, for example when resuming or reloading after a
                // delete, gets the list through addImageFiles instead of being recreated.
                if (isAlbumImageFragmentAlive()) {
                    // 追加新的图片文件
                    ((AlbumImageFragment) mFragment).addImageFiles(fileModel);
                } else {
                    // fragment 死亡，创建新的 fragment
                    showNormalFragment(fileModel);
                }
            }
        } catch (DbException e) {
            // A database error is only logged, so the container keeps whatever fragment it had,
            // which on first load is the loading view.
            HikLog.errorLog("dbUtils", e.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select:
                if (isEditMode) {
                    quitEditMode();
                } else {
                    enterEditMode();
                }
                break;
            case R.id.btn_select_all:
                // Select-all does nothing while the loading or empty view is showing.
                if (isAlbumImageFragmentAlive()) {
                    if (isSelectAll) {
                        // 取消全选
                        unSelectAll();
                    } else {
                        // 全选
                        selectAll();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 进入编辑模式
     */
    private void enterEditMode() {
        isEditMode = true;
        // 按钮编辑状态
        btnSelect.setText(getString(R.string.cancel));
        // 显示全选按钮
        btnSelectAll.setVisibility(View.VISIBLE);
        // home 不可用
        findViewById(R.id.ib_back).setVisibility(View.GONE);
        // 显示底部布局
        flContainerBottom.setVisibility(View.VISIBLE);
        // 显示编辑模式 fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fresh bottom fragment is built on every entry, with this activity as its click
        // listener and PARAM_TYPE set to 2.
        mBottom = new AlbumBottomEditDialogFragment();
        mBottom.setListener(this);
        Bundle args = new Bundle();
        args.putInt("PARAM_TYPE", 2);
        mBottom.setArguments(args);
        // It is added to the separate bottom container, not the main one, so the grid stays in
        // place beneath it.
        transaction.add(R.id.fl_container_bottom, mBottom, mBottom.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
        // AlbumImageFragment 进入编辑模式
        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).enterEditMode();
        }
        tvTitle.setText(getString(R.string.edit_choose_album));
    }

    /**
     * 退出编辑模式
     */
    private void quitEditMode() {
        isEditMode = false;
        // 按钮未编辑状态
        btnSelect.setText(getString(R.string.edit_choose));
        // 隐藏全选按钮
        btnSelectAll.setVisibility(View.GONE);
        // home 状态
        findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        // 隐藏底部布局
        flContainerBottom.setVisibility(View.GONE);
        // 移除编辑模式 fragment
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Relies on mBottom having been set by enterEditMode. Every caller of this method reaches
        // it only after edit mode was entered.
        transaction.remove(mBottom);
        transaction.commitAllowingStateLoss();
        // AlbumImageFragment 退出编辑模式
        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).quitEditMode();
        }
        // 取消全选
        unSelectAll();
        tvTitle.setText(getString(R.string.my_photo));
    }

    /**
     * 全选
     */
    private void selectAll() {
        // 取消全选按钮选中状态
        btnSelectAll.setText(getString(R.string.unselect_all));
        // The label and flag change even when no grid exists. The grid's full list is then
        // appended to mFileList.
        isSelectAll = true;
        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).selectAll();
            List<MediaFileModel> fileList = ((AlbumImageFragment) mFragment).getFileList();
            for (MediaFileModel fileModel : fileList) {
                mFileList.add(fileModel);
            }
        }
    }

    /**
     * 取消全选
     */
    private void unSelectAll() {
        // 取消全选按钮未选中状态
        btnSelectAll.setText(getString(R.string.select_all));
        isSelectAll = false;
        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).unSelectAll();
        }
        // Cleared unconditionally, so leaving edit mode always drops queued models.
        mFileList.clear();
    }

    /**
     * AlbumImageFragment 选中个数回调
     *
     * @param selectedCount 选中个数
     */
    public void setBottomFragmentStatus(int selectedCount) {
        // 设置删除按钮状态
        if (mBottom != null && mBottom.isAdded()) {
            // Delete is enabled only when at least one photo is selected.
            mBottom.setDeleteEnabled(selectedCount > 0 ? true : false);
        }
        if (isAlbumImageFragmentAlive()) {
            int fileListSize = ((AlbumImageFragment) mFragment).getFileList().size();
            // Example with five photos: a count of 5 shows "unselect all" and sets the flag; a
            // count of 3 shows "select all" and a title with 3; a count of 0 shows the plain
            // title. With an empty list, a count of 0 matches the first branch.
            if (selectedCount == fileListSize) {
                // 选中文件等于列表总数，取消全选处于选中状态
                btnSelectAll.setText(getString(R.string.unselect_all));
                isSelectAll = true;
                tvTitle.setText(getString(R.string.edit_choose_count_album, selectedCount));
            } else if (selectedCount > 0) {
                // 选中文件大于0，全选处于未选中状态
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_count_album, selectedCount));
            } else {
                // 全选处于未选中状态
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_album));
            }
        }
    }

    @Override
    public void onDownloadClicked(View view) {
        // AlbumBottomEditDialogFragment 下载按钮点击事件
    }

    @Override
    public void onFeedbackClicked(View view) {
        // AlbumBottomEditDialogFragment 反馈按钮点击事件
    }

    @Override
    public void onDeleteClicked(View view) {
        // 删除文件
        mFileList.clear();
        // The selection comes from the grid's current models, not from what selectAll queued
        // earlier.
        if (isAlbumImageFragmentAlive()) {
            List<MediaFileModel> fileList = ((AlbumImageFragment) mFragment).getFileList();
            for (MediaFileModel fileModel : fileList) {
                if (fileModel.isSelected()) {
                    mFileList.add(fileModel);
                }
            }
        }
        showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.delete_photo_sure_with_number), getString(R.string.delete), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
            @Override
            public void onClick(HikDialogFragment dialogFragment, final int which) {
                if (which == ID_BTN_POSITIVE) {
                    // 删除文件
                    dialogFragment.dismiss();
                    // A progress dialog covers the worker thread; its timeout and failure text are
                    // handed to the base class.
                    showCustomProgressDialog(getString(R.string.file_deleting), 30000, false, getString(R.string.delete_failed));
                    // The copy is taken before the thread starts because quitEditMode, which runs
                    // later via unSelectAll, clears mFileList.
                    final List<MediaFileModel> deleteList = new ArrayList<>(mFileList);
                    // 删除文件
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // For each model, the image file, then its thumbnail, then its
                            // database row (looked up by image path) are removed.
                            for (int i = 0; i < deleteList.size(); ++i) {
                                FileUtil.deleteFile(deleteList.get(i).getPath());
                                FileUtil.deleteFile(deleteList.get(i).getThumbPath());
                                DBUtil.deleteMediaFile(deleteList.get(i).getPath());
                            }
                            // Dialogs, toasts and fragments must be touched on the main thread, so
                            // the follow-up is posted back to it.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dismissCustomDialog();
                                    showToastSuccess(AlbumImageLocalActivity.this, getString(R.string.delete_photo_success));
                                    quitEditMode(); // 退出编辑模式
                                    // The reload passes through the permission check again.
                                    // Because the grid is still alive, the new list goes to
                                    // addImageFiles.
                                    prepareLoadLocalFiles(); // 重新加载文件
                                }
                            });
                        }
                    }).start();
                } else if (which == ID_BTN_NEGATIVE) {
                    // 取消删除文件
                    dialogFragment.dismiss();
                }
            }
        });
    }

    /**
     * 判断 fragment 是否存活
     */
    private boolean isAlbumImageFragmentAlive() {
        // Delegates to the base class helper with the current fragment and the expected grid
        // class.
        return isChildFragmentAlive(mFragment, AlbumImageFragment.class);
    }
}
