/*
 * Reads screen size and orientation from the context's resources and configuration. It also looks
 * up platform resources by name for the navigation bar, and reads a view's window insets to detect
 * a display cut-out. Each method stands alone and reads current values, so its result follows the
 * current configuration.
 */
package com.hikvision.automobile.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

/**
 * Screen size, orientation and cut-out.
 */
public class ScreenUtil {

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // In pixels, as the resources' display metrics report them for the current configuration.
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * Height of the system navigation bar, 0 where the system has none.
     */
    public static int getNavigationBarHeight(Context context) {
        // A resource that is not found has id 0, so the check is skipped and the code falls
        // through to the height lookup; only an explicit false returns 0.
        int showId = context.getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId > 0 && !context.getResources().getBoolean(showId)) {
            return 0;
        }
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        // An unknown dimension name also gives id 0, and then the height is 0.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * Whether the window of decorView (attached) has a display cut-out (API 28+).
     */
    public static boolean isNotchScreen(View decorView) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // The insets are null until the view is attached to a window, so a detached view reports
        // no notch.
        WindowInsets insets = decorView.getRootWindowInsets();
        if (insets == null) {
            return false;
        }
        DisplayCutout cutout = insets.getDisplayCutout();
        // A cut-out object with no bounding rectangles counts as no notch.
        return cutout != null && !cutout.getBoundingRects().isEmpty();
    }
}
