/*
 * Static entry point for application-wide helpers: it resolves the application Context through
 * Contexts and forwards builder and finder requests to Activities and Fragments.
 */
package com.hikvision.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.hikvision.lang.UnsupportedInstantiationException;

public abstract class Apps {

    /**
     * Throws, so the utility class cannot be created even by reflective access to this
     * constructor.
     */
    private Apps() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " cannot be instantiated.");
    }

    public static Context appContext() {
        return Contexts.appContext();
    }

    public static Application application() {
        // The cast succeeds only when the context returned by Contexts is an Application;
        // otherwise it throws ClassCastException.
        return (Application) appContext();
    }

    public static String appLabel() {
        // Looks up this package's ApplicationInfo and resolves its label resource id to a string;
        // a NameNotFoundException for the app's own package is rethrown unchecked.
        Context context = appContext();
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName()
                    , PackageManager.GET_META_DATA);
            return context.getString(packageInfo.applicationInfo.labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public static ActivityBuilder activityBuilderOf(Class<? extends Activity> cls,
            @Nullable Bundle arguments) {
        return Activities.builderOf(cls, arguments);
    }

    public static <T extends Fragment> FragmentBuilder<T> fragmentBuilderOf(Class<T> cls,
            @Nullable Bundle arguments) {
        return Fragments.builderOf(cls, arguments);
    }

    public static FragmentFinder<Fragment> fragmentFinder() {
        return Fragments.finder();
    }

    public static <T extends Fragment> FragmentFinder<T> fragmentFinderOf(Class<T> cls) {
        return Fragments.finderOf(cls);
    }

}
