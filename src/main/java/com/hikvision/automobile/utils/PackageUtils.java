/*
 * Reads facts about the running app from the package manager and the activity manager, and checks
 * whether given packages are installed. Each method is static and takes a context. The two version
 * getters share one private lookup of this app's own package info; a failed lookup becomes null
 * there, so they can fall back to "" or 0. The task queries ask the activity manager for running
 * tasks, most recent first, and read the package or class of each task's top activity.
 */
package com.hikvision.automobile.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * This app's name, version and state, and whether share target apps are installed.
 */
public class PackageUtils {

    /**
     * Looks up with flags 0, which fills only the basic fields such as version name and code. A
     * lookup failure is logged and yields null, so each caller must check for null.
     */
    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            HikLog.errorLog("PackageUtils", e.getMessage());
            return null;
        }
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info).toString();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A failed lookup gives "" rather than null, so callers can show the result directly.
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // 0 stands for an unknown version code here.
        return info == null ? 0 : info.versionCode;
    }

    /**
     * The build date: when the installed package file was last written; null if unknown.
     */
    public static Date getAppVersionDate(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        // The existence check comes first because lastModified of a missing file returns 0, which
        // would read as the epoch rather than as unknown.
        if (apk == null || !new File(apk).exists()) {
            return null;
        }
        return new Date(new File(apk).lastModified());
    }

    /**
     * Class name of the activity on top of this app's front task, or "" when it has none.
     */
    public static String getTopActivityClassName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // One task is enough: the list comes most recent first, so element 0 is the front task.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return "";
        }
        return tasks.get(0).topActivity.getClassName();
    }

    /**
     * 1: a task of packageName is in front; 2: it has a task in the background; 0: none.
     */
    public static int isAppAlive(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans up to 100 tasks in order, and the index of the first match decides the result. For
        // example, a match at index 0 gives 1 and a match at index 3 gives 2.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
        if (tasks == null) {
            return 0;
        }
        for (int i = 0; i < tasks.size(); i++) {
            ActivityManager.RunningTaskInfo task = tasks.get(i);
            if (task.topActivity != null && packageName.equals(task.topActivity.getPackageName())) {
                return i == 0 ? 1 : 2;
            }
        }
        return 0;
    }

    /**
     * Tests existence only: the package info is discarded, and NameNotFoundException is the only
     * signal that the package is absent.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isWechatAvilible(Activity activity) {
        return isInstalled(activity, "com.tencent.mm");
    }

    public static boolean isQQAvailable(Activity activity) {
        return isInstalled(activity, "com.tencent.mobileqq");
    }

    public static boolean isWeiboAvailable(Activity activity) {
        return isInstalled(activity, "com.sina.weibo");
    }
}
