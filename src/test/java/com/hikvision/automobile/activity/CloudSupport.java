package com.hikvision.automobile.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hikvision.at.dvr.h1.LaunchActivity;
import com.hikvision.at.dvr.h1.PrivacyActivity;
import com.hikvision.automobile.R;
import com.hikvision.automobile.constant.GlobalConfiguration;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.stub.platform.PlatformServer;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.util.function.BooleanSupplier;

/**
 * What the cloud tests share: the stand-in platform on dvr.test.host (port 8888, and 18888 for
 * video uploads, the same in every test, as the contracts keep the first URL they read), the app
 * started as the launcher starts it, and the screens started from the intents the app sends.
 */
final class CloudSupport {
    static final String HOST = System.getProperty("dvr.test.host", "127.0.0.1");

    private CloudSupport() {
    }

    /** Starts the platform, points the app at it and runs the launch chain up to the main screen. */
    static PlatformServer startPlatformAndApp() throws IOException {
        PlatformServer platform = new PlatformServer().start(HOST, 8888, 18888);
        System.setProperty("dvr.platform.url", platform.baseUrl());
        Context app = RuntimeEnvironment.getApplication();
        // a flag an earlier test's feedback upload may have left set (statics outlive a test)
        GlobalConfiguration.sStartMain = false;
        PreferencesUtils.putBoolean(app, "privacy_policy_agreed", true);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(app, LaunchActivity.class)).setup().get();
        Intent privacy = shadowOf(launch).getNextStartedActivity();
        assertNotNull(privacy);
        drainStarted(Robolectric.buildActivity(PrivacyActivity.class, privacy).setup().get());
        return platform;
    }

    static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the activity `from` started last, which must be of the type given. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = nextIntent(from, type);
        return start(type, intent);
    }

    /** Waits for the app to start an activity of the type given and returns its intent. */
    static Intent nextIntent(Activity from, Class<?> type) {
        final Intent[] found = new Intent[1];
        await(() -> {
            for (Intent i = shadowOf(from).getNextStartedActivity(); i != null && found[0] == null;
                    i = shadowOf(from).getNextStartedActivity()) {
                if (type.getName().equals(i.getComponent().getClassName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Forgets the activities started so far. */
    static void drainStarted(Activity from) {
        while (shadowOf(from).getNextStartedActivity() != null) {
        }
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps the confirm (or cancel) button of the dialog showing. */
    static void clickDialogButton(Activity activity, boolean confirm) {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        dialog.findViewById(confirm ? R.id.dialog_confirm : R.id.dialog_cancel).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the platform to be asked path, then lets the answer reach the app. */
    static void answered(PlatformServer platform, String path) {
        await(() -> platform.requests.contains(path));
        long end = System.currentTimeMillis() + 500;
        await(() -> System.currentTimeMillis() > end);
    }

    /** Lets the app's background requests and the main looper run until the condition holds. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }
}
