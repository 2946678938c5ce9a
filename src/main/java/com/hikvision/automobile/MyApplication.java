/*
 * Holds the process-wide application object, exposes it through static getters, and owns one
 * single-thread executor that is created with the instance. Third-party setup (map SDK, xUtils
 * network framework, logging switches) runs in onCreate only when the stored
 * "privacy_policy_agreed" flag is true. Otherwise initSDK is public so other code can call it
 * later.
 */
package com.hikvision.automobile;

import android.content.Context;
import android.content.res.Resources;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.baidu.mapapi.SDKInitializer;
import com.calverel.library.util.CalverelLog;
import com.hikvision.automobile.fragment.FileDownloadingDialogFragment;
import com.hikvision.automobile.utils.HikLog;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.playerlibrary.HikPlayerLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xutils.x;

public class MyApplication extends MultiDexApplication {

    public static final String TAG = MyApplication.class.getSimpleName();
    /**
     * Assigned in onCreate, so every static getter returns null before onCreate has run.
     */
    private static MyApplication instance;

    private ExecutorService mSingleThreadExecutor;

    {
        // The instance initializer runs during construction, before attachBaseContext and
        // onCreate, so the executor exists for the whole life of the process whether or not the
        // SDKs are initialized.
        mSingleThreadExecutor = Executors.newSingleThreadExecutor();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // 若用户勾选协议则初始化sdk，否则不初始化
        boolean userAgree = PreferencesUtils.getBoolean(this,
                "privacy_policy_agreed", false);
        if (userAgree) {
            initSDK();
        }
    }

    /**
     * Turns debug output off in four loggers first, then initializes the map SDK and xUtils with
     * this application as context.
     */
    public void initSDK() {
        HikLog.infoLog("test", "initSDK");
        CalverelLog.setDebug(false);
        HikPlayerLog.setDebug(false);
        HikLog.setDebug(false);
        FileDownloadingDialogFragment.setDebug(false);

        SDKInitializer.initialize(this);
        // xutils网络框架
        x.Ext.init(this);
        x.Ext.setDebug(false);
    }

    /**
     * 多dex分包
     */
    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(getApplicationContext());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.w(TAG, "System is running low on memory");
    }

    /**
     * 单例
     */
    public static MyApplication getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static Resources getAppResources() {
        // Null-checked, unlike getAppContext, so callers get null instead of a
        // NullPointerException when called before onCreate.
        return instance == null ? null : instance.getResources();
    }

    public ExecutorService getSingleThreadExecutor() {
        return mSingleThreadExecutor;
    }
}
