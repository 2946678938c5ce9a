/*
 * Downloads a batch of media files one after another inside a modal progress dialog and records
 * each saved file in the local database. For each index mCount, startForegroundDownload takes the
 * matching file, thumbnail, GPS and start-time entries and skips files already on disk. It then
 * starts one of three chains: an HTTP thumbnail, GPS and file sequence; a private-protocol thread
 * doing the same three steps; or a URL lookup followed by an HTTP or streamed remote download.
 * Each file ends in onDownloadFileSucceed, onDownloadFileFailed or onUserCancelled, which advance
 * mCount and either start the next file or broadcast a final result with the number of files that
 * succeeded. The step in progress is tracked through shared fields such as mRequest,
 * mPrivateProtocolThread, mRecordPlayer and several boolean flags, which the cancel button reads
 * to decide which callback reports the cancellation.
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
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hikvision.at.idea.Id;
import com.hikvision.at.mc.contract.user.Users;
import com.hikvision.at.user.contract.SessionByPreviousCreation;
import com.hikvision.at.user.idea.Session;
import com.hikvision.automobile.MyApplication;
import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.listener.AutoLoginListener;
import com.hikvision.automobile.model.MediaFileDBModel;
import com.hikvision.automobile.model.httpbo.GetImageUrlBO;
import com.hikvision.automobile.model.httpbo.GetVideoUrlBO;
import com.hikvision.automobile.model.httpdto.GetImageUrlDTO;
import com.hikvision.automobile.model.httpdto.GetVideoUrlDownloadDTO;
import com.hikvision.automobile.utils.DBUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.automobile.utils.TranslateUtil;
import com.hikvision.packagetransform.PackageTransform;
import com.hikvision.playerlibrary.HikRecordPlayer;
import com.hikvision.playerlibrary.HikVideoCallBack;
import com.hikvision.playerlibrary.HikVideoConstant;
import com.hikvision.playerlibrary.HikVideoModel;
import com.hikvision.playerlibrary.PlaybackProtocol;
import com.hikvision.playerlibrary.PrivateProtocolThread;
import com.hikvision.util.accessor.Accessor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 文件下载弹窗
 */

public class FileDownloadingDialogFragment extends AbsDialogFragment {

    public static final String TAG = FileDownloadingDialogFragment.class.getSimpleName();

    /**
     * 参数：是否单文件下载
     */
    public static final String PARAM_ENTRANCE = "param_entrance";
    /**
     * 参数：文件地址列表
     */
    public static final String PARAM_URL_LIST = "param_url_list";
    /**
     * 参数：缩略图地址列表
     */
    public static final String PARAM_THUMB_URL_LIST = "param_thumb_url_list";
    /**
     * 参数：GPS数据地址列表
     */
    public static final String PARAM_GPS_URL_LIST = "param_gps_url_list";
    /**
     * 参数：文件开始时间列表
     */
    public static final String PARAM_START_TIME_LIST = "param_start_time_list";
    /**
     * 参数：文件名称列表
     */
    public static final String PARAM_NAME_LIST = "param_name_list";
    /**
     * 参数：录像文件大小列表
     */
    public static final String PARAM_SIZE_LIST = "param_size_list";
    /**
     * 参数：设备码流类型
     */
    public static final String PARAM_RESOLUTION = "param_resolution";
    /**
     * 参数：文件类型
     */
    public static final String PARAM_TYPE = "param_type";

    /**
     * 是否单文件下载
     */
    private boolean isSingleDownload;
    /**
     * Source of each file's address and of mTotal. An entry can be an http or rtmp URL, or, for
     * the lookup paths, text whose first space-separated token is read as a channel number.
     */
    private List<String> mUrlList;
    /**
     * Address of the file at index mCount. getImageUrl and getVideoUrl overwrite it with the
     * returned URL, and onDownloadFileSucceed reads its scheme when deciding whether to transform
     * the file.
     */
    private String fileUrl = "";
    /**
     * Target path under Config.EXTERNAL_PATH. The thumbnail, GPS and ".tmp" paths are derived from
     * it, so clearUnCompletedFile must run before these fields are reassigned for the next file.
     */
    private String fileDownloadPath = "";
    /**
     * Reduced to its last path element in startForegroundDownload before any path is built from
     * it.
     */
    private String fileName;
    private List<String> mThumbUrlList;
    private String thumbUrl = "";
    private String thumbDownloadPath = "";
    private List<String> mGPSUrlList;
    private String gpsUrl = "";
    private String gpsDownloadPath = "";
    private List<String> mStartTimeList;
    /**
     * For video lookups it holds two parts joined by "_"; getVideoUrl keeps only the first part,
     * and that value is what the database record stores.
     */
    private String startTime = "";
    private List<String> mNameList;
    /**
     * Passed unchanged to every PrivateProtocolThread this dialog creates.
     */
    private int mResolution;
    /**
     * Selects the download chain: 7 and 8 fetch the thumbnail and then the file directly or
     * through getVideoUrl, 6 fetches the thumbnail and then calls getImageUrl, and any other value
     * depends on GlobalConfiguration.sPlaybackProtocol.
     */
    private int mType;

    /**
     * Size of mUrlList, fixed once in onViewCreated; the batch is finished when mCount reaches it.
     */
    private int mTotal;
    /**
     * Index of the file being processed. After each increment it also counts files handled so far,
     * whether skipped, failed or saved, and that value is sent as the finished count when there
     * were no failures.
     */
    private int mCount;
    /**
     * Failed files in this batch. Final broadcasts report mTotal - mFailure, clamped at 0; for
     * example 5 files with 2 failures report 3.
     */
    private int mFailure;
    /**
     * Seconds since the remote download last wrote data. The timer adds one per tick, and the open
     * and write callbacks reset it to 0.
     */
    private int mEmptyCount;

    /**
     * Text log built up across the whole batch and written to a file by saveLog when the last file
     * is handled.
     */
    private StringBuilder sbLog;

    /**
     * Start and end timestamps of the current file; their difference divided by 1000 gives the
     * whole seconds written to the log.
     */
    private long start;
    private long end;
    /**
     * Expected size in bytes of the current file, taken from the HTTP total, the private-protocol
     * onDataStarted size or mSizeList; it is the divisor for every percentage.
     */
    private long mTotalLength;
    /**
     * Last shown percentage, 0 to 100. onDownloadFileSucceed treats anything below 100 as a failed
     * file, so every success path has to reach or force 100.
     */
    private int mProgress;

    /**
     * Bytes received so far for the private-protocol and remote downloads, reset when each of
     * those downloads starts.
     */
    private int mDownloadedSize;
    /**
     * Chunks received since the last progress refresh for private-protocol video files; the bar is
     * updated and the counter reset every 100 chunks.
     */
    private int mCallbackCount;

    private String title;

    /**
     * Thread of the current private-protocol step; the cancel button closes it, which ends in that
     * step's onDataFailed.
     */
    private PrivateProtocolThread mPrivateProtocolThread = null;
    /**
     * Open only while downloadFileByPrivate runs; chunks are written as they arrive and the stream
     * is closed in onDataFailed or onDataFinished.
     */
    private FileOutputStream mFileOutputStream;
    /**
     * Created lazily by startRemoteTimer and set back to null by stopRemoteTimer, so at most one
     * timer is scheduled at a time.
     */
    private Timer mRemoteTimer;

    /**
     * The whole private-protocol thumbnail and GPS data are held in memory until the thread
     * finishes, then written at once and reset to null so the next file starts empty.
     */
    private byte[] mThumbBytes = null;
    private byte[] mGPSBytes = null;
    /**
     * Sizes indexed by mCount, read by getVideoUrl for the lookup request and by
     * downloadRemoteFile as the expected length.
     */
    private List<Integer> mSizeList;

    /**
     * log文件开关
     */
    private static boolean DEBUG = true;
    /**
     * 是否用户取消
     */
    private boolean isUserCanceled;
    /**
     * Handle of the latest HTTP transfer: thumbnail, GPS or file. The URL lookups are not stored
     * here, so the cancel button cannot stop them through this field.
     */
    private org.xutils.common.Callback.Cancelable mRequest;
    private ProgressBar pbDownload;
    private TextView tvDownloadTitle;
    private TextView tvDownloadValue;
    private TextView tvDownloadCancel;
    /**
     * 当前请求是否已结束，false表示正在下载，true表示当前请求已结束
     */
    private boolean isCurrentFinished;
    /**
     * Player that streams a remote file into a local cache file; created anew for each remote
     * download.
     */
    private HikRecordPlayer mRecordPlayer;
    /**
     * Set in onDataStarted when the announced size does not fit; onDataFailed reads and clears it
     * so the failure carries the no-space reason.
     */
    private boolean isNoSpaceError;
    /**
     * Reset before each private-protocol file and set when a chunk cannot be written, so
     * onDataFinished reports a failure instead of a success.
     */
    private boolean isWriteFailed;
    /**
     * True from the start of downloadRemoteFile until the database save after the transform, or
     * until the ten-minute timeout; the cancel button uses it to stop the timer and player.
     */
    private boolean isRemoteFileDownloading;
    /**
     * True while getVideoUrl waits for its response, which lets the cancel button report the
     * cancellation itself.
     */
    private boolean isRemoteFileUrlGetting;
    /**
     * ps流是否转化中
     */
    private boolean isPSFileTransforming;

    /**
     * Builds the dialog view and wires the cancel button; the back key and touches outside the
     * dialog do nothing, so the batch is stopped through the cancel button.
     */
    @Override
    public View onCreateView(View convertView, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        sbLog = new StringBuilder();

        getDialog().requestWindowFeature(STYLE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the dialog stays open; all other keys
                // get the default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false; //默认返回 false
                }
            }
        });
        View view = inflater.inflate(R.layout.dialog_download_with_cancel, null);
        tvDownloadTitle = (TextView) view.findViewById(R.id.tv_download_title);
        tvDownloadValue = (TextView) view.findViewById(R.id.tv_download_value);
        pbDownload = (ProgressBar) view.findViewById(R.id.pb_download);
        tvDownloadCancel = (TextView) view.findViewById(R.id.tv_download_cancel);

        tvDownloadCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                HikLog.infoLog("httpUtils", "user click cancel");
                //不能再进行文件取消操作
                tvDownloadCancel.setEnabled(false);
                tvDownloadCancel.setText(getString(R.string.canceling));

                // Cancel follows whichever transfer is active. An HTTP request still in flight is
                // cancelled and reports through onCancelled. A finished request or no transfer at
                // all is reported at once, unless a lookup, transform or remote download reports it
                // below. A private protocol thread is closed and reports through
                // onDataFailed. isUserCanceled must be set before cancel or close so those
                // callbacks know the cause.
                boolean reportedBelow = isPSFileTransforming || isRemoteFileUrlGetting || isRemoteFileDownloading;
                if (mRequest != null){
                    if (isCurrentFinished){
                        HikLog.infoLog("httpUtils", "user click cancel -> cancel direct");
                        if (!reportedBelow) {
                            onUserCancelled();
                        }
                    }else {
                        //取消下载，会直接结束下载，并调用onFinished接口
                        HikLog.infoLog("httpUtils", "user click cancel -> cancel indirect");
                        isUserCanceled = true;
                        mRequest.cancel();
                    }
                }else {
                    if (mPrivateProtocolThread != null){
                        //取消下载，会调用onDataFailed接口
                        HikLog.infoLog("httpUtils", "user click cancel -> close private protocol");
                        isUserCanceled = true;
                        mPrivateProtocolThread.close();
                    }else {
                        //当uri为空，或其他异常导致请求未开始时，只能手动结束当前文件下载
                        HikLog.infoLog("httpUtils", "user click cancel -> cancel with null");
                        onUserCancelled();
                    }
                }
                //清除未完成的文件
                clearUnCompletedFile();

                // A lookup or transform has no handle that can be cancelled, so the cancellation
                // is reported here directly; reportedBelow kept the branches above from reporting
                // it a second time.
                if (isPSFileTransforming || isRemoteFileUrlGetting) {
                    onUserCancelled();
                }

                // The timer is stopped first so no later tick can declare the file finished or
                // timed out, then the player is stopped; this block reports the cancellation only
                // when the block above did not.
                if (isRemoteFileDownloading) {
                    stopRemoteTimer();
                    if (mRecordPlayer != null) {
                        mRecordPlayer.stopDownloadRemoteFile();
                    }
                    if (!isPSFileTransforming && !isRemoteFileUrlGetting) {
                        onUserCancelled();
                    }
                }
            }
        });
        return view;
    }

    /**
     * Reads the batch from the arguments; the lists are parallel and indexed by mCount. Missing
     * arguments or an empty URL list close the dialog before any download starts.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getArguments() == null)
        {
            dismiss();
            return ;
        }

        isSingleDownload = getArguments().getBoolean(PARAM_ENTRANCE);
        mUrlList = getArguments().getStringArrayList(PARAM_URL_LIST);
        mThumbUrlList = getArguments().getStringArrayList(PARAM_THUMB_URL_LIST);
        mGPSUrlList = getArguments().getStringArrayList(PARAM_GPS_URL_LIST);
        mStartTimeList = getArguments().getStringArrayList(PARAM_START_TIME_LIST);
        mNameList = getArguments().getStringArrayList(PARAM_NAME_LIST);
        mSizeList = getArguments().getIntegerArrayList(PARAM_SIZE_LIST);

        mTotal = mUrlList.size();

        // Progress is shown as a percentage, so every progress path below computes a value from 0
        // to 100.
        pbDownload.setMax(100);

        mResolution = getArguments().getInt(PARAM_RESOLUTION, 0);
        mType = getArguments().getInt(PARAM_TYPE, 0);
        if (mTotal == 0) {
            dismiss();
            return;
        }
        startForegroundDownload();
    }

    /**
     * Sizes the window to three quarters of the screen width with a wrapped height; for example a
     * 1080 px wide screen gives an 810 px wide dialog.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) { //设置 Dialog 窗口大小
            //获取屏幕宽度
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            int width = (int) (dm.widthPixels * 0.75);
            dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * Stops the remote timer so its ticks do not keep running after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopRemoteTimer();
    }

    /**
     * Prepares the file at index mCount and starts its chain. Every finished, failed or skipped
     * file calls back here, so the batch advances through callbacks and recursion rather than a
     * loop.
     */
    private void startForegroundDownload() {
        fileUrl = "";
        thumbUrl = "";
        gpsUrl = "";
        startTime = "";
        // Entries beyond the end of a shorter list leave the matching field as an empty string,
        // which the private-protocol steps treat as "nothing to fetch".
        if (mUrlList != null) {
            if (mUrlList.size() > mCount) {
                fileUrl = mUrlList.get(mCount);
            }
        }
        if (mThumbUrlList != null) {
            if (mThumbUrlList.size() > mCount) {
                thumbUrl = mThumbUrlList.get(mCount);
            }
        }
        if (mGPSUrlList != null) {
            if (mGPSUrlList.size() > mCount) {
                gpsUrl = mGPSUrlList.get(mCount);
            }
        }
        if (mStartTimeList != null) {
            if (mStartTimeList.size() > mCount) {
                startTime = mStartTimeList.get(mCount);
            }
        }

        // Without a usable name entry the name is taken from the file URL through
        // FileUtil.getFileNameWithType.
        if (mNameList != null) {
            if (mNameList.size() > mCount) {
                fileName = mNameList.get(mCount);
            } else {
                fileName = FileUtil.getFileNameWithType(fileUrl);
            }
        } else {
            fileName = FileUtil.getFileNameWithType(fileUrl);
        }
        // For example a name "a/b/c.mp4" becomes "c.mp4".
        if (fileName != null) {
            //只保留文件名部分，保存路径始终位于下载目录内
            fileName = new File(fileName).getName();
        }

        // Video titles come from the file extension or from types 7 and 8; all other files are
        // shown as photo downloads.
        if (FileUtil.isVideoFile(fileName)) {
            title = getString(R.string.video_downloading);
        } else if (8 == mType || 7 == mType) {
            title = getString(R.string.video_downloading);
        } else {
            title = getString(R.string.photo_downloading);
        }

        fileDownloadPath = Config.EXTERNAL_PATH + File.separator + fileName;

        //本地已存在的文件直接跳过
        boolean fileExist = FileUtil.fileExists(fileDownloadPath);
        // A file already on disk counts as handled but not as a failure, so a batch of 3 files
        // that all exist ends with a finished broadcast carrying a count of 3.
        if (fileExist) {
            mCount++;
            if (isSingleDownload) {
                tvDownloadTitle.setText(title);
            } else {
                tvDownloadTitle.setText(title + " " + (mCount + 1) + "/" + mTotal);
            }
            if (mCount == mTotal) {
                saveLog();

                // Any earlier failure turns the final broadcast into "multi_download_failed"
                // carrying the number of successes.
                if (mFailure != 0) {
                    int count;
                    if ((mTotal - mFailure) < 0) {
                        count = 0;
                    } else {
                        count = mTotal - mFailure;
                    }
                    //全部文件处理完毕，通知界面
                    Intent filterIntent = new Intent();
                    filterIntent.setAction("multi_download_failed");
                    filterIntent.putExtra("multi_download_finished_count", count);
                    getActivity().sendBroadcast(filterIntent);
                } else {
                    //全部文件处理完毕，通知界面
                    Intent filterIntent = new Intent();
                    filterIntent.setAction("multi_download_finished");
                    filterIntent.putExtra("multi_download_finished_count", mCount);
                    getActivity().sendBroadcast(filterIntent);
                }
            } else {
                //当前文件已经存在，则进行下一个文件下载
                fileUrl = mUrlList.get(mCount);
                thumbUrl = mThumbUrlList.get(mCount);
                startForegroundDownload();
            }
        } else {
            // Types 6, 7 and 8 use HTTP regardless of the playback protocol; for other types a
            // protocol value of 1 selects the private-protocol chain.
            if (8 == mType || 7 == mType) {
                downloadThumb();
            } else if (6 == mType) {
                downloadThumb();
            } else {
                if (1 == GlobalConfiguration.sPlaybackProtocol) {
                    //私有协议下载
                    downloadThumbByPrivate();
                } else {
                    downloadThumb();
                }
            }
        }
    }

    /*******************************
     * 以http方式下载文件
     **************************************/
    private void downloadThumb() {
        // The thumbnail is saved next to the file at a path derived from fileDownloadPath, and
        // onDownloadFileSucceed later reads GPS location from it for images.
        thumbDownloadPath = FileUtil.getThumbPathWithThm(fileDownloadPath);
        HikLog.infoLog("httpUtils", "downloadThumb " + thumbUrl);
        HikLog.infoLog("httpUtils", "downloadThumb into " + thumbDownloadPath);
        RequestParams requestParams = new RequestParams(thumbUrl);
        requestParams.setSaveFilePath(thumbDownloadPath);
		// Auto-resume is off, so an existing partial file at the save path is not continued from
		// where it stopped.
		requestParams.setAutoResume(false);
        mRequest = x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                HikLog.infoLog("httpUtils", "thumb onWaiting");
            }

            @Override
            public void onStarted() {
                HikLog.infoLog("httpUtils", "thumb onStarted");
                // Marks the request as in flight; the cancel button uses this to choose between
                // cancelling the request and reporting at once.
                isCurrentFinished = false;
                // Callbacks can arrive after the fragment is detached; the views are not touched
                // then.
                if (!isAdded()) {
                    return;
                }
                if (mUrlList != null) {
                    if (isSingleDownload) {
                        tvDownloadTitle.setText(title);
                    } else {
                        tvDownloadTitle.setText(title + " " + (mCount + 1) + "/" + mTotal);
                    }
                } else {
                    tvDownloadTitle.setText(title);
                }
                tvDownloadValue.setText("0 %");
                pbDownload.setProgress(0);
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                HikLog.infoLog("httpUtils", "thumb onLoading");
            }

            // After the thumbnail, types 7 and 8 pick the next step by the file URL scheme: http
            // downloads directly, rtmp streams through the record player, anything else asks the
            // server for a URL first.
            @Override
            public void onSuccess(File result) {
                HikLog.infoLog("httpUtils", "thumb onSuccess");
                if (8 == mType || 7 == mType) {
                    if (fileUrl.startsWith("http")) {
                        downloadFile();
                    } else if (fileUrl.startsWith("rtmp")) {
                        downloadRemoteFile();
                    } else {
                        getVideoUrl();
                    }
                } else if (6 == mType) {
                    getImageUrl();
                } else {
                    downloadGPS();
                }
            }

            // Same continuation as onSuccess, so a missing thumbnail does not fail the file
            // itself.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.infoLog("httpUtils", "thumb onError " + ex.getMessage());
                if (8 == mType || 7 == mType) {
                    if (fileUrl.startsWith("http")) {
                        downloadFile();
                    } else if (fileUrl.startsWith("rtmp")) {
                        downloadRemoteFile();
                    } else {
                        getVideoUrl();
                    }
                } else if (6 == mType) {
                    getImageUrl();
                } else {
                    downloadGPS();
                }
            }

            @Override
            public void onCancelled(CancelledException cex) {
                HikLog.infoLog("httpUtils", "thumb onCancelled");
                // Only a user cancel is reported; the no-space cancel in downloadFile clears
                // isUserCanceled first, so it is ignored here.
                if (isUserCanceled) {
                    onUserCancelled();
                }
            }

            @Override
            public void onFinished() {
                HikLog.infoLog("httpUtils", "thumb onFinished");
                // Runs after success, error or cancel, so the flag is true between requests as
                // well as after the last one.
                isCurrentFinished = true;
            }
        });
    }

    /**
     * The GPS path is assigned even when nothing is fetched, so clearUnCompletedFile and the
     * database record still use a path derived from the current file.
     */
    private void downloadGPS() {
        gpsDownloadPath = FileUtil.getGPSPath(fileDownloadPath);
        // Only video files fetch a GPS track; every other file goes straight to downloadFile.
        if (FileUtil.isVideoFile(fileName)) {
            HikLog.infoLog("httpUtils", "downloadGPS " + gpsUrl);
            HikLog.infoLog("httpUtils", "downloadGPS into " + gpsDownloadPath);
            RequestParams requestParams = new RequestParams(gpsUrl);
            requestParams.setSaveFilePath(gpsDownloadPath);
			requestParams.setAutoResume(false);
            // This request is stored in mRequest, so a cancel during the GPS step reaches it.
            mRequest = x.http().get(requestParams, new Callback.ProgressCallback<File>() {
                @Override
                public void onWaiting() {
                    HikLog.infoLog("httpUtils", "gps onWaiting");
                }

                @Override
                public void onStarted() {
                    HikLog.infoLog("httpUtils", "gps onStarted");
                    isCurrentFinished = false;
                }

                @Override
                public void onLoading(long total, long current, boolean isDownloading) {
                    HikLog.infoLog("httpUtils", "gps onLoading");
                }

                @Override
                public void onSuccess(File result) {
                    HikLog.infoLog("httpUtils", "gps onSuccess");
                    downloadFile();
                }

                // A failed GPS fetch still continues to the main file.
                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                    HikLog.infoLog("httpUtils", "gps onError " + ex.getMessage());
                    downloadFile();
                }

                @Override
                public void onCancelled(CancelledException cex) {
                    HikLog.infoLog("httpUtils", "gps onCancelled");
                    if (isUserCanceled) {
                        onUserCancelled();
                    }
                }

                @Override
                public void onFinished() {
                    HikLog.infoLog("httpUtils", "gps onFinished");
                    isCurrentFinished = true;
                }
            });
        } else {
            downloadFile();
        }
    }

    /**
     * Downloads the main file over HTTP; free space is measured once before the request and
     * compared with the size the server reports.
     */
    private void downloadFile() {
        HikLog.infoLog("httpUtils", "downloadFile " + fileUrl);
        HikLog.infoLog("httpUtils", "downloadFile into " + fileDownloadPath);
        // Each file adds its index, URL, start time and result to the batch log.
        sbLog.append(mCount).append("/").append(mTotal).append("\n");
        sbLog.append(fileUrl).append("\n");
        final long space = FileUtil.getAvailableSpace(Config.EXTERNAL_PATH);
        HikLog.infoLog("httpUtils", "total space = " + space);
        RequestParams requestParams = new RequestParams(fileUrl);
        requestParams.setSaveFilePath(fileDownloadPath);
		requestParams.setAutoResume(false);
        mRequest = x.http().get(requestParams, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                HikLog.infoLog("httpUtils", "file onWaiting");
            }

            @Override
            public void onStarted() {
                HikLog.infoLog("httpUtils", "file onStarted");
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
                // For example 600 MB reported against 500 MB free cancels the request, deletes the
                // partial files and broadcasts "multi_download_no_space" as the only report for
                // this file.
                if (total >= space) {
                    HikLog.errorLog("httpUtils", "total = " + total + " space = " + space);
                    if (mRequest != null) {
                        //因空间不足导致的下载失败，用户取消标志位置为false
                        isUserCanceled = false;
                        mRequest.cancel();
                    }
                    clearUnCompletedFile();
                    Intent filterIntent = new Intent();
                    filterIntent.setAction("multi_download_no_space");
                    getActivity().sendBroadcast(filterIntent);
                } else {
                    // For example 3 MB of 12 MB received gives 25.
                    int current_total = (int) (((float) current / total) * 100);
                    HikLog.infoLog("httpUtils", getString(R.string.progress_number_with_percent, current_total));
                    tvDownloadValue.setText(getString(R.string.progress_number_with_percent, current_total));
                    pbDownload.setProgress(current_total);
                    mProgress = current_total;
                }
            }

            // Success still goes through onDownloadFileSucceed, which rejects the file if progress
            // never reached 100.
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
            public void onCancelled(CancelledException cex) {
                // A user cancel ends here, because the cancel button sets isUserCanceled before
                // cancelling the request.
                HikLog.infoLog("httpUtils", "file onCancelled");
                if (isUserCanceled) {
                    //用户主动进行取消操作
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

    /*******************************
     * 以私有协议方式下载文件
     **************************************/
    private void downloadThumbByPrivate() {
        // The private-protocol chain has no onStarted callback, so the title and a zeroed progress
        // bar are set here before anything is fetched.
        thumbDownloadPath = FileUtil.getThumbPathWithThm(fileDownloadPath);
        HikLog.infoLog("private", "downloadThumbByPrivate " + thumbUrl);
        HikLog.infoLog("private", "downloadThumbByPrivate into " + thumbDownloadPath);
        if (mUrlList != null) {
            if (isSingleDownload) {
                tvDownloadTitle.setText(title);
            } else {
                tvDownloadTitle.setText(title + " " + (mCount + 1) + "/" + mTotal);
            }
        } else {
            tvDownloadTitle.setText(title);
        }
        tvDownloadValue.setText("0 %");
        pbDownload.setProgress(0);
        // An empty thumbnail URL or an existing thumbnail file skips straight to the GPS step.
        if (TextUtils.isEmpty(thumbUrl) || FileUtil.fileExists(thumbDownloadPath)) {
            downloadGPSByPrivate();
            return;
        }
        mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataStarted(int fileSize) {

            }

            @Override
            public void onDataReceived(byte[] fileDatas) {
                // Chunks are appended in the order received; FileUtil.addBytes produces the
                // combined array.
                if (mThumbBytes == null) {
                    mThumbBytes = fileDatas;
                } else {
                    mThumbBytes = FileUtil.addBytes(mThumbBytes, fileDatas);
                }
            }

            // Unless the user cancelled, a failed thumbnail transfer continues to the GPS step
            // like a finished one.
            @Override
            public void onDataFailed(int errorCode) {
                HikLog.infoLog("private", "downloadThumbByPrivate onDataFailed " + errorCode);
                if (isUserCanceled) {
                    //用户主动进行取消操作
                    onUserCancelled();
                } else {
                    downloadGPSByPrivate();
                }
            }

            @Override
            public void onDataFinished() {
                HikLog.infoLog("private", "downloadThumbByPrivate onDataFinished");
                // 下载完保存为本地文件
                if (mThumbBytes != null && mThumbBytes.length > 0) {
                    try {
                        FileUtil.writeBytesToFile(mThumbBytes, thumbDownloadPath);
                    } catch (Exception ex) {
                        HikLog.errorLog(TAG, ex.getMessage());
                    }
                }
                mThumbBytes = null;
                if (isUserCanceled) {
                    //用户主动进行取消操作
                    onUserCancelled();
                } else {
                    downloadGPSByPrivate();
                }
            }
        }, thumbUrl, mResolution);
        // The application's single-thread executor runs the private-protocol threads one after
        // another in the order submitted.
        MyApplication.getInstance().getSingleThreadExecutor().execute(mPrivateProtocolThread);
    }

    /**
     * Follows the thumbnail step and in turn starts downloadFileByPrivate, whether its own
     * transfer succeeds, fails or is skipped.
     */
    private void downloadGPSByPrivate() {
        gpsDownloadPath = FileUtil.getGPSPath(fileDownloadPath);
        // An empty GPS URL or an existing GPS file skips straight to the main file.
        if (TextUtils.isEmpty(gpsUrl) || FileUtil.fileExists(gpsDownloadPath)) {
            downloadFileByPrivate();
            return;
        }
        if (FileUtil.isVideoFile(fileName)) {
            HikLog.infoLog("private", "downloadGPSByPrivate " + gpsUrl);
            HikLog.infoLog("private", "downloadGPSByPrivate into " + gpsDownloadPath);
            mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
                @Override
                public void onDataStarted(int fileSize) {
                    HikLog.infoLog("private", "downloadGPSByPrivate onDataStarted");
                }

                @Override
                public void onDataReceived(byte[] fileDatas) {
                    HikLog.infoLog("private", "downloadGPSByPrivate onDataReceived " + fileDatas.length);
                    if (mGPSBytes == null) {
                        mGPSBytes = fileDatas;
                    } else {
                        mGPSBytes = FileUtil.addBytes(mGPSBytes, fileDatas);
                    }
                }

                // Unless the user cancelled, a GPS failure continues to the main file.
                @Override
                public void onDataFailed(int errorCode) {
                    HikLog.infoLog("private", "downloadGPSByPrivate onDataFailed " + errorCode);
                    if (isUserCanceled) {
                        //用户主动进行取消操作
                        onUserCancelled();
                    } else {
                        downloadFileByPrivate();
                    }
                }

                @Override
                public void onDataFinished() {
                    HikLog.infoLog("private", "downloadGPSByPrivate onDataFinished");
                    // 下载完保存为本地文件
                    if (mGPSBytes != null && mGPSBytes.length > 0) {
                        try {
                            FileUtil.writeBytesToFile(mGPSBytes, gpsDownloadPath);
                        } catch (Exception ex) {
                            HikLog.errorLog(TAG, ex.getMessage());
                        }
                    }
                    mGPSBytes = null;
                    if (isUserCanceled) {
                        //用户主动进行取消操作
                        onUserCancelled();
                    } else {
                        downloadFileByPrivate();
                    }
                }
            }, gpsUrl, mResolution);
            MyApplication.getInstance().getSingleThreadExecutor().execute(mPrivateProtocolThread);
        } else {
            downloadFileByPrivate();
        }
    }

    /**
     * Streams the main file over the private protocol straight into fileDownloadPath, reporting
     * progress from byte counts and the size announced in onDataStarted.
     */
    private void downloadFileByPrivate() {
        HikLog.infoLog("private", "downloadFileByPrivate " + fileUrl);
        HikLog.infoLog("private", "downloadFileByPrivate into " + fileDownloadPath);
        sbLog.append(mCount).append("/").append(mTotal).append("\n");
        sbLog.append(fileUrl).append("\n");
        final long space = FileUtil.getAvailableSpace(Config.EXTERNAL_PATH);
        HikLog.infoLog("private", "total space = " + space);
        // With no URL or an existing file, no thread is started and no result callback runs for
        // this file.
        if (TextUtils.isEmpty(fileUrl) || FileUtil.fileExists(fileDownloadPath)) {
            return;
        }
        // The file is created and opened before the thread starts; if it cannot be opened, the
        // file counts as failed without contacting the device.
        FileUtil.createNewFile(fileDownloadPath);
        isWriteFailed = false;
        try {
            mFileOutputStream = new FileOutputStream(new File(fileDownloadPath));
        } catch (FileNotFoundException e) {
            HikLog.errorLog("private", e.getMessage());
            clearUnCompletedFile();
            onDownloadFileFailed("");
            return;
        }
        mPrivateProtocolThread = new PrivateProtocolThread(new PrivateProtocolThread.ISocketDataListener() {
            @Override
            public void onDataStarted(int fileSize) {
                HikLog.infoLog("private", "downloadFileByPrivate onDataStarted");
                if (!isAdded()) {
                    return;
                }
                start = System.currentTimeMillis();
                sbLog.append(FileUtil.parseTimeToYMD(start, "yyyy-MM-dd HH:mm:ss")).append(" start").append("\n");
                mCallbackCount = 0;
                mDownloadedSize = 0;
                HikLog.infoLog("private", "file size = " + fileSize);
                mTotalLength = fileSize;
                // For example 2 GB announced against 1 GB free closes the thread; the resulting
                // onDataFailed then reports the no-space reason through isNoSpaceError.
                if (fileSize >= space) {
                    HikLog.errorLog("private", "total = " + fileSize + " space = " + space);
                    if (mPrivateProtocolThread != null) {
                        //因空间不足导致的下载失败，用户取消标志位置为false
                        isUserCanceled = false;
                        mPrivateProtocolThread.close();
                    }
                    clearUnCompletedFile();
                    isNoSpaceError = true;
                }
            }

            @Override
            public void onDataReceived(byte[] fileDatas) {
                if (!isAdded()) {
                    return;
                }
                mCallbackCount++;
                mDownloadedSize += fileDatas.length;
                // Video files refresh the bar every 100 chunks; for example 100 chunks of 8192
                // bytes of a 4,096,000-byte file give 819,200 bytes, which is 20 percent.
                if (FileUtil.isVideoFile(fileName)) {
                    if (mCallbackCount == 100) {
                        int current_total = (int) (((float) mDownloadedSize / mTotalLength) * 100);
                        mCallbackCount = 0;
                        HikLog.infoLog("private", getString(R.string.progress_number_with_percent, current_total));
                        // Capped at 100 in case more bytes arrive than the announced size.
                        if (current_total > 100) {
                            current_total = 100;
                        }
                        tvDownloadValue.setText(getString(R.string.progress_number_with_percent, current_total));
                        pbDownload.setProgress(current_total);
                        mProgress = current_total;
                    }
                } else if (mTotalLength != 0) {
                    int current_total = (int) (((float) mDownloadedSize / mTotalLength) * 100);
                    HikLog.infoLog("private", getString(R.string.progress_number_with_percent, current_total));
                    if (current_total > 100) {
                        current_total = 100;
                    }
                    tvDownloadValue.setText(getString(R.string.progress_number_with_percent, current_total));
                    pbDownload.setProgress(current_total);
                    mProgress = current_total;
                }
                try {
                    // A failed write marks the file failed and closes the thread, so the file is
                    // reported as failed whether the thread ends in onDataFailed or onDataFinished.
                    mFileOutputStream.write(fileDatas);
                } catch (IOException e) {
                    HikLog.errorLog("private", e.getMessage());
                    isWriteFailed = true;
                    if (mPrivateProtocolThread != null) {
                        mPrivateProtocolThread.close();
                    }
                }
            }

            @Override
            public void onDataFailed(int errorCode) {
                // The stream is closed before reporting; the cause is chosen in the order user
                // cancel, then no space, then the device error code.
                HikLog.errorLog("private", "downloadFileByPrivate onDataFailed " + errorCode);
                closeFileOutputStream();
                if (isUserCanceled) {
                    //用户主动进行取消操作
                    onUserCancelled();
                } else if (isNoSpaceError) {
                    isNoSpaceError = false;
                    //因空间不足下载失败
                    onDownloadFileFailed("multi_download_no_space");
                } else {
                    // Error code 3 is reported with the "multi_download_sd_override" reason; every
                    // other code is reported with no reason.
                    if (errorCode == 3) {
                        onDownloadFileFailed("multi_download_sd_override");
                    } else {
                        onDownloadFileFailed("");
                    }
                }
            }

            @Override
            public void onDataFinished() {
                HikLog.infoLog("private", "downloadFileByPrivate onDataFinished");
                closeFileOutputStream();
                // Forcing 100 lets onDownloadFileSucceed accept the file even when the last
                // progress refresh showed less, as happens when a video's final chunks fall
                // between the 100-chunk refreshes.
                mProgress = 100;
                if (mPrivateProtocolThread != null) {
                    mPrivateProtocolThread.close();
                }
                // Precedence: a user cancel wins over a write failure, and either wins over
                // success.
                if (isUserCanceled) {
                    //用户主动进行取消操作
                    onUserCancelled();
                } else if (isWriteFailed) {
                    onDownloadFileFailed("");
                } else {
                    onDownloadFileSucceed();
                }
            }
        }, fileUrl, mResolution);
        MyApplication.getInstance().getSingleThreadExecutor().execute(mPrivateProtocolThread);
    }

    /*******************************
     * 获取远程图片文件下载地址
     **************************************/
    private void getImageUrl() {
        // Asks the server for a download URL for an image stored on the device and downloads it
        // over HTTP on success.
        GetImageUrlDTO getImageUrlDTO = new GetImageUrlDTO();
        // The session id comes from the stored session; getId() is dereferenced without a check.
        String sessionId = PreferencesUtils.readSession(mActivity).getId().toString();
        getImageUrlDTO.setSessionId(sessionId);
        getImageUrlDTO.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        //文件地址中带有设备通道号，获得并设置
        try {
            // For example "2 name.jpg" gives channel 2, while text that does not start with a
            // number falls back to channel 1.
            int channelNo = Integer.parseInt(fileUrl.split(" ")[0]);
            getImageUrlDTO.setChannelNo(channelNo);
        } catch (Exception ex) {
            getImageUrlDTO.setChannelNo(1);
        }
        getImageUrlDTO.setName(fileName);

        RequestParams requestParams = getImageUrlDTO.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get image url uri: " + requestParams.getUri());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) {
                    return;
                }
                HikLog.infoLog("httpUtils", "get image url result: " + result);
                GetImageUrlBO getImageUrlBO = new GetImageUrlBO();
                getImageUrlBO.resolve(result);
                if (getImageUrlBO.isSuccess()) {
                    fileUrl = getImageUrlBO.getUrl();
                    downloadFile();
                } else {
                    // A not-logged-in code triggers a login with the stored session and then
                    // repeats the whole lookup; a failed login takes no action here.
                    if (ErrorCodesUtil.isUserNotLogin(getImageUrlBO.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                getImageUrl();
                            }

                            @Override
                            public void onAutoLoginFailure() {

                            }
                        });
                    } else {
                        onDownloadFileFailed("");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "get image url error " + ex.getMessage());
                onDownloadFileFailed("");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*******************************
     * 获取远程录像文件下载地址
     **************************************/
    private void getVideoUrl() {
        // The flag is set before the request so a cancel during the lookup is reported by the
        // cancel button.
        isRemoteFileUrlGetting = true;
        GetVideoUrlDownloadDTO getVideoUrlDownloadDTO = new GetVideoUrlDownloadDTO();
        String sessionId = PreferencesUtils.readSession(mActivity).getId().toString();
        getVideoUrlDownloadDTO.setSessionId(sessionId);
        getVideoUrlDownloadDTO.setDeviceCode(GlobalConfiguration.sCurrentSerialNum);
        //文件地址中带有设备通道号，获得并设置
        try {
            int channelNo = Integer.parseInt(fileUrl.split(" ")[0]);
            getVideoUrlDownloadDTO.setChannelNo(channelNo);
        } catch (Exception ex) {
            getVideoUrlDownloadDTO.setChannelNo(1);
        }
        getVideoUrlDownloadDTO.setName(fileName);
        // Reads the size at index mCount; mSizeList has to hold an entry for every video that
        // reaches this lookup.
        getVideoUrlDownloadDTO.setSize(mSizeList.get(mCount));
        getVideoUrlDownloadDTO.setOffsetType(1);
        getVideoUrlDownloadDTO.setOffsetValue(0);
        try {
            // For example "100_200" sets start "100" and end "200"; without "_" the second index
            // throws, the error is logged and no end time is set.
            getVideoUrlDownloadDTO.setStartTime(startTime.split("_")[0]);
            getVideoUrlDownloadDTO.setEndTime(startTime.split("_")[1]);
        } catch (Exception ex) {
            HikLog.errorLog(TAG, ex.getMessage());
        }
        // Keeps only the first part, for example "100", which is the value later stored in the
        // database.
        startTime = startTime.split("_")[0];
        // Type 8 requests stream type 1 and type 7 stream type 0.
        if (8 == mType) {
            getVideoUrlDownloadDTO.setStreamType(1);
        } else if (7 == mType) {
            getVideoUrlDownloadDTO.setStreamType(0);
        }

        RequestParams requestParams = getVideoUrlDownloadDTO.toRequestParams();
        try {
            HikLog.infoLog("httpUtils", "get video url uri: " + requestParams.getUri());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!isAdded()) {
                    return;
                }
                // The flag is cleared only when the fragment is still attached.
                isRemoteFileUrlGetting = false;
                HikLog.infoLog("httpUtils", "get video url result: " + result);
                GetVideoUrlBO getVideoUrlBO = new GetVideoUrlBO();
                getVideoUrlBO.resolve(result);
                if (getVideoUrlBO.isSuccess()) {
                    fileUrl = getVideoUrlBO.getUrl();
                    // An http URL is downloaded directly; anything else is streamed through the
                    // record player.
                    if (fileUrl.startsWith("http")) {
                        downloadFile();
                    } else {
                        downloadRemoteFile();
                    }
                } else {
                    if (ErrorCodesUtil.isUserNotLogin(getVideoUrlBO.getCode())) {
                        autoLogin(new AutoLoginListener() {
                            @Override
                            public void onAutoLoginSuccess() {
                                getVideoUrl();
                            }

                            @Override
                            public void onAutoLoginFailure() {

                            }
                        });
                    } else {
                        onDownloadFileFailed("");
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                isRemoteFileUrlGetting = false;
                HikLog.infoLog("httpUtils", "get video url error: " + ex.getMessage());
                onDownloadFileFailed("");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //下载远程文件
    private void downloadRemoteFile() {
        // Streams a remote recording through the record player into a cache file, tracking
        // progress from write callbacks against the size in mSizeList.
        isRemoteFileDownloading = true;
        HikLog.infoLog("httpUtils", "downloadRemoteFile " + fileUrl);
        HikLog.infoLog("httpUtils", "downloadRemoteFile into " + fileDownloadPath);
        sbLog.append(mCount).append("/").append(mTotal).append("\n");
        sbLog.append(fileUrl).append("\n");
        long space = FileUtil.getAvailableSpace(Config.EXTERNAL_PATH);
        HikLog.infoLog("httpUtils", "total space = " + space);
        if (mUrlList != null) {
            if (isSingleDownload) {
                tvDownloadTitle.setText(title);
            } else {
                tvDownloadTitle.setText(title + " " + (mCount + 1) + "/" + mTotal);
            }
        } else {
            tvDownloadTitle.setText(title);
        }
        tvDownloadValue.setText("0 %");
        pbDownload.setProgress(0);
        // The expected length comes from mSizeList because the player only reports how much it
        // wrote, not the total.
        mTotalLength = mSizeList.get(mCount);
        mDownloadedSize = 0;
        mProgress = 0;

        mRecordPlayer = new HikRecordPlayer();
        // The player writes into fileDownloadPath plus ".tmp", the same path the transform in
        // onDownloadFileSucceed reads from and clearUnCompletedFile deletes.
        mRecordPlayer.setCacheFilePath(fileDownloadPath + ".tmp");
        mRecordPlayer.setSingleThreadExecutor(MyApplication.getInstance().getSingleThreadExecutor());
        mRecordPlayer.setVideoCallBack(new HikVideoCallBack() {
            @Override
            public void onVideoSuccess(int msgID, String msg) {
                if (!isAdded()) {
                    return;
                }
                switch (msgID) {
                    // A successful open resets the idle counter and starts the once-a-second
                    // watchdog timer.
                    case HikVideoConstant.NPCLIENT_OPEN_SUCCESS: {
                        mEmptyCount = 0;
                        startRemoteTimer();
                    }
                    break;
                    case HikVideoConstant.PLAY_WRITE_SUCCESS: {
                        mEmptyCount = 0;
                        // msg carries the byte count of each write; for example 50 MB written of a
                        // 200 MB file gives 25 percent.
                        mDownloadedSize += Integer.parseInt(msg);
                        HikLog.infoLog("httpUtils", mDownloadedSize + " " + mTotalLength);
                        int current_total = (int) (((float) mDownloadedSize / mTotalLength) * 100);
                        HikLog.infoLog("httpUtils", getString(R.string.progress_number_with_percent, current_total));
                        if (current_total > 100) {
                            current_total = 100;
                        }
                        tvDownloadValue.setText(getString(R.string.progress_number_with_percent, current_total));
                        pbDownload.setProgress(current_total);
                        mProgress = current_total;
                    }
                    break;
                }
            }

            @Override
            public void onVideoFailure(int msgID, String msg, int errorCode) {
                if (!isAdded()) {
                    return;
                }
                HikLog.infoLog("httpUtils", "onVideoFailure" + " msgID = " + msgID + " msg = " + msg + " errorCode = " + errorCode);
                switch (msgID) {
                    // A failed open or a no-data failure ends the file as failed; other failure
                    // messages are only logged.
                    case HikVideoConstant.NPCLIENT_OPEN_FAIL:
                    case HikVideoConstant.PLAYER_NO_DATA_FAIL:
                        onDownloadFileFailed("");
                        break;
                }
            }
        });

        start = System.currentTimeMillis();
        sbLog.append(FileUtil.parseTimeToYMD(start, "yyyy-MM-dd HH:mm:ss")).append(" start").append("\n");

        HikVideoModel hikVideoModel = new HikVideoModel();
        hikVideoModel.setUrl(fileUrl);
        hikVideoModel.setPlaybackProtocol(PlaybackProtocol.PLAYBACK_PROTOCOL_HTTP);
        mRecordPlayer.downloadRemoteFile(hikVideoModel);
    }

    /**
     * Watchdog for remote downloads, ticking once a second after a one-second delay; since every
     * write resets mEmptyCount, the counter measures seconds without data.
     */
    private void startRemoteTimer() {
        if (mRemoteTimer == null) {
            mRemoteTimer = new Timer();
            mRemoteTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    mEmptyCount++;
                    // For example progress at 85 and 6 seconds without data counts as finished:
                    // the player is stopped and progress is forced to 100 so onDownloadFileSucceed
                    // accepts the file.
                    if (mProgress > 80 && mEmptyCount > 5) {
                        stopRemoteTimer();
                        if (mRecordPlayer != null) {
                            mRecordPlayer.stopDownloadRemoteFile();
                        }
                        // The tick runs off the main thread, so the result is handed to the UI
                        // thread, and nothing is reported once the fragment is detached.
                        if (!isAdded() || mActivity == null) {
                            return;
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mProgress = 100;
                                onDownloadFileSucceed();
                            }
                        });
                    } else if (mEmptyCount > 600) {
                        //10分钟超时
                        stopRemoteTimer();
                        isRemoteFileDownloading = false;
                        if (mRecordPlayer != null) {
                            mRecordPlayer.stopDownloadRemoteFile();
                        }
                        if (!isAdded() || mActivity == null) {
                            return;
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            	mProgress = 0;
                                onDownloadFileFailed("");
                            }
                        });
                    }
                }
            }, 1000, 1000);
        }
    }

    /**
     * Checks that the file reached 100 percent, adds GPS EXIF data to images, converts video
     * streams when needed, saves a database record and then moves on through onProcessFileSucceed.
     */
    private void onDownloadFileSucceed() {
        if (!isAdded()) {
            return;
        }
        end = System.currentTimeMillis();
        sbLog.append(FileUtil.parseTimeToYMD(end, "yyyy-MM-dd HH:mm:ss")).append(" onSuccess").append("\n");
        sbLog.append(TranslateUtil.getSizeInMB(mTotalLength)).append("MB ").append((end - start) / 1000).append("s").append("\n");
        //判断是否下载成功否则删除文件
        if (mProgress < 100) {
            HikLog.errorLog("httpUtils", "onSuccess is failure = " + mProgress);
            clearUnCompletedFile();
            mCount++;
            mFailure++;
            if (mCount == mTotal) {
                saveLog();
                //还有失败的，通知界面
                int count;
                if ((mTotal - mFailure) < 0) {
                    count = 0;
                } else {
                    count = mTotal - mFailure;
                }
                Intent filterIntent = new Intent();
                filterIntent.setAction("multi_download_failed");
                filterIntent.putExtra("multi_download_finished_count", count);
                getActivity().sendBroadcast(filterIntent);
            } else {
                //进行下一个文件下载
                startForegroundDownload();
                if (isSingleDownload) {
                    tvDownloadTitle.setText(title);
                } else {
                    tvDownloadTitle.setText(title + " " + (mCount + 1) + "/" + mTotal);
                }
            }
        } else {
            if (FileUtil.isImageFile(fileDownloadPath)) {
                // Location is read from the downloaded thumbnail: indexes 0 to 3 are longitude,
                // its reference, latitude and its reference, and a fifth entry is written as the
                // camera model.
                String locations[] = FileUtil.getImageLocation(thumbDownloadPath);
                if (locations != null) {
                    try {
                        if (locations.length >= 4) {
                            ExifInterface exifInterface = new ExifInterface(fileDownloadPath);
                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, locations[0]);
                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, locations[1]);
                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE, locations[2]);
                            exifInterface.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, locations[3]);
                            if (locations.length == 5) {
                                exifInterface.setAttribute(ExifInterface.TAG_MODEL, locations[4]);
                            }
                            exifInterface.saveAttributes();
                        }
                    } catch (IOException e) {
                        HikLog.errorLog("httpUtils", e.getMessage());
                    }
                }
            }
            // Videos are converted when the package format is 0, when they came over the private
            // protocol, or when they were streamed from an rtmp URL.
            if ((GlobalConfiguration.sPackageFormat == 0 && FileUtil.isVideoFile(fileName)) ||
                    (1 == GlobalConfiguration.sPlaybackProtocol && FileUtil.isVideoFile(fileName)) ||
                    fileUrl.startsWith("rtmp")) {
                // The downloaded file is renamed to the name plus ".tmp"; the transform reads
                // psPath and writes the converted result to the original path, using a scratch
                // file in the cache directory.
                FileUtil.renameFile(Config.EXTERNAL_PATH, fileName, fileName + ".tmp");
                final String filePath = fileDownloadPath;
                final String psPath = fileDownloadPath + ".tmp";
                final String tmpPath = Config.CACHE_PATH + "tmp.mp4";
                // The transform and database save run on a separate thread; isPSFileTransforming
                // tells the cancel button that a transform is running.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        HikLog.infoLog("httpUtils", "begin transform");
                        isPSFileTransforming = true;
                        PackageTransform.startTransform(psPath, filePath, tmpPath, 1, 11, 0);
                        FileUtil.deleteFile(psPath);
                        FileUtil.deleteFile(tmpPath);
                        isPSFileTransforming = false;
                        HikLog.infoLog("httpUtils", "after transform");
                        // The cache files are deleted before this check, so a detached fragment
                        // still leaves no ".tmp" file behind.
                        if (!isAdded()) {
                            return;
                        }
                        HikLog.infoLog("httpUtils", "begin save database");
                        DbManager dbManager = DBUtil.getDbManager();
                        MediaFileDBModel mediaFileDBModel = new MediaFileDBModel();
                        mediaFileDBModel.setFilePath(fileDownloadPath);
                        mediaFileDBModel.setThumbPath(thumbDownloadPath);
                        mediaFileDBModel.setGpsPath(gpsDownloadPath);
                        mediaFileDBModel.setStartTime(startTime);
                        if (fileUrl.startsWith("rtmp")) {
                            mediaFileDBModel.setDeviceModel("AE-DC5322-G2");
                        } else {
                            mediaFileDBModel.setDeviceModel(FirmwareUtil.getInstance(mActivity).getFirmName());
                        }
                        // The record type is 5 for video paths and 4 for everything else.
                        if (FileUtil.isVideoFile(fileDownloadPath)) {
                            mediaFileDBModel.setType(5);
                        } else {
                            mediaFileDBModel.setType(4);
                        }
                        try {
                            dbManager.save(mediaFileDBModel);
                        } catch (DbException e) {
                            HikLog.errorLog("dbUtils", "DbException :" + e.getMessage());
                        }
                        HikLog.infoLog("httpUtils", "after save database");
                        isRemoteFileDownloading = false;
                        // The next step touches views and starts the next file, so it is posted
                        // back to the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onProcessFileSucceed();
                            }
                        });
                    }
                }).start();
            } else {
                //创建Database对象
                DbManager dbManager = DBUtil.getDbManager();
                MediaFileDBModel mediaFileDBModel = new MediaFileDBModel();
                mediaFileDBModel.setFilePath(fileDownloadPath);
                mediaFileDBModel.setThumbPath(thumbDownloadPath);
                mediaFileDBModel.setGpsPath(gpsDownloadPath);
                mediaFileDBModel.setStartTime(startTime);
                mediaFileDBModel.setDeviceModel(FirmwareUtil.getInstance(mActivity).getFirmName());
                if (FileUtil.isVideoFile(fileName)) {
                    mediaFileDBModel.setType(5);
                } else {
                    mediaFileDBModel.setType(4);
                }
                try {
                    dbManager.save(mediaFileDBModel);
                } catch (DbException e) {
                    HikLog.errorLog("dbUtils", "DbException :" + e.getMessage());
                }
                onProcessFileSucceed();
            }
        }
    }

    /**
     * Announces the saved file to the media scanner, advances mCount and either finishes the batch
     * or starts the next file.
     */
    private void onProcessFileSucceed() {
        //通知系统保存到的相册去
        Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri filePathUri = Uri.fromFile(new File(fileDownloadPath));
        intent.setData(filePathUri);
        getActivity().sendBroadcast(intent);
        mCount++;
        // Uses >= so a count pushed past mTotal still ends the batch.
        if (mCount >= mTotal) {
            saveLog();
            tvDownloadValue.setText(getString(R.string.progress_number_with_percent, 100));
            pbDownload.setProgress(100);
            //最后一个文件已经下载完毕，通知界面
            if (mFailure != 0) {
                int count;
                if ((mTotal - mFailure) < 0) {
                    count = 0;
                } else {
                    count = mTotal - mFailure;
                }
                Intent filterIntent = new Intent();
                filterIntent.setAction("multi_download_failed");
                filterIntent.putExtra("multi_download_finished_count", count);
                getActivity().sendBroadcast(filterIntent);
            } else {
                // With no failures the count sent is mCount, which includes files that were
                // skipped because they already existed.
                Intent filterIntent = new Intent();
                filterIntent.setAction("multi_download_finished");
                filterIntent.putExtra("multi_download_finished_count", mCount);
                getActivity().sendBroadcast(filterIntent);
            }
        } else {
            tvDownloadValue.setText(getString(R.string.progress_number_with_percent, 100));
            pbDownload.setProgress(100);
            if (isSingleDownload) {
                tvDownloadTitle.setText(title);
            } else {
                tvDownloadTitle.setText(title + " " + (mCount + 1) + "/" + mTotal);
            }
            startForegroundDownload();///每一个文件下载完毕后，开始下一个文件的下载
        }
        HikLog.infoLog(TAG, "after onProcessFileSucceed");
    }

    /**
     * Counts the current file as failed, deletes its partial files and either ends the batch with
     * a failure broadcast or starts the next file.
     */
    private void onDownloadFileFailed(String message) {
        // The timer is stopped before the attachment check so it cannot keep ticking for a
        // detached fragment.
        stopRemoteTimer();
        if (!isAdded()) {
            return;
        }
        end = System.currentTimeMillis();
        sbLog.append(FileUtil.parseTimeToYMD(end, "yyyy-MM-dd HH:mm:ss")).append(" onFailure").append("\n");
        sbLog.append(TranslateUtil.getSizeInMB(mTotalLength)).append(" ").append((end - start) / 1000).append(" s").append("\n");
        clearUnCompletedFile();
        mCount++;
        mFailure++;
        if (mCount >= mTotal) {
            saveLog();
            int count;
            if ((mTotal - mFailure) < 0) {
                count = 0;
            } else {
                count = mTotal - mFailure;
            }
            Intent filterIntent = new Intent();
            filterIntent.setAction("multi_download_failed");
            filterIntent.putExtra("multi_download_finished_count", count);
            // The reason extra is added only for a non-empty message, for example
            // "multi_download_no_space".
            if (!TextUtils.isEmpty(message)) {
                filterIntent.putExtra("download_failed_reason", message);
            }
            getActivity().sendBroadcast(filterIntent);
        } else {
            startForegroundDownload();
            if (isSingleDownload) {
                tvDownloadTitle.setText(title);
            } else {
                tvDownloadTitle.setText(title + " " + (mCount + 1) + "/" + mTotal);
            }
        }
    }

    /**
     * 清除未下载完成的文件
     */
    private void clearUnCompletedFile() {
        // Deletes by the current path fields, so it removes the files of whichever file those
        // fields last described.
        FileUtil.deleteFile(fileDownloadPath);
        FileUtil.deleteFile(fileDownloadPath + ".tmp");
        FileUtil.deleteFile(thumbDownloadPath);
        FileUtil.deleteFile(gpsDownloadPath);
    }

    /**
     * Synchronized because the timer thread and the UI thread both call it; clearing the field
     * lets startRemoteTimer create a new timer for the next remote file.
     */
    private synchronized void stopRemoteTimer() {
        if (mRemoteTimer != null) {
            mRemoteTimer.cancel();
            mRemoteTimer = null;
        }
    }

    /**
     * The field is left set after closing; each new private-protocol file opens a fresh stream.
     */
    private void closeFileOutputStream() {
        if (mFileOutputStream != null) {
            try {
                mFileOutputStream.close();
            } catch (IOException e) {
                HikLog.errorLog("private", e.getMessage());
            }
        }
    }

    /**
     * 当用户取消文件下载后执行
     */
    private void onUserCancelled() {
        //通知下载列表页面文件已经取消
        if (mFailure != 0) {
            // The cancel broadcast carries the same count as a finished batch: successes so far
            // when there were failures, otherwise mCount.
            int count;
            if ((mTotal - mFailure) < 0) {
                count = 0;
            } else {
                count = mTotal - mFailure;
            }
            Intent filterIntent = new Intent();
            filterIntent.setAction("multi_download_canceled");
            filterIntent.putExtra("multi_download_finished_count", count);
            getActivity().sendBroadcast(filterIntent);
        } else {
            // For example cancelling during the third of five files after two were saved sends 2.
            Intent filterIntent = new Intent();
            filterIntent.setAction("multi_download_canceled");
            filterIntent.putExtra("multi_download_finished_count", mCount);
            getActivity().sendBroadcast(filterIntent);
        }
    }

    /**
     * DEBUG is static, so this switch applies to every instance of the dialog.
     */
    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    /**
     * Writes the whole batch log once per batch, when the last file is handled, into a timestamped
     * text file in the download directory.
     */
    private void saveLog() {
        if (DEBUG) {
            long now = System.currentTimeMillis();
            FileUtil.byte2File(sbLog.toString().getBytes(Charset.forName("UTF-8")), Config.EXTERNAL_PATH, "log_" + FileUtil.parseTimeToYMD(now, "yyyy_MM_dd_HH_mm_ss") + ".txt");
        }
    }

    /**
     * Logs in again with the stored session and, on success, stores the new session, sets the
     * "auto_login" flag and saves the user name under "mobile_num" before calling the listener.
     */
    protected void autoLogin(final AutoLoginListener autoLoginListener) {
        Session session = PreferencesUtils.readSession(mActivity);
        // The stored notification id is sent with the login; an unset preference is sent as an
        // empty id.
        String notificationId = PreferencesUtils.getString(mActivity, "getui_id", "");
        /*自动登录*/
        Users.connections().toLoginByPrevious()
                .previous(session)
                .notificationId(Id.of(notificationId))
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
                        // A failed login is passed to the listener's onAutoLoginFailure; both
                        // lookups in this class leave that callback empty.
                        if (autoLoginListener != null) {
                            autoLoginListener.onAutoLoginFailure();
                        }
                    }
                });
    }
}
