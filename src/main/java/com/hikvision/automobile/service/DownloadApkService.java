/*
 * Downloads an APK from the URL in the start intent to the local path given with it, then opens
 * the package installer on the result. onStartCommand hands both extras to downloadApk, which
 * issues an xUtils GET whose progress callback drives the rest. onStarted creates the notification
 * manager and builder, onLoading updates the progress bar, and onSuccess or onError report the
 * outcome and stop the service. The builder and manager are only assigned in onStarted, so the
 * later callbacks rely on it having run first. The static isDownloading flag shows other classes
 * whether a transfer is in progress.
 */
package com.hikvision.automobile.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.hikvision.automobile.R;
import com.hikvision.automobile.provider.MyFileProvider;
import com.hikvision.automobile.utils.ErrorCodesUtil;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PackageUtils;
import com.hikvision.automobile.utils.SSLUtil;

import java.io.File;
import java.math.BigDecimal;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

import uk.co.senab.photoview.utils.MyToast.Prompt;
import uk.co.senab.photoview.utils.MyToast.SnackbarToast;

/**
 * 下载apk,通过传入的url和本地路径进行下载
 */
public class DownloadApkService extends Service {

    /**
     * Set true in onStarted and false in onSuccess and onError; it is public and static so other
     * classes can check it without binding.
     */
    public static boolean isDownloading = false;

    public static final String SERVICE_INTENT_URL = "apk_url";          //要下载的地址
    public static final String SERVICE_INTENT_PATH = "apk_path";        //下载后存放的地址

    private NotificationManager mNotificationManager;
    /**
     * One fixed ID, so every notify call replaces the same notification and cancel removes it.
     */
    private final int NotificationID = 65536;
    private NotificationCompat.Builder builder;

    public DownloadApkService() {
        mNotificationManager = null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent carries no URL or path, so no download is started for it.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }
        String url = intent.getStringExtra(SERVICE_INTENT_URL);
        String path = intent.getStringExtra(SERVICE_INTENT_PATH);
        // Each start with an intent begins a new request; nothing here checks isDownloading first.
        downloadApk(url, path);
        return super.onStartCommand(intent, flags, startId);
    }

    private void downloadApk(final String url, final String apkPath) {
        final RequestParams requestParams = new RequestParams(url);
        // The custom SSL factory is applied only when SSLUtil returns one; otherwise xUtils keeps
        // its default.
        SSLSocketFactory sslSocketFactory = SSLUtil.getSSLSocketFactory(this);
        if (sslSocketFactory != null) {
            requestParams.setSslSocketFactory(sslSocketFactory);
        }
        requestParams.setSaveFilePath(apkPath);
        // Resuming is off, so a partial file at apkPath is not continued from where it stopped.
        requestParams.setAutoResume(false);
        x.http().get(requestParams, new Callback.ProgressCallback<File>() {

            @Override
            public void onWaiting() {
                // 网络等待回调
                HikLog.debugLog("httpUtils", "apk onWaiting "+url+" "+apkPath);
            }

            @Override
            public void onStarted() {
                // 网络请求开始的时候回调
                HikLog.debugLog("httpUtils", "apk onStarted");
                // onLoading and onSuccess use the builder and notification manager created in this
                // callback.
                isDownloading = true;
                showToastSuccess(DownloadApkService.this,getString(R.string.toast_download_started));
                mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                builder = new NotificationCompat.Builder(getApplicationContext());
                builder.setSmallIcon(R.mipmap.ic_launcher);
                builder.setTicker(getString(R.string.toast_download_started));
                String name = PackageUtils.getAppName(getApplicationContext());
                builder.setContentTitle(name);
                builder.setContentText(getString(R.string.toast_download_started));
                builder.setNumber(0);
                builder.setAutoCancel(true);
                mNotificationManager.notify(NotificationID, builder.build());

            }

            @Override
            public void onLoading(long total, long current, boolean isDownloading) {
                // 下载的时候不断回调的方法
                HikLog.debugLog("httpUtils", "apk onLoading");

                // The percent is current over total scaled to 100 and rounded half-up to two
                // places, e.g. 512 of 2048 bytes gives 25.00. A total of 0 yields an infinite or
                // NaN double, which the BigDecimal constructor rejects with NumberFormatException.
                BigDecimal percent = new BigDecimal((double) (100L * current) / total).setScale(2, BigDecimal.ROUND_HALF_UP);
                // The progress bar takes ints, so the byte counts are narrowed, and sizes beyond
                // Integer.MAX_VALUE wrap.
                int progress = Long.valueOf(current).intValue();
                int maxProgress = Long.valueOf(total).intValue();
                builder.setProgress(maxProgress, progress, false);
                builder.setContentInfo(percent.toString());
                mNotificationManager.notify(NotificationID, builder.build());
            }

            @Override
            public void onSuccess(File result) {
                // 下载成功后的操作
                HikLog.debugLog("httpUtils", "apk onSuccess");
                isDownloading = false;
                showToastSuccess(DownloadApkService.this,getString(R.string.toast_download_success));

                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                PendingIntent pendingIntent;
                // From Android N on, file URIs may not be exposed to other apps, so a content URI
                // from the FileProvider authority is used with a read grant. Older versions take a
                // plain file URI.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    Uri uriForFile = MyFileProvider.getUriForFile(DownloadApkService.this, "com.hikvision.at.dvr.h1.fileprovider", new File(result.getPath()));
                    installIntent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                    // NEW_TASK is needed because the installer activity is started from a Service
                    // context rather than an Activity.
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    pendingIntent = PendingIntent.getActivity(DownloadApkService.this,0,installIntent,0);
                } else {
                    installIntent.setDataAndType(Uri.fromFile(new File(result.getPath())),
                            "application/vnd.android.package-archive");
                    installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    pendingIntent = PendingIntent.getActivity(DownloadApkService.this,0,installIntent,0);
                }


                builder.setContentText(getString(R.string.toast_download_success));
                builder.setContentIntent(pendingIntent);
                mNotificationManager.notify(NotificationID, builder.build());

                // The notification is first posted with the install intent; then the installer is
                // launched directly and the notification cancelled right after, so tapping it is
                // not the usual path.
                DownloadApkService.this.stopSelf();
                DownloadApkService.this.startActivity(installIntent);
                mNotificationManager.cancel(NotificationID);

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                //请求失败的回调函数
                HikLog.debugLog("httpUtils", "apk onError");
                isDownloading = false;
                mNotificationManager.cancel(NotificationID);
                // Non-HTTP failures keep code 0, so the lookup uses "0"; an empty message leaves
                // only the generic failure text.
                int errorCode = 0;
                if (ex instanceof HttpException) {
                    errorCode = ((HttpException) ex).getCode();
                }
                String errorMsg = ErrorCodesUtil.getErrorMsg(String.valueOf(errorCode), DownloadApkService.this);

                HikLog.debugLog("httpUtils", "apk onError " + errorCode + " " + errorMsg);
                if (TextUtils.isEmpty(errorMsg)) {
                    showToastFailure(DownloadApkService.this,getString(R.string.toast_download_failure));
                } else {
                    showToastFailure(DownloadApkService.this,getString(R.string.toast_download_failure) + " " + errorMsg);
                }
                DownloadApkService.this.stopSelf();

            }

            @Override
            public void onCancelled(CancelledException cex) {
                //取消下载的结果回调
                HikLog.debugLog("httpUtils", "apk onCancelled");
                // Cancellation reuses the generic failure message without any error detail.
                showToastFailure(DownloadApkService.this,getString(R.string.toast_download_failure));

            }

            @Override
            public void onFinished() {
                //结束下载的结果回调，无论请求成功与是否都会访问
                HikLog.debugLog("httpUtils", "apk onFinished");
            }
        });
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        this.stopSelf();
    }


    /**
     * On Android N and later without overlay permission, a plain short Toast is used; otherwise a
     * SnackbarToast shows for 3000 ms, themed as success. The context argument only reaches the
     * SnackbarToast branch.
     */
    public void showToastSuccess(Context context, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        }else {
            SnackbarToast.make(context,msg, 3000L)
                    .setPromptThemBackground(Prompt.SUCCESS)
                    .show();
        }
    }

    /**
     * Same fallback as showToastSuccess, themed as an error.
     */
    public void showToastFailure(Context context, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        }else {
            SnackbarToast.make(context,msg, 3000L)
                    .setPromptThemBackground(Prompt.ERROR)
                    .show();
        }
    }

    /**
     * Same fallback again, themed as a warning.
     */
    public void showToastWarning(Context context, String msg) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Settings.canDrawOverlays(this)) {
            Toast.makeText(this,msg,Toast.LENGTH_SHORT).show();
        }else {
            SnackbarToast.make(context,msg, 3000L)
                    .setPromptThemBackground(Prompt.WARNING)
                    .show();
        }
    }

}
