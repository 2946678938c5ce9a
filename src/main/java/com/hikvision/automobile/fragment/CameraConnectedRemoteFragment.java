/*
 * Shows a connected remote camera device: a swipeable live-preview pager, a bottom function pager,
 * the device title and location row, and the capture, record, playback, rename and disconnect
 * actions. Each device request goes through the xUtils HTTP client with the stored session id and
 * GlobalConfiguration.sCurrentSerialNum. On the capture, real-time GPS and camera-status requests,
 * a not-logged-in reply triggers autoLogin and then the same request again. A capture reply yields
 * photo entries that are queued in three parallel lists; the head item is downloaded as a
 * thumbnail and then as the full image, GPS EXIF tags are copied onto the image, a database record
 * is saved, and the head is removed before the next item starts. Landscape full-screen preview
 * works by previewZoomOut/previewZoomIn setting isLandscape before the orientation change that
 * onConfigurationChanged then lays out.
 */
package com.hikvision.automobile.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.hikvision.app.AbsFragmentBuilder;
import com.hikvision.automobile.R;
import com.hikvision.automobile.activity.AlbumImageRemoteActivity;
import com.hikvision.automobile.activity.MainRemoteActivity;
import com.hikvision.automobile.activity.MapLocationActivity;
import com.hikvision.automobile.activity.ModifyDeviceNameRemoteActivity;
import com.hikvision.automobile.activity.TimeAxisPlaybackRemoteActivity;
import com.hikvision.automobile.adapter.CommonFragmentStatePagerAdapter;
import com.hikvision.automobile.base.BaseFragment;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.NoScrollViewPager;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.httpbo.GetCameraStatusBO;
import com.hikvision.automobile.model.httpbo.GetCameraStatusListBO;
import com.hikvision.automobile.model.httpbo.GetDeviceGpsBO;
import com.hikvision.automobile.model.httpbo.GetTimeAxisBO;
import com.hikvision.automobile.model.httpbo.TakePhotoRemoteBO;
import com.hikvision.automobile.model.httpbo.TakePhotoRemoteListBO;
import com.hikvision.automobile.model.httpdto.BaseDeviceDTO;
import com.hikvision.automobile.model.httpdto.TakePhotoRemoteDTO;
import com.hikvision.automobile.utils.AppUpdateUtil;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.GoogleMapHelper;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.ScreenUtil;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.util.Strings;
import com.hikvision.widget.Views;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class CameraConnectedRemoteFragment extends BaseFragment
        implements View.OnClickListener, OnGetGeoCoderResultListener, GoogleMapHelper.OnGetGoogleGeoCoderResultListener {

    //Fragment标签
    public static final String TAG = "CameraConnectedRemoteFragment";

    //序列号
    private static final String EXTRA_SERIAL_NUMBER = "extra:serialNumber";

    /**
     * Request code for the rename screen; onActivityResult matches it to read back either a new
     * name or a deletion flag.
     */
    private static final int REQUEST_CODE_MODIFY_NAME = 1;
    /**
     * Values for mStoragePermission, which choose what checkStoragePermissionAfter does once
     * storage access is granted. NORMAL continues the photo download queue.
     */
    private static final int CHECK_STORAGE_PERMISSION_NORMAL = 1;
    /**
     * UPDATE makes a granted permission start the app update through AppUpdateUtil.
     */
    private static final int CHECK_STORAGE_PERMISSION_UPDATE = 2;
    /**
     * RECORD is set by the record button. Any value other than UPDATE or NORMAL ends in
     * startEventRecord.
     */
    private static final int CHECK_STORAGE_PERMISSION_RECORD = 3;

    /**
     * Title bar that previewZoomOut hides and previewZoomIn shows again.
     */
    private RelativeLayout rlCameraTitle;
    private TextView tvCameraTitle;
    private Button btnDisconnect;

    /**
     * Disabled while a photo request is in flight. It is re-enabled by the request's reply, by
     * receivedPhotoTaken or by enableCaptureButton.
     */
    private Button btnCapture = null;
    private Button btnRecord = null;
    private Button btnPlayback = null;

    //预览页
    private RelativeLayout rlPreview;
    /**
     * Preview pager. Its no-scroll mode is switched on in landscape, so swipes don't change pages
     * while the preview is full screen.
     */
    private NoScrollViewPager vpPreview;
    private RadioGroup rgPreview;
    /**
     * Backs the preview pager adapter. A list index equals the page position and the indicator
     * RadioButton id, and mPreviewPosition indexes into this list.
     */
    private List<Fragment> mPreviewFragmentList = new ArrayList<>();

    //底部功能页
    private ViewPager vpBottom;
    private RadioGroup rgBottom;
    /**
     * Holds the single bottom page. It is cleared and refilled whenever initBottomViewPager runs.
     */
    private List<Fragment> mBottomFragmentList = new ArrayList<>();

    /**
     * 百度地图Geo搜索
     */
    private GeoCoder mSearch = null;

    //位置
    private TextView tvLocation;

    /**
     * Last converted position in Baidu coordinates. It is stored before reverse geocoding and
     * passed to the map screen when an address comes back.
     */
    private double mLatitude;
    private double mLongitude;

    /**
     * Set true when an address is shown and false by setCurrentLocationFailed.
     */
    private boolean isLocationGotten = false;

    /**
     * Serial number from the fragment arguments. It is only forwarded to the preview pages; the
     * HTTP requests use GlobalConfiguration.sCurrentSerialNum instead.
     */
    private String mSerialNumber;

    /**
     * Parallel FIFO queues of pending capture downloads. Index 0 of all three lists describes the
     * same photo, which is the one being downloaded, and items are always removed from the front
     * of all three together.
     */
    private List<String> mFileUrlList = new ArrayList<>();
    private List<String> mThumbUrlList = new ArrayList<>();
    private List<String> mStartTimeList = new ArrayList<>();

    /**
     * Counts captures not yet finished. It goes up per capture tap and down per finished download
     * or per photo dropped after a permission denial. receivedPhotoTaken ignores results while it
     * is not positive.
     */
    private int mPhotoTaken;
    /**
     * Index of the preview page on screen. It chooses the capture channel, the page that starts
     * recording and the page that handles back-press zoom.
     */
    private int mPreviewPosition;

    /**
     * Local path of the head item's thumbnail. downloadCaptureThumb writes it, and
     * downloadCaptureImage reads it for the EXIF location and the database record.
     */
    private String mThumbPath;

    /**
     * One of the CHECK_STORAGE_PERMISSION_* values. It is set just before checkStoragePermission,
     * so the granted or denied callback knows which flow asked.
     */
    private int mStoragePermission;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the fragment was created without arguments, for example not through
        // builder().serialNumber(...).
        mSerialNumber = getArguments() == null ? null : getArguments().getString(EXTRA_SERIAL_NUMBER);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, R.layout.fragment_camera_connected_remote);
    }

    @Override
    public void findView(View view) {
        btnCapture = (Button) view.findViewById(R.id.btn_capture);
        btnRecord = (Button) view.findViewById(R.id.btn_record);
        btnPlayback = (Button) view.findViewById(R.id.btn_playback);
        // The album button opens the remote album screen directly instead of going through
        // onClick.
        Views.findViewFrom(view, R.id.ib_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mActivity, AlbumImageRemoteActivity.class));
            }
        });

        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnPlayback.setOnClickListener(this);


        rlCameraTitle = (RelativeLayout) view.findViewById(R.id.rl_camera_title);
        tvCameraTitle = (TextView) view.findViewById(R.id.tv_camera_title);
        // The title falls back to the serial number when no device name is set. onActivityResult
        // applies the same rule after a rename.
        tvCameraTitle.setText(TextUtils.isEmpty(GlobalConfiguration.sCurrentDeviceName)
                ? GlobalConfiguration.sCurrentSerialNum : GlobalConfiguration.sCurrentDeviceName);
        btnDisconnect = (Button) view.findViewById(R.id.btn_disconnect);
        btnDisconnect.setOnClickListener(this);
        view.findViewById(R.id.ib_modify_name).setOnClickListener(this);

        view.findViewById(R.id.rl_location).setOnClickListener(this);
        view.findViewById(R.id.rl_location).setVisibility(View.VISIBLE);
        tvLocation = (TextView) view.findViewById(R.id.tv_location);
        // Placeholder text. A real address appears only after a tap on the location row fetches
        // the device GPS.
        tvLocation.setText(getString(R.string.location_remote));

        rlPreview = (RelativeLayout) view.findViewById(R.id.rl_preview);
        // The preview height is a 16:9 share of the screen width, using integer division. For
        // example, a 1080 px wide screen gives 1080 * 9 / 16 = 607 px. onConfigurationChanged
        // recomputes the same value on return to portrait.
        int width = ScreenUtil.getScreenWidth(mActivity);
        int height = width * 9 / 16;
        rlPreview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));

        vpPreview = (NoScrollViewPager) view.findViewById(R.id.vp_preview);
        // Swiping between preview pages is allowed in portrait.
        vpPreview.setNoScroll(false);
        rgPreview = (RadioGroup) view.findViewById(R.id.rg_preview);

        vpBottom = (ViewPager) view.findViewById(R.id.vp_bottom);
        rgBottom = (RadioGroup) view.findViewById(R.id.rg_bottom);

    }

    @Override
    public void initView(View view) {

        // The geocoder is created before the pagers, so it already exists when any GPS reply
        // arrives. onDestroyView releases it and sets it back to null.
        mSearch = GeoCoder.newInstance();
        mSearch.setOnGetGeoCodeResultListener(this);

        // These global stream settings are reset to 0 each time this view is set up, before the
        // preview pages are created.
        GlobalConfiguration.sPackageFormat = 0;
        GlobalConfiguration.sPlaybackProtocol = 0;
        GlobalConfiguration.sPreviewProtocol = 0;

        // Both pagers use the child fragment manager. The preview pager also starts the
        // camera-status request that may rebuild its pages.
        initPreviewViewPager();
        initBottomViewPager();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detach from the shared FirmwareUtil singleton, so it keeps no listener pointing at this
        // paused fragment.
        FirmwareUtil.getInstance(mActivity).setCheckUpgradeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case REQUEST_CODE_MODIFY_NAME:
                    // The rename screen reports either a deletion (the device was unbound) or a
                    // new name, which may be empty.
                    final boolean hasDeleted = data.getBooleanExtra("param_device_delete", false);
                    if (hasDeleted) {
                        //删除成功
                        showToastSuccess(mActivity, getString(R.string.toast_device_unbind_success));
                        ((CameraRemoteFragment) getParentFragment()).exitCameraConnectedRemoteFragment();
                    } else {
                        //修改名称
                        String newName = data.getStringExtra("param_device_name");
                        // An empty name means no custom name. The serial number is shown, and the
                        // empty value is stored globally, where findView and the rename intent
                        // treat it the same way.
                        if (TextUtils.isEmpty(newName)) {
                            tvCameraTitle.setText(GlobalConfiguration.sCurrentSerialNum);
                        } else {
                            tvCameraTitle.setText(newName);
                        }
                        GlobalConfiguration.sCurrentDeviceName = newName;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Release the geocoder together with the view. setCurrentLocation checks for null because
        // a GPS reply can still arrive after this.
        if (mSearch != null) {
            mSearch.destroy();
            mSearch = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HikLog.infoLog(TAG, "onConfigurationChanged CameraConnectedRemoteFragment");
        // previewZoomOut/previewZoomIn set isLandscape before they request the orientation, so the
        // flag already matches the new configuration here.
        if (isLandscape) {
            // Landscape: the preview takes the full screen height, page swiping is blocked and the
            // host activity's tab layout is hidden. The host must be a MainRemoteActivity, or the
            // cast fails.
            int height = ScreenUtil.getScreenHeight(mActivity);
            rlPreview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            vpPreview.setNoScroll(true);
            ((MainRemoteActivity) mActivity).hideTabLayout();
        } else {
            // Portrait: restore the 16:9 height, page swiping and the tab layout.
            int width = ScreenUtil.getScreenWidth(mActivity);
            int height = width * 9 / 16;
            rlPreview.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            vpPreview.setNoScroll(false);
            ((MainRemoteActivity) mActivity).showTabLayout();
        }
    }

    @Override
    public void onClick(View v) {
        // A single dispatcher for the views that findView registered with this listener.
        switch (v.getId()) {
            // Disconnect hands control back to the parent fragment, which must be a
            // CameraRemoteFragment.
            case R.id.btn_disconnect:
                ((CameraRemoteFragment) getParentFragment()).exitCameraConnectedRemoteFragment();
                break;
            case R.id.ib_modify_name:
                Intent intent = new Intent(mActivity, ModifyDeviceNameRemoteActivity.class);
                // A missing name is sent as an empty string, so the rename screen always receives
                // a value.
                intent.putExtra("param_device_name",
                        TextUtils.isEmpty(GlobalConfiguration.sCurrentDeviceName) ? "" : GlobalConfiguration.sCurrentDeviceName);
                intent.putExtra("param_device_serial", GlobalConfiguration.sCurrentSerialNum);
                startActivityForResult(intent, REQUEST_CODE_MODIFY_NAME);
                break;
            case R.id.rl_location:
                // The location row asks for the device's real-time GPS each time it is tapped.
                getDeviceRealGps();
                break;
            case R.id.btn_capture:
                captureImage();
                break;
            case R.id.btn_record:
                // Recording needs storage access, so the record flow starts only from
                // checkStoragePermissionAfter.
                mStoragePermission = CHECK_STORAGE_PERMISSION_RECORD;
                checkStoragePermission();
                break;
            case R.id.btn_playback:
                startPlayBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult result) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
        HikLog.infoLog(TAG, "onGetReverseGeoCodeResult");
        // A null result, an SDK error and an empty address are all treated as failure.
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR || TextUtils.isEmpty(result.getAddress())) {
            HikLog.infoLog(TAG, "onGetReverseGeoCodeResult failed");
            setCurrentLocationFailed();
            return;
        }
        HikLog.infoLog(TAG, "onGetReverseGeoCodeResult success");
        // On success the address is shown, and then the map screen opens with the converted
        // coordinates and that same address text.
        tvLocation.setText(result.getAddress());
        isLocationGotten = true;

        Intent intent = new Intent(mActivity, MapLocationActivity.class);
        intent.putExtra("param_lat", mLatitude);
        intent.putExtra("param_lng", mLongitude);
        intent.putExtra("param_addr", tvLocation.getText().toString());
        startActivity(intent);
    }

    @Override
    public void onGetGoogleReverseGeoCodeResult(final String address) {
        // The address may be delivered off the main thread, so the view is updated through
        // runOnUiThread. Nothing happens once the fragment has no activity.
        if (mActivity != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (TextUtils.isEmpty(address)) {
                        setCurrentLocationFailed();
                    } else {
                        tvLocation.setText(address);
                        isLocationGotten = true;
                    }
                }
            });
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        // Permission granted: dispatch on the flow that asked. NORMAL starts the download chain
        // only if something is queued, and the last branch covers RECORD.
        if (CHECK_STORAGE_PERMISSION_UPDATE == mStoragePermission) {
            AppUpdateUtil.getInstance().appUpdate(mActivity);
        } else if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission) {
            HikLog.infoLog("private", "size = " + mThumbUrlList.size());
            if (mThumbUrlList.size() > 0) {
                downloadCaptureThumb();
            }
        } else {
            startEventRecord();
        }
    }

    @Override
    protected void checkStoragePermissionDenied() {
        super.checkStoragePermissionDenied();
        // Permission denied during the download flow: the head photo is dropped from all three
        // queues and counted as finished, and permission is asked again for the next item.
        // Example: with three photos queued, two denials and then a grant drop the first two
        // photos and download the third.
        if (CHECK_STORAGE_PERMISSION_NORMAL == mStoragePermission
                && mThumbUrlList.size() > 0 && mFileUrlList.size() > 0 && mStartTimeList.size() > 0) {
            //获取存储权限被拒绝
            mThumbUrlList.remove(0);
            mFileUrlList.remove(0);
            mStartTimeList.remove(0);
            mPhotoTaken--;
            if (mThumbUrlList.size() > 0) {
                checkStoragePermission();
            }
        }
    }

    /**
     * 停止所有预览
     */
    public void stopPlay() {
        // Only pages that are CameraPreviewRemoteFragment are stopped; other fragment types are
        // skipped.
        for (int i = 0; i < mPreviewFragmentList.size(); i++) {
            if (mPreviewFragmentList.get(i) instanceof CameraPreviewRemoteFragment) {
                ((CameraPreviewRemoteFragment) mPreviewFragmentList.get(i)).stopPlay();
            }
        }
    }

    /**
     * Second stage for the head of the queues. downloadCaptureThumb starts it whether the
     * thumbnail download succeeded or failed. The queues must not be empty when it is called.
     */
    public void downloadCaptureImage() {
        HikLog.infoLog("httpUtils", "downloadCaptureImage");
        String url = mFileUrlList.get(0);
        // The file name, extension included, is taken from the URL and placed in the image
        // download folder.
        final String filePath = Config.IMG_DOWNLOAD_PATH + FileUtil.getFileNameWithType(url);

        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(filePath);
        // Auto-resume is off, so each download starts from the beginning instead of continuing a
        // partial file.
        params.setAutoResume(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
                HikLog.infoLog("httpUtils", "image download onWaiting");
            }

            @Override
            public void onStarted() {
                HikLog.infoLog("httpUtils", "image download onStarted");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                HikLog.infoLog("httpUtils", "image download onLoading");
            }

            @Override
            public void onSuccess(File result) {
                HikLog.infoLog("httpUtils", "image download onSuccess");
                // This callback can arrive after the fragment is detached, when getString and
                // mActivity can no longer be used.
                if (!isAdded()) {
                    return;
                }

                HikLog.infoLog("httpUtils", "onSuccess = " + filePath);
                HikLog.infoLog("httpUtils", "onSuccess = " + mThumbPath);

                // The location tags come from the thumbnail file. At least four fields are needed
                // (longitude, its ref, latitude, its ref), and a fifth field, if present, becomes
                // the camera model tag.
                String[] imaegLocation = FileUtil.getImageLocation(mThumbPath);
                if (imaegLocation != null && imaegLocation.length >= 4) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(filePath);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, imaegLocation[0]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, imaegLocation[1]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, imaegLocation[2]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, imaegLocation[3]);
                        if (imaegLocation.length == 5){
                            exifInterface.setAttribute(ExifInterface.TAG_MODEL, imaegLocation[4]);
                        }
                        // EXIF write errors are only logged. The image is still scanned, recorded
                        // and reported as saved.
                        exifInterface.saveAttributes();
                    } catch (IOException e) {
                        HikLog.errorLog(TAG, e.getMessage());
                    }
                }

                // The media scanner broadcast makes the new file visible to gallery apps.
                Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                scanIntent.setData(Uri.fromFile(new File(filePath)));
                mActivity.sendBroadcast(scanIntent);
                DbManager dbManager = DBUtil.getDbManager();
                // The database record links the full image to its thumbnail and to the head start
                // time. The type value is stored as given.
                MediaFileDBModel fileDBModel = new MediaFileDBModel();
                fileDBModel.setFilePath(filePath);
                fileDBModel.setThumbPath(mThumbPath);
                fileDBModel.setGpsPath("");
                fileDBModel.setStartTime(mStartTimeList.get(0));
                fileDBModel.setType(4);
                try {
                    dbManager.save(fileDBModel);
                } catch (DbException e) {
                    HikLog.errorLog(TAG, e.getMessage());
                }
                showToastImageShare(mActivity, filePath, getString(R.string.preview_capture_remote_success));
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "image download onError " + ex.getMessage());
                if (!isAdded()) {
                    return;
                }
                // Out-of-space errors are recognised by the ENOSPC text in the message. Any other
                // failure gets the generic download toast.
                if (ex.getMessage() != null && ex.getMessage().contains("ENOSPC")) {
                    showToastFailure(mActivity, getString(R.string.download_failure_with_no_space));
                } else {
                    showToastFailure(mActivity, getString(R.string.download_failure_with_photo_count_zero));
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                HikLog.infoLog("httpUtils", "image download onCancelled");
            }

            @Override
            public void onFinished() {
                // This runs after onSuccess or onError, so each item is consumed whichever way its
                // download ended.
                HikLog.infoLog("httpUtils", "image download onFinished");
                if (!isAdded()) {
                    return;
                }
                // Count the item as done and remove it from all three queues together. The size
                // checks keep remove(0) from throwing on an empty list.
                mPhotoTaken--;
                if (mThumbUrlList.size() > 0 && mFileUrlList.size() > 0 && mStartTimeList.size() > 0) {
                    mThumbUrlList.remove(0);
                    mFileUrlList.remove(0);
                    mStartTimeList.remove(0);
                }
                // Continue the chain with the next queued photo. The storage permission is not
                // checked again for later items.
                if (mThumbUrlList.size() > 0) {
                    downloadCaptureThumb();
                } else {
                    HikLog.infoLog("httpUtils", "mPhotoTaken = " + mPhotoTaken
                            + " isResumed = " + isResumed() + " isVisible = " + isVisible());
                }
            }
        });

    }


    private void initPreviewViewPager() {
        // Clearing the list and the indicator first lets this method run again without leftover
        // pages.
        mPreviewFragmentList.clear();
        rgPreview.removeAllViews();

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // RadioButton ids equal page indexes, so the page position checks the matching
                // indicator. Every page added to the list is a CameraPreviewRemoteFragment, so the
                // cast holds.
                rgPreview.check(position);
                mPreviewPosition = position;
                ((CameraPreviewRemoteFragment) mPreviewFragmentList.get(position)).setSurfaceInfo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        vpPreview.addOnPageChangeListener(onPageChangeListener);

        // Start with one page on stream 1. getCameraStatus may replace it with one page per
        // connected camera.
        mPreviewPosition = 0;
        //一个视频
        CameraPreviewRemoteFragment previewFragment = new CameraPreviewRemoteFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("param_stream", 1);
        bundle.putInt("param_type", CameraPreviewRemoteFragment.PARAM_TYPE_PREVIEW);
        bundle.putString("param_serialNumber", mSerialNumber);
        previewFragment.setArguments(bundle);

        mPreviewFragmentList.add(previewFragment);
        CommonFragmentStatePagerAdapter pagerAdapter =
                new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mPreviewFragmentList);

        vpPreview.setAdapter(pagerAdapter);
        // A single page needs no indicator.
        rgPreview.setVisibility(View.GONE);

        //初始化预览界面(获取摄像头模块状态)
        getCameraStatus();
    }

    private void initBottomViewPager() {
        // A 5 dp margin around each indicator dot, converted to pixels.
        int padding = TranslateUtil.dip2px(mActivity, 5.0F);
        mBottomFragmentList.clear();
        rgBottom.removeAllViews();

        CameraBottomOneRemoteFragment fragment = new CameraBottomOneRemoteFragment();
        mBottomFragmentList.add(fragment);
        CommonFragmentStatePagerAdapter adapter =
                new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mBottomFragmentList);

        vpBottom.setAdapter(adapter);
        vpBottom.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                rgBottom.check(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        lp.setMargins(padding, padding, padding, padding);
        for (int i = 0; i < mBottomFragmentList.size(); i++) {
            RadioButton rbTemp = new RadioButton(mActivity);
            // Indicator ids equal page indexes, and the buttons are disabled, so they only show
            // the current page and can't be tapped.
            rbTemp.setId(i);
            rbTemp.setEnabled(false);
            rbTemp.setButtonDrawable(R.drawable.selector_preview_btn_page);
            rgBottom.addView(rbTemp, lp);
        }
        // RadioGroup.check ignores an id that is already checked. Clearing with -1 first makes
        // check(0) an actual change.
        rgBottom.check(-1);
        rgBottom.check(0);
        // Hidden because there is only one bottom page.
        rgBottom.setVisibility(View.GONE);

    }

    /**
     * First stage for one queued photo. It downloads the thumbnail to mThumbPath and then starts
     * the full image download in both the success and the error path, so a failed thumbnail
     * doesn't stall the queue.
     */
    private void downloadCaptureThumb() {
        HikLog.infoLog("httpUtils", "downloadCaptureThumb");
        String url = mThumbUrlList.get(0);
        // mThumbPath is shared state. It stays tied to the head item because only one item is
        // downloaded at a time.
        mThumbPath = Config.IMG_DOWNLOAD_PATH + FileUtil.getFileNameWithType(url);

        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(mThumbPath);
        params.setAutoResume(false);
        x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
                HikLog.infoLog("httpUtils", "thumb download onWaiting");
            }

            @Override
            public void onStarted() {
                HikLog.infoLog("httpUtils", "thumb download onStarted");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                HikLog.infoLog("httpUtils", "thumb download onLoading");
            }

            @Override
            public void onSuccess(File result) {
                HikLog.infoLog("httpUtils", "thumb download onSuccess");
                downloadCaptureImage();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.infoLog("httpUtils", "thumb download onError " + ex.getMessage());
                downloadCaptureImage();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                HikLog.infoLog("httpUtils", "thumb download onCancelled");
            }

            @Override
            public void onFinished() {
                HikLog.infoLog("httpUtils", "thumb download onFinished");
            }
        });
    }

    public void captureImage() {
        GlobalConfiguration.sToastClickEnabled = true;
        // Count the pending capture before sending the request, so receivedPhotoTaken accepts its
        // result.
        mPhotoTaken++;
        // The button stays disabled and the progress dialog stays up until the photo request
        // replies.
        btnCapture.setEnabled(false);
        showCustomProgressDialog(getString(R.string.take_photo_loading), 15000, false, getString(R.string.take_photo_failed));
        takePhoto();
    }

    private void takePhoto() {
        TakePhotoRemoteDTO data = new TakePhotoRemoteDTO();
        data.setSessionId(PreferencesUtils.readSession(mActivity).getId().toString());
        data.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        // The channel is the stream number of the current page, starting at 1.
        Fragment preview = mPreviewPosition < mPreviewFragmentList.size() ? mPreviewFragmentList.get(mPreviewPosition) : null;
        data.setChannelNo(preview != null && preview.getArguments() != null
                ? preview.getArguments().getInt("param_stream", mPreviewPosition + 1) : mPreviewPosition + 1);
        data.setFrequency(1);
        RequestParams params = data.toRequestParams();
        try {
            // The catch keeps a failure while logging the request from stopping the request
            // itself.
            HikLog.infoLog("httpUtils", "take photo uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "take photo request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "take photo result: " + result);
                TakePhotoRemoteListBO photoRemoteListBO = new TakePhotoRemoteListBO();
                photoRemoteListBO.resolve(result);
                // The button and dialog are reset before the result is inspected, so every reply
                // path leaves the capture controls usable.
                btnCapture.setEnabled(true);
                dismissCustomDialog();
                if (photoRemoteListBO.isSuccess()) {
                    showToastSuccess(mActivity, getString(R.string.preview_capture_remote_success));
                    if (photoRemoteListBO.getPhotoList() != null) {
                        for (TakePhotoRemoteBO photo : photoRemoteListBO.getPhotoList()) {
                            // Each returned photo is queued for download, with its URL passed as
                            // both the image source and the thumbnail source.
                            receivedPhotoTaken(photo.getUrl(), photo.getUrl(), photo.getTime());
                        }
                    }
                } else if (ErrorCodesUtil.isUserNotLogin(photoRemoteListBO.getCode())) {
                    // Session expired: log in again and resend the whole capture request. A failed
                    // login ends without any message.
                    autoLogin(new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            takePhoto();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                        }
                    });
                } else {
                    showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(photoRemoteListBO.getCode()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "take photo error " + ex.getMessage());
                // Network failure: the controls are restored and a generic network error is shown.
                // Nothing is queued.
                btnCapture.setEnabled(true);
                dismissCustomDialog();
                showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg("network.error"));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    public void startEventRecord() {
        // Recording targets the page currently shown. Nothing happens if the position is outside
        // the list or the page is another type.
        if (mPreviewFragmentList != null && mPreviewFragmentList.size() > mPreviewPosition) {
            Fragment preview = mPreviewFragmentList.get(mPreviewPosition);
            if (preview != null && preview instanceof CameraPreviewRemoteFragment) {
                ((CameraPreviewRemoteFragment) preview).prepareRecord();
            }
        }
    }

    /**
     * Lets other code re-enable capture without waiting for a photo reply.
     */
    public void enableCaptureButton() {
        btnCapture.setEnabled(true);
    }

    private void startPlayBack() {
        startActivity(new Intent(mActivity, TimeAxisPlaybackRemoteActivity.class));
    }

    /**
     * 预览界面横屏显示
     */
    private boolean isLandscape = false;

    /**
     * Enters full-screen landscape preview. isLandscape is set before the orientation request
     * because onConfigurationChanged reads it to choose the layout.
     */
    public void previewZoomOut() {
        HikLog.infoLog(TAG, "previewZoomOut CameraConnectedRemoteFragment");
        isLandscape = true;
        //设置横屏
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        //隐藏状态栏
        mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //隐藏标题栏
        rlCameraTitle.setVisibility(View.GONE);
    }

    /**
     * Reverses previewZoomOut: portrait orientation, status bar and title bar come back.
     * onConfigurationChanged then restores the 16:9 preview.
     */
    public void previewZoomIn() {
        HikLog.infoLog(TAG, "previewZoomIn CameraConnectedRemoteFragment");
        isLandscape = false;
        //恢复竖屏
        mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //显示状态栏
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //显示标题栏
        rlCameraTitle.setVisibility(View.VISIBLE);
    }

    /**
     * Delegates to the page currently shown. mPreviewPosition must index a
     * CameraPreviewRemoteFragment.
     */
    public void onBackPressedPreviewZoomIn() {
        ((CameraPreviewRemoteFragment) mPreviewFragmentList.get(mPreviewPosition)).previewZoomIn();
    }

    /**
     * 获取设备GPS
     */
    private void getDeviceGps() {
        BaseDeviceDTO data = new BaseDeviceDTO();
        data.setSessionId(PreferencesUtils.readSession(mActivity).getId().toString());
        data.setUri(GlobalConfiguration.sPlatform2Url + "/app/device/getDeviceGps");
        data.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        RequestParams params = data.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get device gps uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get device gps request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get device gps result: " + result);
                GetDeviceGpsBO deviceGpsBO = new GetDeviceGpsBO();
                deviceGpsBO.resolve(result);
                if (deviceGpsBO.isSuccess()) {
                    setCurrentLocation(deviceGpsBO.getLatitude(), deviceGpsBO.getLongitude());
                } else {
                    showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(deviceGpsBO.getCode()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get device gps error " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取设备实时GPS
     */
    private void getDeviceRealGps() {
        // Handles the location-row tap. A valid position goes to setCurrentLocation, which
        // converts it and reverse-geocodes it; the geocoder callback then updates the row.
        BaseDeviceDTO data = new BaseDeviceDTO();
        data.setSessionId(PreferencesUtils.readSession(mActivity).getId().toString());
        data.setUri(GlobalConfiguration.sPlatform2Url + "/app/device/getDeviceRealGps");
        data.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        RequestParams params = data.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get device real gps uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get device real gps request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get device real gps result: " + result);
                GetDeviceGpsBO deviceGpsBO = new GetDeviceGpsBO();
                deviceGpsBO.resolve(result);
                if (deviceGpsBO.isSuccess()) {
                    // A successful reply can still carry an invalid fix. In that case the failure
                    // text is shown instead of geocoding.
                    if (deviceGpsBO.isValid()) {
                        setCurrentLocation(deviceGpsBO.getLatitude(), deviceGpsBO.getLongitude());
                    } else {
                        showToastFailure(mActivity, getString(R.string.location_failed));
                        setCurrentLocationFailed();
                    }
                } else if (ErrorCodesUtil.isUserNotLogin(deviceGpsBO.getCode())) {
                    // Session expired: log in again and repeat the GPS request. A failed login
                    // leaves the location text unchanged.
                    autoLogin(new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            getDeviceRealGps();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                        }
                    });
                } else {
                    showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(deviceGpsBO.getCode()));
                    setCurrentLocationFailed();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get device real gps error " + ex.getMessage());
                // Network errors show a toast and also reset the location row to the failed state.
                showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg("network.error"));
                setCurrentLocationFailed();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 获取摄像头状态
     */
    private void getCameraStatus() {
        BaseDeviceDTO data = new BaseDeviceDTO();
        data.setSessionId(PreferencesUtils.readSession(mActivity).getId().toString());
        data.setUri(GlobalConfiguration.sPlatform2Url + "/app/device/getCameraStatus");
        // Without a serial number no request is sent, and the single default preview page stays.
        String deviceCode = GlobalConfiguration.sCurrentSerialNum;
        if (Strings.isNullOrEmpty(deviceCode)) {
            return;
        }
        data.setDeviceCode(deviceCode);
        RequestParams params = data.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get camera status uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get camera status request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get camera status result: " + result);
                GetCameraStatusListBO cameraStatusListBO = new GetCameraStatusListBO();
                cameraStatusListBO.resolve(result);
                if (cameraStatusListBO.isSuccess()) {
                    List<GetCameraStatusBO> cameraStatusList = cameraStatusListBO.getCameraStatusList();
                    // Example: connection states [0, 1, 0] give two pages, streams 1 and 3,
                    // because i + 1 keeps the camera's position in the status list rather than the
                    // page index. A list with one entry or none keeps the default page.
                    if (cameraStatusList != null && cameraStatusList.size() > 1) { //只处理多于1路的情况
                        mPreviewFragmentList.clear();
                        for (int i = 0; i < cameraStatusList.size(); i++) {
                            // Only cameras whose connection state is 0 get a page.
                            if (cameraStatusList.get(i).getConnStat() == 0) {
                                CameraPreviewRemoteFragment previewFragment = new CameraPreviewRemoteFragment();
                                Bundle bundle = new Bundle();
                                bundle.putInt("param_stream", i + 1);
                                bundle.putInt("param_type", CameraPreviewRemoteFragment.PARAM_TYPE_PREVIEW);
                                bundle.putString("param_serialNumber", mSerialNumber);
                                previewFragment.setArguments(bundle);
                                mPreviewFragmentList.add(previewFragment);
                            }
                        }

                        // A new adapter is set so the pager shows the rebuilt list.
                        CommonFragmentStatePagerAdapter adapter =
                                new CommonFragmentStatePagerAdapter(getChildFragmentManager(), mPreviewFragmentList);
                        vpPreview.setAdapter(adapter);

                        // The indicator appears only for two or more connected cameras. It uses
                        // one id per page, as in initPreviewViewPager, and the same -1 then 0
                        // check to select the first dot.
                        if (mPreviewFragmentList.size() > 1) {
                            int padding = TranslateUtil.dip2px(mActivity, 5.0F);

                            rgPreview.setVisibility(View.VISIBLE);

                            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(
                                    RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(padding, padding, padding, padding);
                            for (int i = 0; i < mPreviewFragmentList.size(); i++) {
                                RadioButton rbTemp = new RadioButton(mActivity);
                                rbTemp.setId(i);
                                rbTemp.setEnabled(false);
                                rbTemp.setButtonDrawable(R.drawable.selector_preview_btn_page);
                                rgPreview.addView(rbTemp, lp);
                            }
                            rgPreview.check(-1);
                            rgPreview.check(0);
                        } else {
                            rgPreview.setVisibility(View.GONE);
                        }
                    }
                } else if (ErrorCodesUtil.isUserNotLogin(cameraStatusListBO.getCode())) {
                    autoLogin(new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            getCameraStatus();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                        }
                    });
                } else {
                    showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(cameraStatusListBO.getCode()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get camera status error " + ex.getMessage());
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 获取时间轴
     */
    private void getTimeAxis() {
        BaseDeviceDTO data = new BaseDeviceDTO();
        data.setSessionId(PreferencesUtils.readSession(mActivity).getId().toString());
        data.setUri(GlobalConfiguration.sPlatform2Url + "/app/device/getTimeAxis");
        data.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        RequestParams params = data.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get time axis uri: " + params.getUri());
            HikLog.infoLog("httpUtils", "get time axis request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {

            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get time axis result: " + result);
                GetTimeAxisBO timeAxisBO = new GetTimeAxisBO();
                timeAxisBO.resolve(result);
                if (timeAxisBO.isSuccess()) {

                } else if (ErrorCodesUtil.isUserNotLogin(timeAxisBO.getCode())) {
                    autoLogin(new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            getTimeAxis();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                        }
                    });
                } else {
                    showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg(timeAxisBO.getCode()));
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get time axis error " + ex.getMessage());
                showToastFailure(mActivity, ErrorCodesUtil.getHttpErrorMsg("network.error"));
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * 根据定位设置当前位置(国内用百度反地理编码, 其他用谷歌)
     */
    private void setCurrentLocation(final Location location) {
        if (location != null) {
            if (GlobalConfiguration.sIsCN) {//在国内都用百度进行显示
                //百度定位经纬度转换算法支持GPS - BD09
                LatLng sourceLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                CoordinateConverter converter = new CoordinateConverter();
                converter.from(CoordinateConverter.CoordType.GPS);
                converter.coord(sourceLatLng);
                LatLng desLatLng = converter.convert();
                if (desLatLng != null) {
                    mLatitude = desLatLng.latitude;
                    mLongitude = desLatLng.longitude;
                    mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(desLatLng));
                }
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        mLatitude = location.getLatitude();
                        mLongitude = location.getLongitude();
                        GoogleMapHelper.getGoogleAddress(CameraConnectedRemoteFragment.this, mLatitude, mLongitude);
                    }
                }).start();
            }
        }
    }

    /**
     * 设置当前GPS
     */
    private void setCurrentLocation(double latitude, double longitude) {
        HikLog.infoLog(TAG, "latitude = " + latitude + " longitude = " + longitude);
        // Device GPS comes in GPS coordinates. The Baidu converter turns them into Baidu
        // coordinates, which are both stored and reverse-geocoded, so the map screen receives the
        // same values. If conversion yields null, nothing happens and the location text stays as
        // it was.
        LatLng sourceLatLng = new LatLng(latitude, longitude);
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        LatLng desLatLng = converter.convert();
        if (desLatLng != null) {
            mLatitude = desLatLng.latitude;
            mLongitude = desLatLng.longitude;
            // mSearch is null once the view is destroyed, so late replies are dropped here.
            if (mSearch != null) {
                mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(desLatLng));
            }
        }
    }

    /**
     * 设置位置失败
     */
    private void setCurrentLocationFailed() {
        // Shared failure state for GPS, validity and geocoding errors.
        tvLocation.setText(R.string.location_failed);
        isLocationGotten = false;
    }

    private void receivedPhotoTaken(String fileName, String thumbName, String startTime) {
        btnCapture.setEnabled(true);
        dismissCustomDialog();
        // Results are ignored unless a capture is pending.
        if (mPhotoTaken > 0) {
            mFileUrlList.add(fileName);
            mThumbUrlList.add(thumbName);
            mStartTimeList.add(startTime);
            // Only an item queued into an empty list starts the chain, through the permission
            // check. Later items wait until onFinished in downloadCaptureImage reaches them.
            if (mThumbUrlList.size() == 1) {
                mStoragePermission = CHECK_STORAGE_PERMISSION_NORMAL;
                checkStoragePermission();
            }
        }
    }

    /**
     * Creates the argument builder. Set the serial number with serialNumber(...) before building,
     * because onCreate reads it back.
     */
    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder extends AbsFragmentBuilder<CameraConnectedRemoteFragment> {

        Builder() {
        }


        public Builder serialNumber(String serialNumber) {
            // Stored under EXTRA_SERIAL_NUMBER, the key that onCreate reads.
            arguments().putString(EXTRA_SERIAL_NUMBER, serialNumber);
            return this;
        }
    }
}
