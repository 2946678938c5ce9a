/*
 * Shows the images of one media type full screen in a swipeable, zoomable pager, starting at the
 * image whose path is passed in the intent. onCreate reads the database rows for that type, sorts
 * them with YMComparator and builds two parallel lists, mDataList and imagePathArray. initViews
 * picks a load mode for ImageViewPagerAdapter, and onResume/initData refresh the title and buttons
 * and start loading the current image where needed. Downloads run in FileDownloadingDialogFragment
 * and report back through broadcasts to mReceiver, and sharing sends the downloaded copy. Deletion
 * goes to the device or the local disk, after which showNextFileAfterDelete rebuilds the pager;
 * mPosition, filePath and thumbPath must always be updated together.
 */
package com.hikvision.automobile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;

import com.calverel.library.CalverelApi;
import com.calverel.library.api.FileApi;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetDeviceCapabilitiesBO;
import com.calverel.library.model.dto.DeleteFileDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.adapter.ImageViewPagerAdapter;
import com.hikvision.automobile.base.BaseActivity;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.customview.ImageViewPager;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.fragment.HikDialogFragment;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.MediaFileModel;
import com.hikvision.automobile.model.httpbo.GetImageUrlBO;
import com.hikvision.automobile.model.httpdto.GetImageUrlDTO;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.AnalysicResult;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.WeakReferenceHandler;
import com.hikvision.automobile.utils.WifiManagerHelper;
import com.hikvision.automobile.utils.YMComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.utils.MyToast.MyToast;
import uk.co.senab.photoview.utils.MyToast.SnackbarToast;

/**
 * 查看图片，支持手势缩放
 */

public class ImageViewActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener,
        SnackbarToast.IOnToastClickListener, AmbaListener, WeakReferenceHandler.IHandler, INetworkChangeOnAvailable {

    /**
     * Used both as the log tag and as the key under which the Amba listener is registered and
     * later removed.
     */
    public static final String TAG = "ImageViewActivity";

    /**
     * Intent extra keys read in onCreate: PARAM_TYPE selects database rows by their type column,
     * PARAM_SHARE opens the share flow on the first resume, PARAM_FILE_PATH chooses the starting
     * image.
     */
    public static final String PARAM_TYPE = "param_type";
    public static final String PARAM_SHARE = "param_share";
    public static final String PARAM_FILE_PATH = "param_file_path";
    /**
     * Request code for callers; when an image was deleted, leaving this screen sets RESULT_OK so
     * the caller can refresh its list.
     */
    public static final int REQUEST_CODE_IMAGE_VIEW = 0x01;

    /**
     * Values for mDownloadMode; in SHARE mode a successful download broadcast goes on to open the
     * share flow.
     */
    private static final int DOWNLOAD_MODE_NORMAL = 0;
    private static final int DOWNLOAD_MODE_SHARE = 1;

    /**
     * Amba results arrive in receiverMessage and are reposted through this handler, so
     * handleMessage does the UI work.
     */
    private final WeakReferenceHandler<ImageViewActivity> mHandler = new WeakReferenceHandler<>(this);

    private ImageButton ibDownload;
    private ImageButton ibShare;
    private ImageButton ibDelete;

    /**
     * mDataList and imagePathArray are kept in the same sorted order, so one index refers to the
     * same image in both; deletes remove from both at that index.
     */
    private List<MediaFileModel> mDataList;
    private ArrayList<String> imagePathArray = new ArrayList<>();   // 图片路径的集合
    private ImageViewPagerAdapter mAdapter;
    private ImageViewPager vpImage;

    /**
     * Per the comments in initViews: 1 is a device image, 4 a local image, 6 a new-protocol image;
     * other values get no load mode or special handling.
     */
    private int mType;
    /**
     * Index of the shown image in both lists; set from the intent path in onCreate, then by
     * onPageSelected and showNextFileAfterDelete.
     */
    private int mPosition;
    private String thumbPath;

    /**
     * Set as soon as the user confirms a delete; both back paths then return RESULT_OK.
     */
    private boolean isDeleteFile = false;
    /**
     * Set just before the device Wi-Fi is disabled for sharing, so the next disconnectShutdown for
     * a device image clears it instead of closing the screen.
     */
    private boolean isShare;
    /**
     * Read once from the intent and cleared after the first share popup, so later resumes do not
     * reopen it.
     */
    private boolean isShareNow;
    private String filePath;    // 当前图片的路径
    /**
     * Config.IMG_DOWNLOAD_PATH plus fileName, rebuilt in changeViewsByStatus; if that file exists,
     * download is disabled and this copy is what gets shared.
     */
    private String fileDownloadPath;
    private String fileName;    // 名称

    private FileDownloadingDialogFragment downloadingDialogFragment;
    private int mDownloadMode;      // 图片下载的情况：普通下载；点击分享后才发起的下载
    /**
     * Chosen from mType in initViews and handed to every new adapter; the switch has no default,
     * so other types keep 0.
     */
    private int mLoadType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        mDataList = new ArrayList<>();
        isShareNow = getIntent().getBooleanExtra(PARAM_SHARE, false);
        mType = getIntent().getIntExtra(PARAM_TYPE, 0);

        List<MediaFileDBModel> tableList;
        try {
            DbManager dbManager = DBUtil.getDbManager();
            // Only rows whose type column equals mType (compared as a string) are loaded.
            tableList = dbManager.selector(MediaFileDBModel.class).where("type", "=", String.valueOf(mType)).findAll();
        } catch (DbException e) {
            // A failed query or a null result closes the screen before any view is set up.
            HikLog.errorLog(TAG, "DbException :" + e.getMessage());
            finish();
            return;
        }

        if (null == tableList) {
            HikLog.infoLog(TAG, "tableList = null");
            finish();
            return;
        }

        for (int i = 0; i < tableList.size(); i++) {
            MediaFileModel model = new MediaFileModel();
            // Rows with an empty file path are skipped, so mDataList can be shorter than the
            // table.
            if (!TextUtils.isEmpty(tableList.get(i).getFilePath())) {
                model.setPath(tableList.get(i).getFilePath());
                model.setThumbPath(tableList.get(i).getThumbPath());
                model.setStartTime(tableList.get(i).getStartTime());
                model.setTime(FileUtil.parseYMDToTime(tableList.get(i).getStartTime()));
                model.setFileName(tableList.get(i).getFileName());
                mDataList.add(model);
            }
        }

        // Both pager order and indices follow this sort; imagePathArray is filled afterwards from
        // the sorted list, so the two lists stay aligned.
        Collections.sort(mDataList, new YMComparator());

        // No usable rows means nothing to show, so the activity closes.
        if (mDataList.size() <= 0 || mPosition > mDataList.size()) {
            // 查询不到图片 - 退出自身
            finish();
            return;
        }
        filePath = getIntent().getStringExtra(PARAM_FILE_PATH);
        HikLog.infoLog(TAG, filePath);

        for (MediaFileModel model : mDataList) {
            imagePathArray.add(model.getPath());
        }

        // Starting index is where the intent path sits in the sorted list; e.g. paths [a, b, c]
        // with extra "b" give 1, and thumbPath is read from that same index.
        mPosition = imagePathArray.indexOf(filePath);
        thumbPath = mDataList.get(mPosition).getThumbPath();
        initViews();
    }

    @Override
    protected void onResume() {
        // initData runs on every resume, not only once, so the title, button states and image
        // loading are refreshed whenever the screen returns to the front.
        super.onResume();
        // 在 onResume 中调用 initData()方法初始化数据。
        initData();

        // 旧协议才使用amba监听
        if (!CalverelApi.getInstance().isNewProtocol()) {
            // Registered here and removed in onPause, so Amba messages and download broadcasts are
            // only handled while the screen is in front.
            addSubscribeList();
        }
        registerDownloadBroadcastReceiver();

        // The share popup is opened here rather than in onCreate, after initData has set
        // fileDownloadPath.
        if (isShareNow) {
            // 本页面分享
            showSharePopup();
            isShareNow = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 旧协议才使用amba监听
        if (!CalverelApi.getInstance().isNewProtocol()) {
            // Mirrors onResume, with the same protocol check, so registration and removal stay
            // paired.
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
        unregisterReceiver(mReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化AmbaSDK监听的订阅
     */
    private void addSubscribeList() {
        // Message 2304 is the only id subscribed; handleMessage treats it as the delete result.
        List<Integer> msgIds = new ArrayList<>();
        // 删除文件的消息
        msgIds.add(Integer.valueOf(2304));

        AmbaUtil.getInstance().registerAmbaListener(TAG, msgIds, this);
    }

    private void registerDownloadBroadcastReceiver() {
        // mReceiver handles each of these four actions sent for the download started in
        // checkStoragePermissionAfter.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("multi_download_finished");
        intentFilter.addAction("multi_download_failed");
        intentFilter.addAction("multi_download_canceled");
        intentFilter.addAction("multi_download_no_space");
        registerReceiver(mReceiver, intentFilter);
    }

    /**
     * 初始化控件
     */
    public void initViews() {
        vpImage = (ImageViewPager) findViewById(R.id.vp_image);
        ibDownload = (ImageButton) findViewById(R.id.ib_download);
        ibDownload.setOnClickListener(this);
        ibShare = (ImageButton) findViewById(R.id.ib_share);
        ibShare.setOnClickListener(this);
        ibDelete = (ImageButton) findViewById(R.id.ib_delete);
        ibDelete.setOnClickListener(this);
        // Load mode follows the type and, for device images,
        // GlobalConfiguration.sPlaybackProtocol; e.g. type 1 with protocol 1 gives 3, type 1
        // otherwise 2, type 4 gives 1, type 6 gives 4.
        switch (mType) {
            case 1:
                // 设备上的图片，按回放协议选择加载方式
                if (1 == GlobalConfiguration.sPlaybackProtocol) {
                    mLoadType = 3;
                } else {
                    mLoadType = 2;
                }
                break;
            case 4:
                // 本地图片
                mLoadType = 1;
                break;
            case 6:
                // 新协议的图片
                mLoadType = 4;
                break;
        }

        /** 创建 ImageViewPagerAdapter(手势缩放图片) 适配器并设置给 vp_image 控件。 */
        mAdapter = new ImageViewPagerAdapter(imagePathArray, mLoadType);
        // The adapter is built over imagePathArray itself, and the start page is the same index
        // stored in mPosition.
        vpImage.setAdapter(mAdapter);
        vpImage.setCurrentItem(imagePathArray.indexOf(filePath));
        // The listener is added after setCurrentItem, so the start page does not pass through
        // onPageSelected; onResume runs initData for it instead.
        vpImage.addOnPageChangeListener(this);
    }

    /**
     * 初始化数据 根据文件名获取图片路径
     */
    private void initData() {
        HikLog.infoLog(TAG, "file path = " + filePath);
        HikLog.infoLog(TAG, "thumb path = " + thumbPath);

        /*
         * 新协议的图片使用数据库中的文件名
         */
        if (6 == mType) {
            // fileName drives the title, the downloaded-file check and sharing; type 6 takes it
            // from the database row, other types derive it from filePath.
            fileName = mDataList.get(mPosition).getFileName();
        } else {
            fileName = FileUtil.getFileNameWithType(filePath);
        }
        // Title shows the file name and the start time of the row at mPosition.
        initTitleBarFile(fileName, mDataList.get(mPosition).getStartTime());

        /** 设置返回监听 */
        setBackListener();

        /** 根据当前状态更新界面控件 */
        changeViewsByStatus();

        // Only device images under playback protocol 1 need an explicit load; a progress dialog
        // with a 10 * 1000 ms limit covers it.
        if (1 == GlobalConfiguration.sPlaybackProtocol && 1 == mType) {
            // rtsp图片回放需要加载图片
            showCustomProgressDialog(getString(R.string.loading), 10 * 1000, false, getString(R.string.load_fail));
            mAdapter.downloadImage(this, mPosition, filePath);
        }

        // New-protocol images first need a URL; getImageUrl overwrites filePath with a local path
        // or the returned URL.
        if (6 == mType) {
            // 新协议，需要从网络服务器获取当前要显示的图片地址
            showCustomProgressDialog(getString(R.string.loading), 10 * 1000, false, getString(R.string.load_fail));
            getImageUrl();
        }
    }

    /**
     * 设置返回监听
     */
    private void setBackListener() {
        // Same result handling as onBackPressed, so the back button and the system back key behave
        // alike.
        findViewById(R.id.ib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /** 删除了图片 (setResult(RESULT_OK)) 返回到上个页面，才可以刷新数据。 */
                if (isDeleteFile) {
                    setResult(RESULT_OK);
                    finish();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * 返回监听
     */
    @Override
    public void onBackPressed() {
        /** 删除了图片 (setResult(RESULT_OK)) 返回到上个页面，才可以刷新数据。 */
        if (isDeleteFile) {
            // super is not called; both branches close the screen directly.
            setResult(RESULT_OK);
            finish();
        } else {
            finish();
        }
    }

    /**
     * 根据当前状态设置删除、下载按钮
     */
    private void changeViewsByStatus() {
        /** 设置删除按钮的状态 如果是本地图片设置删除按钮可用 */
        if (4 == mType) {
            // 本地图库不控制
            ibDelete.setEnabled(true);
        } else {
            // On the new protocol, delete is enabled only if the device capabilities stored in
            // preferences under the firmware-info key include delete; a missing object disables
            // it. Old-protocol non-local images are never deletable here.
            if (CalverelApi.getInstance().isNewProtocol()) {
                String key = FirmwareUtil.getInstance(this).getFirmInfo();
                GetDeviceCapabilitiesBO capabilitiesBO = (GetDeviceCapabilitiesBO) PreferencesUtils.getObjFromSp(this, key, "device_capabilities");
                if (null != capabilitiesBO && capabilitiesBO.hasDeleteFile()) {
                    ibDelete.setEnabled(true);
                } else {
                    ibDelete.setEnabled(false);
                }
            } else {
                ibDelete.setEnabled(false);
            }
        }
        /** 设置下载按钮是否可用 */
        fileDownloadPath = Config.IMG_DOWNLOAD_PATH + fileName;
        // An existing downloaded copy disables the download button and shows the downloaded icon.
        if (FileUtil.fileExists(fileDownloadPath)) {
            ibDownload.setEnabled(false);
            ibDownload.setImageResource(R.drawable.public_btn_downloaded_d);
        } else {
            ibDownload.setEnabled(true);
            ibDownload.setImageResource(R.drawable.selector_public_btn_download);
        }
    }

    /**
     * 删除图片提示弹窗
     */
    private void showDeleteDialog() {
        showDoubleDialog(getString(R.string.dialog_title_sure),
                getString(R.string.dialog_content_delete_photo),
                getString(R.string.delete),
                getString(R.string.cancel),
                new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialogFragment, int button) {
                        if (button == ID_BTN_POSITIVE) {
                            // Set before the device confirms, so a back press returns RESULT_OK
                            // even if the device delete later fails.
                            isDeleteFile = true;
                            // Device images are deleted remotely; success arrives asynchronously
                            // through deleteDeviceFile's callback or through message 2304 in
                            // handleMessage, and both then call showNextFileAfterDelete.
                            if (1 == mType) {
                                // 删除设备上的文件
                                List<String> files = new ArrayList<>();
                                files.add(filePath);
                                if (CalverelApi.getInstance().isNewProtocol()) {
                                    deleteDeviceFile(files);
                                } else {
                                    AmbaUtil.getInstance().sendRequestForDeleteFile(files);
                                }

                            } else {
                                // 删除图片并修改数据库
                                boolean resultVideo = FileUtil.deleteFile(filePath);
                                // Other types delete the image and its thumbnail from disk and
                                // remove the database row; the booleans are only logged, and the
                                // view moves on regardless.
                                boolean resultThumb = FileUtil.deleteFile(thumbPath);
                                DBUtil.deleteMediaFile(imagePathArray.get(mPosition));
                                // 不需要等服务器回调
                                HikLog.infoLog(TAG, "delete file " + resultVideo + " " + resultThumb);
                                showToastSuccess(ImageViewActivity.this, getString(R.string.delete_photo_success));
                                showNextFileAfterDelete();
                            }
                            // The dialog is dismissed after the delete is started, before any
                            // device reply.
                            dialogFragment.dismiss();

                        } else if (button == ID_BTN_NEGATIVE) {
                            dialogFragment.dismiss();
                        }
                    }
                });
    }

    /**
     * 调用新协议删除设备文件
     *
     * @param fileList -
     */
    private void deleteDeviceFile(List<String> fileList) {
        // Sends a one-path list; on failure the error message is shown and the current image
        // stays.
        DeleteFileDTO dto = new DeleteFileDTO();
        dto.setFileList(fileList);
        FileApi.deleteFile(dto, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO bo) {
                showToastSuccess(ImageViewActivity.this, getString(R.string.delete_photo_success));
                showNextFileAfterDelete();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO bo) {
                showToastFailure(ImageViewActivity.this, bo.getErrorMsg());
            }
        });
    }

    /**
     * 删除图片后 根据当前集合数据 更新当前图片 若为最后一张跳转到上一张
     */
    private void showNextFileAfterDelete() {
        int currentPosition = mPosition;
        // An index of -1 means the current image is not in the list, so nothing is removed.
        if (-1 == currentPosition) {
            // 查询不到当前图片
            showToastFailure(this, getString(R.string.delete_failed));
            return;
        }

        // Removes the same index from both lists to keep them aligned, then builds a fresh adapter
        // over the shortened path list.
        mDataList.remove(currentPosition);

        // 更新图片链接及adapter
        imagePathArray.remove(currentPosition);
        mAdapter = new ImageViewPagerAdapter(imagePathArray, mLoadType);
        vpImage.setAdapter(mAdapter);
        // When the last image is gone, the screen closes; only device images set RESULT_OK on this
        // path.
        if (imagePathArray.size() == 0) {
            if (1 == mType) {
                /** 删除了图片 (setResult(RESULT_OK)) 返回到上个页面，才可以刷新数据。 */
                setResult(RESULT_OK);
                finish();
            } else {
                finish();
            }
        } else {
            // Keeps the same index unless the last item was deleted; e.g. deleting index 2 of 3
            // leaves size 2, so position becomes 1, while deleting index 0 shows the former second
            // image at 0.
            int position = currentPosition == imagePathArray.size() ? imagePathArray.size() - 1 : currentPosition;
            vpImage.setCurrentItem(position);
            // 修改当前全局变量，重新初始数据
            filePath = imagePathArray.get(position);
            thumbPath = mDataList.get(position).getThumbPath();
            mPosition = position;
            // Re-syncs the current state and reruns initData for the new image.
            initData();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /** 处理下载图片按钮点击事件 */
            case R.id.ib_download:
                /** wifi 和 存储权限的检查权限*/
                mDownloadMode = DOWNLOAD_MODE_NORMAL;
                // Type 6 goes straight to the storage check; other types first bring up an HTTP
                // network, and onWifiAvailable continues to the storage check.
                if (6 == mType) {
                    checkStoragePermission();
                } else {
                    NetworkUtil.bringUpHttpNetwork(this, this);
                }
                break;

            /** 处理分享图片按钮点击事件 */
            case R.id.ib_share:
                // Shares at once if a downloaded copy exists, otherwise downloads first; see
                // gotoShare.
                gotoShare();
                break;

            /** 处理删除图片按钮点击事件 */
            case R.id.ib_delete:
                showDeleteDialog();
                break;
        }
    }

    @Override
    protected void checkStoragePermissionAfter() {
        super.checkStoragePermissionAfter();
        HikLog.infoLog("httpUtils", filePath);
        // A dialog already on screen means a download is running, so a second one is not started.
        if (null != downloadingDialogFragment && downloadingDialogFragment.isAdded()) {
            HikLog.errorLog("httpUtils", "is downloading, do not start again");
            return;
        }

        /** 打开下载提示框 */
        downloadingDialogFragment = new FileDownloadingDialogFragment();
        // Passes one-element lists of URL, thumbnail, start time and name for the current image
        // plus the type; the fragment performs the download and the outcome comes back as a
        // broadcast to mReceiver.
        Bundle bundle = new Bundle();
        ArrayList<String> filePathList = new ArrayList<>();
        filePathList.add(filePath);
        bundle.putBoolean("param_entrance", true);
        bundle.putStringArrayList("param_url_list", filePathList);

        ArrayList<String> thumbPathList = new ArrayList<>();
        thumbPathList.add(thumbPath);
        bundle.putStringArrayList("param_thumb_url_list", thumbPathList);

        ArrayList<String> timeList = new ArrayList<>();
        timeList.add(mDataList.get(mPosition).getStartTime());
        bundle.putStringArrayList("param_start_time_list", timeList);

        ArrayList<String> nameList = new ArrayList<>();
        nameList.add(mDataList.get(mPosition).getFileName());
        bundle.putStringArrayList("param_name_list", nameList);

        bundle.putInt("param_type", mType);
        downloadingDialogFragment.setArguments(bundle);
        // Allowing state loss lets the dialog be shown even if the activity state has already been
        // saved.
        downloadingDialogFragment.showAllowingStateLoss(getSupportFragmentManager());
    }

    /**
     * 重置图片大小
     *
     * @param position -
     */
    @Override
    public void onPageSelected(int position) {
        /** 监听 ViewPager.OnPageChangeListener 重置图片大小 */
        int childCount = vpImage.getChildCount();
        // Every page child the pager holds, including neighbours, is reset to scale 1 so a page
        // swiped back to is not still zoomed; each child must be a PhotoView.
        for (int i = 0; i < childCount; i++) {
            PhotoView imageView = (PhotoView) vpImage.getChildAt(i);
            imageView.setScale(1);
        }
        // Path, thumbnail and index are updated together before initData reloads title, buttons
        // and image.
        filePath = imagePathArray.get(position);
        thumbPath = mDataList.get(position).getThumbPath();
        mPosition = position;
        initData();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * 没有wifi则退出界面。disconnectShutdown不一定是退出该界面的，分享之后就不需要退出该界面。
     */
    @Override
    public void disconnectShutdown() {
        // Device images: the first disconnect after a share only clears isShare; otherwise the
        // screen closes. New-protocol images always close. Local images stay open.
        super.disconnectShutdown();
        if (1 == mType) {
            if (isShare) {
                isShare = false;
            } else {
                // 网络断开，退出界面
                dismissCustomDialog();
                finish();
            }
        } else if (6 == mType) {
            // 网络断开，退出界面
            dismissCustomDialog();
            finish();
        }
    }

    /**
     * 调用系统默认分享Activity
     */
    private void showSharePopup() {
        // While the phone is still on the device Wi-Fi, the user is asked to disconnect first;
        // otherwise the downloaded copy is shared.
        HashMap<String, String> attr = new HashMap<>();
        attr.put("metia_type", "0");
        // While still on the calverel Wi-Fi the user is first asked to disconnect. Otherwise the
        // downloaded copy at fileDownloadPath is shared.
        if (NetworkUtil.isDeviceWifiConnected(this)) {
            // 还连着行车记录仪wifi
            showDisconnectDialog();
        } else {
            showSystemShareIntent(fileDownloadPath);
        }
    }

    private void showSystemShareIntent(String fileDownloadPath) {
        File fileDirectory = new File(fileDownloadPath);
        // A null URI only logs an error, and no chooser is shown.
        Uri fileUri = FileUtil.getFileUri(this, fileDirectory);
        if (null != fileUri) {
            HikLog.infoLog(TAG, "image uri = " + fileUri.toString());
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            // NEW_TASK plus the read grant let the app chosen in the chooser open the shared file
            // URI.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(intent, getString(R.string.third_party_share_fragment_title)));
        } else {
            HikLog.errorLog(TAG, "image uri = null");
        }
    }

    /**
     * 分享前提示断开设备wifi
     */
    private void showDisconnectDialog() {
        String content = Build.VERSION.SDK_INT >= 100 ?
                getString(R.string.share_to_disconnect_device_new) : getString(R.string.share_to_disconnect_device);

        // The message text depends on the SDK level; confirming sets isShare before disabling the
        // network so the resulting disconnect does not close the screen, then opens the share
        // chooser.
        showDoubleDialog(getString(R.string.dialog_title_sure),
                content,
                getString(R.string.btn_continue),
                getString(R.string.cancel),
                new HikDialogFragment.OnClickListener() {
                    @Override
                    public void onClick(HikDialogFragment dialogFragment, int button) {
                        if (button == ID_BTN_POSITIVE) {
                            // 需要立即断开wifi
                            isShare = true;
                            WifiManagerHelper.getInstance().disableCurrentNetwork();
                            dialogFragment.dismiss();
                            showSystemShareIntent(fileDownloadPath);

                        } else if (button == ID_BTN_NEGATIVE) {
                            dialogFragment.dismiss();
                        }
                    }
                });
    }

    /**
     * 点击分享立即保存文件，保存完成后自动分享。
     */
    private void gotoShare() {
        /** 处理分享图片按钮点击事件 先执行下载动作 后跳转分享 */
        if (FileUtil.fileExists(Config.IMG_DOWNLOAD_PATH + fileName)) {
            showSharePopup();
        } else {
            // Without a local copy, a download starts in SHARE mode; mReceiver opens the share
            // popup when it finishes with a non-zero count.
            mDownloadMode = DOWNLOAD_MODE_SHARE;
            if (6 == mType) {
                checkStoragePermission();
            } else {
                NetworkUtil.bringUpHttpNetwork(this, this);
            }
        }
    }

    /**
     * 图片下载结果 刷新界面
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            HikLog.debugLog(TAG, "MyReceiver:" + action);
            // The downloading dialog is dismissed for any of the four actions.
            if (null != downloadingDialogFragment) {
                downloadingDialogFragment.dismiss();
            }

            /** 收到下载成功的广播后，提示下载成功、禁用下载按钮等操作。*/
            if ("multi_download_finished".equalsIgnoreCase(action)) {

                // A finished broadcast with count 0 is treated as a failure.
                int photoCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (0 != photoCount) {
                    showToastSuccess(context,
                            getString(R.string.download_success_with_photo_count, photoCount),
                            ImageViewActivity.this);
                    // Disables download to match changeViewsByStatus for an existing copy.
                    ibDownload.setEnabled(false);
                    ibDownload.setImageResource(R.drawable.public_btn_downloaded_d);

                    if (DOWNLOAD_MODE_SHARE == mDownloadMode) {
                        showSharePopup();
                    }
                } else {
                    // 下载失败
                    showToastFailure(context, getString(R.string.download_failure_with_photo_count_zero));
                }
            }

            if ("multi_download_canceled".equalsIgnoreCase(action)) {
                // A cancel after some files completed still reports them as downloaded.
                int photoCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (0 != photoCount) {
                    showToastSuccess(context, getString(R.string.download_success_with_photo_count, photoCount), ImageViewActivity.this);
                } else {
                    showToastFailure(context, getString(R.string.download_failure_with_photo_cancel));
                }
            }

            if ("multi_download_failed".equalsIgnoreCase(action)) {
                // A partial count is reported as success; with none done, "Forbidden" anywhere in
                // the reason means a missing file, an exact "multi_download_no_space" means no
                // space, and any other non-empty reason shows no message.
                int photoCount = intent.getIntExtra("multi_download_finished_count", 0);
                if (0 != photoCount) {
                    showToastSuccess(context, getString(R.string.download_success_with_photo_count, photoCount), ImageViewActivity.this);
                } else {
                    String reason = intent.getStringExtra("download_failed_reason");
                    if (!TextUtils.isEmpty(reason)) {
                        if (reason.contains("Forbidden")) {
                            // 图片不存在，文件夹403的情况
                            showToastFailure(context, getString(R.string.download_failure_with_photo_count_zero_not_exists));
                        } else if (reason.equalsIgnoreCase("multi_download_no_space")) {
                            showToastFailure(context, getString(R.string.download_failure_with_no_space));
                        }
                    } else {
                        showToastFailure(context, getString(R.string.download_failure_with_photo_count_zero));
                    }
                }
            }
            if ("multi_download_no_space".equalsIgnoreCase(action)) {
                showToastFailure(context, getString(R.string.download_failure_with_no_space));
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onToastClick(View v, MyToast toast) {
        // Tapping the success toast opens the local album screen.
        Intent intent = new Intent(this, AlbumImageLocalActivity.class);
        startActivity(intent);
    }

    /**
     * 监听 AmbaSDK 返回结果
     *
     * @param nMsg - 消息号
     * @param obj  - 返回的消息
     */
    @Override
    public void receiverMessage(int nMsg, String obj) {
        // Pooled Message carrying the message id and raw result, handed to mHandler.
        Message msg = Message.obtain();
        msg.what = nMsg;
        msg.obj = obj;
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message msg) {
        int what = msg.what;
        // A null result becomes empty and shows a failure toast; a non-zero rval is mapped to an
        // Amba error text.
        String result = msg.obj == null ? "" : msg.obj.toString();
        if (TextUtils.isEmpty(result)) {
            showToastFailure(this, "null");
            return;
        }
        int rval = AnalysicResult.getRval(result);
        if (rval != 0) {
            showToastFailure(this, ErrorCodesUtil.getAmbaErrorMsg(rval, this));
            return;
        }

        // 删除文件的消息
        if (what == 2304) {
            /** 删除图片成功，弹窗提示 */
            showToastSuccess(this, getString(R.string.delete_photo_success));

            /** 显示下一张图片 */
            showNextFileAfterDelete();
        }
    }

    /**
     * Nothing happens on cellular, so a download started from onClick continues only once Wi-Fi is
     * available.
     */
    @Override
    public void onCellularAvailable() {
        // 不处理


    }

    @Override
    public void onWifiAvailable() {
        // Continues the download flow started in onClick or gotoShare.
        checkStoragePermission();
    }

    /**
     * 获取图片url，本地已有则直接加载
     */
    private void getImageUrl() {
        // A copy already at Config.EXTERNAL_PATH under the row's file name is loaded directly;
        // otherwise the URL is requested from the server.
        String currentName = mDataList.get(mPosition).getFileName();
        filePath = Config.EXTERNAL_PATH + File.separator + currentName;
        if (FileUtil.fileExists(filePath)) {
            mAdapter.loadRemoteImage(this, mPosition, filePath);
        } else {
            // 从网络服务器获取当前要显示的图片地址
            GetImageUrlDTO dto = new GetImageUrlDTO();
            // The request carries the stored session id and the current device serial number.
            dto.setSessionId(PreferencesUtils.readSession(this).getId().toString());
            dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
            try {
                // 通道号
                String s = mDataList.get(mPosition).getPath().split(" ")[0];
                // Channel number is the first space-separated token of the stored path; e.g. "3
                // abc" gives 3, and any parse failure falls back to 1.
                dto.setChannelNo(Integer.parseInt(s));
            } catch (Exception e) {
                dto.setChannelNo(1);
            }
            // 文件名
            dto.setName(mDataList.get(mPosition).getFileName());
            RequestParams params = dto.toRequestParams();
            // Logging the URI is wrapped so that an exception from getUri cannot stop the request.
            try {
                HikLog.infoLog("httpUtils", "get image url uri: " + params.getUri());
            } catch (Exception e) {
                HikLog.infoLog("httpUtils", e.getMessage());
            }
            // Asynchronous POST; the adapter is only told to load once the response arrives.
            x.http().post(params, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    HikLog.infoLog("httpUtils", "get image url result: " + result);
                    GetImageUrlBO bo = new GetImageUrlBO();
                    bo.resolve(result);
                    if (bo.isSuccess()) {
                        // The returned URL replaces filePath, so later downloads use it.
                        filePath = bo.getUrl();
                        mAdapter.loadRemoteImage(ImageViewActivity.this, mPosition, filePath);
                    } else {
                        // For a not-logged-in code, an auto-login is tried and on success the
                        // whole lookup repeats, including the local-file check; a failed login
                        // shows nothing.
                        if (ErrorCodesUtil.isUserNotLogin(bo.getCode())) {
                            autoLogin(new AutoLoginListener() {
                                @Override
                                public void onAutoLoginSuccess() {
                                    getImageUrl();
                                }

                                @Override
                                public void onAutoLoginFailure() {
                                    // 不处理
                                }
                            });
                        } else {
                            // Other error codes are mapped to a message and shown.
                            String error = ErrorCodesUtil.getHttpErrorMsg(bo.getCode());
                            showToastFailure(ImageViewActivity.this, error);
                        }
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    HikLog.errorLog("httpUtils", "get image url error " + ex.getMessage());
                    // Transport errors use the generic "network.error" message.
                    String error = ErrorCodesUtil.getHttpErrorMsg("network.error");
                    showToastFailure(ImageViewActivity.this, error);
                }

                @Override
                public void onCancelled(Callback.CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });
        }
    }
}
