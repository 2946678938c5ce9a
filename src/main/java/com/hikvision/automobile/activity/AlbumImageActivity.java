/*
 * Shows the photos on the connected device's card, one channel at a time, by swapping fragments in
 * fl_container for the loading, list, empty, no-card, card-error and error states. A load runs
 * showLoadingFragment → prepareGetFileList → storage permission check →
 * checkStoragePermissionAfter → getFileList. getFileList asks FileApi or AmbaUtil for a page, and
 * both kinds of reply end in getImageFileListAfter. In edit mode a bottom bar appears; download
 * first brings up the HTTP network, then checks permission, then opens a download dialog whose
 * outcome comes back as broadcasts, while delete sends the selected paths in batches of five, each
 * reply triggering the next. mStoragePermission and mHttpAction record which flow a permission
 * result or network callback belongs to, and card notifications arriving through
 * onNotificationArrive or message type 7 switch the shown fragment.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calverel.library.CalverelApi;
import com.calverel.library.api.FileApi;
import com.calverel.library.enums.ImageType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.model.FileModel;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.calverel.library.model.bo.GetMediaFileListBO;
import com.calverel.library.model.dto.DeleteFileDTO;
import com.calverel.library.model.dto.GetImageFileListDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.DropdownButton;
import com.hikvision.automobile.fragment.AlbumBottomEditDialogFragment;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumErrorCardFragment;
import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.AlbumImageFragment;
import com.hikvision.automobile.fragment.AlbumLoadingFragment;
import com.hikvision.automobile.fragment.AlbumNoCardFragment;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.model.DeviceFileModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.model.OptionsModel;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WeakReferenceHandler;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.utils.MyToast.MyToast;
import uk.co.senab.photoview.utils.MyToast.SnackbarToast;

/**
 * Album screen for photos on the device. It loads pages per channel, handles edit mode with
 * select, download and batched delete, and responds to SD card events. It uses the new protocol
 * API or the Amba socket path, depending on CalverelApi.isNewProtocol.
 */
public class AlbumImageActivity extends BaseActivity implements View.OnClickListener,
        AmbaListener,
        WeakReferenceHandler.IHandler,
        AlbumBottomEditDialogFragment.OnAlbumBottomClickListener,
        INetworkChangeOnAvailable,
        SnackbarToast.IOnToastClickListener,
        NotificationListener
{
    /**
     * Also the key for the Amba listener registration, which onDestroy removes with the same key.
     */
    public static final String TAG = "AlbumImageActivity";

    /**
     * Values for mStoragePermission: checkStoragePermissionAfter loads the file list for NORMAL
     * and starts the download for any other value.
     */
    private static final int CHECK_STORAGE_PERMISSION_NORMAL = 1;
    private static final int CHECK_STORAGE_PERMISSION_DOWNLOAD = 2;

    /**
     * Values for mHttpAction: onWifiAvailable acts only on DOWNLOAD, so the RESUME request made in
     * onCreate brings up the network with no follow-up action.
     */
    private static final int HTTP_ACTION_RESUME = 1;
    private static final int HTTP_ACTION_DOWNLOAD = 2;

    /**
     * Receives the messages posted by receiverMessage and hands them to handleMessage.
     */
    private final WeakReferenceHandler<AlbumImageActivity> mHandler = new WeakReferenceHandler<>(this);

    /**
     * The fragment currently in fl_container; each show*Fragment method replaces it, and every
     * cast to AlbumImageFragment is guarded by isAlbumImageFragmentAlive.
     */
    private Fragment mFragment;
    /**
     * Bottom edit bar, created anew by each enterEditMode and removed by quitEditMode; the
     * isEditMode flag ensures a removal only follows a creation.
     */
    private AlbumBottomEditDialogFragment mBottom;
    private FrameLayout flContainerBottom;
    private TextView tvTitle;
    private Button btnSelect;
    private Button btnSelectAll;
    /**
     * Lets enterEditMode and quitEditMode return early when called twice in a row, so the bottom
     * bar is never added or removed twice.
     */
    private boolean isEditMode;
    /**
     * True while the select-all button acts as "unselect all"; kept in step by selectAll,
     * unSelectAll and setBottomFragmentStatus.
     */
    private boolean isSelectAll;
    /**
     * Page index for the next list request; showLoadingFragment resets it to 0 for each fresh
     * load.
     */
    private int mIndex;
    /**
     * Channel number counted from 1: dropdown position 0 becomes channel 1.
     */
    private int mChanNo;
    private int mHttpAction;
    /**
     * The last page received from either protocol, read by getImageFileListAfter.
     */
    private DeviceFileModel mDeviceFileModel;

    /**
     * Paths of the selected files, refilled by both download and delete; the delete batches index
     * into this list.
     */
    private List<String> mUrlList = new ArrayList<>();
    /**
     * Thumbnail paths parallel to mUrlList, filled only for downloads.
     */
    private List<String> mThumbUrlList = new ArrayList<>();
    /**
     * Delete batch number counted from 1 while batches remain; 0 means the last batch has been
     * sent, which tells deleteFileSuccess to finish.
     */
    private int mDeleteCurrentPart;
    /**
     * Kept so a second download is refused while one is showing, and so broadcasts and
     * disconnectShutdown can dismiss it.
     */
    private FileDownloadingDialogFragment mFileDownloadingDialogFragment;
    /**
     * Handle returned by addNotificationListener and passed back to removeNotificationListener in
     * onDestroy.
     */
    private int mNotificationListenerIndex;
    private int mStoragePermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_image);

        initTitleBar(getString(R.string.album));

        tvTitle = (TextView) findViewById(R.id.tv_title);

        flContainerBottom = (FrameLayout) findViewById(R.id.fl_container_bottom);
        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);
        btnSelectAll = (Button) findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(this);

        // The same isNewProtocol test picks the matching removal in onDestroy, so each
        // registration path has its own cleanup.
        if (CalverelApi.getInstance().isNewProtocol()) {
            mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
        } else {
            addSubscribeList();
        }

        // Sets mChanNo to 1 before showLoadingFragment sends the first request for that channel.
        initDropdownList();

        // 先打开Wi-Fi网络
        mHttpAction = HTTP_ACTION_RESUME;
        // With RESUME as the action, onWifiAvailable does nothing further; the first list load
        // starts from showLoadingFragment below, not from the network callback.
        NetworkUtil.bringUpHttpNetwork(this, this);

        showLoadingFragment();
    }

    /**
     * Builds one option per channel: index 0 is labelled foresight, index 1 backsight, and the
     * rest "channel N" with N = i + 1. For example, a channel count of 3 gives a third option
     * built with the number 3.
     */
    private void initDropdownList() {
        mChanNo = 1;

        DropdownButton dropdownChannel = (DropdownButton) findViewById(R.id.dropdown_channel);

        List<OptionsModel> channelOptions = new ArrayList<>();
        for (int i = 0; i < GlobalConfiguration.sChannelNum; i++) {
            if (i == 0) {
                channelOptions.add(new OptionsModel(getString(R.string.foresight)));
            } else if (1 == i) {
                channelOptions.add(new OptionsModel(getString(R.string.backsight)));
            } else {
                channelOptions.add(new OptionsModel(getString(R.string.channel_with_number, i + 1)));
            }
        }
        dropdownChannel.setDataList(channelOptions);
        dropdownChannel.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int position) {
                // Selecting position 1 requests channel 2; showLoadingFragment then restarts
                // paging at index 0.
                mChanNo = position + 1;

                showLoadingFragment();
            }
        });
    }

    /**
     * Records the page index and goes through the storage permission check. The request itself is
     * sent from checkStoragePermissionAfter, and a denial shows the empty view instead.
     */
    public void prepareGetFileList(int index) {
        mStoragePermission = CHECK_STORAGE_PERMISSION_NORMAL;
        mIndex = index;
        checkStoragePermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so download broadcasts that arrive while the
        // screen is paused are not received.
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

        if (CalverelApi.getInstance().isNewProtocol()) {
            CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
        } else {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
        // Brings the cellular network back up when the screen is destroyed, after the HTTP network
        // was brought up in onCreate and for downloads.
        NetworkUtil.bringUpCellularNetwork(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // REQUEST_CODE_IMAGE_VIEW reloads the list only when the other activity returns RESULT_OK.
        if (requestCode == ImageViewActivity.REQUEST_CODE_IMAGE_VIEW) {
            if (RESULT_OK == resultCode) {
                showLoadingFragment();
            }
        }
    }

    /**
     * Subscribes to three message types: 1290 (the image-list reply), 2304 (the delete reply) and
     * 7 (notifications). handleMessage only ever sees types listed here.
     */
    protected void addSubscribeList(){
        List<Integer> subscribeList = new ArrayList<>();
        subscribeList.add(1290);
        subscribeList.add(2304);
        subscribeList.add(7);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
    }

    /**
     * These four actions are the same strings that mReceiver compares against.
     */
    private void registerDownloadBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("multi_download_finished");
        filter.addAction("multi_download_failed");
        filter.addAction("multi_download_canceled");
        filter.addAction("multi_download_no_space");
        registerReceiver(mReceiver, filter);
    }

    /**
     * Handles the four download-outcome broadcasts. The downloading dialog is dismissed first for
     * every action, including no_space.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HikLog.debugLog(TAG, "MyReceiver:" + action);

            if (mFileDownloadingDialogFragment != null) {
                mFileDownloadingDialogFragment.dismiss();
            }

            // Only the finished case leaves edit mode; canceled and failed keep the current
            // selection.
            if ("multi_download_finished".equalsIgnoreCase(action)) {
                quitEditMode();

                // A count of 0 gives the failure toast. Otherwise the success toast names the
                // count and passes this activity as its click listener, so a tap reaches
                // onToastClick.
                int successCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (successCount == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_photo_count_zero));
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_photo_count, successCount), AlbumImageActivity.this);
                }
            }

            if ("multi_download_canceled".equalsIgnoreCase(action)) {
                int finishedCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (finishedCount == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_photo_cancel));
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_photo_count, finishedCount), AlbumImageActivity.this);
                }

                // After a cancel the list fragment is told its data changed, so the grid is
                // redrawn.
                if (isAlbumImageFragmentAlive()) {
                    ((AlbumImageFragment) mFragment).notifyDataSetChanged();
                }
            }

            if ("multi_download_failed".equalsIgnoreCase(action)) {
                int finishedCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (finishedCount == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_photo_count_zero));
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_photo_count, finishedCount), AlbumImageActivity.this);
                }
            }

            if ("multi_download_no_space".equalsIgnoreCase(action)) {
                showToastFailure(context, getString(R.string.download_failure_with_no_space));
            }
        }
    };

    /**
     * Hides the select button until a non-empty first page arrives in showNormalFragment, and
     * resets paging to index 0. commitAllowingStateLoss lets this run from network and
     * notification callbacks even after state has been saved.
     */
    private void showLoadingFragment() {
        btnSelect.setVisibility(View.GONE);

        mIndex = 0;

        mFragment = new AlbumLoadingFragment();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
        prepareGetFileList(mIndex);
    }

    private void getFileList(int index) {
        // sSDStatus picks the path: "normal" sends a request, "no card" shows the no-card view,
        // and any other value shows the card-error view.
        if ("normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
            if (CalverelApi.getInstance().isNewProtocol()) {
                getImageFileList(index);
            } else {
                AmbaUtil.getInstance().sendRequest(1290, String.valueOf(index), null);
            }

        } else if ("no card".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
            showNoCardFragment();

        } else {
            showErrorCardFragment();
        }
    }

    /**
     * Asks for one page of at most 20 images on mChanNo from the given index, with a time window
     * spanning the two bounds below and order 0. Devices that FirmwareUtil reports as F or C4 get
     * ImageType.ALL_IMAGE_OLD instead of ALL_IMAGE.
     */
    private void getImageFileList(int index) {
        GetImageFileListDTO getImageFileListDTO = new GetImageFileListDTO();
        getImageFileListDTO.setChanNo(mChanNo);
        getImageFileListDTO.setIndex(index);
        if (FirmwareUtil.isFDevice() || FirmwareUtil.isC4Device()) {
            getImageFileListDTO.setType(ImageType.ALL_IMAGE_OLD);
        } else {
            getImageFileListDTO.setType(ImageType.ALL_IMAGE);
        }
        // 最小的时间
        getImageFileListDTO.setStartTime("1970-01-01 00:00:00");
        // 最大的时间
        getImageFileListDTO.setStopTime("2037-12-30 00:00:00");
        getImageFileListDTO.setPageSize(20);
        getImageFileListDTO.setOrder(0);
        int msgNo = FileApi.getImageFileList(getImageFileListDTO, new CalverelResponseListener<GetMediaFileListBO>() {
            @Override
            public void onCalverelResponseSuccess(GetMediaFileListBO getMediaFileListBO) {
                // Each request number is added to mCalverelRequestList when sent and removed when
                // either callback runs.
                mCalverelRequestList.remove(Integer.valueOf(getMediaFileListBO.getMsgNo()));

                // Each reply builds a fresh DeviceFileModel. The total comes from the reply even
                // when the file list is null, in which case the page holds no items.
                mDeviceFileModel = new DeviceFileModel();
                List<MediaFileModel> mediaFileList = new ArrayList<>();
                mDeviceFileModel.setTotal(getMediaFileListBO.getTotalNum());
                mDeviceFileModel.setCurrIndex(getMediaFileListBO.getIndex());
                if (getMediaFileListBO.getFileList() != null) {
                    for (int i = 0; i < getMediaFileListBO.getFileList().size(); i++) {
                        FileModel fileModel = getMediaFileListBO.getFileList().get(i);

                        MediaFileModel mediaFileModel = new MediaFileModel();
                        mediaFileModel.setPath(fileModel.getFilePath());
                        mediaFileModel.setThumbPath(fileModel.getThumbPath());
                        mediaFileModel.setGpsPath(fileModel.getGPSPath());
                        // The display name is taken from the file path, and the sortable time is
                        // parsed from the start-time string.
                        mediaFileModel.setFileName(FileUtil.getFileNameWithType(fileModel.getFilePath()));
                        mediaFileModel.setStartTime(fileModel.getStartTime());
                        mediaFileModel.setTime(FileUtil.parseYMDToTime(fileModel.getStartTime()));
                        mediaFileModel.setDuration(fileModel.getDuration());
                        mediaFileModel.setFileSize(fileModel.getFileSize());
                        mediaFileList.add(mediaFileModel);
                    }
                }
                mDeviceFileModel.setFileList(mediaFileList);

                // The reply is now in the same DeviceFileModel shape that AmbaUtil produces, so a
                // single method handles both protocols from here on.
                getImageFileListAfter();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                mCalverelRequestList.remove(Integer.valueOf(baseBO.getMsgNo()));
                // Shows the device's error text and replaces the view with the error fragment;
                // edit mode is left by showErrorFragment.
                showToastFailure(AlbumImageActivity.this, baseBO.getErrorMsg());
                showErrorFragment();
            }
        });

        // Recorded only after the call returns the number; the callbacks above remove it again.
        mCalverelRequestList.add(msgNo);
    }

    /**
     * Drops the reply if the activity is no longer alive. A total of 0 shows the empty view. If
     * the list fragment is already showing, the page is appended, which is how later pages arrive;
     * otherwise the list fragment is created with this first page.
     */
    private void getImageFileListAfter() {
        if (!isAlive()) {
            return;
        }

        // Tests the device total, not the page size, so only a card with no images at all shows
        // the empty view.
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
     * Every state fragment gets param_type 1. Each state first leaves edit mode so the bottom bar
     * and select state do not outlive the list.
     */
    private void showEmptyFragment() {
        quitEditMode();
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumEmptyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 1);
        mFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showNoCardFragment() {
        quitEditMode();
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumNoCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 1);
        mFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showErrorCardFragment() {
        quitEditMode();
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumErrorCardFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 1);
        mFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    private void showErrorFragment() {
        quitEditMode();
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumErrorFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_type", 1);
        mFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
    }

    /**
     * This is the only state that shows btnSelect, so edit mode can be entered only while a list
     * is shown.
     */
    private void showNormalFragment(DeviceFileModel deviceFileModel) {
        quitEditMode();
        btnSelect.setVisibility(View.VISIBLE);
        mFragment = new AlbumImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("param_image_list", deviceFileModel);
        mFragment.setArguments(bundle);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName()).commitAllowingStateLoss();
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
                // Select-all does nothing unless the list fragment is present.
                if (isAlbumImageFragmentAlive()) {
                    if (isSelectAll) {
                        unSelectAll();
                    } else {
                        selectAll();
                    }
                }
                break;
        }
    }

    /**
     * Switches the header to cancel plus select-all, hides back, adds the bottom bar with
     * PARAM_TYPE 1 and this activity as its click listener, and puts the list fragment into edit
     * mode.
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
        mBottom.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_TYPE", 1);
        mBottom.setArguments(bundle);
        transaction.add(R.id.fl_container_bottom, mBottom, mBottom.getClass().getSimpleName());
        transaction.commitAllowingStateLoss();

        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).enterEditMode();
        }

        tvTitle.setText(getString(R.string.edit_choose_album));
    }

    /**
     * Undoes enterEditMode. mBottom is non-null here because isEditMode is true only after
     * enterEditMode has created it.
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

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.remove(mBottom);
        transaction.commitAllowingStateLoss();

        if (isAlbumImageFragmentAlive()) {
            ((AlbumImageFragment) mFragment).quitEditMode();
        }

        // Clearing the selection on each exit means the next edit session starts with nothing
        // selected and the button reads "select all".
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
     * Takes the current selection count. Download is enabled when it is above 0; delete is only
     * set for the new protocol, and only when the cached device capabilities report delete
     * support.
     */
    public void setBottomFragmentStatus(int selectCount) {
        if (mBottom != null && mBottom.isAdded()) {
            mBottom.setDownloadEnabled(selectCount > 0);
            if (CalverelApi.getInstance().isNewProtocol()) {
                GetDeviceCapabilitiesBO getDeviceCapabilitiesBO = (GetDeviceCapabilitiesBO) PreferencesUtils.getObjFromSp(AlbumImageActivity.this, FirmwareUtil.getInstance(AlbumImageActivity.this).getFirmInfo(), "device_capabilities");
                if (getDeviceCapabilitiesBO != null && getDeviceCapabilitiesBO.hasDeleteFile()) {
                    mBottom.setDeleteEnabled(selectCount > 0);
                }
            }
        }

        int totalCount = 0;
        if (isAlbumImageFragmentAlive()) {
            List<MediaFileModel> imageFileList = ((AlbumImageFragment) mFragment).getFileList();
            // A last item whose time is -1 is not counted as a photo. For example, 21 items ending
            // in such an entry give a total of 20, so selecting 20 switches the button to
            // "unselect all".
            totalCount = imageFileList.get(imageFileList.size() - 1).getTime() == -1 ? imageFileList.size() - 1: imageFileList.size();
        }

        // With no list fragment, totalCount stays 0, so a count of 0 takes this first branch.
        if (selectCount == totalCount) {
            btnSelectAll.setText(getString(R.string.unselect_all));
            isSelectAll = true;
            tvTitle.setText(getString(R.string.edit_choose_count_album, selectCount));
        } else if (selectCount > 0) {
            btnSelectAll.setText(getString(R.string.select_all));
            isSelectAll = false;
            tvTitle.setText(getString(R.string.edit_choose_count_album, selectCount));
        } else {
            btnSelectAll.setText(getString(R.string.select_all));
            isSelectAll = false;
            tvTitle.setText(getString(R.string.edit_choose_album));
        }
    }

    @Override
    public void onDownloadClicked(View view) {
        // 下载文件要连接http服务器, 要通过wifi
        mHttpAction = HTTP_ACTION_DOWNLOAD;
        // The download continues in onWifiAvailable once the network is up, followed by the
        // storage permission check.
        NetworkUtil.bringUpHttpNetwork(this, this);
    }

    @Override
    public void onFeedbackClicked(View v) {

    }

    /**
     * Runs once permission is granted. NORMAL loads the page at mIndex. Otherwise the selected
     * items' paths, thumbnails and start times are gathered into three parallel lists and handed
     * to a new downloading dialog.
     */
    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();

        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            getFileList(mIndex);

        } else {
            mUrlList.clear();
            mThumbUrlList.clear();
            List<String> startTimeList = new ArrayList<>();

            if (isAlbumImageFragmentAlive()) {
                List<MediaFileModel> fileList = ((AlbumImageFragment) mFragment).getFileList();
                for (MediaFileModel item : fileList) {
                    if (item.isSelected()) {
                        mUrlList.add(item.getPath());
                        mThumbUrlList.add(item.getThumbPath());
                        startTimeList.add(item.getStartTime());
                    }
                }
            }

            // 防止多次启动下载
            if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
                HikLog.errorLog("httpUtils", "is downloading, do not start again");
                return;
            }

            // Outcomes of this dialog come back through the multi_download broadcasts handled by
            // mReceiver.
            mFileDownloadingDialogFragment = new FileDownloadingDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("param_entrance", false);
            bundle.putSerializable("param_url_list", (Serializable) mUrlList);
            bundle.putSerializable("param_thumb_url_list", (Serializable) mThumbUrlList);
            bundle.putSerializable("param_start_time_list", (Serializable) startTimeList);
            mFileDownloadingDialogFragment.setArguments(bundle);
            mFileDownloadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
        }
    }

    /**
     * Any denial, whether for loading or for downloading, ends on the empty view.
     */
    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        showEmptyFragment();
    }

    /**
     * Gathers the selected paths. The new protocol uses each item's path as is; the Amba path
     * rebuilds it from the device image directory plus the file name. The user then confirms in a
     * dialog.
     */
    @Override
    public void onDeleteClicked(View view) {
        mUrlList.clear();
        mThumbUrlList.clear();
        if (isAlbumImageFragmentAlive()) {
            List<MediaFileModel> fileList = ((AlbumImageFragment) mFragment).getFileList();
            for (MediaFileModel item : fileList) {
                if (!item.isSelected()) {
                    continue;
                }

                if (CalverelApi.getInstance().isNewProtocol()) {
                    mUrlList.add(item.getPath());
                } else {
                    mUrlList.add(AmbaUtil.getInstance().getImgPath() + File.separator + FileUtil.getFileNameWithType(item.getPath()));
                }
            }
        }

        showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.delete_photo_sure_with_number), getString(R.string.delete), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
            @Override
            public void onClick(HikDialogFragment fragment, int btnID) {
                if (btnID == ID_BTN_POSITIVE) {
                    // Progress dialog given the timeout argument 30000 and the delete_failed text.
                    showCustomProgressDialog(getString(R.string.file_deleting), 30000, false, getString(R.string.delete_failed));
                    // Batches are numbered from 1; deleteFileInMultiPart sends the first, and each
                    // success reply sends the next.
                    mDeleteCurrentPart = 1;
                    deleteFileInMultiPart();
                    fragment.dismiss();
                } else if (btnID == ID_BTN_NEGATIVE) {
                    fragment.dismiss();
                }
            }
        });
    }

    // 分批删除，每批5个文件
    private void deleteFileInMultiPart() {
        List<String> partMediaFileList = new ArrayList<>();
        // With 12 paths: batch 1 (5 < 12) sends indices 0–4, batch 2 (10 < 12) sends 5–9, and
        // batch 3 (15 ≥ 12) sends 10–11 and sets the counter to 0. With exactly 5 paths the first
        // call already takes the final branch.
        if (mDeleteCurrentPart * 5 < mUrlList.size()) {
            for (int i = (mDeleteCurrentPart - 1) * 5; i < mDeleteCurrentPart * 5; i++) {
                partMediaFileList.add(mUrlList.get(i));
            }
            if (CalverelApi.getInstance().isNewProtocol()) {
                deleteDeviceFile(partMediaFileList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(partMediaFileList);
            }
            mDeleteCurrentPart++;
        } else {
            for (int i = (mDeleteCurrentPart - 1) * 5; i < mUrlList.size(); i++) {
                partMediaFileList.add(mUrlList.get(i));
            }
            if (CalverelApi.getInstance().isNewProtocol()) {
                deleteDeviceFile(partMediaFileList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(partMediaFileList);
            }
            // 0 marks that the final batch is out, so the next success reply finishes instead of
            // sending more.
            mDeleteCurrentPart = 0;
        }
    }

    /**
     * A success reply moves on to the next batch. A failure shows a toast and sends no further
     * batches.
     */
    private void deleteDeviceFile(List<String> fileList) {
        DeleteFileDTO deleteFileDTO = new DeleteFileDTO();
        deleteFileDTO.setFileList(fileList);
        FileApi.deleteFile(deleteFileDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO responseBO) {
                deleteFileSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO baseBO) {
                showToastFailure(AlbumImageActivity.this, baseBO.getErrorMsg());
            }
        });
    }

    /**
     * Called for each batch reply from either protocol. After the final batch it closes the
     * progress dialog, leaves edit mode, shows the success toast and reloads from page 0;
     * otherwise it sends the next batch, so batches go out one at a time.
     */
    private void deleteFileSuccess() {
        if (mDeleteCurrentPart == 0) {
            dismissCustomDialog();
            quitEditMode();
            showToastSuccess(this, getString(R.string.delete_photo_success));
            showLoadingFragment();
        } else {
            deleteFileInMultiPart();
        }
    }

    /**
     * Amba listener callback: copies the type and payload into a Message and posts it to mHandler,
     * which passes it to handleMessage.
     */
    @Override
    public void receiverMessage(int msgType, String str) {
        Message msg = Message.obtain();
        msg.what = msgType;
        msg.obj = str;
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        int msgType = msg.what;
        // A null payload becomes an empty string before the checks.
        String msgContent = msg.obj == null ? "" : msg.obj.toString();
        // When preHandleMessage rejects a message, only a list reply (1290) changes the view, to
        // the error fragment; other types are ignored.
        if (!preHandleMessage(msgContent)) {
            if (1290 == msgType) {
                showErrorFragment();
            }
            return;
        }

        switch (msgType) {
            case 1290:
                HikLog.infoLog(TAG, "AMBA_GET_MEDIA_FILE_LIST_IMG");
                // Converts the reply into a DeviceFileModel using the device image type, then
                // shares the new-protocol display path.
                mDeviceFileModel = AmbaUtil.getInstance().getDeviceFileList(msgContent, AmbaUtil.getInstance().getImgType());
                getImageFileListAfter();
                break;
            case 2304:
                deleteFileSuccess();
                break;
            case 7:
                NotificationJson notificationJson = AmbaUtil.getNotificationJSON(msgContent);
                // Card removal shows no-card, card errors show card-error, insertion reloads, and
                // a format success shows the empty view directly.
                if ("SD_rm".equalsIgnoreCase(notificationJson.getType())) {
                    showNoCardFragment();

                } else if (AmbaUtil.isCardError(notificationJson.getType())) {
                    showErrorCardFragment();

                } else if ("SD_insert".equalsIgnoreCase(notificationJson.getType())) {
                    showLoadingFragment();

                } else if ("format_success".equalsIgnoreCase(notificationJson.getType())) {
                    showEmptyFragment();

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onWifiAvailable() {
        if (HTTP_ACTION_DOWNLOAD == mHttpAction) {
            mStoragePermission = CHECK_STORAGE_PERMISSION_DOWNLOAD;
            checkStoragePermission();
        }
    }

    @Override
    public void onCellularAvailable() {

    }

    @Override
    public void onToastClick(View view, MyToast toast) {
        startActivity(new Intent(this, AlbumImageLocalActivity.class));
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();

        if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
            mFileDownloadingDialogFragment.dismiss();
        }
        finish();
    }

    @Override
    public void onNotificationArrive(NotificationModel notificationModel) {
        if ("SDRemove".equalsIgnoreCase(notificationModel.getType())) {
            showNoCardFragment();

        } else if ("SDInsert".equalsIgnoreCase(notificationModel.getType())) {
            showLoadingFragment();

        } else if ("SDErr".equalsIgnoreCase(notificationModel.getType())) {
            showErrorCardFragment();

        } else if ("sdFormat".equalsIgnoreCase(notificationModel.getType())) {
            showLoadingFragment();

        }
    }

    /**
     * True only when mFragment is an attached AlbumImageFragment, as decided by the base class
     * check; every cast of mFragment relies on it.
     */
    private boolean isAlbumImageFragmentAlive() {
        return isChildFragmentAlive(mFragment, AlbumImageFragment.class);
    }
}
