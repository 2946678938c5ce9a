/*
 * Keeps the connected device's firmware identity (name, version, language, date) in a process-wide
 * instance, seeded from the "deviceInfo" preferences when first built. It compares that identity
 * with firmware packages stored under FIRMWARE_PATH, laid out as
 * <name>-<language>/<version>/digicap.dav. It also compares it with what the platform's
 * updateFirmware endpoint reports. Network checks post through xUtils and report through one
 * ICheckUpgradeListener. A successful answer also records the new version, download URL, target
 * local path and SHA-256 for the getters to return. The static device-type tests read the
 * singleton's name, so they return false until getInstance has run and a name is set.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hikvision.automobile.constant.Config;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.model.httpbo.GetNewFirmwareBO;

import java.io.File;
import java.util.Locale;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class FirmwareUtil {
    private static final String TAG = "FirmwareUtil";
    private static final String SP_DEVICES = "deviceInfo";
    private static final String FIRM_NAME = "firmName";
    private static final String FIRM_VERSION = "firmVersion";
    private static final String FIRM_LANGUAGE = "firmLanguage";

    private static final String FIRMWARE_PATH = Config.EXTERNAL_PATH + "firmware" + File.separator;

    private static final String CODE_OK = "200";
    private static final String UPGRADE_FILENAME = "digicap.dav";

    private static final String DEVICE_TYPE = "Tachograph";

    /**
     * Created on the first getInstance call. Later calls return it and ignore their Context, so
     * the preferences are read once per process.
     */
    private static FirmwareUtil sInstance = null;
    private String mFirmName = "";
    private String mFirmVersion = "";
    private String mFirmLanguage = "";
    private String mFirmDate = "";
    /**
     * Written by the network checks, true on a newer or successful answer and false on errors. No
     * method shown reads it.
     */
    private boolean hasNewVersion;
    private String mNewFirmUrl;
    /**
     * Set only by the no-argument checkLocalFirmware. getNewFirmLocalUrl returns mNewFirmLocalPath
     * instead, which the network checks and the no-argument checkLocalFirmware set.
     */
    private String mNewFirmLocalUrl;
    private String mNewFirmVersion;
    private String mNewFirmLocalPath;
    private String mSha256;

    /**
     * A single slot. setCheckListener and setCheckUpgradeListener both replace it, and the network
     * callbacks skip notification while it is null.
     */
    private ICheckUpgradeListener checkListener = null;

    public void setCheckListener(ICheckUpgradeListener listener) {
        checkListener = listener;
    }

    public interface ICheckUpgradeListener {
        void onCheckUpgradeSuccess(GetNewFirmwareBO bo);
        void onCheckUpgradeSuccessException(String msg);
        void onCheckUpgradeFailure(String error);
        void onCheckForceUpgrade(String newVersion, String updateInfo);
    }

    public static FirmwareUtil getInstance(Context context){
        if (sInstance != null){
            return sInstance;
        }
        sInstance = new FirmwareUtil(context);
        return sInstance;
    }

    private FirmwareUtil(Context context){
        // Each stored value falls back to the field's initial empty string when the key is
        // missing. mFirmDate is not stored, so it starts empty.
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_DEVICES, Context.MODE_PRIVATE);

        // load local info
        mFirmName = sharedPreferences.getString(FIRM_NAME, mFirmName);
        mFirmVersion = sharedPreferences.getString(FIRM_VERSION, mFirmVersion);
        mFirmLanguage = sharedPreferences.getString(FIRM_LANGUAGE, mFirmLanguage);

        HikLog.infoLog(TAG, "FirmwareUtil init : " + mFirmName + " " + mFirmVersion + " " + mFirmLanguage);
    }

    /**
     * Updates memory only; nothing is written to preferences. saveDeviceInfoToSP is the persisting
     * counterpart.
     */
    public void setFirmInfo(String firmName, String firmVersion, String firmLanguage, String firmDate) {
        mFirmName = firmName;
        mFirmVersion = firmVersion;
        mFirmLanguage = firmLanguage;
        mFirmDate = firmDate;
    }

    /**
     * Writes the three values asynchronously through apply(), but leaves the in-memory fields
     * unchanged. The running instance keeps its old values until setFirmInfo is called.
     */
    public void saveDeviceInfoToSP(Context context, String name, String version, String language){
        SharedPreferences sharedPreferences = context.getSharedPreferences(SP_DEVICES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(FIRM_NAME, name);
        editor.putString(FIRM_VERSION, version);
        editor.putString(FIRM_LANGUAGE, language);
        editor.apply();
        HikLog.infoLog(TAG, "save device info: " + name + " / " + version + " / " + language);
    }
    public String getFirmInfo() {
        // An empty name becomes "unknown", and slashes become dashes so the result can serve as a
        // key. For example, name "A/B" and language "en" give "A-B_en". getFirmKey and
        // getFirmAllInfo add the date, and the version and date, the same way.
        String key = TextUtils.isEmpty(mFirmName) ? "unknown" : mFirmName;
        return key.replaceAll("/", "-") + "_" + mFirmLanguage;
    }
    public String getFirmKey() {
        String key = TextUtils.isEmpty(mFirmName) ? "unknown" : mFirmName;
        return key.replaceAll("/", "-") + "_" + mFirmLanguage + "_" + mFirmDate;
    }
    public String getFirmAllInfo() {
        String key = TextUtils.isEmpty(mFirmName) ? "unknown" : mFirmName;
        return key.replaceAll("/", "-") + "_" + mFirmLanguage + "_" + mFirmVersion + "_" + mFirmDate;
    }
    public String getNewFirmVersion() {
        return mNewFirmVersion;
    }
    public String getFirmVersion() {
        return mFirmVersion;
    }
    public String getFirmDate() {
        return mFirmDate;
    }
    public String getFirmName() {
        return mFirmName;
    }
    public String getFirmLanguage() {
        return mFirmLanguage;
    }

    public String getNewFirmUrl(){
       return mNewFirmUrl;
    }

    public String getNewFirmLocalUrl(){
        return mNewFirmLocalPath;
    }

    public String getSha256() {
        return mSha256;
    }

    public void setCheckUpgradeListener(FirmwareUtil.ICheckUpgradeListener listener){
        this.checkListener = listener;
    }

    /**
     * Treats the folder name FileUtil.getFolderName returns for the current device's catalog as
     * the locally stored version. Returns true only when that version is strictly bigger than the
     * current one and its digicap.dav exists. On success it records the version and both
     * local-path fields.
     */
    public boolean checkLocalFirmware(){
        HikLog.infoLog(TAG, "checkLocalFirmware with no version");
        String localVersion = FileUtil.getFolderName(getFirmwareLocalCatalog(mFirmName, mFirmLanguage));
        // Without both a stored version and a known current version there is nothing to compare,
        // so the answer is false.
        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(mFirmVersion)){
            return false;
        }
        if (StringUtil.isVersionBigger(localVersion, mFirmVersion)){
            String localPath = getFirmwareLocalPath(mFirmName, mFirmLanguage, localVersion);
            boolean hasFirmware = FileUtil.fileExists(localPath);
            if (!hasFirmware){
                return false;
            }
            mNewFirmVersion = localVersion;
            mNewFirmLocalUrl = localPath;
            mNewFirmLocalPath = localPath;
            HikLog.infoLog(TAG, "has local firmware : " + localPath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Also accepts a stored version equal to the one given, compared ignoring case. On success
     * only mNewFirmVersion is updated; the local path fields keep earlier values.
     */
    public boolean checkLocalFirmware(String version){
        String localVersion = FileUtil.getFolderName(getFirmwareLocalCatalog(mFirmName, mFirmLanguage));
        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(version)){
            return false;
        }
        if (StringUtil.isVersionBigger(localVersion, version) || localVersion.equalsIgnoreCase(version)){
            String localPath = getFirmwareLocalPath(mFirmName, mFirmLanguage, localVersion);
            boolean hasFirmware = FileUtil.fileExists(localPath);
            if (!hasFirmware){
                return false;
            }
            mNewFirmVersion = localVersion;
            HikLog.infoLog(TAG, "has local firmware : " + localPath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same test for any model and language, with no change to this object's state.
     */
    public boolean checkLocalFirmware(String deviceName, String language, String version) {

        String localVersion = FileUtil.getFolderName(getFirmwareLocalCatalog(deviceName, language));
        if (TextUtils.isEmpty(localVersion) || TextUtils.isEmpty(version)){
            return false;
        }
        if (StringUtil.isVersionBigger(localVersion, version) || localVersion.equalsIgnoreCase(version)){
            String localPath = getFirmwareLocalPath(deviceName, language, localVersion);
            boolean hasFirmware = FileUtil.fileExists(localPath);
            if (!hasFirmware){
                return false;
            }
            HikLog.infoLog(TAG, "has local firmware : " + localPath);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks the platform about the current device, sending its version, model, language and the
     * fixed "Tachograph" type.
     */
    public void checkNewFirmware(Context context) {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform1Url + "/app/others/updateFirmware");
        params.addBodyParameter("version", mFirmVersion);
        params.addBodyParameter("deviceType", DEVICE_TYPE);
        params.addBodyParameter("deviceModel", mFirmName);
        params.addBodyParameter("language", mFirmLanguage);

        // Only the logging is guarded. A failure to render the request parameters does not stop
        // the request.
        try {
            HikLog.infoLog("httpUtils", "get firmware upgrade request: " + params.getUri());
            HikLog.infoLog("httpUtils", "get firmware upgrade request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get firmware upgrade result: " + result);
                GetNewFirmwareBO bo = new GetNewFirmwareBO();
                bo.resolve(result);
                if (bo.isSuccess()) {
                    String deviceName = bo.getDeviceModel();
                    String versionName = bo.getVersion();
                    String url = bo.getResourceUrl();
                    HikLog.infoLog(TAG, "http get platform firmware info success: " + deviceName + " / " + versionName + " / " + url);
                    // The server's SHA-256. It is overwritten on every successful answer, even
                    // when no upgrade follows.
                    mSha256 = bo.getSha256();
                    // Upgrade fields change only when the server's version is bigger than the
                    // current one. Otherwise the result is just logged, no listener method is
                    // called, and earlier values remain.
                    if (StringUtil.isVersionBigger(versionName, mFirmVersion)) {
                        HikLog.infoLog(TAG, "platform version " + versionName + " greater than current version " + mFirmVersion);
                        hasNewVersion = true;
                        // The local path is built for the server's version. For name "X/1",
                        // language "en" and version "V2" it is FIRMWARE_PATH +
                        // "X-1-en/V2/digicap.dav".
                        mNewFirmLocalPath = getFirmwareLocalPath(mFirmName, mFirmLanguage, versionName);
                        mNewFirmUrl = url;
                        mNewFirmVersion = versionName;
                        boolean mustUpdate = bo.isForceUpdate();

                        String mustVersion = bo.getForceUpdateVersion();
                        String updateInfo = bo.getUpdateInfo();

                        // A forced upgrade is reported only when the server flags it and its
                        // minimum version is also bigger than the current one. A forced flag with
                        // a minimum at or below the current version falls back to the ordinary
                        // success callback.
                        if (mustUpdate && StringUtil.isVersionBigger(mustVersion, mFirmVersion)){
                            if(checkListener != null){
                                checkListener.onCheckForceUpgrade(mNewFirmVersion, updateInfo);
                            }
                        } else {
                            if (checkListener != null) {
                                checkListener.onCheckUpgradeSuccess(bo);
                            }
                        }

                    } else {
                        HikLog.infoLog(TAG, "platform version " + versionName + " less than current version " + mFirmVersion);
                    }
                } else {
                    hasNewVersion = false;
                    if (checkListener != null) {
                        // A server-level failure is turned into a message from the returned code.
                        // A transport failure below uses the "network.error" key instead.
                        String toastStr = ErrorCodesUtil.getHttpErrorMsg(bo.getCode());
                        checkListener.onCheckUpgradeSuccessException((toastStr));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog(TAG, "http error,error code is " + ex.getMessage());
                hasNewVersion = false;
                if (checkListener != null) {
                    String toastStr = ErrorCodesUtil.getHttpErrorMsg("network.error");
                    checkListener.onCheckUpgradeFailure(toastStr);
                }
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
     * Queries for an arbitrary model, language and version instead of the stored identity.
     */
    public void checkNewFirmware(Context context, String deviceName, String languageName, String needVersion) {
        RequestParams params = new RequestParams(GlobalConfiguration.sPlatform1Url + "/app/others/updateFirmware");
        params.addBodyParameter("deviceType", DEVICE_TYPE);
        params.addBodyParameter("deviceModel", deviceName);
        params.addBodyParameter("language", languageName);
        params.addBodyParameter("version", needVersion);

        try {
            HikLog.infoLog("httpUtils", "get firmware upgrade request: " + params.getUri());
            HikLog.infoLog("httpUtils", "get firmware upgrade request: " + params.toJSONString());
        } catch (Exception e) {
            HikLog.infoLog("httpUtils", e.getMessage());
        }

        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                HikLog.infoLog("httpUtils", "get firmware upgrade result: " + result);
                GetNewFirmwareBO bo = new GetNewFirmwareBO();
                bo.resolve(result);
                if (bo.isSuccess()) {
                    // Unlike the other check, these fields are set on every successful answer
                    // before any comparison, even when the server's version is not newer.
                    hasNewVersion = true;
                    String versionName = bo.getVersion();
                    mSha256 = bo.getSha256();
                    mNewFirmLocalPath = getFirmwareLocalPath(deviceName, languageName, versionName);
                    mNewFirmUrl = bo.getResourceUrl();
                    mNewFirmVersion = versionName;

                    // The listener hears about success only for a version bigger than needVersion.
                    // A force-update flag is not examined here.
                    if (StringUtil.isVersionBigger(versionName, needVersion)) {
                        if (checkListener != null) {
                            checkListener.onCheckUpgradeSuccess(bo);
                        }
                    }
                } else {
                    hasNewVersion = false;
                    if (checkListener != null) {
                        String toastStr = ErrorCodesUtil.getHttpErrorMsg(bo.getCode());
                        checkListener.onCheckUpgradeSuccessException((toastStr));
                    }
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                HikLog.errorLog("httpUtils", "http error,error code is " + ex.getMessage());
                hasNewVersion = false;
                if (checkListener != null) {
                    String toastStr = ErrorCodesUtil.getHttpErrorMsg("network.error");
                    checkListener.onCheckUpgradeFailure(toastStr);
                }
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
     * Removes the whole catalog for the current name and language, so every stored version goes,
     * not just one.
     */
    public void deleteFirmware() {
        FileUtil.deleteFolderFile(getFirmwareLocalCatalog(mFirmName, mFirmLanguage));
    }
    public void deleteFirmwareByModel(String deviceName, String languageName) {
        FileUtil.deleteFolderFile(getFirmwareLocalCatalog(deviceName, languageName));
    }

    /**
     * An empty device name maps to "unknown" and slashes become dashes. That keeps the name to one
     * path segment, and getFirmwareLocalCatalog below builds the same folder without the version
     * part.
     */
    public String getFirmwareLocalPath(String deviceName, String language, String version) {
        String key = TextUtils.isEmpty(deviceName) ? "unknown" : deviceName;
        return FIRMWARE_PATH + key.replaceAll("/", "-") + "-" + language + File.separator + version + File.separator + UPGRADE_FILENAME;
    }
    public String getFirmwareLocalCatalog(String deviceName, String language) {
        String key = TextUtils.isEmpty(deviceName) ? "unknown" : deviceName;
        return FIRMWARE_PATH + key.replaceAll("/", "-") + "-" + language;
    }

    /**
     * Upper-casing with Locale.US makes the suffix test case-insensitive, so "x-c4" counts as
     * well.
     */
    public static boolean isC4Device() {
        if (sInstance == null || TextUtils.isEmpty(sInstance.mFirmName)){
            return false;
        }
        return sInstance.mFirmName.toUpperCase(Locale.US).endsWith("-C4");
    }

    public static boolean isFDevice() {
        if (sInstance == null || TextUtils.isEmpty(sInstance.mFirmName)){
            return false;
        }
        // A substring test, so any name containing "-F", such as one ending "-F1", also matches.
        return sInstance.mFirmName.toUpperCase(Locale.US).contains("-F");
    }

    public static boolean isFAndEzvizDevice() {
        if (sInstance == null || TextUtils.isEmpty(sInstance.mFirmName)){
            return false;
        }
        // True for the "-F" names above and also for any name containing "CS" after upper-casing.
        return sInstance.mFirmName.toUpperCase(Locale.US).contains("-F") || sInstance.mFirmName.toUpperCase(Locale.US).contains("CS");
    }

    public static boolean isF1Device() {
        if (sInstance == null || TextUtils.isEmpty(sInstance.mFirmName)){
            return false;
        }
        // Only names ending exactly in "-F1", after upper-casing, match.
        return sInstance.mFirmName.toUpperCase().endsWith("-F1");
    }
}
