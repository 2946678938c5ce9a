/*
 * Shows a paged list of videos fetched over HTTP for the current device serial, filtered by
 * channel and by normal or event recordings, and lets the user select entries to download or
 * delete. Every load goes through showLoadingFragment, which resets the page index, then the
 * storage-permission check, then getVideoList. The JSON result becomes a DeviceFileModel that
 * either opens a new AlbumVideoFragment or is appended to the live one. The fragment held in
 * mFragment is the shared state from which edit mode, select-all, download and delete all read
 * their selection. Downloads run in FileDownloadingDialogFragment and report back through
 * broadcasts, while deletes go out in chunks of five, each chunk sent after the previous one
 * succeeds.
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
import com.calverel.library.api.FileApi;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.calverel.library.model.dto.DeleteFileDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.DropdownButton;
import com.hikvision.automobile.fragment.AlbumBottomEditDialogFragment;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.AlbumLoadingFragment;
import com.hikvision.automobile.fragment.AlbumVideoFragment;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.OptionsModel;
import com.hikvision.automobile.model.httpbo.GetVideoListRemoteBO;
import com.hikvision.automobile.model.httpbo.GetVideoRemoteBO;
import com.hikvision.automobile.model.httpdto.GetVideoListRemoteDTO;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.DateTimeUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.senab.photoview.utils.MyToast.MyToast;
import uk.co.senab.photoview.utils.MyToast.SnackbarToast;

/**
 * Acts as the click handler for the select buttons, as the listener for the bottom edit bar's
 * download, delete and feedback buttons, and as the click handler for the success toasts shown
 * after downloads.
 */
public class AlbumVideoRemoteActivity extends BaseActivity
        implements View.OnClickListener, AlbumBottomEditDialogFragment.OnAlbumBottomClickListener,
        SnackbarToast.IOnToastClickListener {

    public static final String TAG = AlbumVideoRemoteActivity.class.getSimpleName();
    /**
     * Values of mStoragePermission; they tell checkStoragePermissionAfter whether a granted
     * permission should load the list or start a download.
     */
    private static final int CHECK_STORAGE_PERMISSION_NORMAL = 1;
    private static final int CHECK_STORAGE_PERMISSION_DOWNLOAD = 2;
    private DropdownButton dropdownChannel;
    private DropdownButton dropdownVideo;

    /**
     * Holds one of the CHECK_STORAGE_PERMISSION_ constants, written right before each
     * checkStoragePermission call.
     */
    private int mStoragePermission;
    /**
     * Start index sent with the next list request; showLoadingFragment resets it to 0 and
     * prepareGetFileList overwrites it.
     */
    private int mIndex;
    /**
     * The fragment currently placed in fl_container: loading, empty, error or the video list. Each
     * show method replaces it, so every cast to AlbumVideoFragment is preceded by
     * isAlbumVideoFragmentAlive.
     */
    private Fragment mFragment;
    /**
     * Result of the latest successful list request, with its total, start index and entries.
     */
    private DeviceFileModel mDeviceFileModel;

    private TextView tvTitle;
    private FrameLayout flContainerBottom;
    private Button btnSelect;
    private Button btnSelectAll;
    /**
     * Bottom edit bar, created and added on entering edit mode and removed on leaving it.
     */
    private AlbumBottomEditDialogFragment mBottom;

    private boolean isEditMode;
    private boolean isSelectAll;

    /**
     * These six lists hold one entry per selected file at the same position, so they are cleared
     * and filled together; mUrlList is also reused by the delete flow.
     */
    private ArrayList<String> mUrlList = new ArrayList<>();
    private ArrayList<String> mThumbUrlList = new ArrayList<>();
    private ArrayList<String> mGpsUrlList = new ArrayList<>();
    private ArrayList<String> mStartTimeList = new ArrayList<>();
    private ArrayList<String> mNameList = new ArrayList<>();
    private ArrayList<Integer> mSizeList = new ArrayList<>();
    private List<MediaFileModel> mSelectedList = new ArrayList<>();

    /**
     * Channel number sent to the server, one greater than the channel dropdown index.
     */
    private int mChanNo;
    private int mVideoType;  // 8:NormalVideo 7:EventVideo
    private int mResolution; // 0:SD,1:HD
    /**
     * Next 1-based chunk of mUrlList to delete; 0 means the last chunk has been sent.
     */
    private int mDeleteCurrentPart;
    /**
     * Kept so a second download is refused while this dialog is added, and so broadcasts and
     * disconnects can dismiss it.
     */
    private FileDownloadingDialogFragment mFileDownloadingDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_video_device);
        initTitleBar(getString(R.string.video));

        tvTitle = (TextView) findViewById(R.id.tv_title);
        flContainerBottom = (FrameLayout) findViewById(R.id.fl_container_bottom);
        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);
        btnSelectAll = (Button) findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(this);

        // initDropdownList sets the mChanNo and mVideoType defaults and the dropdown fields that
        // the load started by showLoadingFragment reads, so it runs first.
        initDropdownList();
        showLoadingFragment();
        // The receiver stays registered until onDestroy unregisters it.
        registerDownloadBroadcastReceiver();
    }

    private void initDropdownList() {
        // The defaults match the first entry of each dropdown: channel 1 and normal video (8).
        mChanNo = 1;
        mVideoType = 8;

        dropdownChannel = (DropdownButton) findViewById(R.id.dropdown_channel);
        List<OptionsModel> modelsChannel = new ArrayList<>();
        // Adds one entry per remote channel. The first two get fixed names and later ones a
        // numbered label, e.g. i = 2 gives the label for channel 3.
        for (int i = 0; i < GlobalConfiguration.sRemoteChanNo; i++) {
            if (i == 0) {
                modelsChannel.add(new OptionsModel(getString(R.string.foresight)));
            } else if (1 == i) {
                modelsChannel.add(new OptionsModel(getString(R.string.backsight)));
            } else {
                modelsChannel.add(new OptionsModel(getString(R.string.channel_with_number, i + 1)));
            }
        }
        dropdownChannel.setDataList(modelsChannel);

        dropdownVideo = (DropdownButton) findViewById(R.id.dropdown_video);
        List<OptionsModel> modelsVideo = new ArrayList<>();
        modelsVideo.add(new OptionsModel(getString(R.string.tab_normal)));
        modelsVideo.add(new OptionsModel(getString(R.string.tab_event)));
        dropdownVideo.setDataList(modelsVideo);

        DropdownButton dropdownResolution = (DropdownButton) findViewById(R.id.dropdown_resolution);
        List<OptionsModel> modelsResolution = new ArrayList<>();
        modelsResolution.add(new OptionsModel(getString(R.string.video_sd)));
        modelsResolution.add(new OptionsModel(getString(R.string.video_hd)));
        dropdownResolution.setDataList(modelsResolution);

        dropdownChannel.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int index) {
                // Dropdown indices are 0-based while channel numbers start at 1, so index 1
                // selects channel 2; any change reloads from the first page.
                mChanNo = index + 1;
                showLoadingFragment();
            }
        });
        dropdownVideo.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int index) {
                // Index 0 is the normal tab and any other index the event tab, matching the order
                // in which the options were added.
                if (index == 0) {
                    mVideoType = 8;
                } else {
                    mVideoType = 7;
                }
                showLoadingFragment();
            }
        });
        dropdownResolution.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int index) {
                // Only stores the choice for getResolution; the list is not reloaded.
                mResolution = index;
            }
        });
    }

    /**
     * Stays 0 until the resolution dropdown is changed.
     */
    public int getResolution() {
        return mResolution;
    }

    /**
     * Records the start index and marks the permission check as a list load, so a granted
     * permission leads getFileList to request the page that starts at index.
     */
    public void prepareGetFileList(int index) {
        mStoragePermission = CHECK_STORAGE_PERMISSION_NORMAL;
        mIndex = index;
        checkStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the receiver would outlive the
        // activity.
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_PLAY with RESULT_OK reloads the list from the first page.
        switch (requestCode) {
            case HikPlayActivity.REQUEST_CODE_PLAY:
                if (RESULT_OK == resultCode) {
                    showLoadingFragment();
                }
                break;
            default:
                break;
        }
    }

    private void registerDownloadBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        // These are the four download outcomes this screen listens for; each one closes the
        // download dialog before its own handling.
        filter.addAction("multi_download_finished");
        filter.addAction("multi_download_failed");
        filter.addAction("multi_download_canceled");
        filter.addAction("multi_download_no_space");
        registerReceiver(mReceiver, filter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HikLog.debugLog(TAG, "MyReceiver:" + action);

            // Runs for every action, so a no-space report also closes the dialog.
            if (mFileDownloadingDialogFragment != null) {
                mFileDownloadingDialogFragment.dismiss();
            }

            if ("multi_download_finished".equalsIgnoreCase(action)) {
                // Only a finished run leaves edit mode here; cancel and failure keep the selection
                // and notify the list fragment instead.
                quitEditMode();
                // All three count-based actions read the same finished-count extra, defaulting to
                // 0 when absent, which selects the failure toast. For example, a failed run that
                // saved 2 videos still shows the success toast with 2.
                int videoCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (videoCount == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
                } else {
                    // The activity is passed as the toast click listener, so tapping this toast
                    // runs onToastClick.
                    showToastSuccess(context, getString(R.string.download_success_with_video_count, videoCount),
                            AlbumVideoRemoteActivity.this);
                }
            }
            if ("multi_download_canceled".equalsIgnoreCase(action)) {
                int videoCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (videoCount == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_video_cancel));
                } else {
                    showToastSuccess(context,
                            getString(R.string.download_success_with_video_count, videoCount),
                            AlbumVideoRemoteActivity.this);
                }

                if (isAlbumVideoFragmentAlive()) {
                    ((AlbumVideoFragment) mFragment).notifyDataSetChanged();
                }
            }
            if ("multi_download_failed".equalsIgnoreCase(action)) {
                int videoCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (videoCount == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
                } else {
                    showToastSuccess(context,
                            getString(R.string.download_success_with_video_count, videoCount),
                            AlbumVideoRemoteActivity.this);
                }

                if (isAlbumVideoFragmentAlive()) {
                    ((AlbumVideoFragment) mFragment).notifyDataSetChanged();
                }
            }
            if ("multi_download_no_space".equalsIgnoreCase(action)) {
                showToastFailure(context, getString(R.string.download_failure_with_no_space));
            }
        }
    };

    /**
     * Entry point for every load and reload: hides the select button, resets to the first page,
     * swaps in the loading fragment and starts the permission check that leads to the request.
     */
    public void showLoadingFragment() {
        btnSelect.setVisibility(View.GONE);
        mIndex = 0;
        // Replacing mFragment here also means the next result builds a fresh AlbumVideoFragment
        // instead of appending to the old one.
        mFragment = new AlbumLoadingFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
        prepareGetFileList(mIndex);
    }

    private void getFileList() {
        // The channel and type dropdowns stay disabled until the request returns, so the filters
        // cannot change under a pending request; the resolution dropdown is not locked.
        dropdownChannel.setEnabled(false);
        dropdownVideo.setEnabled(false);
        getVideoList();
    }

    private void getVideoList() {
        GetVideoListRemoteDTO getVideoListRemoteDTO = new GetVideoListRemoteDTO();
        // The session is read from preferences on each call, so a retry after auto login sends the
        // new session.
        getVideoListRemoteDTO.setSessionId(PreferencesUtils.readSession(this).getId().toString());
        getVideoListRemoteDTO.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        getVideoListRemoteDTO.setChannelNo(mChanNo);
        // Event video (7) and normal video map to different file type and stream type codes in the
        // request.
        if (7 == mVideoType) {
            getVideoListRemoteDTO.setFileType(2);
            getVideoListRemoteDTO.setStreamType(0);
        } else {
            getVideoListRemoteDTO.setFileType(1);
            getVideoListRemoteDTO.setStreamType(1);
        }
        // Uses a fixed time window wide enough to cover every recording; paging is done by start
        // index and a page size of 20.
        getVideoListRemoteDTO.setStartTime("1970-01-01 00:00:00");
        getVideoListRemoteDTO.setEndTime("2037-12-30 00:00:00");
        getVideoListRemoteDTO.setStartIndex(mIndex);
        getVideoListRemoteDTO.setPageNum(20);

        RequestParams params = getVideoListRemoteDTO.toRequestParams();
        // Both timeouts are 10 * 60 * 1000 = 600000 ms, that is ten minutes.
        params.setConnectTimeout(10 * 60 * 1000);
        params.setReadTimeout(10 * 60 * 1000);
        try {
            // the request body carries the session id, so only the uri is logged
            HikLog.infoLog("httpUtils", "get video list uri: " + params.getUri());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get video list result: " + result);
                // The activity may have been finished while the request ran, so the result is
                // dropped rather than touching its views.
                if (!isAlive()) {
                    return;
                }

                // The dropdowns are re-enabled before parsing, so both the success and the failure
                // paths leave the filters usable.
                dropdownChannel.setEnabled(true);
                dropdownVideo.setEnabled(true);

                GetVideoListRemoteBO getVideoListRemoteBO = new GetVideoListRemoteBO();
                getVideoListRemoteBO.resolve(result);
                if (getVideoListRemoteBO.isSuccess()) {
                    mDeviceFileModel = new DeviceFileModel();
                    List<MediaFileModel> mediaFileModelList = new ArrayList<>();

                    mDeviceFileModel.setTotal(getVideoListRemoteBO.getTotal());
                    // The start index saved here is the one in use when the callback runs, and it
                    // travels with the page to the fragment.
                    mDeviceFileModel.setCurrIndex(mIndex);

                    if (getVideoListRemoteBO.getVideoList() != null) {
                        for (int i = 0; i < getVideoListRemoteBO.getVideoList().size(); i++) {
                            GetVideoRemoteBO getVideoRemoteBO = getVideoListRemoteBO.getVideoList().get(i);

                            MediaFileModel mediaFileModel = new MediaFileModel();
                            // The path is built from the channel, the word rtmp and the name,
                            // separated by spaces: channel 1 and name a.mp4 give "1 rtmp a.mp4".
                            // This path is what downloads and new-protocol deletes send.
                            mediaFileModel.setPath(mChanNo + " rtmp " + getVideoRemoteBO.getName());
                            mediaFileModel.setThumbPath(getVideoRemoteBO.getThmUrl());
                            // No GPS path is given for remote videos, so an empty one is stored.
                            mediaFileModel.setGpsPath("");

                            mediaFileModel.setFileName(getVideoRemoteBO.getName());
                            mediaFileModel.setStartTime(getVideoRemoteBO.getStartTime());
                            // The server's start and end times give the entry's time and its
                            // duration, both through FileUtil.
                            mediaFileModel.setTime(FileUtil.parseYMDToTime(getVideoRemoteBO.getStartTime()));
                            mediaFileModel.setDuration(FileUtil.getVideoDuration(getVideoRemoteBO.getStartTime(),
                                    getVideoRemoteBO.getEndTime()));
                            mediaFileModel.setFileSize(getVideoRemoteBO.getSize());
                            mediaFileModelList.add(mediaFileModel);
                        }
                    }
                    // An empty or missing list still produces a model; getVideoFileListAfter
                    // decides on the total, not on the list size.
                    mDeviceFileModel.setFileList(mediaFileModelList);
                    getVideoFileListAfter();
                } else {
                    // A not-logged-in code triggers auto login and, on success, repeats the same
                    // request with the same index.
                    if (ErrorCodesUtil.isUserNotLogin(getVideoListRemoteBO.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                getVideoList();
                            }

                            @Override
                            public void onAutoLoginFailure() {

                            }
                        });
                    } else {
                        // Any other server error shows its mapped message and replaces the list
                        // with the error fragment.
                        showToastFailure(AlbumVideoRemoteActivity.this, ErrorCodesUtil.getHttpErrorMsg(getVideoListRemoteBO.getCode()));
                        showErrorFragment();
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport failures follow the same path as server errors, using the network
                // error message.
                HikLog.errorLog("httpUtils", "get video list error " + ex.getMessage());

                if (!isAlive()) {
                    return;
                }

                dropdownChannel.setEnabled(true);
                dropdownVideo.setEnabled(true);

                showToastFailure(AlbumVideoRemoteActivity.this, ErrorCodesUtil.getHttpErrorMsg("network.error"));
                showErrorFragment();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * A total of 0 shows the empty fragment. Otherwise the page is added to a live list fragment,
     * or a new list fragment is opened when the loading fragment is showing.
     */
    private void getVideoFileListAfter() {
        if (!isAlive()) {
            return;
        }

        if (mDeviceFileModel.getTotal() == 0) {
            showEmptyFragment();
            return;
        }
        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).addVideoFiles(mDeviceFileModel);
        } else {
            showNormalFragment(mDeviceFileModel);
        }
    }

    private void showEmptyFragment() {
        if (!isAlive()) {
            return;
        }
        // Edit mode is left before the list is replaced, because the bottom bar and the selection
        // belong to the old list.
        quitEditMode();
        btnSelect.setVisibility(View.GONE);

        mFragment = new AlbumEmptyFragment();
        Bundle bundle = new Bundle();
        // The empty and error fragments get a type code chosen by event or normal video.
        if (7 == mVideoType) {
            bundle.putInt("param_type", 5);
        } else {
            bundle.putInt("param_type", 6);
        }
        mFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void showErrorFragment() {
        if (!isAlive()) {
            return;
        }
        quitEditMode();
        btnSelect.setVisibility(View.GONE);

        mFragment = new AlbumErrorFragment();
        Bundle bundle = new Bundle();
        if (7 == mVideoType) {
            bundle.putInt("param_type", 5);
        } else {
            bundle.putInt("param_type", 6);
        }
        mFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    /**
     * Opens a new list fragment with the page and the video type. Edit mode is reset and the
     * select button shown, since only this state supports selection.
     */
    private void showNormalFragment(DeviceFileModel deviceFileModel) {
        if (!isAlive()) {
            return;
        }
        quitEditMode();
        btnSelect.setVisibility(View.VISIBLE);

        mFragment = new AlbumVideoFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("param_video_list", deviceFileModel);
        // mVideoType is boxed to an Integer to pass as a Serializable.
        bundle.putSerializable("param_video_type", mVideoType);

        mFragment.setArguments(bundle);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_select:
                // The select button toggles edit mode; its label reads cancel while editing.
                if (isEditMode) {
                    quitEditMode();
                } else {
                    enterEditMode();
                }
                break;
            case R.id.btn_select_all:
                // Select-all does nothing unless the list fragment is showing.
                if (!isAlbumVideoFragmentAlive()) {
                    return;
                }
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

    /**
     * Guarded so a repeated call does not add a second bottom bar. It hides back navigation while
     * editing and tells the list fragment to show selection.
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
        // show select bar
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        mBottom = new AlbumBottomEditDialogFragment();
        mBottom.setListener(this);

        Bundle bundle = new Bundle();
        // Type code read by the bottom edit bar.
        bundle.putInt("PARAM_TYPE", 1);
        mBottom.setArguments(bundle);
        transaction.add(R.id.fl_container_bottom, mBottom, mBottom.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();

        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).enterEditMode();
        }
        tvTitle.setText(getString(R.string.edit_choose_video));
    }

    /**
     * Undoes enterEditMode step by step and removes the bottom bar. It returns at once when not
     * editing, so every show method can call it unconditionally.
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
        // hide select bar
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(mBottom);
        transaction.commitAllowingStateLoss();

        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).quitEditMode();
        }
        // Clearing the selection here resets both the fragment and the select-all label for the
        // next edit session.
        unSelectAll();
        tvTitle.setText(getString(R.string.video));
    }

    /**
     * Sets the flag and label so the next click on the button toggles back; the fragment is told
     * only if it is the list.
     */
    private void selectAll() {
        btnSelectAll.setText(getString(R.string.unselect_all));
        isSelectAll = true;

        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).selectAll();
        }
    }

    private void unSelectAll() {
        btnSelectAll.setText(getString(R.string.select_all));
        isSelectAll = false;

        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).unSelectAll();
        }
    }

    /**
     * Called with the number of selected entries. Download is enabled for any selection, and
     * delete only when the protocol and the stored device capabilities allow it; then the title
     * and the select-all label are synced.
     */
    public void setBottomFragmentStatus(int selectCount) {
        if (mBottom != null && mBottom.isAdded()) {
            mBottom.setDownloadEnabled(selectCount > 0);
            // 如果新协议 并且具备删除文件能力，才启用删除按钮
            if (CalverelApi.getInstance().isNewProtocol()) {
                // Capabilities are read back from preferences under a key built from the firmware
                // info; when nothing is stored, the delete button keeps its state.
                GetDeviceCapabilitiesBO getDeviceCapabilitiesBO = (GetDeviceCapabilitiesBO) PreferencesUtils.getObjFromSp(this, FirmwareUtil.getInstance(this).getFirmInfo(), "device_capabilities");
                if (getDeviceCapabilitiesBO != null && getDeviceCapabilitiesBO.hasDeleteFile()) {
                    mBottom.setDeleteEnabled(selectCount > 0);
                }
            }
        }

        int totalCount = 0;
        if (isAlbumVideoFragmentAlive()) {
            List<MediaFileModel> fileList = ((AlbumVideoFragment) mFragment).getFileList();
            // A last entry whose time is -1 is not counted as a file. For example, 21 entries
            // ending with such an entry give a total of 20, so selecting 20 flips the label to
            // unselect all.
            if (fileList.get(fileList.size() - 1).getTime() == -1) {
                totalCount = fileList.size() - 1;
            } else {
                totalCount = fileList.size();
            }
        }
        // There are three outcomes: everything selected, some selected with a count in the title,
        // or none with the plain prompt.
        if (selectCount == totalCount) {
            btnSelectAll.setText(getString(R.string.unselect_all));
            isSelectAll = true;
            tvTitle.setText(getString(R.string.edit_choose_count_video, selectCount));
        } else {
            if (selectCount > 0) {
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_count_video, selectCount));
            } else {
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_video));
            }
        }
    }

    @Override
    public void onDownloadClicked(View view) {
        // Marks the permission check as a download, so checkStoragePermissionAfter builds and
        // starts the download instead of reloading.
        mStoragePermission = CHECK_STORAGE_PERMISSION_DOWNLOAD;
        checkStoragePermission();
    }

    @Override
    public void onFeedbackClicked(View view) {}

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();

        // Branches on the mode set before the check: a list load, or a download of the current
        // selection.
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            getFileList();
        } else {
            // The lists are rebuilt from the fragment's selection each time, so positions line up
            // across all six.
            mUrlList.clear();
            mThumbUrlList.clear();
            mGpsUrlList.clear();
            mStartTimeList.clear();
            mNameList.clear();
            mSizeList.clear();
            mSelectedList.clear();
            if (isAlbumVideoFragmentAlive()) {
                List<MediaFileModel> mediaFileModelList = ((AlbumVideoFragment) mFragment).getFileList();
                for (MediaFileModel mediaFileModel : mediaFileModelList) {
                    if (mediaFileModel.isSelected()) {
                        mSelectedList.add(mediaFileModel);
                        mUrlList.add(mediaFileModel.getPath());
                        mThumbUrlList.add(mediaFileModel.getThumbPath());
                        mGpsUrlList.add(mediaFileModel.getGpsPath());
                        String startTime = mediaFileModel.getStartTime();
                        // The end time is the start plus the duration in seconds converted to
                        // milliseconds; a 60 s video adds 60000 ms. Start and end are stored
                        // joined by an underscore.
                        String endTime = DateTimeUtil.getYYYYMMDDHHMMSSByDate(
                                new Date(DateTimeUtil.getDateByYYYYMMDDHHMMSS(startTime).getTime()
                                        + mediaFileModel.getDuration() * 1000));
                        mStartTimeList.add(startTime + "_" + endTime);
                        mNameList.add(mediaFileModel.getFileName());
                        mSizeList.add(mediaFileModel.getFileSize());
                    }
                }
            }

            // Up to five files can be downloaded at once; six or more only show a warning and
            // start nothing.
            if (mSelectedList.size() > 5) {
                showToastWarning(this, getString(R.string.download_more_than_5));
                return;
            }
            // A download dialog that is still added means a download is running, so the request is
            // ignored.
            if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
                HikLog.errorLog("httpUtils", "is downloading, do not start again");
                return;
            }
            mFileDownloadingDialogFragment = new FileDownloadingDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("param_entrance", false);
            bundle.putStringArrayList("param_url_list", mUrlList);
            bundle.putStringArrayList("param_thumb_url_list", mThumbUrlList);
            bundle.putStringArrayList("param_gps_url_list", mGpsUrlList);
            bundle.putStringArrayList("param_start_time_list", mStartTimeList);
            bundle.putStringArrayList("param_name_list", mNameList);
            bundle.putIntegerArrayList("param_size_list", mSizeList);
            // Along with the lists, the dialog gets mVideoType (7 or 8) and a false entrance flag.
            bundle.putInt("param_type", mVideoType);
            mFileDownloadingDialogFragment.setArguments(bundle);
            mFileDownloadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
        }
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        // A refused permission shows the empty fragment for both load and download requests.
        showEmptyFragment();
    }

    @Override
    public void onDeleteClicked(View view) {
        // Only the URL lists are reset for delete; mUrlList then holds the delete targets in list
        // order.
        mUrlList.clear();
        mThumbUrlList.clear();
        if (isAlbumVideoFragmentAlive()) {
            List<MediaFileModel> mediaFileModelList = ((AlbumVideoFragment) mFragment).getFileList();
            for (MediaFileModel mediaFileModel : mediaFileModelList) {
                if (mediaFileModel.isSelected()) {
                    // The new protocol deletes by the path built in getVideoList. Otherwise the
                    // file name taken from the path is placed under the event or normal folder
                    // path from the util.
                    if (CalverelApi.getInstance().isNewProtocol()) {
                        mUrlList.add(mediaFileModel.getPath());
                    } else if (2 == mVideoType) {
                        mUrlList.add(AmbaUtil.getInstance().getEventPath() + File.separator + FileUtil.getFileNameWithType(mediaFileModel.getPath()));
                    } else {
                        mUrlList.add(AmbaUtil.getInstance().getNormalPath() + File.separator + FileUtil.getFileNameWithType(mediaFileModel.getPath()));
                    }
                }
            }
        }
        showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.delete_video_sure_with_number),
                getString(R.string.delete), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(final HikDialogFragment fragment, final int id) {
                        // Confirming shows a progress dialog and starts with chunk 1; the confirm
                        // dialog is dismissed in either case.
                        if (id == ID_BTN_POSITIVE) {
                            showCustomProgressDialog(getString(R.string.file_deleting), 30000, false, getString(R.string.delete_failed));
                            mDeleteCurrentPart = 1;
                            deleteFileInMultiPart();
                            fragment.dismiss();
                        } else if (id == ID_BTN_NEGATIVE) {
                            fragment.dismiss();
                        }
                    }
                });
    }

    /**
     * Sends one chunk of at most five paths from mUrlList, starting at (part - 1) * 5. With 12
     * paths, part 1 sends 0–4 and becomes 2, part 2 sends 5–9 and becomes 3, and part 3 sees 15 >=
     * 12, sends 10–11 and sets the part to 0.
     */
    private void deleteFileInMultiPart() {
        List<String> urlList = new ArrayList<>();
        // This branch handles the final chunk, which may hold fewer than five paths, and marks
        // completion by resetting the part to 0.
        if (mDeleteCurrentPart * 5 >= mUrlList.size()) {
            for (int j = (mDeleteCurrentPart - 1) * 5; j < mUrlList.size(); j++) {
                urlList.add(mUrlList.get(j));
            }
            // send delete request
            if (CalverelApi.getInstance().isNewProtocol()) {
                deleteDeviceFile(urlList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(urlList);
            }
            // 0 tells deleteFileSuccess that no chunks are left.
            mDeleteCurrentPart = 0;
        } else {
            for (int j = (mDeleteCurrentPart - 1) * 5; j < mDeleteCurrentPart * 5; j++) {
                urlList.add(mUrlList.get(j));
            }
            // send delete request
            if (CalverelApi.getInstance().isNewProtocol()) {
                deleteDeviceFile(urlList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(urlList);
            }
            // The counter advances as soon as the request is sent; the next chunk is sent only
            // from deleteFileSuccess.
            mDeleteCurrentPart++;
        }
    }

    /**
     * 通过新协议删除文件
     */
    private void deleteDeviceFile(List<String> urlList) {
        DeleteFileDTO deleteFileDTO = new DeleteFileDTO();
        deleteFileDTO.setFileList(urlList);
        // Each successful response moves on to the next chunk through deleteFileSuccess. A failure
        // only shows the error message and sends no further chunks.
        FileApi.deleteFile(deleteFileDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO baseBO) {
                deleteFileSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(AlbumVideoRemoteActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    private void deleteFileSuccess() {
        // With no chunks left, the progress dialog closes, edit mode ends and the list reloads
        // from the first page; otherwise the next chunk is sent.
        if (mDeleteCurrentPart == 0) {
            dismissCustomDialog();
            quitEditMode();
            showToastSuccess(AlbumVideoRemoteActivity.this, getString(R.string.delete_video_success));
            showLoadingFragment();
        } else {
            deleteFileInMultiPart();
        }
    }

    @Override
    public void onToastClick(View view, MyToast myToast) {
        // Opens AlbumVideoLocalActivity when a success toast created with this listener is tapped.
        startActivity(new Intent(AlbumVideoRemoteActivity.this, AlbumVideoLocalActivity.class));
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        // The download dialog is dismissed only if it is still added, and then the activity
        // closes.
        if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
            mFileDownloadingDialogFragment.dismiss();
        }
        finish();
    }

    private boolean isAlbumVideoFragmentAlive() {
        // True only when isChildFragmentAlive accepts mFragment as an AlbumVideoFragment; every
        // cast of mFragment is guarded by this check.
        return isChildFragmentAlive(mFragment, AlbumVideoFragment.class);
    }
}
