/*
 * Lists the locally stored videos in an album screen, swapping one container between a loading, an
 * empty and a video-list fragment. Each resume asks for storage permission. On success,
 * FileUtil.moveLocalFilesToDatabase runs first, and its callback loadLocalFiles reads the database
 * rows, drops those whose file is gone, sorts the rest and hands them to the video fragment. Edit
 * mode adds a bottom bar fragment; its delete and feedback callbacks act on the items the video
 * fragment marks as selected. setBottomFragmentStatus keeps the select-all button, the title and
 * the bottom buttons in step with the selection count.
 */
package com.hikvision.automobile.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
 * 相册-本地视频界面
 */
public class AlbumVideoLocalActivity extends BaseActivity implements View.OnClickListener,AlbumBottomEditDialogFragment.OnAlbumBottomClickListener {

    public static final String TAG = "AlbumVideoLocalActivity";

    //检查权限是否被拒绝
    private boolean isStoragePermissionDenied;

    private Button btnSelect;
    private Button btnSelectAll;


    // 当前状态
    private boolean isEditMode;
    /**
     * Decides what a tap on btn_select_all does. It is set by selectAll, unSelectAll and
     * setBottomFragmentStatus, so it follows both button taps and the count reported from the
     * list.
     */
    private boolean isSelectAll;

    //底部Dialog
    private AlbumBottomEditDialogFragment mBottom;

    //容器
    private FrameLayout flContainerBottom;

    //本地文件路径
    private List<MediaFileModel> mFileList = new ArrayList<MediaFileModel>();
    //当前Fragment
    private Fragment mFragment;
    //标题
    private TextView tvTitle;
    /**
     * Kept as a field because the layout callback and the tv_known click listener both reach the
     * same HighLight instance through it.
     */
    private HighLight mHighLight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_image);
        initTitleBar(getString(R.string.my_video));
        tvTitle = (TextView) findViewById(R.id.tv_title);
        flContainerBottom = (FrameLayout) findViewById(R.id.fl_container_bottom);
        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);
        btnSelectAll = (Button) findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(this);
        // The dropdown and divider in this layout have no use on this screen, so they are hidden.
        findViewById(R.id.ll_dropdown).setVisibility(View.GONE);
        findViewById(R.id.divider).setVisibility(View.GONE);
        // The loading view stays until onResume has run the permission check and the load has
        // replaced it.
        showLoadingFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only checkStoragePermissionDenied sets this flag. After one denial, every resume shows
        // the empty view without asking again, until storage is granted in the system's settings.
        if (isStoragePermissionDenied && !EasyPermissions.hasPermissions(this,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            showEmptyFragment();
        } else {
            // Runs on the first resume after onCreate and on every later one, so the list is
            // rebuilt when the user comes back from another screen.
            prepareLoadLocalFiles();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving edit mode here removes the bottom bar and clears the selection, so the screen
        // comes back in normal mode.
        if (isEditMode) {
            quitEditMode();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showLoadingFragment() {
        // With nothing to select, the select button is hidden; showNormalFragment shows it again.
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumLoadingFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void showEmptyFragment() {
        btnSelect.setVisibility(View.GONE);
        Bundle bundle = new Bundle();
        // Tells AlbumEmptyFragment that it stands for the local video list.
        bundle.putInt("param_type", AlbumEmptyFragment.PARAM_TYPE_VIDEO_LOCAL);
        mFragment = new AlbumEmptyFragment();
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    //显示-------------正常Fragment数据
    private void showNormalFragment(DeviceFileModel fileModel) {
        btnSelect.setVisibility(View.VISIBLE);
        mFragment = new AlbumVideoFragment();
        Bundle bundle = new Bundle();
        // The whole DeviceFileModel, with its sorted list, travels to the fragment as a serialised
        // argument.
        bundle.putSerializable("param_video_list", fileModel);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    //加载-----------本地视频
    public void prepareLoadLocalFiles() {
        // The outcome comes back through checkStoragePermissionAfter or
        // checkStoragePermissionDenied, both overridden below.
        checkStoragePermission();
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        // Files are moved into the database before the query, so loadLocalFiles is started only
        // from the finish callback and sees them.
        FileUtil.moveLocalFilesToDatabase(this, new FileUtil.IMoveToDatabaseListener() {
            @Override
            public void onMoveFinished() {
                loadLocalFiles();
            }
        });
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        // Read by onResume to skip asking again while the permission is still missing.
        isStoragePermissionDenied = true;
        showEmptyFragment();
    }

    public void loadLocalFiles() {
        List<MediaFileModel> modelList = new ArrayList<>();
        modelList.clear();
        DbManager db = DBUtil.getDbManager();
        try {
            // Only rows whose type column equals "5" are read. findAll may give null, which is why
            // the result is checked before looping.
            List<MediaFileDBModel> dbList = db.selector(MediaFileDBModel.class).where("type", "=", String.valueOf(5)).findAll();
            if (dbList != null && dbList.size() > 0) {
                for (int i = 0; i < dbList.size(); i++) {
                    MediaFileDBModel dbModel = dbList.get(i);
                    MediaFileModel model = new MediaFileModel();
                    String path = dbModel.getFilePath();
                    // Rows whose file no longer exists are deleted from the database and skipped,
                    // so each load also prunes stale entries and they never reach the count.
                    if (!FileUtil.fileExists(path)) {
                        HikLog.infoLog(TAG, "delete not existed file " + path);
                        DBUtil.deleteMediaFile(path);
                        continue;
                    }
                    model.setPath(path);
                    // With no stored thumbnail, the video path itself is used as the thumbnail
                    // path.
                    if (TextUtils.isEmpty(dbModel.getThumbPath())) {
                        model.setThumbPath(dbModel.getFilePath());
                    } else {
                        model.setThumbPath(dbModel.getThumbPath());
                    }
                    model.setGpsPath(dbModel.getGpsPath());
                    model.setStartTime(dbModel.getStartTime());
                    model.setFileName(FileUtil.getFileNameWithType(dbModel.getFilePath()));
                    model.setStartTime(dbModel.getStartTime());
                    // The display time is parsed from the stored start-time string.
                    model.setTime(FileUtil.parseYMDToTime(dbModel.getStartTime()));
                    modelList.add(model);
                }
            }
            DeviceFileModel fileModel = new DeviceFileModel();
            // The total counts only the surviving files. For example, 3 rows with one missing file
            // give a total of 2.
            fileModel.setTotal(modelList.size());
            fileModel.setCurrIndex(0);
            // The empty view also appears when rows existed but every file had been removed from
            // disk.
            if (fileModel.getTotal() == 0) {
                showEmptyFragment();
            } else {
                // Ordering is whatever YMComparator defines; the list is sorted before either path
                // hands it on.
                Collections.sort(modelList, new YMComparator());
                fileModel.setFileList(modelList);
                // On a later resume the video fragment already exists, so the new data goes in
                // through addVideoFiles instead of replacing the fragment. Otherwise a new one is
                // created.
                if (isAlbumVideoFragmentAlive()) {
                    ((AlbumVideoFragment) mFragment).addVideoFiles(fileModel);
                } else {
                    showNormalFragment(fileModel);
                }
            }
        } catch (DbException e) {
            // A database error is only logged, and no fragment is switched, so the screen keeps
            // whatever it showed, possibly the loading view.
            HikLog.errorLog("dbUtils", e.getMessage());
        }
    }


    @Override
    public void onDownloadClicked(View view) {
        //视频不支持下载
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // One button toggles edit mode; its label switches between cancel and choose to match.
            case R.id.btn_select:
                //触发选择-ui显示
                if (isEditMode) {
                    //退出选择
                    quitEditMode();
                } else {
                    //进入选择
                    enterEditMode();
                }
                break;
            case R.id.btn_select_all:
                // Select-all does nothing unless the video fragment is attached, because selectAll
                // and unSelectAll work through that fragment.
                if (mFragment instanceof AlbumVideoFragment && mFragment.isAdded()) {
                    if (isSelectAll) {
                        unSelectAll();
                    } else {
                        selectAll();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 进入选择模式
     */
    private void enterEditMode() {
        // The back button is hidden in edit mode, so cancel on btn_select is the way out.
        isEditMode = true;
        //状态
        btnSelect.setText(getString(R.string.cancel));
        btnSelectAll.setVisibility(View.VISIBLE);
        findViewById(R.id.ib_back).setVisibility(View.GONE);
        flContainerBottom.setVisibility(View.VISIBLE);
        //添加底部Ui
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        mBottom = new AlbumBottomEditDialogFragment();
        //注册item点击事件
        mBottom.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_TYPE", 2);
        mBottom.setArguments(bundle);
        // The bar is added, not replaced. quitEditMode removes this same mBottom instance, so each
        // enter must be matched by a quit before the next enter.
        fTransaction.add(R.id.fl_container_bottom, mBottom, mBottom.getClass().getSimpleName());
        fTransaction.commitAllowingStateLoss();
        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).enterEditMode();
        }
        tvTitle.setText(getString(R.string.edit_choose_video));
    }

    /**
     * 退出选择模式
     */
    private void quitEditMode() {
        isEditMode = false;
        //状态
        btnSelect.setText(getString(R.string.edit_choose));
        btnSelectAll.setVisibility(View.GONE);
        findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        flContainerBottom.setVisibility(View.GONE);
        // 移除底部Ui
        FragmentManager fManager = getSupportFragmentManager();
        FragmentTransaction fTransaction = fManager.beginTransaction();
        // mBottom is only set in enterEditMode. quitEditMode is reached only while in edit mode:
        // from onPause and onClick behind the isEditMode check, or after a delete started from the
        // bar itself.
        fTransaction.remove(mBottom);
        fTransaction.commitAllowingStateLoss();
        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).quitEditMode();
        }
        // Resets the select-all button, its flag and mFileList along with the fragment's own
        // selection.
        unSelectAll();
        tvTitle.setText(getString(R.string.my_video));
    }

    private void selectAll() {
        btnSelectAll.setText(getString(R.string.unselect_all));
        isSelectAll = true;
        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).selectAll();
            // Mirrors the fragment's full list into mFileList after marking every item selected.
            for (MediaFileModel item : ((AlbumVideoFragment) mFragment).getFileList()) {
                mFileList.add(item);
            }
        }
    }


    private void unSelectAll() {
        // mFileList is cleared even when the video fragment is gone, so no selection survives the
        // call.
        btnSelectAll.setText(getString(R.string.select_all));
        isSelectAll = false;
        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).unSelectAll();
        }
        mFileList.clear();
    }

    /**
     * 底部Fragment初始化页面状态
     */
    public void setBottomFragmentStatus(int count) {
        // Delete and feedback are enabled only when at least one item is chosen.
        if (mBottom != null && mBottom.isAdded()) {
            mBottom.setDeleteEnabled(count > 0);
            mBottom.setFeedbackEnabled(count > 0);
        }
        if (isAlbumVideoFragmentAlive()) {
            // The count is checked against the list size. With 10 files, a count of 10 shows
            // unselect-all and sets the flag, 4 shows select-all with the count in the title, and
            // 0 restores the plain title.
            if (count == ((AlbumVideoFragment) mFragment).getFileList().size()) {
                btnSelectAll.setText(getString(R.string.unselect_all));
                isSelectAll = true;
                tvTitle.setText(getString(R.string.edit_choose_count_video, count));
            } else if (count > 0) {
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_count_video, count));
            } else {
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_video));
            }
        }
    }

    @Override
    public void onDeleteClicked(View view) {
        // mFileList is rebuilt from the items flagged selected, so the delete works no matter how
        // the selection was made.
        mFileList.clear();
        if (isAlbumVideoFragmentAlive()) {
            for (MediaFileModel item : ((AlbumVideoFragment) mFragment).getFileList()) {
                if (item.isSelected()) {
                    mFileList.add(item);
                }
            }
        }
        showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.delete_video_sure_with_number),
                getString(R.string.delete), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment fragment, int id) {
                        if (id == ID_BTN_POSITIVE) {
                            fragment.dismiss();
                            // The progress dialog stays up while the worker thread deletes;
                            // dismissCustomDialog closes it when the thread ends.
                            showCustomProgressDialog(getString(R.string.file_deleting), 30000, false, getString(R.string.delete_failed));
                            // The worker gets its own copy because quitEditMode, run afterwards on
                            // the UI thread, clears mFileList through unSelectAll.
                            final List<MediaFileModel> deleteList = new ArrayList<MediaFileModel>(mFileList);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // For each file the video, its thumbnail, its GPS file and its
                                    // clip-thumbnail folder are removed from disk, then its
                                    // database row.
                                    for (int i = 0; i < deleteList.size(); i++) {
                                        MediaFileModel model = deleteList.get(i);
                                        FileUtil.deleteFile(model.getPath());
                                        FileUtil.deleteFile(model.getThumbPath());
                                        FileUtil.deleteFile(model.getGpsPath());
                                        String clipPath = FileUtil.getClipThumbPath(deleteList.get(i).getPath());
                                        FileUtil.deleteFolderFile(clipPath);
                                        //删除数据库记录
                                        DBUtil.deleteMediaFile(model.getPath());
                                    }
                                    // UI work goes back to the main thread. Quitting edit mode
                                    // before the reload makes the refreshed list appear without
                                    // selection.
                                    AlbumVideoLocalActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissCustomDialog();
                                            showToastSuccess(AlbumVideoLocalActivity.this, getString(R.string.delete_video_success));
                                            quitEditMode();
                                            prepareLoadLocalFiles();
                                        }
                                    });
                                }
                            }).start();
                        } else if (id == ID_BTN_NEGATIVE) {
                            fragment.dismiss();
                        }
                    }
                });


    }

    @Override
    public void onFeedbackClicked(View view) {
        // Collects the paths of the items the video fragment marks as selected.
        ArrayList<String> list = new ArrayList<>();
        if (isAlbumVideoFragmentAlive()) {
            for (MediaFileModel item : ((AlbumVideoFragment) mFragment).getFileList()) {
                if (item.isSelected()) {
                    list.add(item.getPath());
                }
            }
        }
        // More than 9 selected files is refused with a warning, and nothing else happens.
        if (list.size() > 9) {
            showToastWarning(this, getString(R.string.feedback_upload_more_than_9));
            return;
        }
        // When a SuggestionModel is stored under "suggestion_model", the selected paths are not
        // sent. The dialog's positive button opens FeedbackActivity with no extras.
        SuggestionModel suggestionModel = (SuggestionModel) PreferencesUtils.getObjFromSp(this, "suggestion_model");
        if (suggestionModel != null) {
            showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.dialog_content_cannot_feedback),
                    getString(R.string.dialog_button_check), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                        @Override
                        public void onClick(HikDialogFragment fragment, int id) {
                            if (id == ID_BTN_POSITIVE) {
                                Intent intent = new Intent(AlbumVideoLocalActivity.this, FeedbackActivity.class);
                                startActivity(intent);
                                fragment.dismiss();
                            } else if (id == ID_BTN_NEGATIVE) {
                                fragment.dismiss();
                            }
                        }
                    });
        } else {
            Intent intent = new Intent(this, FeedbackActivity.class);
            intent.putStringArrayListExtra("param_path_list", list);
            startActivity(intent);
        }
    }

    /**
     * 显示-高亮提示-已知晓
     */
    public void showKnownTipViewOnViewCreated() {
        // The guide needs "feedback_plan" to be true and "feedback_guide_2" not yet set.
        // showKnownTipViewOnResume sets that flag, so the tip is shown once.
        boolean isGuideShow = PreferencesUtils.getBoolean(this, "feedback_guide_2");
        boolean isFeedbackPlan = PreferencesUtils.getBoolean(this, "feedback_plan", false);
        if (!isGuideShow && isFeedbackPlan) {
            showKnownTipViewOnResume();
        }
    }

    public void showKnownTipViewOnResume() {
        // The flag is written before showing, so the tip is not repeated even if the user leaves
        // before dismissing it.
        PreferencesUtils.putBoolean(this, "feedback_guide_2", true);
        mHighLight = new HighLight(this)
                .autoRemove(false)
                .intercept(true)
                .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                    @Override
                    public void onLayouted() {
                        // The highlight is placed on ib_feedback inside the layout callback, after
                        // the views have been laid out.
                        mHighLight.addHighLight(R.id.ib_feedback, R.layout.layout_highlight_known_2, new OnTopPosCallback(0f) {
                            @Override
                            public void getPos(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
                                // A 10 dp bottom margin, converted to pixels for this screen, with
                                // no left offset.
                                marginInfo.bottomMargin = TranslateUtil.dip2px(AlbumVideoLocalActivity.this, 10f);
                                marginInfo.leftMargin = 0f;
                            }
                        }, new CircleLightShape());
                        mHighLight.show();
                        View view = mHighLight.getHightLightView();
                        TextView tvKnow = (TextView) view.findViewById(R.id.tv_known);
                        tvKnow.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Tapping tv_known is the only removal path set up here.
                                mHighLight.remove();
                            }
                        });
                    }
                });
    }

    private boolean isAlbumVideoFragmentAlive() {
        // The check is done by the base class's isChildFragmentAlive, so every cast of mFragment
        // to AlbumVideoFragment is guarded by it.
        return isChildFragmentAlive(mFragment, AlbumVideoFragment.class);
    }

}
