/*
 * Downloads a firmware package to a local file with xUtils while a non-cancellable dialog shows
 * percentage progress, then checks the file's SHA-256 against the expected hash. onViewCreated
 * picks a listener from the activity or the parent fragment, reads the URL, save path and hash
 * from the arguments and starts the request. The callbacks update the views, report success or
 * failure to the listener and dismiss. The isDownloading flag is shared between the start, the
 * callbacks and onDismiss. A dismiss while the flag is still true, such as from the cancel button,
 * cancels the request and deletes the firmware file.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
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

import com.hikvision.automobile.R;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;

import java.io.File;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 升级包下载
 */
public class FirmwareDownloadingDialogFragment extends AbsDialogFragment {
    public static final String TAG = FirmwareDownloadingDialogFragment.class.getSimpleName();

    private TextView tvDownloadTitle;
    private TextView tvDownloadValue;
    private ProgressBar pbDownload;
    /**
     * True from the start of the request until onSuccess or onError; onDismiss uses it to tell a
     * user cancel from a finished download.
     */
    private boolean isDownloading;

    private IDownloadUpgradeListener mListener;

    public static final String PARAM_FIRMWARE_URL = "param_firmware_url";
    public static final String PARAM_FIRMWARE_PATH = "param_firmware_path";
    public static final String PARAM_FIRMWARE_MD5 = "param_firmware_md5";
    @Override
    public View onCreateView(View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });
        View v = inflater.inflate(R.layout.dialog_download_with_cancel, null);
        tvDownloadTitle = (TextView) v.findViewById(R.id.tv_download_title);
        tvDownloadTitle.setText(getString(R.string.firmware_downloading));
        tvDownloadValue = (TextView) v.findViewById(R.id.tv_download_value);
        pbDownload = (ProgressBar) v.findViewById(R.id.pb_download);
        v.findViewById(R.id.tv_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only dismisses; stopping the request and deleting the partial file happen in
                // onDismiss.
                dismiss();
            }
        });
        return v;
    }

    /**
     * Handle returned by x.http().get, kept so onDismiss can cancel a running download.
     */
    private Callback.Cancelable mRequest;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments no download starts and the dialog stays at empty progress.
        if (getArguments() == null) {
            return;
        }
        // The activity takes precedence over the parent fragment; with neither, the outcome is not
        // reported to anyone, though the dialog still dismisses.
        if (mActivity instanceof IDownloadUpgradeListener) {
            mListener = (IDownloadUpgradeListener) mActivity;
        } else if (getParentFragment() instanceof IDownloadUpgradeListener) {
            mListener = (IDownloadUpgradeListener) getParentFragment();
        }
        String firmwareUrl = getArguments().getString(PARAM_FIRMWARE_URL);
        String firmwarePath = getArguments().getString(PARAM_FIRMWARE_PATH);
        // Although the key is named MD5, this value is compared with a SHA-256 digest in
        // onSuccess.
        String firmwareSha256 = getArguments().getString(PARAM_FIRMWARE_MD5);
        startForegroundDownload(firmwareUrl, firmwarePath, firmwareSha256);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            if (dialog.getWindow() != null) {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                int windowWidth = (int) (displayMetrics.widthPixels * 0.75);
                dialog.getWindow().setLayout(windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        HikLog.debugLog(TAG, "onDismiss " + isDownloading);
        // onSuccess and onError clear the flag before they dismiss, so a finished download keeps
        // its file and only an interrupted one is cancelled and deleted.
        if (isDownloading) {
            if (mRequest != null) {
                mRequest.cancel();
            }
            FirmwareUtil.getInstance(mActivity).deleteFirmware();
        }
    }

    public interface IDownloadUpgradeListener {
        void onDownloadUpgradeSuccess();
        void onDownloadUpgradeFailure(String error);
    }

    // 前台下载
    private void startForegroundDownload(String firmwareUrl, String savePath, final String firmwareSha256) {
        final RequestParams params = new RequestParams(firmwareUrl);
        // 设置保存的文件路径
        params.setSaveFilePath(savePath);
        // Disables xUtils' resume of an existing partial file, so each download starts from the
        // first byte.
        params.setAutoResume(false);
        // Set before the request is issued, so a dismiss that comes before onStarted still cancels
        // and cleans up.
        isDownloading = true;
        mRequest = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                HikLog.infoLog("httpUtils", "firmware onWaiting");
            }

            @Override
            public void onStarted() {
                HikLog.infoLog("httpUtils", "firmware onStarted");
                isDownloading = true;
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // Callbacks can arrive after the fragment is detached, and then getString and the
                // views must not be touched.
                if (!isAdded()) {
                    return;
                }
                // The float cast avoids integer division; for example current 512 of total 2048
                // gives 0.25 × 100 = 25.
                int progress = (int) ((float) current / total * 100);
                HikLog.infoLog("httpUtils", "firmware onLoading " + progress);
                tvDownloadTitle.setText(getString(R.string.firmware_downloading));
                tvDownloadValue.setText(getString(R.string.progress_number_with_percent, progress));
                pbDownload.setProgress(progress);
            }

            @Override
            public void onSuccess(File result) {
                HikLog.infoLog("httpUtils", "firmware onSuccess");
                if (!isAdded()) {
                    return;
                }
                isDownloading = false;
                String sha256 = FileUtil.getFileSHA256(result);
                HikLog.debugLog(TAG, sha256 + " " + firmwareSha256);
                if (mListener != null) {
                    // An empty digest or a mismatch, including a null expected hash, is reported
                    // as a checksum failure rather than a success.
                    if (!TextUtils.isEmpty(sha256) && sha256.equals(firmwareSha256)) {
                        mListener.onDownloadUpgradeSuccess();
                    } else {
                        mListener.onDownloadUpgradeFailure(getString(R.string.firmware_md5_check_failure));
                    }
                }
                // isDownloading was cleared above, so this dismiss does not delete the verified
                // file.
                dismiss();
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.infoLog("httpUtils", "firmware onError " + ex.getMessage());
                if (!isAdded()) {
                    return;
                }
                // The flag is cleared, so onDismiss does not call deleteFirmware after a failed
                // request; the listener receives the exception message.
                isDownloading = false;
                if (mListener != null) {
                    mListener.onDownloadUpgradeFailure(ex.getMessage());
                }
                dismiss();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                HikLog.infoLog("httpUtils", "firmware onCancelled");
            }

            @Override
            public void onFinished() {
                HikLog.infoLog("httpUtils", "firmware onFinished");
                if (!isAdded()) {
                    return;
                }
            }
        });
    }
}
