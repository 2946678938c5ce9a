/*
 * Downloads a batch of recorded clips or images from a remote device inside a modal progress
 * dialog, one item at a time. Each item comes from parallel lists of start time, end time and file
 * name in the arguments bundle. Each item runs a chain of asynchronous xUtils requests: thumbnail
 * URL, thumbnail download, GPS query, media URL, then the media download with progress into
 * Config.EXTERNAL_PATH. A finished download may get GPS EXIF tags or a repackaging pass on a
 * worker thread, then a database record, before mCount advances and the chain restarts for the
 * next index. The shared counters mCount, mTotal and mFailure choose the broadcast action that
 * reports the batch, and isUserCanceled stops every step that checks it.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.at.idea.Id;
import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.user.contract.SessionByPreviousCreation;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.httpbo.GetVideoGPSByTimeListBO;
import com.hikvision.automobile.model.httpbo.GetVideoThmByTimeBO;
import com.hikvision.automobile.model.httpbo.GetVideoUrlByTimeBO;
import com.hikvision.automobile.model.httpdto.GetVideoGPSByTimeDTO;
import com.hikvision.automobile.model.httpdto.GetVideoThmByTimeDTO;
import com.hikvision.automobile.model.httpdto.GetVideoUrlByTimeDTO;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.packagetransform.PackageTransform;
import com.hikvision.util.accessor.Accessor;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FileDownloadingRemoteTimeAxisDialogFragment extends AbsDialogFragment {

    public static final String TAG = FileDownloadingRemoteTimeAxisDialogFragment.class.getSimpleName();

    private TextView tvDownloadTitle;
    private TextView tvDownloadValue;
    private ProgressBar pbDownload;
    private TextView tvDownloadCancel;

    /**
     * Localized title prefix, set for each item in startForegroundDownload; the title text is this
     * prefix followed by "(mCount + 1)/mTotal".
     */
    private String mTitle;

    private int mResolution;
    private int mChanNo;
    /**
     * Parallel lists read from the arguments: the entries at one index describe one item, and
     * mCount is the index being processed.
     */
    private List<String> mStartTimeList;
    private List<String> mEndTimeList;
    private List<String> mNameList;

    /**
     * Values for the current item. They are overwritten only when the matching list has an entry
     * at mCount, so a shorter time list leaves the previous item's times in place.
     */
    private String mStartTime;
    private String mEndTime;
    private String mFileName;

    /**
     * The thumbnail path is reset to null for each item and set only once a thumbnail URL was
     * obtained. The file path is the target of the media download and is also the existence check
     * used to skip items.
     */
    private String mThmDownloadPath;
    private String mFileDownloadPath;
    private String gpsDownloadPath = "";

    private String mThmUrl;
    private String mFileUrl;

    /**
     * mCount is both the index of the current item and the number of items already finished,
     * whether they succeeded, failed or were skipped. mTotal is the size of the name list.
     * mFailure counts failed items. mProgress keeps the last percentage reported by onLoading.
     */
    private int mCount;
    private int mTotal;
    private int mFailure;
    private int mProgress;

    /**
     * Wall-clock milliseconds at the start of the media download and at its outcome; their
     * difference gives the duration written to sbLog.
     */
    private long start;
    private long end;

    /**
     * Last total byte length reported by onLoading, written to the log in MB.
     */
    private long mTotalLength;

    private boolean isNoSpaceError;
    /**
     * isUserCanceled is set by the cancel text, and each step of the chain returns early once it
     * is true. isCurrentFinished is false between onStarted and onFinished of the thumbnail or
     * media GET, so the cancel handler knows whether there is a running request to cancel.
     */
    private boolean isUserCanceled;
    private boolean isCurrentFinished;
    private boolean isRemoteFileDownloading;
    private boolean isRemoteFileUrlGetting;
    private boolean isPSFileTransforming;

    /**
     * Per-item log text for the whole batch, written out by saveLog when the batch ends.
     */
    private StringBuilder sbLog;

    /**
     * Handle of the latest thumbnail or media GET, used by the cancel text and by the free-space
     * check. The metadata POSTs are not stored here.
     */
    private org.xutils.common.Callback.Cancelable mRequest;

    /**
     * Bundle keys shared by buildBundle and onViewCreated.
     */
    private static final String PARAM_CHAN_NO = "param_chan_no";
    private static final String PARAM_RESOLUTION = "param_resolution";
    private static final String PARAM_START_TIME_LIST = "param_start_time_list";
    private static final String PARAM_END_TIME_LIST = "param_end_time_list";
    private static final String PARAM_NAME_LIST = "param_name_list";

    public static final String PARAM_ENTRANCE = "param_entrance";
    public static final String PARAM_TYPE = "param_type";

    public static final String PARAM_THUMB_URL_LIST = "param_thumb_url_list";
    public static final String PARAM_URL_LIST = "param_url_list";
    public static final String PARAM_SIZE_LIST = "param_size_list";
    public static final String PARAM_GPS_URL_LIST = "param_gps_url_list";

    private List<String> mThumbUrlList;
    private List<String> mUrlList;
    private List<Integer> mSizeList;
    private List<String> mGPSUrlList;

    /**
     * Inflates the progress layout and makes the dialog modal: touching outside doesn't dismiss it
     * and the back key is consumed. The batch therefore ends only through the request chain or the
     * cancel text.
     */
    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sbLog = new StringBuilder();

        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // deny back key
                    return true;
                } else {
                    // Keys other than back keep their default handling.
                    return false;
                }
            }
        });

        View dialogView = inflater.inflate(R.layout.dialog_download_with_cancel, null);
        tvDownloadTitle = (TextView) dialogView.findViewById(R.id.tv_download_title);
        tvDownloadValue = (TextView) dialogView.findViewById(R.id.tv_download_value);
        pbDownload = (ProgressBar) dialogView.findViewById(R.id.pb_download);
        tvDownloadCancel = (TextView) dialogView.findViewById(R.id.tv_download_cancel);

        // Sets isUserCanceled first so the next chain step stops. If a thumbnail or media GET is
        // still running, cancel() makes its onCancelled call onUserCancelled because the flag is
        // set. Otherwise, for example while a metadata POST is in flight, the cancellation is
        // reported right away.
        tvDownloadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HikLog.infoLog("httpUtils", "user click cancel");
                isUserCanceled = true;
                if (mRequest != null && !isCurrentFinished) {
                    mRequest.cancel();
                } else {
                    onUserCancelled();
                }
            }
        });

        return dialogView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments there is nothing to download, so the dialog closes immediately.
        if (getArguments() == null) {
            dismiss();
            return;
        }

        // Channel and resolution default to 1 when absent. Only the name list sets mTotal, so a
        // missing or empty name list closes the dialog below.
        mChanNo = getArguments().getInt(PARAM_CHAN_NO, 1);
        mResolution = getArguments().getInt(PARAM_RESOLUTION, 1);
        mStartTimeList = getArguments().getStringArrayList(PARAM_START_TIME_LIST);
        mEndTimeList = getArguments().getStringArrayList(PARAM_END_TIME_LIST);
        mNameList = getArguments().getStringArrayList(PARAM_NAME_LIST);
        mTotal = mNameList == null ? 0 : mNameList.size();

        // The bar works in percent, matching the 0–100 value computed in onLoading.
        pbDownload.setMax(100);

        if (mTotal == 0) {
            dismiss();
            return;
        }

        // Starts the chain at index 0; every later item is started from a completion or failure
        // path.
        startForegroundDownload();
    }

    @Override
    public void onStart() {
        super.onStart();

        // set the dialog width manually
        Dialog dialog = getDialog();
        // Sets the width to 75% of the screen with wrap-content height; on a 1080 px wide screen
        // the dialog is 810 px wide.
        if ((dialog != null) && (dialog.getWindow() != null)) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            dialog.getWindow().setLayout((int) (metrics.widthPixels * 0.75), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Packs the arguments read by onViewCreated. The lists should be aligned by index: names
     * ["a.mp4", "b.jpg"] with two start and two end times give mTotal = 2, and index 1 downloads
     * b.jpg for the second time range.
     */
    public static Bundle buildBundle(int chan, int resolution, ArrayList<String> startTimeList, ArrayList<String> endTimeList, ArrayList<String> nameList) {
        Bundle bundle = new Bundle();

        bundle.putInt(PARAM_CHAN_NO, chan);
        bundle.putInt(PARAM_RESOLUTION, resolution);
        bundle.putStringArrayList(PARAM_START_TIME_LIST, startTimeList);
        bundle.putStringArrayList(PARAM_END_TIME_LIST, endTimeList);
        bundle.putStringArrayList(PARAM_NAME_LIST, nameList);

        return bundle;
    }

    /**
     * start downloading the current remote media file
     * auto batch is in progress
     */
    private void startForegroundDownload() {
        // After a cancel the cancel handler has already broadcast the outcome, so no new item is
        // started.
        if (isUserCanceled) {
            return;
        }
        if (mStartTimeList != null && mStartTimeList.size() > mCount) {
            mStartTime = mStartTimeList.get(mCount);
        }

        if (mEndTimeList != null && mEndTimeList.size() > mCount) {
            mEndTime = mEndTimeList.get(mCount);
        }

        if (mNameList != null && mNameList.size() > mCount) {
            mFileName = mNameList.get(mCount);
        }

        mTitle = getString(R.string.video_downloading);

        // Files are saved directly under Config.EXTERNAL_PATH with the listed name. The same path
        // decides whether the item is skipped.
        mFileDownloadPath = Config.EXTERNAL_PATH + File.separator + mFileName;

        // A file already on disk counts as done without any request. mCount advances but mFailure
        // does not. Example: with 3 items where the first two exist, the method recurses twice and
        // then starts the network chain for the third.
        if (FileUtil.fileExists(mFileDownloadPath)) {

            mCount++;

            tvDownloadTitle.setText(mTitle + " " + (mCount + 1) + "/" + mTotal);

            // batch download finished, check if any failure
            if (mCount == mTotal) {
                saveLog();

                if (mFailure != 0) {
                    // The success count is clamped at zero; 5 items with 2 failures report 3.
                    int successCount = mTotal - mFailure >= 0 ? mTotal - mFailure : 0;
                    Intent intent = new Intent();
                    intent.setAction("multi_download_failed");
                    intent.putExtra("multi_download_finished_count", successCount);
                    getActivity().sendBroadcast(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("multi_download_finished");
                    intent.putExtra("multi_download_finished_count", mCount);
                    getActivity().sendBroadcast(intent);
                }
            } else {
                // Recurses synchronously, adding one call frame for each consecutive file already
                // on disk.
                startForegroundDownload();
            }

        } else {
            tvDownloadTitle.setText(mTitle + " " + (mCount + 1) + "/" + mTotal);
            tvDownloadValue.setText("0 %");
            pbDownload.setProgress(0);

            // Cleared so that a thumbnail path from the previous item is neither saved nor deleted
            // when this item gets no thumbnail URL.
            mThmDownloadPath = null;
            getThmUrl();
        }
    }

    /**
     * get the thumb file url
     * according to the chan no, start time from front finished list
     */
    private void getThmUrl() {
        // The thumbnail lookup sends only the start time, while the GPS and URL requests send both
        // times. The session is read from preferences on each call, so a retry after autoLogin
        // uses the newly written session.
        GetVideoThmByTimeDTO dto = new GetVideoThmByTimeDTO();
        dto.setSessionId(PreferencesUtils.readSession(getContext()).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        dto.setChannelNo(mChanNo);
        dto.setStreamType(mResolution);
        dto.setStartTime(mStartTime);

        RequestParams params = dto.toRequestParams();
        // Reading the URI for logging is wrapped, so an exception there is only logged and the
        // request is still sent.
        try {
            HikLog.infoLog("httpUtils", "get video thm uri: " + params.getUri());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get video thm result: " + result);

                // Responses can arrive after the dialog was dismissed; going on would touch views
                // and getActivity() of a detached fragment.
                if (!isAdded()) {
                    return;
                }

                GetVideoThmByTimeBO bo = new GetVideoThmByTimeBO();
                bo.resolve(result);

                // Three outcomes. Success downloads the thumbnail. "Not logged in"
                // re-authenticates and retries this same request, and a failed login fails the
                // whole item. Any other error skips the thumbnail and moves on to GPS.
                if (bo.isSuccess()) {
                    mThmUrl = bo.getUrl();

                    downloadThm();
                } else if (ErrorCodesUtil.isUserNotLogin(bo.getCode())) {
                    autoLogin(new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            getThmUrl();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                            onDownloadFileFailed(null);
                        }
                    });
                } else {
                    getVideoGps();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get video thm error: " + ex.getMessage());

                if (!isAdded()) {
                    return;
                }

                // A network error is not fatal either, because the thumbnail is optional for the
                // item.
                getVideoGps();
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
     * download the thm
     */
    private void downloadThm() {
        if (isUserCanceled) {
            return;
        }
        // Derived from the media path through FileUtil, and set here so that the EXIF copy, the
        // database record and the cleanup all use it.
        mThmDownloadPath = FileUtil.getThumbPathWithThm(mFileDownloadPath);

        HikLog.infoLog("httpUtils", "downloadThumb " + mThmUrl);
        HikLog.infoLog("httpUtils", "downloadThumb into " + mThmDownloadPath);

        RequestParams params = new RequestParams(mThmUrl);
        params.setSaveFilePath(mThmDownloadPath);
        // With auto-resume off, xUtils does not continue from a partial file and restarts the
        // download.
        params.setAutoResume(false);

        mRequest = x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                HikLog.infoLog("httpUtils", "thumb onWaiting");
            }

            @Override
            public void onStarted() {
                HikLog.infoLog("httpUtils", "thumb onStarted");

                // Marks a running request so the cancel text calls cancel() on it.
                isCurrentFinished = false;
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                HikLog.infoLog("httpUtils", "thumb onLoading");
            }

            @Override
            public void onSuccess(File result) {
                HikLog.infoLog("httpUtils", "thumb onSuccess");

                // Both success and error continue with GPS, so a missing thumbnail never fails the
                // item.
                getVideoGps();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.infoLog("httpUtils", "thumb onError " + ex.getMessage());

                getVideoGps();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                HikLog.infoLog("httpUtils", "thumb onCancelled");

                // Only a user cancel is reported here. Any other cancel of the thumbnail GET ends
                // without a broadcast.
                if (isUserCanceled) {
                    onUserCancelled();
                }
            }

            @Override
            public void onFinished() {
                HikLog.infoLog("httpUtils", "thumb onFinished");

                // onFinished follows success, error and cancel alike. After it, the cancel text
                // reports directly instead of cancelling.
                isCurrentFinished = true;
            }
        });
    }

    /**
     * Queries GPS for the item's start–end range. Apart from "not logged in", both success and
     * failure continue with getVideoUrl, so GPS never blocks the item.
     */
    private void getVideoGps() {
        if (isUserCanceled) {
            return;
        }
        GetVideoGPSByTimeDTO dto = new GetVideoGPSByTimeDTO();
        dto.setSessionId(PreferencesUtils.readSession(getContext()).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        dto.setStartTime(mStartTime);
        dto.setEndTime(mEndTime);
        dto.setChannelNo(mChanNo);
        dto.setStreamType(mResolution);

        RequestParams params = dto.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get video gps uri: " + params.getUri());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get video gps result: " + result);

                if (!isAdded()) {
                    return;
                }

                GetVideoGPSByTimeListBO bo = new GetVideoGPSByTimeListBO();

                bo.resolve(result);

                if (bo.isSuccess()) {
                    bo.getGPSList();

                    getVideoUrl();
                } else if (ErrorCodesUtil.isUserNotLogin(bo.getCode())) {
                    autoLogin(new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            getVideoGps();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                            onDownloadFileFailed(null);
                        }
                    });
                } else {
                    getVideoUrl();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get video gps error: " + ex.getMessage());

                if (!isAdded()) {
                    return;
                }
                // gps is optional, continue with the video url
                getVideoUrl();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void downloadGPS() {

    }

    /**
     * get the file url
     * according to the chan no, start time from front finished list
     */
    private void getVideoUrl() {
        if (isUserCanceled) {
            return;
        }
        isRemoteFileUrlGetting = true;

        GetVideoUrlByTimeDTO dto = new GetVideoUrlByTimeDTO();
        dto.setSessionId(PreferencesUtils.readSession(getContext()).getId().toString());
        dto.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        dto.setStartTime(mStartTime);
        dto.setEndTime(mEndTime);
        dto.setChannelNo(mChanNo);
        dto.setStreamType(mResolution);

        RequestParams params = dto.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get video url uri: " + params.getUri());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(params, new org.xutils.common.Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get video url result: " + result);

                if (!isAdded()) {
                    return;
                }

                GetVideoUrlByTimeBO bo = new GetVideoUrlByTimeBO();
                bo.resolve(result);

                if (bo.isSuccess()) {
                    // A success response that carries an empty URL still counts as a failure.
                    if (!TextUtils.isEmpty(bo.getUrl())) {
                        mFileUrl = bo.getUrl();

                        downloadFile();
                    } else {
                        onDownloadFileFailed(null);
                    }
                } else if (ErrorCodesUtil.isUserNotLogin(bo.getCode())) {
                    autoLogin(new AutoLoginListener() {
                        @Override
                        public void onAutoLoginSuccess() {
                            getVideoUrl();
                        }

                        @Override
                        public void onAutoLoginFailure() {
                            onDownloadFileFailed(null);
                        }
                    });

                } else {
                    onDownloadFileFailed(null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get video url error: " + ex.getMessage());

                if (!isAdded()) {
                    return;
                }
                onDownloadFileFailed(ex.getMessage());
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
     * download the file
     */
    private void downloadFile() {
        if (isUserCanceled) {
            return;
        }
        HikLog.infoLog("httpUtils", "downloadFile " + mFileUrl);
        HikLog.infoLog("httpUtils", "downloadFile into " + mFileDownloadPath);

        // mCount is zero-based here, so the first of three items logs "0/3".
        sbLog.append(mCount).append("/").append(mTotal).append("\n");
        sbLog.append(mFileUrl).append("\n");

        // Free space is sampled once, before the request starts, and compared with the
        // server-reported size in onLoading.
        final long space = FileUtil.getAvailableSpace(Config.EXTERNAL_PATH);
        HikLog.infoLog("httpUtils", "total space = " + space);

        RequestParams params = new RequestParams(mFileUrl);
        params.setSaveFilePath(mFileDownloadPath);
        params.setAutoResume(false);

        mRequest = x.http().get(params, new org.xutils.common.Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                HikLog.infoLog("httpUtils", "file onWaiting");
            }

            @Override
            public void onStarted() {
                HikLog.infoLog("httpUtils", "file onStarted");

                // Set before the isAdded check so the cancel text sees the request as running even
                // if the fragment is detaching.
                isCurrentFinished = false;

                if (!isAdded()) {
                    return;
                }

                start = System.currentTimeMillis();

                sbLog.append(FileUtil.parseTimeToYMD(start, "yyyy-MM-dd HH:mm:ss")).append(" start").append("\n");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (!isAdded()) {
                    return;
                }

                mTotalLength = total;

                // Example: 500 MB free and a reported total of 600 MB triggers this branch, and so
                // does an exact match. isUserCanceled is cleared before cancel() so that
                // onCancelled sends no "canceled" broadcast, and "multi_download_no_space" is sent
                // instead. mCount is not advanced and no next item is started from here.
                if (total >= space) {
                    HikLog.errorLog("httpUtils", "total = " + total + " space = " + space);

                    if (mRequest != null) {
                        isUserCanceled = false;
                        mRequest.cancel();
                    }

                    clearUnCompletedFile();

                    Intent intent = new Intent();
                    intent.setAction("multi_download_no_space");
                    getActivity().sendBroadcast(intent);
                    return;
                }

                // Integer truncation: 256 of 1024 bytes gives 25, and 1023 of 1024 gives 99. Only
                // the final byte brings the value to 100.
                int progress = (int) ((float) current / (float) total * 100.0f);
                HikLog.infoLog("httpUtils", getString(R.string.progress_number_with_percent, progress));
                tvDownloadValue.setText(getString(R.string.progress_number_with_percent, progress));
                pbDownload.setProgress(progress);
                // Kept for onDownloadFileSucceed, which treats anything under 100 as incomplete.
                mProgress = progress;
            }

            @Override
            public void onSuccess(File result) {
                HikLog.infoLog("httpUtils", "file onSuccess");

                onDownloadFileSucceed();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "file onError " + ex.getMessage());

                onDownloadFileFailed(ex.getMessage());
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                HikLog.infoLog("httpUtils", "file onCancelled");

                // The no-space path cancels with the flag cleared, so it produces no second
                // broadcast here.
                if (isUserCanceled) {
                    onUserCancelled();
                }
            }

            @Override
            public void onFinished() {
                HikLog.infoLog("httpUtils", "file onFinished");

                isCurrentFinished = true;
            }
        });
    }

    /**
     * Static switch read by saveLog. setDebug changes it for every instance of this dialog.
     */
    private static boolean DEBUG = true;

    /**
     * The xUtils success callback alone is not enough: the item succeeds only if the last reported
     * progress is 100. Otherwise the file is deleted and counted as a failure, and the batch ends
     * or continues just as in onDownloadFileFailed.
     */
    private void onDownloadFileSucceed() {
        if (!isAdded()) {
            return;
        }

        end = System.currentTimeMillis();

        sbLog.append(FileUtil.parseTimeToYMD(end, "yyyy-MM-dd HH:mm:ss")).append(" onSuccess").append("\n");

        sbLog.append(TranslateUtil.getSizeInMB(mTotalLength)).append("MB ").append((end - start) / 1000).append("s").append("\n");

        // Example: a last onLoading of 1023/1024 leaves mProgress at 99, so the file and its
        // thumbnail are removed and mFailure grows by one.
        if (mProgress < 100) {
            HikLog.errorLog("httpUtils", "onSuccess is failure = " + mProgress);

            clearUnCompletedFile();

            mCount++;
            mFailure++;

            // The last item reports "multi_download_failed" with the clamped success count.
            // Otherwise the next item starts.
            if (mCount == mTotal) {
                saveLog();

                int successCount = mTotal - mFailure >= 0 ? mTotal - mFailure : 0;
                Intent intent = new Intent();
                intent.setAction("multi_download_failed");
                intent.putExtra("multi_download_finished_count", successCount);
                getActivity().sendBroadcast(intent);

            } else {
                startForegroundDownload();
                tvDownloadTitle.setText(mTitle + " " + (mCount + 1) + "/" + mTotal);
            }
        } else {
            // 图片添加GPS信息
            if (FileUtil.isImageFile(mFileDownloadPath)) {
                // Location strings are read from the thumbnail, not from the downloaded image.
                // Index 0 is the longitude, 1 its reference, 2 the latitude and 3 its reference. A
                // null result or fewer than four entries skips the EXIF step.
                String[] locations = FileUtil.getImageLocation(mThmDownloadPath);
                if (locations != null && locations.length >= 4) {
                    try {
                        ExifInterface exifInterface = new ExifInterface(mFileDownloadPath);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, locations[0]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, locations[1]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, locations[2]);
                        exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, locations[3]);

                        // an optional fifth element holds the device model
                        if (locations.length == 5) {
                            exifInterface.setAttribute(ExifInterface.TAG_MODEL, locations[4]);
                        }

                        // Rewrites the image's EXIF block. An IOException is only logged, and the
                        // image still counts as a success.
                        exifInterface.saveAttributes();
                    } catch (IOException e) {
                        HikLog.errorLog("httpUtils", e.getMessage());
                    }
                }
            }

            // 视频转包
            if ((GlobalConfiguration.sPackageFormat == 0 && FileUtil.isVideoFile(mFileName))
                    || (1 == GlobalConfiguration.sPlaybackProtocol && FileUtil.isVideoFile(mFileName))
                    || mFileUrl.startsWith("rtmp")) {
                // Repackaging runs for video names when the package format is 0 or the playback
                // protocol is 1, and for any URL starting with "rtmp". The download is renamed to
                // "name.tmp" so the converter can write its output to the original path, with a
                // fixed scratch file in Config.CACHE_PATH.
                FileUtil.renameFile(Config.EXTERNAL_PATH, mFileName, mFileName + ".tmp");
                final String destPath = mFileDownloadPath;
                final String sourcePath = mFileDownloadPath + ".tmp";
                final String tmpPath = Config.CACHE_PATH + "tmp.mp4";
                // Conversion blocks, so it runs on a new thread, and the UI continuation is posted
                // back through runOnUiThread. isPSFileTransforming is true only while the
                // conversion and cleanup run.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HikLog.infoLog("httpUtils", "begin transform");

                        isPSFileTransforming = true;
                        PackageTransform.startTransform(sourcePath, destPath, tmpPath, 1, 11, 0);
                        // The renamed source and the scratch file are deleted right after
                        // startTransform returns, whatever it produced.
                        FileUtil.deleteFile(sourcePath);
                        FileUtil.deleteFile(tmpPath);
                        isPSFileTransforming = false;

                        HikLog.infoLog("httpUtils", "after transform");

                        // If the dialog went away during conversion, the converted file stays on
                        // disk but gets no database record, and no further item is started.
                        if (!isAdded()) {
                            return;
                        }

                        // 将记录插入数据库
                        HikLog.infoLog("httpUtils", "begin save database");
                        DbManager manager = DBUtil.getDbManager();
                        MediaFileDBModel model = new MediaFileDBModel();
                        model.setFilePath(mFileDownloadPath);
                        model.setThumbPath(mThmDownloadPath);
                        model.setGpsPath(gpsDownloadPath);
                        model.setStartTime(mStartTime);

                        // The device model depends on the URL scheme: rtmp downloads get a fixed
                        // model string, and all others get the firmware name.
                        if (mFileUrl.startsWith("rtmp")) {
                            model.setDeviceModel("AE-DC5322-G2");
                        } else {
                            model.setDeviceModel(FirmwareUtil.getInstance(mActivity).getFirmName());
                        }

                        // This branch classifies by the full path, while the synchronous branch
                        // uses the file name. Both store type 5 for video and 4 otherwise.
                        if (FileUtil.isVideoFile(mFileDownloadPath)) {
                            model.setType(5);
                        } else {
                            model.setType(4);
                        }

                        // A failed save is only logged; the item still counts as a success.
                        try {
                            manager.save(model);
                        } catch (DbException e) {
                            HikLog.errorLog("dbUtils", "DbException :" + e.getMessage());
                        }
                        HikLog.infoLog("httpUtils", "after save database");

                        isRemoteFileDownloading = false;

                        // The continuation updates views and sends broadcasts, so it must run on
                        // the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onProcessFileSucceed();
                            }
                        });
                    }
                }).start();
            } else {
                // 将记录插入数据库
                DbManager manager = DBUtil.getDbManager();
                // Without repackaging, the same record is built and saved on the callback's thread
                // before the item completes.
                MediaFileDBModel model = new MediaFileDBModel();
                model.setFilePath(mFileDownloadPath);
                model.setThumbPath(mThmDownloadPath);
                model.setGpsPath(gpsDownloadPath);
                model.setStartTime(mStartTime);
                model.setDeviceModel(FirmwareUtil.getInstance(mActivity).getFirmName());
                if (FileUtil.isVideoFile(mFileName)) {
                    model.setType(5);
                } else {
                    model.setType(4);
                }
                try {
                    manager.save(model);
                } catch (DbException e) {
                    HikLog.errorLog("dbUtils", "DbException :" + e.getMessage());
                }

                onProcessFileSucceed();
            }
        }
    }

    /**
     * Asks the media scanner to index the new file, then advances mCount. The last item sets the
     * display to 100% and broadcasts the batch outcome; otherwise the next item starts.
     */
    private void onProcessFileSucceed() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(mFileDownloadPath)));
        getActivity().sendBroadcast(intent);

        mCount++;

        if (mCount >= mTotal) {
            saveLog();

            tvDownloadValue.setText(getString(R.string.progress_number_with_percent, 100));
            pbDownload.setProgress(100);

            if (mFailure != 0) {
                // Example: 4 items with 1 failure report a success count of 3. Without failures,
                // "multi_download_finished" carries mCount, which equals mTotal at this point.
                int successCount = mTotal - mFailure >= 0 ? mTotal - mFailure : 0;
                Intent intentMultiDownloadFailed = new Intent();
                intentMultiDownloadFailed.setAction("multi_download_failed");
                intentMultiDownloadFailed.putExtra("multi_download_finished_count", successCount);
                getActivity().sendBroadcast(intentMultiDownloadFailed);
            } else {
                Intent intentMultiDownloadSuccess = new Intent();
                intentMultiDownloadSuccess.setAction("multi_download_finished");
                intentMultiDownloadSuccess.putExtra("multi_download_finished_count", mCount);
                getActivity().sendBroadcast(intentMultiDownloadSuccess);
            }
        } else {

            // Shows 100% briefly; startForegroundDownload resets it to 0 when the next item needs
            // a download.
            tvDownloadValue.setText(getString(R.string.progress_number_with_percent, 100));
            pbDownload.setProgress(100);

            tvDownloadTitle.setText(mTitle + " " + (mCount + 1) + "/" + mTotal);

            // download next file
            startForegroundDownload();
        }

        HikLog.infoLog(TAG, "after onProcessFileSucceed");
    }

    /**
     * Logs the failure, deletes the partial files, counts the failure and either finishes the
     * batch or starts the next item. The error message reaches the broadcast only when this item
     * is the last one and the message is non-empty. For example, a timeout on item 2 of 3 followed
     * by a successful item 3 sends no reason.
     */
    private void onDownloadFileFailed(String errMsg) {
        if (!isAdded()) {
            return;
        }

        end = System.currentTimeMillis();

        sbLog.append(FileUtil.parseTimeToYMD(end, "yyyy-MM-dd HH:mm:ss")).append(" onFailure").append("\n");
        sbLog.append(TranslateUtil.getSizeInMB(mTotalLength)).append(" ").append((end - start) / 1000).append(" s").append("\n");

        // Must run before moving on: startForegroundDownload skips names that already exist, so a
        // partial file left behind would make a later batch treat the item as done.
        clearUnCompletedFile();

        mCount++;
        mFailure++;

        if (mCount >= mTotal) {
            saveLog();

            int successCount = mTotal - mFailure >= 0 ? mTotal - mFailure : 0;

            Intent intent = new Intent();
            intent.setAction("multi_download_failed");
            intent.putExtra("multi_download_finished_count", successCount);
            if (!TextUtils.isEmpty(errMsg)) {
                intent.putExtra("download_failed_reason", errMsg);
            }
            getActivity().sendBroadcast(intent);
        } else {
            startForegroundDownload();

            tvDownloadTitle.setText(mTitle + " " + (mCount + 1) + "/" + mTotal);
        }
    }

    /**
     * Removes the media file, its ".tmp" rename from the repackaging path, the thumbnail and the
     * GPS path for the current item.
     */
    private void clearUnCompletedFile() {
        FileUtil.deleteFile(mFileDownloadPath);
        FileUtil.deleteFile(mFileDownloadPath + ".tmp");
        FileUtil.deleteFile(mThmDownloadPath);
        FileUtil.deleteFile(gpsDownloadPath);
    }

    /**
     * Broadcasts "multi_download_canceled". With failures the count is mTotal minus mFailure
     * whatever mCount is, so 5 items with 1 failure report 4. Without failures it reports mCount,
     * the items finished before the cancel. No log file is written on this path.
     */
    private void onUserCancelled() {
        if (mFailure != 0) {
            int successCount = mTotal - mFailure >= 0 ? mTotal - mFailure : 0;
            Intent intent = new Intent();
            intent.setAction("multi_download_canceled");
            intent.putExtra("multi_download_finished_count", successCount);
            getActivity().sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setAction("multi_download_canceled");
            intent.putExtra("multi_download_finished_count", mCount);
            getActivity().sendBroadcast(intent);
        }
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Writes the accumulated log as UTF-8 into Config.EXTERNAL_PATH. The name has one-second
     * resolution, for example "log_" plus the current time in year_month_day_hour_minute_second
     * form plus ".txt".
     */
    private void saveLog() {
        if (DEBUG) {
            FileUtil.byte2File(sbLog.toString().getBytes(Charset.forName("UTF-8")), Config.EXTERNAL_PATH, "log_" + FileUtil.parseTimeToYMD(System.currentTimeMillis(), "yyyy_MM_dd_HH_mm_ss") + ".txt");
        }
    }

    /**
     * Renews the login from the stored session and the stored notification id, which defaults to
     * an empty string. On success it stores the new session, the auto-login flag and the username,
     * then lets the caller retry its request. Each later "not logged in" response triggers another
     * attempt through this method.
     */
    protected void autoLogin(final AutoLoginListener autoLoginListener) {
        Session session = PreferencesUtils.readSession(mActivity);
        String getuiId = PreferencesUtils.getString(mActivity, "getui_id", "");
        Users.connections()
                .toLoginByPrevious()
                .previous(session)
                .notificationId(Id.of(getuiId))
                .asAccessor()
                .access(new Accessor.Callback<SessionByPreviousCreation.Result>() {
                    @Override
                    public void onResult(SessionByPreviousCreation.Result result) {
                        Session session = result.getSession();
                        PreferencesUtils.writeSession(mActivity, session);
                        PreferencesUtils.putBoolean(mActivity, "auto_login", true);
                        PreferencesUtils.putString(mActivity, "mobile_num", session.getUsername());

                        if (autoLoginListener != null) {
                            autoLoginListener.onAutoLoginSuccess();
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        if (autoLoginListener != null) {
                            autoLoginListener.onAutoLoginFailure();
                        }
                    }
                });
    }

}
