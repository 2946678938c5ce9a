/*
 * A singleton that asks the platform server for a newer app build, caches the reported version,
 * download URL and notes, and can then start DownloadApkService to fetch the APK. checkAppUpdate
 * posts the installed version, device type, model, IP and language. Its asynchronous callback
 * branches on result.code: "200" stores the update data and reports a forced update or success,
 * three other codes mean no update, anything else reports failure, and parse or HTTP errors report
 * an exception. isChecked, hasNewVersion, getUpdateInfo and appUpdate read the cached fields, so
 * they only reflect the server after a check's callback has run.
 */
package com.hikvision.automobile.utils;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.service.DownloadApkService;

import easypermissions.EasyPermissions;

import java.io.File;
import java.util.Locale;

import javax.net.ssl.SSLSocketFactory;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * app升级
 */
public class AppUpdateUtil {
    public static final String TAG = "AppUpdateUtil";
    private static final int REQUEST_CODE_PERMISSION_STORAGE = 1;
    private static final String DEVICE_MODEL = "Android-H1";
    private static final String DEVICE_TYPE = "1";
    /**
     * These codes are compared as strings against result.code in the response body, not against
     * the HTTP status.
     */
    private static final String HTTP_REQUEST_CODE_OK = "200";
    private static final String HTTP_REQUEST_CODE_OK_LATEST_VERSION = "120001";
    private static final String HTTP_REQUEST_CODE_OK_HIGHER_THAN_LATEST_VERSION = "120002";
    private static final String HTTP_REQUEST_CODE_OK_NO_VERSION = "120014";
    private static final String APP_PATH = Config.EXTERNAL_PATH + File.separator + "app-release.apk";
    /**
     * All three fields stay null until a check's callback stores them. A failed check leaves
     * earlier values in place.
     */
    private String mNewVersion;
    private String mResourceUrl;
    private String mUpdateInfo;

    /**
     * The JVM builds the instance once, when getInstance first touches Holder.
     */
    private static class Holder {
        static AppUpdateUtil instance = new AppUpdateUtil();
    }

    public static AppUpdateUtil getInstance() {
        return Holder.instance;
    }

    public void checkAppUpdate(final Context context, final OnAppUpdateCheckedListener listener) {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform1Url + "/app/others/updateFirmware");
        SSLSocketFactory sslSocketFactory = SSLUtil.getSSLSocketFactory(context);
        if (sslSocketFactory != null) {
            params.setSslSocketFactory(sslSocketFactory);
        }
        // The installed version name is sent with a "V" prefix, so "1.2.3" goes out as "V1.2.3".
        params.addBodyParameter("version", "V" + PackageUtils.getAppVersionName(context));
        params.addBodyParameter("deviceType", DEVICE_TYPE);
        params.addBodyParameter("model", DEVICE_MODEL);
        params.addBodyParameter("ip", GlobalConfiguration.sPlatform1IP2);
        params.addBodyParameter("language", getCurrentLanguageParam(context));
        try {
            HikLog.infoLog("httpUtils", "get app upgrade request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get app upgrade result: " + result);
                try {
                    JSONObject jsonObject = JSON.parseObject(result);
                    JSONObject resultJson = jsonObject.getJSONObject("result");
                    String code = resultJson.getString("code");
                    if (HTTP_REQUEST_CODE_OK.equals(code)) {
                        JSONObject dataJson = resultJson.getJSONObject("data");
                        mNewVersion = dataJson.getString("version");
                        mResourceUrl = dataJson.getString("resourceUrl");
                        // getInteger returns an Integer, so a missing isForceUpdate field unboxes
                        // to a NullPointerException. The catch below reports that as an exception.
                        int isForceUpdate = dataJson.getInteger("isForceUpdate");
                        String forceUpdateVersion = dataJson.getString("forceUpdateVersion");
                        String updateInfo = dataJson.getString("updateInfo");
                        mUpdateInfo = updateInfo;
                        // A forced update needs the flag to be 1 and StringUtil.isVersionBigger to
                        // rank forceUpdateVersion above the installed version name. Otherwise the
                        // reply counts as a normal success, and hasNewVersion decides whether an
                        // update exists.
                        if (isForceUpdate == 1 && StringUtil.isVersionBigger(forceUpdateVersion, PackageUtils.getAppVersionName(context))) {
                            notifyForceUpdate(mNewVersion, updateInfo);
                        } else {
                            notifyCheckSuccess();
                        }
                    } else if (HTTP_REQUEST_CODE_OK_LATEST_VERSION.equals(code) || HTTP_REQUEST_CODE_OK_HIGHER_THAN_LATEST_VERSION.equals(code) ||
                            HTTP_REQUEST_CODE_OK_NO_VERSION.equals(code)) {
                        // Setting the version to the installed name makes isChecked true but
                        // hasNewVersion false. Clearing the URL keeps appUpdate from starting a
                        // download.
                        mNewVersion = PackageUtils.getAppVersionName(context);
                        mResourceUrl = null;
                        notifyCheckSuccess();
                    } else {
                        notifyCheckFailed(code, resultJson.getString("msg"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyCheckException(e);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "http error,error code is " + ex.getMessage());
                notifyCheckException(ex);
            }

            // A cancelled request calls no listener method.
            @Override
            public void onCancelled(Callback.CancelledException cex) {
                HikLog.errorLog("httpUtils", "onCancelled " + cex.getMessage());
            }

            @Override
            public void onFinished() {
            }

            private void notifyForceUpdate(String newVersion, String updateInfo) {
                if (listener != null) {
                    listener.onAppForceUpdate(newVersion, updateInfo);
                }
            }

            private void notifyCheckSuccess() {
                if (listener != null) {
                    // hasNewVersion runs after the fields were set above, so it sees this reply's
                    // version.
                    listener.onAppUpdateCheckSuccess(hasNewVersion(context));
                }
            }

            private void notifyCheckFailed(String errorCode, String errorDesc) {
                if (listener != null) {
                    listener.onAppUpdateCheckFail(errorCode, errorDesc);
                }
            }

            private void notifyCheckException(Throwable throwable) {
                if (listener != null) {
                    listener.onAppUpdateCheckException(throwable);
                }
            }
        });
    }

    public boolean isChecked() {
        return mNewVersion != null;
    }

    public String getUpdateInfo() {
        return mUpdateInfo;
    }

    /**
     * Compares plain strings, not version order. Any difference counts as new: a server version
     * "1.2.0" against an installed "1.3.0" returns true.
     */
    public boolean hasNewVersion(Context context) {
        if (isChecked() && mNewVersion != null) {
            return !mNewVersion.equals(PackageUtils.getAppVersionName(context));
        }
        return false;
    }

    /**
     * Needs a cached new version and a non-empty URL. It starts the download directly, without the
     * storage permission check in downloadApkIfHasPermission.
     */
    public void appUpdate(final Context context) {
        if (hasNewVersion(context) && !TextUtils.isEmpty(mResourceUrl)) {
            downloadApk(context);
        }
    }

    /**
     * Without the permission, it asks for WRITE_EXTERNAL_STORAGE with request code 1 and an empty
     * rationale. Nothing here starts the download after the user grants it.
     */
    private void downloadApkIfHasPermission(Context context) {
        final String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (EasyPermissions.hasPermissions(context, permissions)) {
            downloadApk(context);
        } else {
            EasyPermissions.requestPermissions(context, "", REQUEST_CODE_PERMISSION_STORAGE, permissions);
        }
    }

    /**
     * DownloadApkService receives the URL and target path in the extras "apk_url" and "apk_path".
     * A null mResourceUrl is passed through as is.
     */
    private void downloadApk(Context context) {
        Intent intent = new Intent(context, DownloadApkService.class);
        intent.putExtra("apk_url", mResourceUrl);
        intent.putExtra("apk_path", APP_PATH);
        context.startService(intent);
    }

    /**
     * Only the primary locale's language is checked: any Chinese variant, such as zh_TW, gives
     * "CN", and everything else, including a null locale, gives "EN". From N onward, the first
     * entry of the locale list is used.
     */
    private String getCurrentLanguageParam(Context context) {
        Locale locale;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            locale = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = context.getResources().getConfiguration().locale;
        }
        if (null != locale && locale.getLanguage().equals(new Locale("zh").getLanguage())) {
            return "CN";
        }
        return "EN";
    }


    /**
     * Each completed check calls one of these methods once, when a listener is set. A cancelled
     * request calls none.
     */
    public interface OnAppUpdateCheckedListener {
        void onAppUpdateCheckSuccess(boolean isHasNewVersion);

        void onAppUpdateCheckFail(String errorCode, String errorDesc);

        void onAppUpdateCheckException(Throwable throwable);

        void onAppForceUpdate(String newVersion, String updateInfo);
    }
}
