package com.hikvision.automobile.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hikvision.at.dvr.h1.LaunchActivity;
import com.hikvision.at.dvr.h1.PrivacyActivity;
import com.hikvision.automobile.utils.PreferencesUtils;
import com.hikvision.stub.platform.PlatformServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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
        PreferencesUtils.putBoolean(app, "privacy_policy_agreed", true);
        Activity launch = Robolectric.buildActivity(LaunchActivity.class,
                new Intent(app, LaunchActivity.class)).setup().get();
        Intent privacy = shadowOf(launch).getNextStartedActivity();
        assertNotNull(privacy);
        Robolectric.buildActivity(PrivacyActivity.class, privacy).setup();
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

    static Intent nextIntent(Activity from, Class<?> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && !type.getName().equals(intent.getComponent().getClassName())) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("no " + type.getSimpleName() + " started", intent);
        return intent;
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
