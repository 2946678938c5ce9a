/*
 * Lists the photos stored on a remote device for one chosen channel, fetched over HTTP in pages of
 * 20, and lets the user select some of them to download or delete. A single container shows a
 * loading, empty, error or image-grid fragment, and each show method replaces whatever is there.
 * Loading follows a fixed chain: showLoadingFragment resets the page index, prepareGetFileList
 * sets mStoragePermission and starts the storage check, the NORMAL branch of
 * checkStoragePermissionAfter calls getFileList, and the HTTP callback builds a DeviceFileModel
 * that getImageFileListAfter either shows or appends to the grid. Edit mode adds a bottom bar
 * whose download button goes through the same storage check with the DOWNLOAD flag, and download
 * results come back as broadcasts that close the progress dialog and show toasts.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calverel.library.CalverelApi;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.DropdownButton;
import com.hikvision.automobile.fragment.AlbumBottomEditDialogFragment;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.AlbumImageFragment;
import com.hikvision.automobile.fragment.AlbumLoadingFragment;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.OptionsModel;
import com.hikvision.automobile.model.httpbo.GetImageListRemoteBO;
import com.hikvision.automobile.model.httpbo.GetImageRemoteBO;
import com.hikvision.automobile.model.httpdto.GetImageListRemoteDTO;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.senab.photoview.utils.MyToast.MyToast;
import uk.co.senab.photoview.utils.MyToast.SnackbarToast;

/**
 * 远程图片
 */
public class AlbumImageRemoteActivity extends BaseActivity implements View.OnClickListener,
        AlbumBottomEditDialogFragment.OnAlbumBottomClickListener,
        SnackbarToast.IOnToastClickListener {

    public static final String TAG = "AlbumImageRemoteActivity";

    /**
     * Both values are stored in mStoragePermission before the storage check, so
     * checkStoragePermissionAfter knows whether to load the list or start a download.
     */
    private static final int CHECK_STORAGE_PERMISSION_NORMAL = 1;
    private static final int CHECK_STORAGE_PERMISSION_DOWNLOAD = 2;

    /**
     * The channel picker. It is disabled while a list request is in flight and enabled again when
     * the response or error arrives.
     */
    private DropdownButton mDropdownChannel;
    private FrameLayout flContainerBottom;
    private Button btnSelect;
    private Button btnSelectAll;
    /**
     * Edit mode and select-all state. They are kept in step with the button texts and the grid
     * fragment by enterEditMode, quitEditMode, selectAll, unSelectAll and setBottomFragmentStatus.
     */
    private boolean isEditMode;
    private boolean isSelectAll;
    private TextView tvTitle;

    /**
     * The fragment now in the main container. Casts to AlbumImageFragment are always guarded by
     * isAlbumImageFragmentAlive, because this can just as well be a loading, empty or error
     * fragment.
     */
    private Fragment mFragment;
    /**
     * Bottom edit bar. It is created in enterEditMode and removed in quitEditMode, so it is only
     * non-null and added while isEditMode is true.
     */
    private AlbumBottomEditDialogFragment mBottom;

    /**
     * One-based channel number sent as channelNo and prefixed to each file path. Dropdown option 0
     * maps to channel 1.
     */
    private int mChanNo;

    /**
     * These four lists run in parallel: entry i of each describes the same selected file. They are
     * rebuilt on every download and passed as arguments to the download dialog.
     */
    private ArrayList<String> mUrlList = new ArrayList<String>();
    private ArrayList<String> mThumbUrlList = new ArrayList<String>();
    private ArrayList<String> mStartTimeList = new ArrayList<String>();
    private ArrayList<String> mNameList = new ArrayList<String>();
    private List<MediaFileModel> mSelectedList = new ArrayList<MediaFileModel>();
    private DeviceFileModel mDeviceFileModel; //获得的数据
    private int mStoragePermission;
    /**
     * Start index of the page to request. showLoadingFragment resets it to 0, and
     * prepareGetFileList overwrites it with the caller's index.
     */
    private int mIndex;
    /**
     * The download progress dialog. A non-null, added instance blocks a second download from
     * starting and is dismissed by the broadcast receiver and by disconnectShutdown.
     */
    private FileDownloadingDialogFragment mFileDownloadingDialogFragment;
    private int mDownloadIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_album_image);

        initTitleBar(getString(R.string.album));

        tvTitle = (TextView)findViewById(R.id.tv_title);

        flContainerBottom = (FrameLayout) findViewById(R.id.fl_container_bottom);
        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);
        btnSelectAll = (Button) findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(this);

        // The channel must be set by initDropdownList before showLoadingFragment, because the
        // first request reads mChanNo.
        initDropdownList();

        //显示加载中fragment
        showLoadingFragment();
    }

    /**
     * 初始化下拉控件
     */
    private void initDropdownList() {
        // Default to the first channel, matching the first dropdown option.
        mChanNo = 1;

        //下拉控件
        mDropdownChannel = (DropdownButton) findViewById(R.id.dropdown_channel);
        List<OptionsModel> options = new ArrayList<OptionsModel>();
        // One option per remote channel. Indexes 0 and 1 get the fore and back labels, and later
        // ones get a numbered label using i + 1, so i = 2 shows as channel 3. If sRemoteChanNo is
        // 0, the dropdown has no options.
        for (int i = 0; i < GlobalConfiguration.sRemoteChanNo; i++) {
            if (0 == i) {
                OptionsModel options0 = new OptionsModel(getString(R.string.foresight));
                options.add(options0);
            } else if (1 == i){
                OptionsModel options0 = new OptionsModel(getString(R.string.backsight));
                options.add(options0);
            } else {
                OptionsModel optionsi = new OptionsModel(getString(R.string.channel_with_number, i + 1));
                options.add(optionsi);
            }
        }
        mDropdownChannel.setDataList(options);
        mDropdownChannel.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int optionsIndex) {
                // Convert the zero-based option index back to a one-based channel, then reload
                // that channel from its first page.
                mChanNo = optionsIndex + 1;
                //1.显示加载中fragment
                showLoadingFragment();
            }
        });
    }

    /**
     * Public entry point for requesting a page starting at index. Setting the NORMAL flag first
     * makes the storage-permission callback go on to getFileList instead of the download path.
     */
    public void prepareGetFileList(int index) {
        mStoragePermission = CHECK_STORAGE_PERMISSION_NORMAL;
        mIndex = index;
        checkStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();

        //注册下载广播
        registerDownloadBroadcastReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only REQUEST_CODE_IMAGE_VIEW with RESULT_OK triggers a reload, and it starts from the first page.
        if (ImageViewActivity.REQUEST_CODE_IMAGE_VIEW == requestCode) {
            if (RESULT_OK == resultCode) {
                showLoadingFragment();
            }
        }
    }

    private void registerDownloadBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        // These four action strings must match the ones tested in mReceiver.onReceive.
        filter.addAction("multi_download_finished");
        filter.addAction("multi_download_failed");
        filter.addAction("multi_download_canceled");
        filter.addAction("multi_download_no_space");
        //注册广播
        registerReceiver(mReceiver, filter);
    }

    /**
     * Restarts loading from scratch: it hides the select button, resets the page index to 0 and
     * swaps in the loading fragment. The grid is then no longer alive, so the next result creates
     * a new grid instead of appending.
     */
    public void showLoadingFragment() {
        btnSelect.setVisibility(View.GONE);
        mIndex = 0;
        mFragment = new AlbumLoadingFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();

        //加载流程
        prepareGetFileList(mIndex);
    }

    private void getFileList() {
        // Keeps the channel from changing while a request is running, so the result is never
        // applied to the wrong channel.
        mDropdownChannel.setEnabled(false);

        getPhotoList();
    }

    /**
     * Posts one page request for mChanNo starting at mIndex. On success it builds
     * mDeviceFileModel, and on a not-logged-in code it logs in automatically and calls itself
     * again with the same channel and index.
     */
    private void getPhotoList() {
        //1.发请求
        //构建请求参数
        final GetImageListRemoteDTO dto = new GetImageListRemoteDTO();
        dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        dto.setChannelNo(mChanNo);
        // The fixed date range spans the whole epoch, so the page is limited only by start index
        // and page size.
        dto.setFileType(255);
        dto.setStartTime("1970-01-01 00:00:00");
        dto.setEndTime("2037-12-30 00:00:00");
        dto.setStartIndex(mIndex);
        // Page size of 20. The next page starts at the index given to prepareGetFileList.
        dto.setPageNum(20);
        RequestParams requestParams = dto.toRequestParams();
        // Both timeouts are 10 * 60 * 1000 ms, which is ten minutes.
        requestParams.setConnectTimeout(10 * 60 * 1000);
        requestParams.setReadTimeout(10*60*1000);

        // Logging the request is wrapped in a try, so a failure while serialising the parameters
        // only logs its message and never stops the request.
        try {
            HikLog.infoLog("httpUtils", "get photo list uri: " + requestParams.getUri());
            HikLog.infoLog("httpUtils", "get photo list request: " + requestParams.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        //2.解析请求结果
        Callback.CommonCallback<String> httpCallBack = new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(final String result) {
                HikLog.infoLog("httpUtils", "get photo list result: " + result);
                // The activity may have been closed while the request was pending. Returning early
                // keeps the callback away from views and fragments.
                if (!isAlive()) {
                    return;
                }
                mDropdownChannel.setEnabled(true);

                final GetImageListRemoteBO imageListRemoteBO = new GetImageListRemoteBO();
                imageListRemoteBO.resolve(result);

                //成功回调刷新页面
                if (imageListRemoteBO.isSuccess()) {
                    mDeviceFileModel = new DeviceFileModel();
                    List<MediaFileModel> fileList = new ArrayList<MediaFileModel>();
                    mDeviceFileModel.setTotal(imageListRemoteBO.getTotal());
                    // Recording the start index lets the grid tell which page this model holds.
                    mDeviceFileModel.setCurrIndex(mIndex);

                    //保存读取到的数据
                    if (imageListRemoteBO.getImageList() != null) {
                        for (int i = 0; i < imageListRemoteBO.getImageList().size(); i++) {
                            GetImageRemoteBO getImageRemoteBO = imageListRemoteBO.getImageList().get(i);
                            MediaFileModel mediaFileModel = new MediaFileModel();
                            // The path is the channel number, a space and the file name, so
                            // channel 2 and a.jpg give "2 a.jpg". Downloads and new-protocol
                            // deletes use this value.
                            mediaFileModel.setPath(mChanNo + " " + getImageRemoteBO.getName());
                            mediaFileModel.setThumbPath(getImageRemoteBO.getThmUrl());
                            mediaFileModel.setGpsPath("");
                            mediaFileModel.setFileName(getImageRemoteBO.getName());
                            mediaFileModel.setStartTime(getImageRemoteBO.getTime());
                            // The time string is stored twice, raw for display and download and
                            // parsed into a numeric time used by setBottomFragmentStatus.
                            mediaFileModel.setTime(FileUtil.parseYMDToTime(getImageRemoteBO.getTime()));
                            mediaFileModel.setFileSize(getImageRemoteBO.getSize());
                            fileList.add(mediaFileModel);
                        }
                    }
                    mDeviceFileModel.setFileList(fileList);
                    //3.根据结果显示操作
                    getImageFileListAfter();
                } else {
                    //check whether logged in failed
                    if (ErrorCodesUtil.isUserNotLogin(imageListRemoteBO.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                //自动登录成功后，重新获取图片列表
                                getPhotoList();
                            }

                            @Override
                            public void onAutoLoginFailure() {

                            }
                        });

                    } else {
                        showToastFailure(AlbumImageRemoteActivity.this,
                                ErrorCodesUtil.getHttpErrorMsg(imageListRemoteBO.getCode()));
                        showErrorFragment();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get photo list error " + ex.getMessage());
                if (!isAlive()) {
                    return;
                }
                mDropdownChannel.setEnabled(true);

                showToastFailure(AlbumImageRemoteActivity.this,
                        ErrorCodesUtil.getHttpErrorMsg("network.error"));
                showErrorFragment();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        };
        x.http().post(requestParams, httpCallBack);
    }

    /**
     * A total of 0 shows the empty fragment. Otherwise a page arriving while the grid is shown is
     * appended to it, and the first page creates the grid.
     */
    private void getImageFileListAfter() {
        if (!isAlive()) {
            return;
        }
        if (mDeviceFileModel.getTotal() == 0) {
            showEmptyFragment();
        } else {
            if (isAlbumImageFragmentAlive()) {
                ((AlbumImageFragment) mFragment).addImageFiles(mDeviceFileModel);
            } else {
                showNormalFragment(mDeviceFileModel);
            }
        }
    }

    /**
     * 1.无数据fragment
     */
    private void showEmptyFragment() {
        if (!isAlive()) {
            return;
        }
        // Each of the three state fragments leaves edit mode first, so the bottom bar and
        // select-all state never outlive the grid they belong to.
        quitEditMode();
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumEmptyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", AlbumEmptyFragment.PARAM_TYPE_PHOTO);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * 2.错误fragment
     */
    private void showErrorFragment() {
        if (!isAlive()) {
            return;
        }
        quitEditMode();
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumErrorFragment();
        Bundle bundle = new Bundle();
        // The error fragment is given param_type 4, while the empty fragment uses its
        // PARAM_TYPE_PHOTO constant.
        bundle.putInt("param_type", 4);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * 3.主页
     * @param deviceFileModel
     */
    private void showNormalFragment(DeviceFileModel deviceFileModel) {
        if (!isAlive()) {
            return;
        }
        quitEditMode();
        // Only the grid state shows the select button. The loading, empty and error states hide
        // it.
        btnSelect.setVisibility(View.VISIBLE);
        mFragment = new AlbumImageFragment();
        Bundle bundle = new Bundle();
        // The whole page model is passed as a serializable argument. Later pages go through
        // addImageFiles instead of new arguments.
        bundle.putSerializable("param_image_list", deviceFileModel);
        mFragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // The select button toggles edit mode. Select-all is ignored unless the grid is present,
        // because it has nothing to act on otherwise.
        switch (v.getId()) {
            case R.id.btn_select:
                if (isEditMode) {
                    quitEditMode();
                } else {
                    enterEditMode();
                }
                break;
            case R.id.btn_select_all:
                if (isAlbumImageFragmentAlive()) {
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
     * The guard makes this idempotent, so a repeat call cannot add a second bottom bar. It swaps
     * the back button for select-all, attaches a new bottom bar listening to this activity and
     * puts the grid into edit mode.
     */
    private void enterEditMode() {
        if (isEditMode) {
            return;
        }
        isEditMode = true;
        btnSelect.setText(getString(R.string.cancel));
        btnSelectAll.setVisibility(View.VISIBLE);
        findViewById(R.id.ib_back).setVisibility(View.GONE);
        flContainerBottom.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mBottom = new AlbumBottomEditDialogFragment();
        mBottom.setListener(AlbumImageRemoteActivity.this);
        Bundle bundle1 = new Bundle();
        // Tells the bottom bar which layout type to use.
        bundle1.putInt("PARAM_TYPE", 1);
        mBottom.setArguments(bundle1);
        transaction.add(R.id.fl_container_bottom, mBottom, mBottom.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();
        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).enterEditMode();
        }
        tvTitle.setText(getString(R.string.edit_choose_album));
    }

    /**
     * Reverses enterEditMode in the same steps. mBottom is non-null here because isEditMode can
     * only be true after enterEditMode created it. unSelectAll runs after the grid leaves edit
     * mode so the select-all text and flag are reset for next time.
     */
    private void quitEditMode() {
        if (!isEditMode) {
            return;
        }
        isEditMode = false;
        btnSelect.setText(getString(R.string.edit_choose));
        btnSelectAll.setVisibility(View.GONE);
        findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        flContainerBottom.setVisibility(View.GONE);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.remove(mBottom);
        ft.commitAllowingStateLoss();

        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment)mFragment).quitEditMode();
        }
        unSelectAll();
        tvTitle.setText(getString(R.string.album));
    }

    private void selectAll() {
        btnSelectAll.setText(getString(R.string.unselect_all));
        isSelectAll = true;
        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).selectAll();
        }
    }

    private void unSelectAll() {
        btnSelectAll.setText(getString(R.string.select_all));
        isSelectAll = false;
        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).unSelectAll();
        }
    }

    /**
     * isChildFragmentAlive is given the expected class, so this is false for the loading, empty
     * and error fragments as well as for a grid that is no longer live.
     */
    private boolean isAlbumImageFragmentAlive() {
        return isChildFragmentAlive(mFragment, AlbumImageFragment.class);
    }

    /**
     * 列表选中的数目
     * @param selectedCount
     */
    public void setBottomFragmentStatus(int selectedCount) {
        if (mBottom != null && mBottom.isAdded()) {
            mBottom.setDownloadEnabled(selectedCount > 0);
            mBottom.setDeleteEnabled(false);
        }

        int total = 0;
        if (isAlbumImageFragmentAlive()) {
            List<MediaFileModel> fileList = ((AlbumImageFragment)mFragment).getFileList();
            // A trailing entry whose time is -1 is not counted as a file. With 21 entries whose
            // last time is -1, total is 20, and selecting all 20 switches the button to
            // unselect-all.
            total = (fileList.get(fileList.size() - 1).getTime() == -1) ?
                    (fileList.size() - 1) : fileList.size();
        }
        // Three cases: everything selected, some selected (both show the count in the title), or
        // none selected, which restores the plain edit title. When the grid is absent, total stays
        // 0, so a count of 0 takes the first branch.
        if (selectedCount == total) {
            btnSelectAll.setText(getString(R.string.unselect_all));
            isSelectAll = true;
            tvTitle.setText(getString(R.string.edit_choose_count_album, selectedCount));
        } else if (selectedCount > 0) {
            btnSelectAll.setText(getString(R.string.select_all));
            isSelectAll = false;
            tvTitle.setText(getString(R.string.edit_choose_count_album, selectedCount));
        } else {
            btnSelectAll.setText(getString(R.string.select_all));
            isSelectAll = false;
            tvTitle.setText(getString(R.string.edit_choose_album));
        }
    }

    /***********************下载************************/
    @Override
    public void onDownloadClicked(View buttonItem) {
        // Setting the DOWNLOAD flag sends the shared storage-permission callback to the download
        // branch.
        mStoragePermission = CHECK_STORAGE_PERMISSION_DOWNLOAD;
        checkStoragePermission();
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();

        //权限OK后的操作
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            getFileList();
        } else {
            // All five lists are cleared before each rebuild, so an earlier selection never leaks
            // into this download.
            mUrlList.clear();
            mThumbUrlList.clear();
            mStartTimeList.clear();
            mNameList.clear();
            mSelectedList.clear();
            if (isAlbumImageFragmentAlive()) {
                //1.得到所有选中列表
                List<MediaFileModel> fileList = ((AlbumImageFragment) mFragment).getFileList();
                for (MediaFileModel file : fileList) {
                    if (file.isSelected()) {
                        mSelectedList.add(file);

                        mUrlList.add(file.getPath());
                        mThumbUrlList.add(file.getThumbPath());
                        mStartTimeList.add(file.getStartTime());
                        mNameList.add(file.getFileName());
                    }
                }
            }
            //正在下载，不能启动另一次
            if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
                HikLog.errorLog("httpUtils", "is downloading, do not start again");
                return;
            }
            //2.显示下载对话框
            mFileDownloadingDialogFragment = new FileDownloadingDialogFragment();
            Bundle bundle = new Bundle();
            // param_entrance false, param_type 6 and the four lists are the arguments the download
            // dialog receives from this screen.
            bundle.putBoolean("param_entrance", false);
            bundle.putStringArrayList("param_url_list", mUrlList);
            bundle.putStringArrayList("param_thumb_url_list", mThumbUrlList);
            bundle.putStringArrayList("param_start_time_list", mStartTimeList);
            bundle.putStringArrayList("param_name_list", mNameList);
            bundle.putInt("param_type", 6);
            mFileDownloadingDialogFragment.setArguments(bundle);
            mFileDownloadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
        }
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        //无权限时显示没有数据
        showEmptyFragment();
    }

    /**
     * Handles the end of a multi-file download. Any of the four actions first dismisses the
     * progress dialog, then picks toasts from the action and the finished count, which defaults to
     * 0 if the extra is missing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HikLog.infoLog(TAG, "MyReceiver:" + action);
            if (mFileDownloadingDialogFragment != null) {
                mFileDownloadingDialogFragment.dismiss();
            }
            // Actions are compared ignoring case. Only a finished download leaves edit mode.
            // Success toasts pass this activity as their click listener, so tapping them runs
            // onToastClick.
            if ("multi_download_finished".equalsIgnoreCase(action)) {
                quitEditMode();
                int downloadCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (downloadCount == 0) {
                    showToastFailure(context,
                            getString(R.string.download_failure_with_photo_count_zero));
                } else {
                    showToastSuccess(context,
                            getString(R.string.download_success_with_photo_count, downloadCount), AlbumImageRemoteActivity.this);
                }
            }
            // A cancel can still report files already finished, so the count picks between failure
            // and partial-success toasts, and the grid is refreshed without leaving edit mode.
            if ("multi_download_canceled".equalsIgnoreCase(action)) {
                int downloadCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (downloadCount == 0) {
                    showToastFailure(context,
                            getString(R.string.download_failure_with_photo_cancel));
                } else {
                    showToastSuccess(context,
                            getString(R.string.download_success_with_photo_count, downloadCount), AlbumImageRemoteActivity.this);
                }
                if (isAlbumImageFragmentAlive()) {
                    ((AlbumImageFragment) mFragment).notifyDataSetChanged();
                }
            }
            if ("multi_download_failed".equalsIgnoreCase(action)) {
                int downloadCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (downloadCount == 0) {
                    showToastFailure(context,
                            getString(R.string.download_failure_with_photo_count_zero));
                } else {
                    showToastSuccess(context,
                            getString(R.string.download_success_with_photo_count, downloadCount), AlbumImageRemoteActivity.this);
                }
            }
            // No storage space only shows a toast, with no count and no change to edit mode.
            if ("multi_download_no_space".equalsIgnoreCase(action)) {
                showToastFailure(context,
                        getString(R.string.download_failure_with_no_space));
            }
        }
    };

    @Override
    public void onFeedbackClicked(View buttonItem) {
    }

    /**
     * Collects paths for selected grid items into mUrlList, then asks for confirmation. Under the
     * new protocol the stored channel-prefixed path is used as-is. Otherwise the path is rebuilt
     * from the AmbaUtil image directory and the file name with its extension.
     */
    @Override
    public void onDeleteClicked(View buttonItem) {
        mUrlList.clear();
        mThumbUrlList.clear();
        if (isAlbumImageFragmentAlive()) {
            List<MediaFileModel> fileList = ((AlbumImageFragment)mFragment).getFileList();
            for (MediaFileModel mediaFileModel : fileList) {
                if (mediaFileModel.isSelected()) {
                    if (CalverelApi.getInstance().isNewProtocol()) {
                        mUrlList.add(mediaFileModel.getPath());
                    } else {
                        String filePath = AmbaUtil.getInstance().getImgPath() + File.separator + FileUtil.getFileNameWithType(mediaFileModel.getPath());
                        mUrlList.add(filePath);
                    }
                }
            }
        }
        showDoubleDialog(getString(R.string.dialog_title_sure),
                getString(R.string.delete_photo_sure_with_number),
                getString(R.string.delete),
                getString(R.string.cancel),
                new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment fragment, int buttonId) {
                        if (buttonId == ID_BTN_POSITIVE) {
                            // The progress dialog is shown with a 30 * 1000 ms timeout and the
                            // delete-failed text before the delete starts.
                            showCustomProgressDialog(getString(R.string.file_deleting),
                                    30 * 1000, false, getString(R.string.delete_failed));
                            deleteFileInMultiPart();
                            fragment.dismiss();
                        } else if (buttonId == ID_BTN_NEGATIVE) {
                            fragment.dismiss();
                        }
                    }
                });
    }

    private void deleteFileInMultiPart() {
    }

    /**
     * Reached by tapping a download success toast. It opens the local album, where downloaded
     * photos are listed.
     */
    @Override
    public void onToastClick(View view, MyToast toast) {
        Intent intent = new Intent(this, AlbumImageLocalActivity.class);
        startActivity(intent);
    }

    /**
     * When the device connection shuts down, a download dialog that is showing is closed before
     * the screen finishes, since downloads from the device cannot continue.
     */
    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
            mFileDownloadingDialogFragment.dismiss();
        }
        finish();
    }
}
