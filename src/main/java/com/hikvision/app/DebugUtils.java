/*
 * Builds readable lifecycle messages for activities and fragments, and defines the
 * ACTIVITY_LIFECYCLE and FRAGMENT_LIFECYCLE tag strings. It also tells whether the primary Logger
 * is the DEBUG or BETA instance. Each builder takes a display name and returns one sentence. The
 * fragment variants describe the host as the parent fragment when there is one, and otherwise as
 * the fragment's Context.
 */
package com.hikvision.app;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import com.hikvision.lang.UnsupportedInstantiationException;
import com.hikvision.util.Logger;
import com.hikvision.widget.Views;

final class DebugUtils {

    public static final String ACTIVITY_LIFECYCLE = "ActivityLifecycle";

    public static final String FRAGMENT_LIFECYCLE = "FragmentLifecycle";

    private DebugUtils() throws UnsupportedInstantiationException {
        throw new UnsupportedInstantiationException(getClass() + " Cannot be instantiated.");
    }

    /**
     * 主记录器是否处于 Debug 或者 Beta 模式
     */
    static boolean isPrimaryLoggerDebugOrBeta() {
        // Compared by identity, so only the shared DEBUG and BETA instances count, not other
        // loggers configured the same way.
        Logger logger = Logger.getPrimaryLogger();
        return Logger.DEBUG == logger || Logger.BETA == logger;
    }

    static String onAttachLog(Fragment fragment, String name) {
        // Example: a child of fragment P yields "name is attaching to P." using P's toString; a
        // top-level fragment names its Context instead, and a null context prints as null.
        Fragment parentFragment = fragment.getParentFragment();
        return name + " is attaching to "
                + (parentFragment != null ? parentFragment.toString() : fragment.getContext())
                + ".";
    }

    static String onCreateLog(String name, @Nullable Bundle params, @Nullable Bundle
            savedInstanceState) {
        StringBuilder builder = new StringBuilder(name);
        builder.append(" is ");
        // No saved state means a first creation, worded by whether arguments exist; with saved
        // state, arguments are mentioned only when present. Example: name Home, params null and
        // saved state S yield "Home is recreating with saved instance state: S".
        if (savedInstanceState == null) {
            builder.append("creating ");
            if (params == null) {
                builder.append("without arguments.");
            } else {
                builder.append("with arguments: ").append(params);
            }
        } else {
            builder.append("recreating with ");
            if (params != null) {
                builder.append("arguments: ").append(params).append(" and ");
            }
            builder.append("saved instance state: ").append(savedInstanceState);
        }
        return builder.toString();
    }

    static String onViewCreatedLog(String name, @Nullable View view) {
        // A null view is reported as having no content view rather than printing null.
        if (view == null) {
            return name + " does not create a content view.";
        }
        return name + " created a content view: " + view;
    }

    static String onStartLog(String name) {
        return name + " is starting.";
    }

    static String onRestartLog(String name) {
        return name + " is restarting.";
    }

    static String onResumeLog(String name) {
        return name + " is resuming.";
    }

    static String onPauseLog(String name) {
        return name + " is pausing.";
    }

    static String onSaveInstanceStateLog(String name, Bundle outState) {
        return name + " is saving instance state into bundle: " + outState;
    }

    static String onStopLog(String name) {
        return name + " is stopping.";
    }

    static String onDestroyViewLog(Fragment fragment, String name) {
        int id = fragment.getId();
        Fragment parentFragment = fragment.getParentFragment();
        // String.valueOf keeps a null context printable as "null".
        String host = parentFragment != null ? parentFragment.toString() : String.valueOf
                (fragment.getContext());
        // Only a positive id is treated as a container id and printed in hex through
        // Views.hexStringOf; a fragment with id 0 gets the short message without a container.
        return id > 0
                ? "Content view of " + name + " is removed from host: " + host + " where " +
                "container id: " + Views.hexStringOf(id)
                : "Content view of " + name + " is removed from host: " + host;
    }

    static String onDestroyLog(String name) {
        return name + " is destroying.";
    }

    static String onDetachLog(Fragment fragment, String name) {
        // Same host rule as onAttachLog: the parent fragment if present, else the fragment's
        // Context.
        Fragment parentFragment = fragment.getParentFragment();
        return name + " is detaching from "
                + (parentFragment != null ? parentFragment.toString() : fragment.getContext())
                + ".";
    }

}
