/*
 * Runs a device firmware upgrade inside a non-cancellable dialog with four step icons. If the
 * firmware file is already on the phone, step 1 is shown as done and the HTTP network is brought
 * up. If not, any old firmware is deleted, step 1 spins and the cellular network is brought up.
 * NetworkUtil calls back into this fragment as INetworkChangeOnAvailable: onCellularAvailable
 * starts the download and onWifiAvailable starts the upload to the device. A successful, verified
 * download brings up the HTTP network again, which leads into the upload. After the upload, the
 * device reports progress and the result either as new-protocol notifications or as old-protocol
 * AMBA messages, and both end in receivedUpgradeResult.
 */
package com.hikvision.automobile.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.calverel.library.CalverelApi;
import com.calverel.library.api.SystemApi;
import com.calverel.library.api.SystemSettingApi;
import com.calverel.library.constant.CalverelConstants;
import com.calverel.library.listener.CalverelResponseListener;
import com.calverel.library.listener.NotificationListener;
import com.calverel.library.model.NotificationModel;
import com.calverel.library.model.bo.BaseBO;
import com.calverel.library.model.bo.GetUpgradePathBO;
import com.calverel.library.model.dto.UpgradeDTO;
import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.interfaces.INetworkChangeOnAvailable;
import com.hikvision.automobile.listener.AmbaListener;
import com.hikvision.automobile.listener.UploadFileCallBack;
import com.hikvision.automobile.model.NotificationJson;
import com.hikvision.automobile.utils.AmbaUtil;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.FileUtil;
import com.hikvision.automobile.utils.FirmwareUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.NetworkUtil;
import com.hikvision.automobile.utils.WeakReferenceHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DeviceUpgradeDialogFragment extends AbsDialogFragment implements INetworkChangeOnAvailable, AmbaListener,
        NotificationListener, WeakReferenceHandler.IHandler {


    public static final String TAG = DeviceUpgradeDialogFragment.class.getSimpleName();
    public static final String PARAM_FIRMWARE_PATH = "param_firmware_path";
    public static final String PARAM_FIRMWARE_URL = "param_firmware_url";
    public static final String PARAM_FIRMWARE_MD5 = "param_firmware_md5";
    public static final String PARAM_UPGRADE_URL = "param_upgrade_url";

    /**
     * Local path of the firmware file, read from the arguments. The download writes to this path,
     * the upload reads from it, and notifyDeviceToUpgrade uses its length.
     */
    private String mFirmwarePath;
    private ImageView ivStep1;
    private ImageView ivStep2;
    private ImageView ivStep3;
    private ImageView ivStep4;
    /**
     * Handle of the running firmware download, kept so onDismiss can cancel it.
     */
    private Callback.Cancelable mRequest;
    /**
     * True from the download's onStarted until onSuccess or onError. onDismiss reads it to decide
     * whether to cancel the download and delete the partial file.
     */
    private boolean isDownloading;
    private Button btnSure;
    /**
     * Upload target for the socket upload. It starts from the arguments and is overwritten by the
     * path the device returns in getUpgradePath.
     */
    private String mUpgradeUrl;
    private final WeakReferenceHandler<DeviceUpgradeDialogFragment> mHandler = new WeakReferenceHandler<>(this);

    /**
     * Index returned by addNotificationListener, kept so onDestroyView can remove the same
     * listener.
     */
    private int mNotificationListenerIndex;

    @Override
    public View onCreateView(final View view, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancellable and, through the key listener below, the back key is consumed, so the
        // dialog only closes through dismiss() calls in this class.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for back consumes both the key-down and key-up events, so back
                // never closes the dialog. All other keys pass through.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
        View v = inflater.inflate(R.layout.dialog_device_upgrade, null);
        ivStep1 = (ImageView) v.findViewById(R.id.iv_step_1);
        ivStep2 = (ImageView) v.findViewById(R.id.iv_step_2);
        ivStep3 = (ImageView) v.findViewById(R.id.iv_step_3);
        ivStep4 = (ImageView) v.findViewById(R.id.iv_step_4);
        btnSure = (Button) v.findViewById(R.id.btn_sure);
        v.findViewById(R.id.btn_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The listener kind chosen here must match the one removed in onDestroyView, since both
        // branch on the same isNewProtocol() check.
        if (CalverelApi.getInstance().isNewProtocol()) {
            mNotificationListenerIndex = CalverelApi.getInstance().addNotificationListener(this);
        } else {
            addSubscribeList();
        }
        return v;
    }

    /**
     * Registers for old-protocol AMBA messages under TAG, subscribing only to tag 7. handleMessage
     * only handles that tag.
     */
    private void addSubscribeList() {
        List<Integer> subscribeList = new ArrayList<Integer>();
        subscribeList.add(7);
        AmbaUtil.getInstance().registerAmbaListener(TAG, subscribeList, this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Without arguments there is no firmware path, so no step starts and the dialog only shows
        // its initial state.
        if (getArguments() == null) {
            return;
        }
        mFirmwarePath = getArguments().getString(PARAM_FIRMWARE_PATH);
        mUpgradeUrl = getArguments().getString(PARAM_UPGRADE_URL);
        if (FileUtil.fileExists(mFirmwarePath)) {
            setStep(ivStep1, 2);
            NetworkUtil.bringUpHttpNetwork(mActivity, this);
        } else {
            // Clears any earlier firmware before downloading again, so a stale or partial file is
            // not uploaded.
            FirmwareUtil.getInstance(mActivity).deleteFirmware();
            setStep(ivStep1, 1);
            NetworkUtil.bringUpCellularNetwork(mActivity, this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (null != dialog && null != dialog.getWindow()) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is three quarters of the screen width, e.g. 1080 px becomes 810 px, and the
            // height wraps the content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        HikLog.infoLog(TAG, "onDismiss " + isDownloading);
        // Only a download still in flight is cancelled and its file deleted. Once onSuccess or
        // onError has run, the file is left to the later steps.
        if (isDownloading) {
            if (null != mRequest) {
                mRequest.cancel();
            }
            FirmwareUtil.getInstance(mActivity).deleteFirmware();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches whichever listener onCreateView registered, so no further device messages reach
        // a dead view.
        if (CalverelApi.getInstance().isNewProtocol()) {
            CalverelApi.getInstance().removeNotificationListener(mNotificationListenerIndex);
        } else {
            AmbaUtil.getInstance().removeAmbaListener(TAG);
        }
    }

    private void startForegroundDownload(String firmwareUrl, String filePath, final String firmwareSha256) {
        RequestParams params = new RequestParams(firmwareUrl);
        params.setSaveFilePath(filePath);
        // Auto-resume is off, so xUtils does not continue from a partially written file.
        params.setAutoResume(false);
        mRequest = x.http().get(params, new Callback.ProgressCallback<File>() {
            @Override
            public void onWaiting() {
                HikLog.infoLog("httpUtils", "firmware onWaiting");
            }

            @Override
            public void onStarted() {
                // Each callback returns early once the fragment is detached, because the steps
                // below touch views, resources and mActivity.
                if (!isAdded()) {
                    return;
                }
                HikLog.infoLog("httpUtils", "firmware onStarted");
                isDownloading = true;
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                if (!isAdded()) {
                    return;
                }
                // The float cast avoids integer division. For example, current 512 and total 2048
                // give 0.25 × 100, which is 25.
                int progress = (int) ((float) current / total * 100);
                HikLog.infoLog("httpUtils", "firmware downloading " + progress);
            }

            @Override
            public void onSuccess(File result) {
                if (!isAdded()) {
                    return;
                }
                HikLog.infoLog("httpUtils", "firmware downloaded");
                isDownloading = false;
                // Step 1 is marked done as soon as the file arrives, even before the checksum
                // result is known.
                setStep(ivStep1, 2);
                // A SHA-256 digest of the downloaded file is compared with the value passed in as
                // firmwareSha256. An empty digest never matches.
                String sha256 = FileUtil.getFileSHA256(result);
                HikLog.infoLog(TAG, sha256 + " " + firmwareSha256);
                if (!TextUtils.isEmpty(sha256) && sha256.equals(firmwareSha256)) {
                    mActivity.showToastSuccess(mActivity, getString(R.string.firmware_download_success));
                    // Bringing up the HTTP network again leads to onWifiAvailable and so to the
                    // upload.
                    NetworkUtil.bringUpHttpNetwork(mActivity, DeviceUpgradeDialogFragment.this);
                } else {
                    mActivity.showToastFailure(mActivity, getString(R.string.firmware_md5_check_failure));
                    // A checksum mismatch deletes the file but leaves the dialog open.
                    FirmwareUtil.getInstance(mActivity).deleteFirmware();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                if (!isAdded()) {
                    return;
                }
                HikLog.infoLog("httpUtils", "firmware onError " + ex.getMessage());
                isDownloading = false;
                // Out-of-space errors, detected by "ENOSPC" or "can not create" in the message,
                // get their own toast. Any other error gets the generic download failure toast,
                // and both cases dismiss.
                if (ex.getMessage() != null && (ex.getMessage().contains("ENOSPC") || ex.getMessage().contains("can not create"))) {
                    mActivity.showToastFailure(mActivity, getString(R.string.download_failure_with_no_space));
                } else {
                    mActivity.showToastFailure(mActivity, getString(R.string.firmware_download_failure));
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
            }
        });
    }

    /**
     * Step 2 spins while the upload runs. The device kind and playback protocol pick one of three
     * transports: a C4 multipart POST, an HTTP upload for protocol 0, or, for any other protocol,
     * the device upgrade path followed by a socket upload.
     */
    private void uploadFirmware() {
        setStep(ivStep2, 1);
        if (FirmwareUtil.isC4Device()) {
            uploadFirmwareForC4(mFirmwarePath);
        } else {
            if (GlobalConfiguration.sPlaybackProtocol == 0) {
                uploadFirmwareForFDevice(mFirmwarePath);
            } else {
                getUpgradePath();
            }
        }
    }

    /**
     * Asks the device where to upload, stores that in mUpgradeUrl, and then announces the upgrade.
     * On failure the device's error message is shown and the dialog closes.
     */
    private void getUpgradePath() {
        SystemSettingApi.getUpgradePath(new CalverelResponseListener<GetUpgradePathBO>() {
            @Override
            public void onCalverelResponseSuccess(GetUpgradePathBO result) {
                mUpgradeUrl = result.getPath();
                notifyDeviceToUpgrade();
            }

            @Override
            public void onCalverelResponseFailure(BaseBO result) {
                mActivity.showToastFailure(mActivity, result.getErrorMsg());
                if (isAdded()) {
                    dismiss();
                }
            }
        });
    }

    /**
     * Tells the device the firmware size through File.length(), which is 0 if the file is missing.
     * Only after the device accepts is the socket upload started.
     */
    private void notifyDeviceToUpgrade() {
        File f = new File(mFirmwarePath);
        UpgradeDTO upgradeDTO = new UpgradeDTO();
        upgradeDTO.setTotalLength(f.length());
        SystemApi.upgrade(upgradeDTO, new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO result) {
                uploadFirmwareForG2(mFirmwarePath);
            }

            @Override
            public void onCalverelResponseFailure(BaseBO result) {
                mActivity.showToastFailure(mActivity, result.getErrorMsg());
                if (isAdded()) {
                    dismiss();
                }
            }
        });
    }

    private void uploadFirmwareForC4(String firmwarePath) {
        // Sends the file as a multipart field named "file" to the device at
        // CalverelConstants.mServerIP.
        RequestParams params = new RequestParams("http://" + CalverelConstants.mServerIP + "/?custom=1&cmd=5001&par=0");
        params.setMultipart(true);
        File[] files = new File[]{new File(firmwarePath)};
        params.addBodyParameter("file", files[0]);
        x.http().post(params, new Callback.ProgressCallback<String>() {
            @Override
            public void onWaiting() {
                HikLog.infoLog("httpUtils", "onWaiting");
            }

            @Override
            public void onStarted() {
                HikLog.infoLog("httpUtils", "onStarted");
            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                HikLog.infoLog("httpUtils", "onLoading " + current + " / " + total);
            }

            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "onSuccess");
                if (!isAdded()) {
                    return;
                }
                // Marks upload done, then asks the device to reboot: through SystemApi on the new
                // protocol, or through AMBA request 32 otherwise.
                uploadFirmwareSuccess();
                if (CalverelApi.getInstance().isNewProtocol()) {
                    rebootSystem();
                } else {
                    AmbaUtil.getInstance().sendRequest(32, null, null);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.infoLog("httpUtils", "onError " + ex.getMessage());
                if (!isAdded()) {
                    return;
                }
                uploadFirmwareFailure();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                HikLog.infoLog("httpUtils", "onCancelled");
            }

            @Override
            public void onFinished() {
                HikLog.infoLog("httpUtils", "onFinished");
            }
        });
    }

    private void uploadFirmwareForFDevice(final String firmwarePath) {
        // The upload is started on a new thread so it does not run on the main thread. Its
        // callbacks reach the views only through runOnUiThread inside uploadFirmwareSuccess and
        // uploadFirmwareFailure.
        new Thread(new Runnable() {
            @Override
            public void run() {
                NetworkUtil.uploadFileViaHttp(mActivity, firmwarePath,
                        "http://" + CalverelConstants.mServerIP + "/SMCAR/UPGRADE", new UploadFileCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadFirmwareSuccess();
                    }

                    @Override
                    public void onFailure(String exception) {
                        if (!isAdded()) {
                            return;
                        }
                        HikLog.errorLog("httpUtils", "update failed " + exception);
                        uploadFirmwareFailure();
                    }

                    @Override
                    public void onUploading(long total, long current) {

                    }
                });
            }
        }).start();
    }

    private void uploadFirmwareForG2(final String firmwarePath) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Uploads over a socket to mUpgradeUrl, which must already hold the path set by
                // getUpgradePath.
                NetworkUtil.uploadFileViaSocket(mActivity, firmwarePath, mUpgradeUrl, new UploadFileCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        if (!isAdded()) {
                            return;
                        }
                        uploadFirmwareSuccess();
                    }

                    @Override
                    public void onFailure(String exception) {
                        if (!isAdded()) {
                            return;
                        }
                        HikLog.errorLog("private", "update failed " + exception);
                        uploadFirmwareFailure();
                    }

                    @Override
                    public void onUploading(long total, long current) {

                    }
                });
            }
        }).start();
    }

    /**
     * Both response handlers are empty, so a reboot failure is neither shown nor retried.
     */
    private void rebootSystem() {
        SystemApi.rebootSystem(new CalverelResponseListener<BaseBO>() {
            @Override
            public void onCalverelResponseSuccess(BaseBO result) {
            }

            @Override
            public void onCalverelResponseFailure(BaseBO result) {
            }
        });
    }

    /**
     * May be called from worker threads, so the icon changes are posted to the UI thread. Step 2
     * becomes done and step 3 starts spinning while the device installs.
     */
    private void uploadFirmwareSuccess() {
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setStep(ivStep2, 2);
                    setStep(ivStep3, 1);
                }
            });
        }
    }

    /**
     * Posts the failure toast and dismiss to the UI thread, since upload callbacks may arrive off
     * it.
     */
    private void uploadFirmwareFailure() {
        if (null != mActivity) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.showToastFailure(mActivity, getString(R.string.upgrade_fail));
                    dismiss();
                }
            });
        }
    }

    /**
     * Status 1 shows the spinning loading icon, and the linear interpolator keeps the rotation
     * speed constant. Status 2 stops the animation and shows the finished icon. Any other value
     * changes nothing. Nothing happens once the fragment is detached, because getContext() could
     * then be null.
     */
    private void setStep(ImageView imageView, int status) {
        if (!isAdded()) {
            return;
        }
        switch (status) {
            case 1:
                imageView.setImageResource(R.drawable.popovers_icon_loading);
                Animation roundAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.round_rotate); // 设置动画
                LinearInterpolator roundInterpolator = new LinearInterpolator();
                roundAnimation.setInterpolator(roundInterpolator);
                imageView.startAnimation(roundAnimation);
                break;
            case 2:
                imageView.clearAnimation();
                imageView.setImageResource(R.drawable.popovers_icon_finish);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWifiAvailable() {
        uploadFirmware();
    }

    @Override
    public void onCellularAvailable() {
        // The expected SHA-256 digest is read from the argument stored under PARAM_FIRMWARE_MD5.
        startForegroundDownload(getArguments().getString(PARAM_FIRMWARE_URL),
                mFirmwarePath, getArguments().getString(PARAM_FIRMWARE_MD5));
    }

    @Override
    public void onNotificationArrive(NotificationModel notificationModel) {
        JSONArray jsonArray;
        try {
            // The notification parameter must be a JSON array. If parsing fails, the error is
            // logged and the notification is dropped.
            jsonArray = JSONArray.parseArray(notificationModel.getParam());
        } catch (Exception e) {
            HikLog.errorLog(TAG, e.getMessage());
            return;
        }
        if ("upgradeStatus".equalsIgnoreCase(notificationModel.getType())) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (jsonArray.getJSONObject(i).containsKey("status")) {
                    // Every array element with a "status" key is logged as progress. No view is
                    // updated.
                    receivedUpgradeProgress(String.valueOf(jsonArray.getJSONObject(i).getInteger("status").intValue()));
                }
            }
        } else if ("appUpgrade".equalsIgnoreCase(notificationModel.getType())) {
            for (int i = 0; i < jsonArray.size(); i++) {
                if (jsonArray.getJSONObject(i).containsKey("result")) {
                    int result = jsonArray.getJSONObject(i).getInteger("result");
                    // A result of 0 becomes "success", and any other code is passed on as text,
                    // e.g. 3 becomes "3". The true flag selects the new-protocol error message
                    // table.
                    receivedUpgradeResult(result == 0 ? "success" : String.valueOf(result), true);
                }
            }
        }
    }

    @Override
    public void receiverMessage(int tag, String message) {
        // AMBA messages are wrapped in a Message and sent to mHandler, which calls back
        // handleMessage. The fragment's state is therefore changed there rather than in the
        // listener's own call.
        Message msg = Message.obtain();
        msg.what = tag;
        msg.obj = message;
        mHandler.sendMessage(msg);
    }

    @Override
    public void handleMessage(Message message) {
        if (!isAdded()) {
            return;
        }
        int tag = message.what;
        // A null payload becomes an empty string before parsing.
        String content = (null == message.obj) ? "" : message.obj.toString();
        if (tag == 7) {
            NotificationJson notification = AmbaUtil.getNotificationJSON(content);
            String type = notification.getType();
            if ("upgrade_status".equalsIgnoreCase(type)) {
                receivedUpgradeProgress(notification.getParam());
            } else if ("app_upgrade".equalsIgnoreCase(type)) {
                // The false flag makes receivedUpgradeResult use the old-protocol error table.
                receivedUpgradeResult(notification.getParam(), false);
            } else if ("system_reboot".equalsIgnoreCase(type)) {
                if (isAdded()) {
                    dismiss();
                }
            } else if ("upgrade_file".equalsIgnoreCase(type)) {
                // The device rejected the uploaded file, so the local copy is deleted and a later
                // attempt downloads it again.
                mActivity.showToastFailure(mActivity, getString(R.string.upgrade_file_err));
                FirmwareUtil.getInstance(mActivity).deleteFirmware();
                if (isAdded()) {
                    dismiss();
                }
            } else if ("system".equalsIgnoreCase(notification.getType())) {
                HikLog.infoLog(TAG, "upgrade : " + notification.getParam());
                // Only a "reboot" parameter enables the confirm button. Other "system" parameters
                // are only logged.
                if ("reboot".equalsIgnoreCase(notification.getParam())) {
                    btnSure.setEnabled(true);
                }
            }
        }
    }

    private void receivedUpgradeProgress(String msg) {
        HikLog.infoLog(TAG, "upgradeProgress:" + msg);
    }

    /**
     * On "success", case-insensitive, the new firmware name, version and language from
     * FirmwareUtil are persisted, steps 3 and 4 are marked done and the confirm button is enabled
     * for the user to close the dialog. Any other text is treated as an error code and mapped to a
     * message by the table for the given protocol, and then the dialog closes.
     */
    private void receivedUpgradeResult(String msg, boolean isOnUpgrade) {
        HikLog.infoLog(TAG, "upgrade : " + msg);
        if ("success".equalsIgnoreCase(msg)) {
            String newFirmVersion = FirmwareUtil.getInstance(mActivity).getNewFirmVersion();
            saveDeviceInfoToSP(FirmwareUtil.getInstance(mActivity).getFirmName(),
                    newFirmVersion,
                    FirmwareUtil.getInstance(mActivity).getFirmLanguage());
            setStep(ivStep3, 2);
            setStep(ivStep4, 2);
            btnSure.setEnabled(true);
        } else {
            String err = isOnUpgrade ? ErrorCodesUtil.getUpgradeErrorMsg(getResources(), msg) :
                    ErrorCodesUtil.getUpgradeErr(getResources(), msg);
            mActivity.showToastFailure(mActivity, err);
            if (isAdded()) {
                dismiss();
            }
        }
    }

    public void saveDeviceInfoToSP(String firm, String version, String language) {
        // Overwrites the three device-info keys in the "deviceInfo" preferences. apply() writes in
        // the background and does not report failures.
        SharedPreferences sp = mActivity.getSharedPreferences("deviceInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("firmName", firm);
        editor.putString("firmVersion", version);
        editor.putString("firmLanguage", language);
        editor.apply();
        HikLog.infoLog(TAG, "save device info: " + firm + " / " + version + " / " + language);
    }
}
