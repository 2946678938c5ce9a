/*
 * Shows the device's recorded videos in two swipeable tabs, event and normal, where each tab is a
 * container fragment whose child list fragment holds the files and their selection state. The
 * Select button toggles an edit mode that locks paging, swaps the tab strip for a title, and adds
 * a bottom bar fragment whose download and delete buttons call back into this activity. Download
 * only records the intent and asks NetworkUtil to bring up the HTTP network; onWifiAvailable then
 * calls checkStoragePermission, and the checkStoragePermissionAfter override collects the selected
 * files and opens a downloading dialog. The outcome arrives as broadcasts handled by a receiver
 * registered in onResume and unregistered in onPause. mPage and mFragment track the visible tab,
 * and every action is routed to that tab's child fragment.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calverel.library.CalverelApi;
import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.CommonFragmentPagerAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.fragment.AlbumBottomEditDialogFragment;
import com.hikvision.automobile.fragment.AlbumEventContainerFragment;
import com.hikvision.automobile.fragment.AlbumEventFragment;
import com.hikvision.automobile.fragment.AlbumNormalContainerFragment;
import com.hikvision.automobile.fragment.AlbumNormalFragment;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import uk.co.senab.photoview.utils.MyToast.MyToast;
import uk.co.senab.photoview.utils.MyToast.SnackbarToast;

/**
 * Video album for the calverel, with event and normal tabs. It has an edit mode that selects files
 * to download over HTTP (up to 5 at a time) or delete on the device.
 */
public class AlbumVideoActivity extends BaseActivity implements View.OnClickListener,
        AlbumBottomEditDialogFragment.OnAlbumBottomClickListener, SnackbarToast.IOnToastClickListener,
        INetworkChangeOnAvailable {
    /**
     * Log tag used by the download broadcast receiver.
     */
    public static final String TAG = AlbumVideoActivity.class.getSimpleName();

    /**
     * Recorded when onResume brings up the HTTP network; onWifiAvailable ignores this value, so
     * resuming switches the network without starting a download.
     */
    private static final int HTTP_ACTION_RESUME = 1;

    /**
     * Set by onDownloadClicked so that the next onWifiAvailable goes on to the storage check and
     * the download.
     */
    private static final int HTTP_ACTION_DOWNLOAD = 2;

    private TextView tvTitle;

    /**
     * Host view for the bottom edit bar; it is visible only while in edit mode.
     */
    private FrameLayout flContainerBottom;
    /**
     * Toggles edit mode; its text switches between edit_choose and cancel.
     */
    private Button btnSelect;

    /**
     * Invisible outside edit mode; its label and isSelectAll are kept in step so a click does the
     * opposite of the current state.
     */
    private Button btnSelectAll;

    private ImageButton ibBack;

    /**
     * Paging is locked during edit mode so that a selection never spans both tabs.
     */
    private NoScrollViewPager vpPlayback;
    private TabLayout tlPlayback;

    /**
     * Created anew by each enterEditMode and removed by quitEditMode; it stays null until edit
     * mode is first entered.
     */
    private AlbumBottomEditDialogFragment mBottom;

    /**
     * Replaced by the current child fragment's getFileList result whenever the status, download or
     * delete code reads it.
     */
    private List<MediaFileModel> mFileList = new ArrayList<>();    //用于显示列表的文件列表

    /**
     * Shared by download and delete and cleared at the start of each; the delete confirmation
     * listener reads it later, so it holds the paths chosen when the dialog was opened.
     */
    private List<String> mUrlList = new ArrayList<>();

    /**
     * Tab titles, parallel to mFragmentList: index 0 is event and index 1 is normal, the same
     * numbering mPage uses.
     */
    private List<String> mTitle = new ArrayList<>();
    private List<Fragment> mFragmentList = new ArrayList<>();

    /**
     * Guards enterEditMode and quitEditMode so that each runs only on a real state change.
     */
    private boolean isEditMode;

    /**
     * Chooses what the select-all button does next: true means the next click unselects.
     */
    private boolean isSelectAll;
    /**
     * 0 for the event tab, 1 for the normal tab; it starts at 0 and is updated in onPageSelected.
     */
    private int mPage;
    /**
     * Container fragment of the visible tab; the delete confirmation casts it by mPage, so the two
     * must be updated together.
     */
    private Fragment mFragment;

    private AlbumEventContainerFragment eventContainerFragment;
    private AlbumNormalContainerFragment normalContainerFragment;

    /**
     * When non-null and added, a download is in progress; this blocks a second start and is
     * dismissed on any download broadcast or connection loss.
     */
    private FileDownloadingDialogFragment downloadingDialogFragment;

    /**
     * A new receiver is built on every onResume and released in onPause.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Reason the HTTP network was last requested; it is 0, matching neither constant, until
     * onResume first sets it.
     */
    private int mHttpAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_video);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        flContainerBottom = (FrameLayout) findViewById(R.id.fl_container_bottom);

        btnSelect = (Button) findViewById(R.id.btn_select);
        btnSelect.setOnClickListener(this);

        btnSelectAll = (Button) findViewById(R.id.btn_select_all);
        btnSelectAll.setOnClickListener(this);

        ibBack = (ImageButton) findViewById(R.id.ib_back);
        ibBack.setOnClickListener(this);

        // Lists are cleared before filling so that index 0 is always event and index 1 normal, the
        // order the onPageSelected switch relies on.
        mTitle.clear();
        mTitle.add(getString(R.string.tab_event));
        mTitle.add(getString(R.string.tab_normal));

        mFragmentList.clear();

        eventContainerFragment = new AlbumEventContainerFragment();
        mFragmentList.add(eventContainerFragment);

        normalContainerFragment = new AlbumNormalContainerFragment();
        mFragmentList.add(normalContainerFragment);

        vpPlayback = (NoScrollViewPager) findViewById(R.id.vp_playback);
        // Swiping between tabs is allowed while not editing.
        vpPlayback.setNoScroll(false);
        tlPlayback = (TabLayout) findViewById(R.id.tl_playback);

        CommonFragmentPagerAdapter adapter = new CommonFragmentPagerAdapter(getSupportFragmentManager(), mTitle, mFragmentList);
        vpPlayback.setAdapter(adapter);
        tlPlayback.setupWithViewPager(vpPlayback);
        // Tab labels come from the adapter, and so from mTitle.
        tlPlayback.setTabsFromPagerAdapter(adapter);

        vpPlayback.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // On a tab switch the page index and container are recorded and that container is
                // asked to prepareGetFileList(0); each cast is guarded by isChildFragmentAlive
                // with the expected class.
                switch (position) {
                    case 0:
                        mPage = 0;
                        mFragment = eventContainerFragment;
                        if (isChildFragmentAlive(mFragment, AlbumEventContainerFragment.class)) {
                            ((AlbumEventContainerFragment) mFragment).prepareGetFileList(0);
                        }
                        break;

                    case 1:
                        mPage = 1;
                        mFragment = normalContainerFragment;
                        if (isChildFragmentAlive(mFragment, AlbumNormalContainerFragment.class)) {
                            ((AlbumNormalContainerFragment) mFragment).prepareGetFileList(0);
                        }
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // ViewPager does not call onPageSelected for the initial page, so the first container is
        // set here to match mPage 0.
        mFragment = eventContainerFragment;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so broadcasts sent while paused are not
        // received; the pair must stay balanced because unregisterReceiver throws for a receiver
        // that is not registered.
        registerDownloadBroadcastReceiver();
        // Marks this request as a resume so that the resulting onWifiAvailable does not start a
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
        // Hands the connection back to the cellular network when the album closes.
        NetworkUtil.bringUpCellularNetwork(this, this);
    }

    private void registerDownloadBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("multi_download_finished");
        filter.addAction("multi_download_failed");
        filter.addAction("multi_download_canceled");
        filter.addAction("multi_download_no_space");

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                HikLog.debugLog(TAG, "MyReceiver:" + action);

                // Every one of the four actions first dismisses the downloading dialog, which ends
                // the in-progress state checked in checkStoragePermissionAfter.
                if (downloadingDialogFragment != null && downloadingDialogFragment.isAdded()) {
                    downloadingDialogFragment.dismiss();
                }

                // Only a finished download leaves edit mode. A count of 0 gives the failure toast;
                // otherwise the success toast shows the count, for example 3 of 5 selected files
                // reported as 3, and tapping it reaches onToastClick.
                if ("multi_download_finished".equalsIgnoreCase(action)) {
                    quitEditMode();
                    int finishedCount = intent.getIntExtra("multi_download_finished_count", 0);
                    if (finishedCount == 0) {
                        showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
                    } else {
                        showToastSuccess(context,
                                getString(R.string.download_success_with_video_count, finishedCount), AlbumVideoActivity.this);
                    }
                }

                // Cancel keeps edit mode and the selection; files finished before the cancel are
                // still reported as a success with their count.
                if ("multi_download_canceled".equalsIgnoreCase(action)) {
                    int finishedCount = intent.getIntExtra("multi_download_finished_count", 0);
                    if (finishedCount == 0) {
                        showToastFailure(context, getString(R.string.download_failure_with_video_cancel));
                    } else {
                        showToastSuccess(context,
                                getString(R.string.download_success_with_video_count, finishedCount), AlbumVideoActivity.this);
                    }

                }

                // Uses the same messages as a finished download, but stays in edit mode so the
                // user can retry with the same selection.
                if ("multi_download_failed".equalsIgnoreCase(action)) {
                    int finishedCount = intent.getIntExtra("multi_download_finished_count", 0);
                    if (finishedCount == 0) {
                        showToastFailure(context, getString(R.string.download_failure_with_video_count_zero));
                    } else {
                        showToastSuccess(context,
                                getString(R.string.download_success_with_video_count, finishedCount), AlbumVideoActivity.this);
                    }

                }

                // Out of space carries no count and always shows the failure toast.
                if ("multi_download_no_space".equalsIgnoreCase(action)) {
                    showToastFailure(context, getString(R.string.download_failure_with_no_space));
                }

            }
        };

        registerReceiver(mReceiver, filter);
    }

    @Override
    public void onClick(View v) {
        // The select button toggles edit mode, select-all toggles the whole selection in the
        // current tab, and back closes the activity.
        switch (v.getId()) {
            case R.id.btn_select:
                if (isEditMode) {
                    quitEditMode();
                } else {
                    enterEditMode();
                }
                break;

            case R.id.btn_select_all:
                if (isSelectAll) {
                    unSelectAll();
                } else {
                    selectAll();
                }
                break;

            case R.id.ib_back:
                finish();
                break;

            default:
                break;
        }
    }

    private void enterEditMode() {
        // Returning early keeps a repeated call from adding a second bottom bar.
        if (isEditMode) {
            return;
        }

        isEditMode = true;

        vpPlayback.setNoScroll(true);

        btnSelect.setText(getString(R.string.cancel));
        btnSelectAll.setVisibility(View.VISIBLE);
        flContainerBottom.setVisibility(View.VISIBLE);

        // In edit mode the back button and tab strip are hidden and the title shows the selection
        // prompt.
        ibBack.setVisibility(View.GONE);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.edit_choose_video));
        tlPlayback.setVisibility(View.GONE);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        mBottom = new AlbumBottomEditDialogFragment();
        mBottom.setListener(this);
        Bundle bundle = new Bundle();
        bundle.putInt("PARAM_TYPE", 1);
        mBottom.setArguments(bundle);
        transaction.add(R.id.fl_container_bottom, mBottom, mBottom.getClass().getSimpleName());
        // commitAllowingStateLoss lets the bar be added even after the activity state has been
        // saved, at the risk that the change is not restored.
        transaction.commitAllowingStateLoss();

        AlbumEventFragment albumEventFragment;
        AlbumNormalFragment albumNormalFragment;
        // Only the visible tab's list fragment enters edit mode; if its child fragment is not
        // alive, only the activity chrome changes.
        switch (mPage) {
            case 0:
                albumEventFragment = getAlbumEventFragment();
                if (albumEventFragment != null) {
                    albumEventFragment.enterEditMode();
                }
                break;
            case 1:
                albumNormalFragment = getAlbumNormalFragment();
                if (albumNormalFragment != null) {
                    albumNormalFragment.enterEditMode();
                }
                break;
            default:
                break;
        }
    }

    public void quitEditMode() {
        // Also called by the download receiver, so this guard makes it a no-op when edit mode is
        // not active.
        if (!isEditMode) {
            return;
        }

        isEditMode = false;

        vpPlayback.setNoScroll(false);

        btnSelect.setText(getString(R.string.edit_choose));
        btnSelectAll.setVisibility(View.INVISIBLE);
        flContainerBottom.setVisibility(View.GONE);

        ibBack.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.GONE);
        tlPlayback.setVisibility(View.VISIBLE);

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // mBottom is set here, because isEditMode only becomes true in enterEditMode, which
        // creates it.
        transaction.remove(mBottom);
        transaction.commitAllowingStateLoss();

        AlbumEventFragment albumEventFragment;
        AlbumNormalFragment albumNormalFragment;
        // The child leaves edit mode and clears its selection; isSelectAll is reset only when the
        // child fragment was found.
        switch (mPage) {
            case 0:
                albumEventFragment = getAlbumEventFragment();
                if (albumEventFragment != null) {
                    albumEventFragment.quitEditMode();
                    albumEventFragment.unSelectAll();
                    isSelectAll = false;
                }
                break;
            case 1:
                albumNormalFragment = getAlbumNormalFragment();
                if (albumNormalFragment != null) {
                    albumNormalFragment.quitEditMode();
                    albumNormalFragment.unSelectAll();
                    isSelectAll = false;
                }
                break;
            default:
                break;
        }
    }

    private void selectAll() {
        // The label changes first, but isSelectAll becomes true only if the current tab's list
        // fragment exists.
        btnSelectAll.setText(getString(R.string.unselect_all));

        AlbumEventFragment albumEventFragment;
        AlbumNormalFragment albumNormalFragment;
        switch (mPage) {
            case 0:
                albumEventFragment = getAlbumEventFragment();
                if (albumEventFragment != null) {
                    albumEventFragment.selectAll();
                    isSelectAll = true;
                }
                break;
            case 1:
                albumNormalFragment = getAlbumNormalFragment();
                if (albumNormalFragment != null) {
                    albumNormalFragment.selectAll();
                    isSelectAll = true;
                }
                break;
            default:
                break;
        }
    }

    private void unSelectAll() {
        // Mirrors selectAll: the label always resets, and the flag resets only when the child is
        // found.
        btnSelectAll.setText(getString(R.string.select_all));

        AlbumEventFragment albumEventFragment;
        AlbumNormalFragment albumNormalFragment;
        switch (mPage) {
            case 0:
                albumEventFragment = getAlbumEventFragment();
                if (albumEventFragment != null) {
                    albumEventFragment.unSelectAll();
                    isSelectAll = false;
                }
                break;
            case 1:
                albumNormalFragment = getAlbumNormalFragment();
                if (albumNormalFragment != null) {
                    albumNormalFragment.unSelectAll();
                    isSelectAll = false;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Takes the number of selected files, refreshes mFileList from the current tab, enables the
     * bottom bar buttons, and sets the select-all label and title to match.
     */
    public void setBottomFragmentStatus(int selectAmount) {
        AlbumEventFragment albumEventFragment;
        AlbumNormalFragment albumNormalFragment;
        switch (mPage) {
            case 0:
                albumEventFragment = getAlbumEventFragment();
                if (albumEventFragment != null) {
                    mFileList = albumEventFragment.getFileList();
                }
                break;
            case 1:
                albumNormalFragment = getAlbumNormalFragment();
                if (albumNormalFragment != null) {
                    mFileList = albumNormalFragment.getFileList();
                }
                break;
            default:
                break;
        }

        if (mBottom != null && mBottom.isAdded()) {
            // Download is enabled whenever at least one file is selected.
            mBottom.setDownloadEnabled(selectAmount > 0);

            // Delete is toggled only under the new protocol and when the capabilities stored in
            // preferences for this firmware report file deletion; otherwise the delete button
            // state is left as it is.
            if (CalverelApi.getInstance().isNewProtocol()) {
                GetDeviceCapabilitiesBO deviceCapabilitiesBO = (GetDeviceCapabilitiesBO) PreferencesUtils
                        .getObjFromSp(this, FirmwareUtil.getInstance(this).getFirmInfo(),
                                "device_capabilities");
                if (deviceCapabilitiesBO != null && deviceCapabilitiesBO.hasDeleteFile()) {
                    mBottom.setDeleteEnabled(selectAmount > 0);
                }
            }
        }

        // a trailing entry with time -1 is not a selectable file
        int allSelectAmount = mFileList.get(mFileList.size() - 1)
                .getTime() == -1 ? mFileList.size() - 1 : mFileList.size();

        // With 11 entries whose last has time -1, allSelectAmount is 10, so selecting 10 shows
        // unselect all and the count, 4 shows select all and the count, and 0 shows the plain
        // prompt.
        if (selectAmount == allSelectAmount) {
            // this time can click unselect all
            btnSelectAll.setText(getString(R.string.unselect_all));
            isSelectAll = true;
            tvTitle.setText(getString(R.string.edit_choose_count_video, selectAmount));
        } else if (selectAmount > 0) {
            // this time can click choose all
            btnSelectAll.setText(getString(R.string.select_all));
            isSelectAll = false;
            tvTitle.setText(getString(R.string.edit_choose_count_video, selectAmount));
        } else {
            // this time can click choose all
            btnSelectAll.setText(getString(R.string.select_all));
            isSelectAll = false;
            tvTitle.setText(getString(R.string.edit_choose_video));
        }
    }

    public void showBtnSelect() {
        // Lets the child fragments show or hide the select button; INVISIBLE keeps its layout
        // space, so the header does not shift.
        btnSelect.setVisibility(View.VISIBLE);
    }

    public void hideBtnSelect() {
        btnSelect.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onFeedbackClicked(View view) {
        // do nothing: video activity no this operation
    }

    @Override
    public void onDownloadClicked(View view) {
        // Nothing is downloaded here; the download starts from onWifiAvailable once the HTTP
        // network is up.
        mHttpAction = HTTP_ACTION_DOWNLOAD;
        NetworkUtil.bringUpHttpNetwork(this, this);
    }

    @Override
    protected void checkStoragePermissionAfter() {
        // Builds four parallel lists from the selected files in list order, so index i in each
        // list refers to the same file when handed to the downloading dialog.
        super.checkStoragePermissionAfter();
        mUrlList.clear();
        List<String> thumbUrlList = new ArrayList<>();
        List<String> gpsUrlList = new ArrayList<>();
        List<String> startTimeList = new ArrayList<>();
        AlbumEventFragment albumEventFragment;
        AlbumNormalFragment albumNormalFragment;
        switch (mPage) {
            case 0:
                albumEventFragment = getAlbumEventFragment();
                if (albumEventFragment != null) {
                    mFileList = albumEventFragment.getFileList();
                    for (MediaFileModel model : mFileList) {
                        if (model.isSelected()) {
                            mUrlList.add(model.getPath());
                            thumbUrlList.add(model.getThumbPath());
                            gpsUrlList.add(model.getGpsPath());
                            startTimeList.add(model.getStartTime());
                        }
                    }
                }
                break;
            case 1:
                albumNormalFragment = getAlbumNormalFragment();
                if (albumNormalFragment != null) {
                    mFileList = albumNormalFragment.getFileList();
                    for (MediaFileModel model : mFileList) {
                        if (model.isSelected()) {
                            mUrlList.add(model.getPath());
                            thumbUrlList.add(model.getThumbPath());
                            gpsUrlList.add(model.getGpsPath());
                            startTimeList.add(model.getStartTime());
                        }
                    }
                }
                break;
            default:
                break;
        }

        // More than five selected files, say 6, only shows a warning; no dialog opens and the
        // selection stays for the user to reduce.
        if (mUrlList.size() > 5) {
            showToastWarning(this, getString(R.string.download_more_than_5));
            return;
        }

        // A dialog that is still added means an earlier download is running, so a second one is
        // not started.
        if (downloadingDialogFragment != null && downloadingDialogFragment.isAdded()) {
            HikLog.errorLog("httpUtils", "is downloading, do not start again");
            return;
        }

        downloadingDialogFragment = new FileDownloadingDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("param_entrance", false);
        // The lists are ArrayLists, so the casts to Serializable succeed when they are put in the
        // dialog's arguments.
        bundle.putSerializable("param_url_list", (Serializable) mUrlList);
        bundle.putSerializable("param_thumb_url_list", (Serializable) thumbUrlList);
        bundle.putSerializable("param_gps_url_list", (Serializable) gpsUrlList);
        bundle.putSerializable("param_start_time_list", (Serializable) startTimeList);
        downloadingDialogFragment.setArguments(bundle);
        downloadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
    }

    @Override
    public void onDeleteClicked(View view) {
        // Under the new protocol the model path is used as is; otherwise each path is rebuilt from
        // the tab's device folder, event or normal, plus the file name taken from the model path.
        mUrlList.clear();
        AlbumEventFragment albumEventFragment;
        AlbumNormalFragment albumNormalFragment;
        switch (mPage) {
            case 0:
                albumEventFragment = getAlbumEventFragment();
                if (albumEventFragment != null) {
                    mFileList = albumEventFragment.getFileList();
                    for (MediaFileModel model : mFileList) {
                        if (model.isSelected()) {
                            if (CalverelApi.getInstance().isNewProtocol()) {
                                mUrlList.add(model.getPath());
                            } else {
                                mUrlList.add(AmbaUtil.getInstance().getEventPath() + File.separator
                                        + FileUtil.getFileNameWithType(model.getPath()));
                            }
                        }
                    }
                }
                break;
            case 1:
                albumNormalFragment = getAlbumNormalFragment();
                if (albumNormalFragment != null) {
                    mFileList = albumNormalFragment.getFileList();
                    for (MediaFileModel model : mFileList) {
                        if (model.isSelected()) {
                            if (CalverelApi.getInstance().isNewProtocol()) {
                                mUrlList.add(model.getPath());
                            } else {
                                mUrlList.add(AmbaUtil.getInstance().getNormalPath() + File.separator
                                        + FileUtil.getFileNameWithType(model.getPath()));
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

        // Files are deleted only on the positive button, through the visible container chosen by
        // mPage; either button dismisses the dialog, and edit mode is not left here.
        showDoubleDialog(getString(R.string.dialog_title_sure), getString(R.string.delete_video_sure_with_number),
                getString(R.string.delete), getString(R.string.cancel), new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialogFragment, int id) {
                        if (id == ID_BTN_POSITIVE) {
                            if (mPage == 0) {
                                ((AlbumEventContainerFragment) mFragment).deleteMediaFiles(mUrlList);
                            } else if (mPage == 1) {
                                ((AlbumNormalContainerFragment) mFragment).deleteMediaFiles(mUrlList);
                            }
                            dialogFragment.dismiss();
                        } else if (id == ID_BTN_NEGATIVE) {
                            dialogFragment.dismiss();
                        }
                    }
                });
    }

    @Override
    public void onToastClick(View toast, MyToast myToast) {
        Intent intent = new Intent(this, AlbumVideoLocalActivity.class);
        startActivity(intent);
    }

    private AlbumEventFragment getAlbumEventFragment() {
        // Two-level lookup: the container must be alive and of the event type, then its child must
        // be alive and an AlbumEventFragment; otherwise null, and callers skip the tab.
        if (isChildFragmentAlive(mFragment, AlbumEventContainerFragment.class)) {
            Fragment fragment = ((AlbumEventContainerFragment) mFragment).getChildFragment();
            if (isChildFragmentAlive(fragment, AlbumEventFragment.class)) {
                return (AlbumEventFragment) fragment;
            }
        }
        return null;
    }

    private AlbumNormalFragment getAlbumNormalFragment() {
        // Same two-level lookup as the event tab, for the normal container and its list fragment.
        if (isChildFragmentAlive(mFragment, AlbumNormalContainerFragment.class)) {
            Fragment fragment = ((AlbumNormalContainerFragment) mFragment).getChildFragment();
            if (isChildFragmentAlive(fragment, AlbumNormalFragment.class)) {
                return (AlbumNormalFragment) fragment;
            }
        }
        return null;
    }

    @Override
    public void onWifiAvailable() {
        // Acts only for a download request; mHttpAction is not reset here, so a later
        // onWifiAvailable repeats the storage check until onResume sets the resume action again.
        if (HTTP_ACTION_DOWNLOAD == mHttpAction) {
            checkStoragePermission();
        }
    }

    @Override
    public void onCellularAvailable() {
        // do nothing
    }

    @Override
    public void disconnectShutdown() {
        super.disconnectShutdown();
        if (downloadingDialogFragment != null && downloadingDialogFragment.isAdded()) {
            downloadingDialogFragment.dismiss();
        }
        this.finish();
    }

    @Override
    public void connectError() {
        // On a connection error the download dialog is dismissed, but the activity stays open.
        super.connectError();
        if (downloadingDialogFragment != null && downloadingDialogFragment.isAdded()) {
            downloadingDialogFragment.dismiss();
        }
    }
}
