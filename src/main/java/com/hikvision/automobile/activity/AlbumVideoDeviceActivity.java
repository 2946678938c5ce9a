/*
 * Shows the video files stored on a connected recorder's memory card, with paging, multi-select,
 * batched delete and download to the phone. It talks to the device over one of two transports:
 * when CalverelApi reports the new protocol it calls FileApi and gets callbacks, and otherwise it
 * sends numbered AmbaUtil requests whose replies come back through receiverMessage and mHandler
 * into handleMessage. Loading always starts in showLoadingFragment, which resets the page index
 * and sets mStoragePermission before checkStoragePermission; checkStoragePermissionAfter then
 * reads that mode to either request a page or start a download. Each reply is stored in
 * mDeviceFileModel and getVideoFileListAfter picks which fragment replaces mFragment, the single
 * shared reference to the current content fragment. Downloads first bring up the HTTP network and
 * report back through broadcast actions, while deletes go out in batches of five, each success
 * sending the next batch.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calverel.library.CalverelApi;
import com.calverel.library.api.FileApi;
import com.calverel.library.enums.VideoType;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.model.FileModel;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.calverel.library.model.bo.GetMediaFileListBO;
import com.calverel.library.model.dto.DeleteFileDTO;
import com.calverel.library.model.dto.GetVideoFileListDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.DropdownButton;
import com.hikvision.automobile.fragment.AlbumBottomEditDialogFragment;
import com.hikvision.automobile.fragment.AlbumEmptyFragment;
import com.hikvision.automobile.fragment.AlbumErrorCardFragment;
import com.hikvision.automobile.fragment.AlbumErrorFragment;
import com.hikvision.automobile.fragment.AlbumLoadingFragment;
import com.hikvision.automobile.fragment.AlbumNoCardFragment;
import com.hikvision.automobile.fragment.AlbumVideoFragment;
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
 * 仪表端视频管理
 */
public class AlbumVideoDeviceActivity extends BaseActivity implements View.OnClickListener, AmbaListener, WeakReferenceHandler.IHandler, AlbumBottomEditDialogFragment.OnAlbumBottomClickListener, INetworkChangeOnAvailable, SnackbarToast.IOnToastClickListener, NotificationListener {
    /**
     * Key under which the old-protocol listener is registered in addSubscribeList and removed
     * again in onDestroy.
     */
    public static final String TAG = AlbumVideoDeviceActivity.class.getSimpleName();
    /**
     * Intent extra read in onCreate; a value of 2 selects the event layout with channel radio
     * buttons, any other value the dropdown layout.
     */
    public static final String PARAM_VIDEO_TYPE = "param_video_type";

    private Button btnSelect;
    private Button btnSelectAll;
    private FrameLayout flContainerBottom;
    /**
     * Guards enterEditMode and quitEditMode so each runs its fragment add or remove only once per
     * toggle.
     */
    private boolean isEditMode;
    private AlbumBottomEditDialogFragment mBottom;
    private TextView tvTitle;//标题

    private boolean isSelectAll;//是否全选

    private FileDownloadingDialogFragment mFileDownloadingDialogFragment;//下载弹窗

    /**
     * Records why the HTTP network was requested, because onWifiAvailable is shared by the resume
     * and download paths and only the download case does anything there.
     */
    private int mHttpAction;//http请求操作
    private static final int HTTP_ACTION_RESUME = 1;//why onResume
    private static final int HTTP_ACTION_DOWNLOAD = 2;//why click download, download all selected file

    /**
     * Chooses the branch taken in checkStoragePermissionAfter: CHECK_STORAGE_PERMISSION_NORMAL
     * loads a page, any other value runs the download path.
     */
    private int mStoragePermission;//存储权限
    private static final int CHECK_STORAGE_PERMISSION_NORMAL = 1;//why onResume checkStoragePermission
    private static final int CHECK_STORAGE_PERMISSION_DOWNLOAD = 2;//why click download

    /**
     * Start index of the page to request; showLoadingFragment resets it to 0 and
     * prepareGetFileList stores the index passed by the list fragment.
     */
    private int mIndex;//列表起始索引
    /**
     * 2 means event videos and 3 normal videos, as set by the radio group and dropdown;
     * defaultVideoTypeBy yields 0 when neither radio button is checked, which every check here
     * treats like normal.
     */
    private int mVideoType;//视频类别
    /**
     * One-based channel number sent in the new-protocol list request; the dropdown and radio
     * listeners convert their choice to it.
     */
    private int mChanNo;
    /**
     * The fragment currently shown in fl_container; every show method replaces it, so callers
     * check isAlbumVideoFragmentAlive before casting it to AlbumVideoFragment.
     */
    private Fragment mFragment;//当前的Fragment

    /**
     * Index of the resolution dropdown entry, 0 for the first (SD) and 1 for the second (HD); only
     * stored here and read through getResolution.
     */
    private int mResolution;//分辨率

    /**
     * Value returned by addNotificationListener in onCreate, needed to remove the same listener in
     * onDestroy.
     */
    private int mNotificationListenerIndex;

    /**
     * receiverMessage posts each old-protocol reply through this handler so the work runs in
     * handleMessage.
     */
    private final WeakReferenceHandler<AlbumVideoDeviceActivity> mHandler = new WeakReferenceHandler<>(this);

    /**
     * Latest page of device files, written by the 1288/1289 handlers or the new-protocol success
     * callback and read right after by getVideoFileListAfter.
     */
    private DeviceFileModel mDeviceFileModel;
    private String mTitle;

    /**
     * One-based number of the next delete batch of five; deleteFileInMultiPart sets it to 0 once
     * the final batch is sent, which deleteFileSuccess reads as done.
     */
    private int mDeleteCurrentPart;
    /**
     * Paths of the selected files, rebuilt by both the delete and download paths, so whichever ran
     * last owns its contents.
     */
    private List<String> mUrlList = new ArrayList<>();
    private List<String> mThumbUrlList = new ArrayList<>();

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_select) {
            if (isEditMode) {
                quitEditMode();
            } else {
                enterEditMode();
            }
        } else if (id == R.id.btn_select_all) {
            // Select-all acts only on a live video list; on the loading, empty or error fragments
            // the button does nothing.
            if (isAlbumVideoFragmentAlive()) {
                if (isSelectAll) {
                    unSelectAll();
                } else {
                    selectAll();
                }
            }
        }
    }

    @Override
    public void onFeedbackClicked(View view) {
    }

    @Override
    public void onDownloadClicked(View v) {
        // The download continues in onWifiAvailable once the HTTP network is up, then through the
        // storage permission check.
        mHttpAction = HTTP_ACTION_DOWNLOAD;
        NetworkUtil.bringUpHttpNetwork(this, this);
    }

    @Override
    public void onDeleteClicked(View v) {
        mUrlList.clear();
        mThumbUrlList.clear();
        if (isAlbumVideoFragmentAlive()) {
            List<MediaFileModel> fileList = ((AlbumVideoFragment) mFragment).getFileList();
            for (MediaFileModel bean : fileList) {
                if (bean.isSelected()) {
                    // The new protocol deletes by the path the device reported; the old protocol
                    // rebuilds it from the event or normal directory plus the file name, for
                    // example getEventPath() + "/" + the name taken from bean.getPath().
                    if (CalverelApi.getInstance().isNewProtocol()) {
                        mUrlList.add(bean.getPath());
                    } else {
                        if (2 == mVideoType) {
                            mUrlList.add(AmbaUtil.getInstance().getEventPath() + File.separator + FileUtil.getFileNameWithType(bean.getPath()));
                        } else {
                            mUrlList.add(AmbaUtil.getInstance().getNormalPath() + File.separator + FileUtil.getFileNameWithType(bean.getPath()));
                        }
                    }
                }
            }
        }

        // Nothing is deleted until the positive button is pressed; cancel just dismisses with
        // mUrlList already filled.
        showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.delete_video_sure_with_number), getString(R.string.delete), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
            @Override
            public void onClick(HikDialogFragment hikDialogFragment, int which) {
                if (which == ID_BTN_POSITIVE) {
                    showCustomProgressDialog(getString(R.string.file_deleting), 30 * 1000,
                            false, getString(R.string.delete_failed));
                    // Deletion always starts at batch 1 so deleteFileInMultiPart takes indices 0
                    // to 4 first.
                    mDeleteCurrentPart = 1;
                    deleteFileInMultiPart();
                    hikDialogFragment.dismiss();
                } else if (which == ID_BTN_NEGATIVE) {
                    hikDialogFragment.dismiss();
                }
            }
        });
    }

    @Override
    public void receiverMessage(int messageId, String msgBodyText) {
        // Only packs the id and body into a Message; all parsing happens in handleMessage.
        Message msg = Message.obtain();
        msg.what = messageId;
        msg.obj = msgBodyText;
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        int messageId = msg.what;
        // A null body becomes an empty string so preHandleMessage and the JSON parsers never
        // receive null.
        String msgBodyText = msg.obj == null ? "" : msg.obj.toString();

        // When the base check rejects a reply, only the list requests 1288 and 1289 switch to the
        // network error page; other ids are dropped silently.
        boolean ok = preHandleMessage(msgBodyText);
        if (!ok) {
            if (1289 == messageId || 1288 == messageId) {
                showErrorFragment();
            }
            return;
        }
        switch (messageId) {
            // Id 7 carries a card notification as JSON whose type picks the fragment: removal,
            // card error, insertion (reload), format success (empty list); format_error is
            // ignored.
            case 7:
                NotificationJson notificationJSON = AmbaUtil.getNotificationJSON(msgBodyText);
                if ("SD_rm".equalsIgnoreCase(notificationJSON.getType())) {
                    showNoCardFragment();
                } else if (AmbaUtil.isCardError(notificationJSON.getType())) {
                    showErrorCardFragment();
                } else if ("SD_insert".equalsIgnoreCase(notificationJSON.getType())) {//SD_insert
                    showLoadingFragment();
                } else if ("format_success".equalsIgnoreCase(notificationJSON.getType())) {//格式化成功
                    showEmptyFragment();
                } else if ("format_error".equalsIgnoreCase(notificationJSON.getType())) {//格式化失败，不做处理
                }
                break;
            // Id 2304 is the old-protocol reply to sendRequestForDeleteFile and advances the
            // batched delete.
            case 2304:
                deleteFileSuccess();
                break;
            // Id 1288 answers the request getFileList sends for non-event videos, so it is parsed
            // with the normal type; 1289 below answers the event request and uses the event type.
            case 1288:
                mDeviceFileModel = AmbaUtil.getInstance().getDeviceFileList(msgBodyText, AmbaUtil.getInstance().getNormalType());
                getVideoFileListAfter();
                break;
            case 1289:
                mDeviceFileModel = AmbaUtil.getInstance().getDeviceFileList(msgBodyText, AmbaUtil.getInstance().getEventType());
                getVideoFileListAfter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCellularAvailable() {
    }

    @Override
    public void onWifiAvailable() {
        // Only a pending download continues here; for HTTP_ACTION_RESUME the list load is driven
        // by showLoadingFragment instead.
        switch (mHttpAction) {
            case HTTP_ACTION_DOWNLOAD:
                mStoragePermission = CHECK_STORAGE_PERMISSION_DOWNLOAD;
                checkStoragePermission();
                break;
            case HTTP_ACTION_RESUME:
            default:
                break;
        }
    }

    @Override
    public void onToastClick(View view, MyToast myToast) {
        // Tapping the success toast shown after a download opens the local video album, since the
        // receiver passes this activity as the toast click listener.
        startActivity(new Intent(this, AlbumVideoLocalActivity.class));
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        // The download dialog is dismissed before finishing so it is not left attached to a
        // closing activity.
        if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
            mFileDownloadingDialogFragment.dismiss();
        }
        finish();
    }

    @Override
    public void onNotificationArrive(NotificationModel model) {
        // New-protocol counterpart of the id 7 handler; here a format notification reloads the
        // list rather than showing the empty page.
        if ("SDRemove".equalsIgnoreCase(model.getType())) {
            showNoCardFragment();
        } else if ("SDInsert".equalsIgnoreCase(model.getType())) {
            showLoadingFragment();
        } else if ("SDErr".equalsIgnoreCase(model.getType())) {
            showErrorCardFragment();
        } else if ("sdFormat".equalsIgnoreCase(model.getType())) {
            showLoadingFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_video_device);

        tvTitle = (TextView) findViewById(R.id.tv_title);
        flContainerBottom = (FrameLayout) findViewById(R.id.fl_container_bottom);

        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);
        btnSelectAll = (Button) findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(this);

        // The new protocol listens through CalverelApi and keeps the returned index for removal in
        // onDestroy. The old protocol subscribes to message ids under TAG.
        if (CalverelApi.getInstance().isNewProtocol()) {
            mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
        } else {
            addSubscribeList();
        }

        RadioGroup rgVideoType = (RadioGroup) findViewById(R.id.rg_video_type);
        rgVideoType.setOnCheckedChangeListener(mOnCheckedChangeListener);
        // 如果存在这种格式的参数需要取出来
        mVideoType = getIntent().getIntExtra(PARAM_VIDEO_TYPE, defaultVideoTypeBy(rgVideoType));
        // show the fragment of normal or event
        if (2 == mVideoType) {
            initRadioGroup();
            findViewById(R.id.ll_channel).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_dropdown).setVisibility(View.GONE);
            mTitle = getString(R.string.tab_event);
        } else {
            // initDropdownList overwrites mVideoType with 3, so this layout always opens on normal
            // videos whatever the extra said.
            initDropdownList();
            findViewById(R.id.ll_channel).setVisibility(View.GONE);
            findViewById(R.id.ll_dropdown).setVisibility(View.VISIBLE);
            mTitle = getString(R.string.video);
            showLoadingFragment();
        }

        initTitleBar(mTitle);

        findViewById(R.id.btn_selector).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume and unregistered in onPause, so broadcasts arriving while
        // paused are not received.
        registerDownloadBroadcastReceiver();
        // Marks this network request as the resume case so onWifiAvailable does not start a
        // download.
        mHttpAction = HTTP_ACTION_RESUME;
        NetworkUtil.bringUpHttpNetwork(this, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listener the same way onCreate added it, chosen by the same protocol check.
        if (CalverelApi.getInstance().isNewProtocol()) {
            CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
        } else {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
        // Hands the connection back to cellular after the HTTP network was brought up for the
        // device.
        NetworkUtil.bringUpCellularNetwork(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_CODE_PLAY returning OK reloads the list from the first page.
        if (requestCode == HikPlayActivity.REQUEST_CODE_PLAY && RESULT_OK == resultCode) {
            showLoadingFragment();
        }
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();

        // Any mode other than NORMAL is the download path, which collects the selected files into
        // four parallel lists.
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            getFileList(mIndex);
        } else {
            mUrlList.clear();
            mThumbUrlList.clear();
            // GPS paths and start times are collected in the same order as mUrlList and
            // mThumbUrlList, so index i in each list refers to one file.
            List<String> mGPSUrlList = new ArrayList<>();
            List<String> mStartTimeList = new ArrayList<>();

            if (isAlbumVideoFragmentAlive()) {
                List<MediaFileModel> fileList = ((AlbumVideoFragment) mFragment).getFileList();
                for (MediaFileModel bean : fileList) {
                    if (bean.isSelected()) {
                        mUrlList.add(bean.getPath());
                        mThumbUrlList.add(bean.getThumbPath());
                        mGPSUrlList.add(bean.getGpsPath());
                        mStartTimeList.add(bean.getStartTime());
                    }
                }
            }

            // At most five files are downloaded per request; six or more only show a warning and
            // leave the selection intact.
            if (mUrlList.size() > 5) {
                showToastWarning(this, getString(R.string.download_more_than_5));
                return;
            }

            // A download dialog still attached means one is running, so a second tap does not
            // start another.
            if (mFileDownloadingDialogFragment != null && mFileDownloadingDialogFragment.isAdded()) {
                HikLog.errorLog("httpUtils", "is downloading, do not start again");
                return;
            }

            mFileDownloadingDialogFragment = new FileDownloadingDialogFragment();
            Bundle args = new Bundle();
            // The lists are passed as Serializable, relying on ArrayList being serializable.
            args.putBoolean("param_entrance", false);
            args.putSerializable("param_url_list", (Serializable) mUrlList);
            args.putSerializable("param_thumb_url_list", (Serializable) mThumbUrlList);
            args.putSerializable("param_gps_url_list", (Serializable) mGPSUrlList);
            args.putSerializable("param_start_time_list", (Serializable) mStartTimeList);
            mFileDownloadingDialogFragment.setArguments(args);
            mFileDownloadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
        }
    }

    @Override
    protected void checkStoragePermissionDenied() {
        // After the user refuses storage access the default empty page is shown instead of the
        // list.
        super.checkStoragePermissionDenied();
        //用户拒绝存储权限后，要显示默认的提示页面
        showEmptyFragment();
    }

    public int getResolution() {
        return mResolution;
    }

    private boolean isAlbumVideoFragmentAlive() {
        return isChildFragmentAlive(mFragment, AlbumVideoFragment.class);
    }

    /**
     * Called by the list fragment for further pages and by showLoadingFragment for the first; the
     * index is kept so checkStoragePermissionAfter can use it after the permission check.
     */
    public void prepareGetFileList(int index) {
        mStoragePermission = CHECK_STORAGE_PERMISSION_NORMAL;
        mIndex = index;
        checkStoragePermission();
    }

    /**
     * Called with the number of checked files; download is enabled for any selection, delete only
     * under the new protocol when stored device capabilities report delete support.
     */
    public void setBottomFragmentStatus(int chooseCount) {
        if (mBottom != null && mBottom.isAdded()) {
            mBottom.setDownloadEnabled(chooseCount > 0);
            if (CalverelApi.getInstance().isNewProtocol()) {
                GetDeviceCapabilitiesBO deviceCapabilitiesBO = (GetDeviceCapabilitiesBO) PreferencesUtils.getObjFromSp(this, FirmwareUtil.getInstance(this).getFirmInfo(), "device_capabilities");
                if (deviceCapabilitiesBO != null && deviceCapabilitiesBO.hasDeleteFile()) {
                    mBottom.setDeleteEnabled(chooseCount > 0);
                }
            }
        }

        int allCount = 0;
        if (isAlbumVideoFragmentAlive()) {
            List<MediaFileModel> fileList = ((AlbumVideoFragment) mFragment).getFileList();
            // A last entry whose time is -1 is left out of the count; with 21 entries ending in
            // such an entry, allCount is 20.
            long time = fileList.get(fileList.size() - 1).getTime();
            if (time == -1) {
                allCount = fileList.size() - 1;
            } else {
                allCount = fileList.size();
            }
        }
        // Matching counts switch the button to unselect-all; with 20 selectable files and 20
        // chosen the title shows the count 20, while 0 chosen of 5 shows the plain edit title.
        if (chooseCount == allCount) {
            btnSelectAll.setText(getString(R.string.unselect_all));
            isSelectAll = true;
            tvTitle.setText(getString(R.string.edit_choose_count_video, chooseCount));
        } else {
            if (chooseCount > 0) {
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_count_video, chooseCount));
            } else {
                btnSelectAll.setText(getString(R.string.select_all));
                isSelectAll = false;
                tvTitle.setText(getString(R.string.edit_choose_video));
            }
        }
    }

    /**
     * Subscribes to the two list replies, the delete reply and card notifications, exactly the ids
     * handled in handleMessage.
     */
    protected void addSubscribeList() {
        List<Integer> subscribeLists = new ArrayList<>();
        subscribeLists.add(1289);
        subscribeLists.add(1288);
        subscribeLists.add(2304);
        subscribeLists.add(7);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeLists, this);
    }

    private void initDropdownList() {
        // Dropdown mode starts on channel 1 and normal videos, matching the first entry of each
        // list.
        mChanNo = 1;
        mVideoType = 3;

        DropdownButton dropdownButtonChan = (DropdownButton) findViewById(R.id.dropdown_channel);
        List<OptionsModel> listChan = new ArrayList<>();
        // Index 0 uses the foresight string, 1 the backsight string, and later indices a numbered
        // label, so index 2 shows channel 3.
        for (int i = 0; i < GlobalConfiguration.sChannelNum; i++) {
            if (i == 0) {
                listChan.add(new OptionsModel(getString(R.string.foresight)));
            } else if (1 == i) {
                listChan.add(new OptionsModel(getString(R.string.backsight)));
            } else {
                listChan.add(new OptionsModel(getString(R.string.channel_with_number, i + 1)));
            }
        }
        dropdownButtonChan.setDataList(listChan);

        DropdownButton dropdownButtonVideo = (DropdownButton) findViewById(R.id.dropdown_video);
        List<OptionsModel> listVideo = new ArrayList<>();
        listVideo.add(new OptionsModel(getString(R.string.tab_normal)));
        listVideo.add(new OptionsModel(getString(R.string.tab_event)));
        dropdownButtonVideo.setDataList(listVideo);

        DropdownButton dropdownButtonResolution = (DropdownButton) findViewById(R.id.dropdown_resolution);
        List<OptionsModel> listResolution = new ArrayList<>();
        listResolution.add(new OptionsModel(getString(R.string.video_sd)));
        listResolution.add(new OptionsModel(getString(R.string.video_hd)));
        dropdownButtonResolution.setDataList(listResolution);

        dropdownButtonChan.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int which) {
                // Dropdown positions are zero-based while channels are one-based, so position 0
                // becomes channel 1, then the list reloads.
                mChanNo = which + 1;
                showLoadingFragment();
            }
        });

        dropdownButtonVideo.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int which) {
                // The first entry is normal (type 3) and the second event (type 2), matching the
                // order the list was built in.
                attachVideos(0 == which ? 3 : 2);
            }
        });

        dropdownButtonResolution.setOnDropItemSelectListener(new DropdownButton.OnDropItemSelectListener() {
            @Override
            public void onDropItemSelect(int which) {
                // Changing resolution stores the choice only and does not reload the list.
                mResolution = which;
            }
        });
    }

    private void attachVideos(int videoType) {
        // Sets the type before showLoadingFragment, because getFileList reads mVideoType to choose
        // the request.
        mVideoType = videoType;
        showLoadingFragment();
    }

    private void initRadioGroup() {
        // Event mode starts on channel 1 with type 2, and channel 1 is checked at the end of this
        // method.
        mChanNo = 1;
        mVideoType = 2;

        RadioGroup rgChan = (RadioGroup) findViewById(R.id.rg_channel);
        rgChan.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any other checked id is ignored, so only two channels exist in this mode.
                if (checkedId == R.id.rb_channel_1) {
                    mChanNo = 1;
                    showLoadingFragment();
                } else if (checkedId == R.id.rb_channel_2) {
                    mChanNo = 2;
                    showLoadingFragment();
                }
            }
        });

        RadioButton rbChannel1 = (RadioButton) rgChan.findViewById(R.id.rb_channel_1);
        rbChannel1.setChecked(true);
    }

    /**
     * Reads the layout's initial radio selection: 2 for event, 3 for normal, 0 when neither is
     * checked.
     */
    private static int defaultVideoTypeBy(RadioGroup rg) {
        int videoType = 0;
        int checkedId = rg.getCheckedRadioButtonId();
        if (checkedId == R.id.rb_event_video) {
            videoType = 2;
        } else if (checkedId == R.id.rb_general_video) {
            videoType = 3;
        }
        return videoType;
    }

    private final RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Switching between event and normal reloads the list from index 0 through
            // attachVideos.
            if (group.getId() == R.id.rg_video_type) {
                if (checkedId == R.id.rb_event_video) {
                    attachVideos(2);
                } else if (checkedId == R.id.rb_general_video) {
                    attachVideos(3);
                }
            }
        }
    };

    private void registerDownloadBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // These four actions are the ones the receiver below handles.
        intentFilter.addAction("multi_download_finished");
        intentFilter.addAction("multi_download_failed");
        intentFilter.addAction("multi_download_canceled");
        intentFilter.addAction("multi_download_no_space");
        registerReceiver(mReceiver, intentFilter);
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HikLog.debugLog(TAG, "MyReceiver:" + action);
            // The download dialog is dismissed on every action, including no-space.
            if (mFileDownloadingDialogFragment != null) {
                mFileDownloadingDialogFragment.dismiss();
            }

            // Only a finished download leaves edit mode; canceled and failed instead refresh the
            // list so its state is redrawn.
            if ("multi_download_finished".equalsIgnoreCase(action)) {
                quitEditMode();
                // The count of files saved before the end; 0 gives a failure toast, any other
                // value a success toast with that count.
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_video_count, count), AlbumVideoDeviceActivity.this);
                }
            }
            if ("multi_download_canceled".equalsIgnoreCase(action)) {
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_video_cancel));
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_video_count, count), AlbumVideoDeviceActivity.this);
                }

                if (isAlbumVideoFragmentAlive()) {
                    ((AlbumVideoFragment) mFragment).notifyDataSetChanged();
                }
            }
            if ("multi_download_failed".equalsIgnoreCase(action)) {
                int count = intent.getIntExtra("multi_download_finished_count", 0);
                if (count == 0) {
                    showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
                } else {
                    showToastSuccess(context, getString(R.string.download_success_with_video_count, count), AlbumVideoDeviceActivity.this);
                }

                if (isAlbumVideoFragmentAlive()) {
                    ((AlbumVideoFragment) mFragment).notifyDataSetChanged();
                }
            }
            // Running out of space shows a failure toast without a count.
            if ("multi_download_no_space".equalsIgnoreCase(action)) {
                showToastFailure(context, getString(R.string.download_failure_with_no_space));
            }
        }
    };

    /**
     * Clears the page index, hides the select button while loading, and asks for page 0 through
     * the permission check.
     */
    private void showLoadingFragment() {//SD正常后显示Loading加载
        btnSelect.setVisibility(View.GONE);
        mIndex = 0;
        mFragment = new AlbumLoadingFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
        prepareGetFileList(mIndex);
    }

    private void getFileList(int index) {
        // Requests go out only when the stored card status is normal; "no card" shows the no-card
        // page and any other status the card error page.
        if ("normal".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
            if (CalverelApi.getInstance().isNewProtocol()) {
                getVideoFileList(index);
            } else {
                if (2 == mVideoType) {
                    // The old protocol sends the start index as the request parameter; the reply
                    // returns as id 1289 here or 1288 below.
                    AmbaUtil.getInstance().sendRequest(1289, String.valueOf(index), null);
                } else {
                    AmbaUtil.getInstance().sendRequest(1288, String.valueOf(index), null);
                }
            }
        } else if ("no card".equalsIgnoreCase(GlobalConfiguration.sSDStatus)) {
            showNoCardFragment();
        } else {//poor or err
            showErrorCardFragment();
        }
    }

    @SuppressWarnings("rawtypes")
    private void getVideoFileList(int index) {
        GetVideoFileListDTO dto = new GetVideoFileListDTO();
        dto.setChanNo(mChanNo);
        dto.setIndex(index);
        // Event mode asks for event videos on F and C4 devices and for all videos on others;
        // normal mode asks for normal videos.
        if (2 == mVideoType) {
            if (FirmwareUtil.isFDevice() || FirmwareUtil.isC4Device()) {//F和C4 只有紧急录影
                dto.setType(VideoType.EVENT_VIDEO);
            } else {
                dto.setType(VideoType.ALL_VIDEO);
            }
        } else {
            dto.setType(VideoType.NORMAL_VIDEO);
        }
        // The time window spans from the epoch to late 2037 so no date filtering applies; pages
        // hold 20 files in order 0.
        dto.setStartTime("1970-01-01 00:00:00");
        dto.setStopTime("2037-12-30 00:00:00");
        dto.setPageSize(20);
        dto.setOrder(0);
        int requestId = FileApi.getVideoFileList(dto, new CalverelResponseListener<GetMediaFileListBO>() {
            @Override
            public void onCalverelResponseSuccess(GetMediaFileListBO bo) {
                // The request id is removed from mCalverelRequestList on either outcome, matching
                // the add after the call.
                mCalverelRequestList.remove(Integer.valueOf(bo.getMsgNo()));
                // Builds a fresh model for each page, copying total and current index so the
                // fragment can tell whether more pages remain.
                mDeviceFileModel = new DeviceFileModel();
                final List<MediaFileModel> mediaFileList = new ArrayList<>();
                mDeviceFileModel.setTotal(bo.getTotalNum());
                mDeviceFileModel.setCurrIndex(bo.getIndex());
                if (bo.getFileList() != null) {
                    for (int i = 0; i < bo.getFileList().size(); i++) {
                        FileModel fileModel = bo.getFileList().get(i);
                        MediaFileModel mediaFileModel = new MediaFileModel();
                        mediaFileModel.setPath(fileModel.getFilePath());
                        mediaFileModel.setThumbPath(fileModel.getThumbPath());
                        mediaFileModel.setGpsPath(fileModel.getGPSPath());
                        mediaFileModel.setFileName(FileUtil.getFileNameWithType(fileModel.getFilePath()));
                        mediaFileModel.setStartTime(fileModel.getStartTime());
                        // The start time string is also parsed into the time value that
                        // setBottomFragmentStatus checks for -1.
                        mediaFileModel.setTime(FileUtil.parseYMDToTime(fileModel.getStartTime()));
                        mediaFileModel.setDuration(fileModel.getDuration());
                        mediaFileModel.setFileSize(fileModel.getFileSize());
                        mediaFileList.add(mediaFileModel);
                    }
                }
                mDeviceFileModel.setFileList(mediaFileList);
                getVideoFileListAfter();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                mCalverelRequestList.remove(Integer.valueOf(bo.getMsgNo()));
                // A failed list request shows the error text and replaces the content with the
                // network error page.
                showToastFailure(AlbumVideoDeviceActivity.this, bo.getErrorMsg());
                showErrorFragment();
            }
        });
        // The id is stored after the call returns, and both callbacks remove it by the message
        // number of the reply.
        mCalverelRequestList.add(requestId);
    }

    private void getVideoFileListAfter() {
        // Replies can arrive after the activity is gone, so they are dropped without touching
        // fragments.
        if (!isAlive()) return;
        // A total of 0 shows the empty page; a live video list receives the next page appended;
        // otherwise a new video list is created with this first page.
        if (mDeviceFileModel.getTotal() == 0) {
            showEmptyFragment();
        } else if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).addVideoFiles(mDeviceFileModel);
        } else {
            showNormalFragment(mDeviceFileModel);
        }
    }

    private void showEmptyFragment() {//显示空页面
        // Each show method leaves edit mode first so the bottom bar and selection never outlive
        // the list they belong to.
        quitEditMode();
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumEmptyFragment();
        Bundle args = new Bundle();
        // The empty page is told whether it stands for event or normal videos so it can match the
        // current tab.
        if (2 == mVideoType) {
            args.putInt("param_type", AlbumEmptyFragment.PARAM_TYPE_EVENT);
        } else {
            args.putInt("param_type", AlbumEmptyFragment.PARAM_TYPE_NORMAL);
        }
        mFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void showNoCardFragment() {//显示无卡页面
        quitEditMode();
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumNoCardFragment();
        Bundle args = new Bundle();
        args.putInt("param_type", AlbumNoCardFragment.PARAM_TYPE_VIDEO);
        mFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void showErrorCardFragment() {//显示poor/err
        quitEditMode();
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumErrorCardFragment();
        Bundle args = new Bundle();
        args.putInt("param_type", AlbumErrorCardFragment.PARAM_TYPE_VIDEO);
        mFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void showErrorFragment() {//显示网络异常
        quitEditMode();
        btnSelect.setVisibility(View.GONE);
        mFragment = new AlbumErrorFragment();
        Bundle args = new Bundle();
        if (2 == mVideoType) {
            args.putInt("param_type", AlbumErrorFragment.PARAM_TYPE_EVENT);
        } else {
            args.putInt("param_type", AlbumErrorFragment.PARAM_TYPE_NORMAL);
        }
        mFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void showNormalFragment(DeviceFileModel deviceFileModel) {//显示有视频的页面
        quitEditMode();
        // Only the page with videos shows the select button, since the other pages have nothing to
        // select.
        btnSelect.setVisibility(View.VISIBLE);
        mFragment = new AlbumVideoFragment();
        Bundle args = new Bundle();
        args.putSerializable("param_video_list", deviceFileModel);
        // The video type is passed along with the first page so the list fragment can use it for
        // later pages.
        args.putSerializable("param_video_type", mVideoType);
        mFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_container, mFragment, mFragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void enterEditMode() {
        // A second call while already editing would add another bottom fragment, which this check
        // prevents.
        if (isEditMode) return;
        isEditMode = true;
        btnSelect.setText(getString(R.string.cancel));
        btnSelectAll.setVisibility(View.VISIBLE);
        findViewById(R.id.ib_back).setVisibility(View.GONE);
        flContainerBottom.setVisibility(View.VISIBLE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A new bottom bar is made on each entry, and this activity receives its download, delete
        // and feedback clicks.
        mBottom = new AlbumBottomEditDialogFragment();
        mBottom.setListener(this);
        Bundle args = new Bundle();
        // Tells the bottom fragment which item set to show; 1 is its only value used here.
        args.putInt("PARAM_TYPE", 1);
        mBottom.setArguments(args);
        ft.add(R.id.fl_container_bottom, mBottom, mBottom.getClass().getSimpleName());
        ft.commitAllowingStateLoss();
        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).enterEditMode();
        }
        tvTitle.setText(getString(R.string.edit_choose_video));
    }

    private void quitEditMode() {
        // Leaving edit mode when not in it would remove a bottom fragment that was never added, so
        // it returns early.
        if (!isEditMode) return;
        isEditMode = false;
        btnSelect.setText(getString(R.string.edit_choose));
        btnSelectAll.setVisibility(View.GONE);
        findViewById(R.id.ib_back).setVisibility(View.VISIBLE);
        flContainerBottom.setVisibility(View.GONE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(mBottom);
        ft.commitAllowingStateLoss();
        if (isAlbumVideoFragmentAlive()) {
            ((AlbumVideoFragment) mFragment).quitEditMode();
        }
        // Clears any selection and resets the select-all button before the title is restored.
        unSelectAll();
        tvTitle.setText(mTitle);
    }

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

    // 每次最多删除5个文件，分批依次删除
    private void deleteFileInMultiPart() {
        // With 12 selected paths, batch 1 sends indices 0–4, batch 2 sends 5–9, and batch 3 falls
        // to the else branch with 10–11 and sets the part to 0.
        List<String> mList = new ArrayList<>();
        // A total that is an exact multiple of five ends in the else branch; with 10 paths, batch
        // 2 sends 5–9 there.
        if (mDeleteCurrentPart * 5 < mUrlList.size()) {
            for (int i = (mDeleteCurrentPart - 1) * 5; i < mDeleteCurrentPart * 5; i++) {
                mList.add(mUrlList.get(i));
            }
            if (CalverelApi.getInstance().isNewProtocol()) {
                deleteDeviceFile(mList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(mList);
            }
            // The next batch is sent only after this one succeeds, from deleteFileSuccess.
            mDeleteCurrentPart++;
        } else {
            for (int i = (mDeleteCurrentPart - 1) * 5; i < mUrlList.size(); i++) {
                mList.add(mUrlList.get(i));
            }
            if (CalverelApi.getInstance().isNewProtocol()) {
                deleteDeviceFile(mList);
            } else {
                AmbaUtil.getInstance().sendRequestForDeleteFile(mList);
            }
            // Zero marks the final batch so deleteFileSuccess finishes instead of sending another.
            mDeleteCurrentPart = 0;
        }
    }

    private void deleteDeviceFile(List<String> mList) {
        DeleteFileDTO dto = new DeleteFileDTO();
        dto.setFileList(mList);
        // New-protocol delete: a success feeds the same deleteFileSuccess used by the old
        // protocol's 2304 reply.
        FileApi.deleteFile(dto, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO bo) {
                deleteFileSuccess();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                // A failed batch only shows the error; no further batches are sent from here.
                showToastFailure(AlbumVideoDeviceActivity.this, bo.getErrorMsg());
            }
        });
    }

    private void deleteFileSuccess() {
        // After the last batch the progress dialog closes, edit mode ends and the list reloads
        // from index 0; otherwise the next batch goes out.
        if (mDeleteCurrentPart == 0) {
            dismissCustomDialog();
            quitEditMode();
            showToastSuccess(this, getString(R.string.delete_video_success));
            showLoadingFragment();
        } else {
            deleteFileInMultiPart();
        }
    }
}
