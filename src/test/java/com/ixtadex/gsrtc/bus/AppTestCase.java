package com.ixtadex.gsrtc.bus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ixtadex.gsrtc.bus.database.IxtadexDatabaseHelper;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Tests drive the app against a fresh backend replacement, as a user would: start screens with
 * the Intents the app sends, click, and wait for replies on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected BackendServer server;

    @Before
    public void startBackend() throws Exception {
        // Singletons outlive one Robolectric test, but each test gets a new application and files.
        reset(IxtadexDatabaseHelper.class, "mInstance");
        reset(com.ixtadex.gsrtc.bus.helpers.ServerMaintenanceNotifier.class, "mDialog");
        Field canSkip = com.ixtadex.gsrtc.bus.helpers.AppUpdateNotifier.class.getDeclaredField("canSkip");
        canSkip.setAccessible(true);
        canSkip.set(null, false);
        GlobalReferenceEngine.setCallback(null);
        Customer.clearCustomerInstance();
        server = BackendServer.start(0, 0);
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, server.configUrl());
        // The application fetched its remote config before this property was set: fetch again.
        reloadConfig();
        waitUntil(() -> GlobalReferenceEngine.apiBaseUrl.startsWith(server.httpBase()), "remote config");
    }

    /** Fetches and activates remote config as BaseApplication does. */
    protected static void reloadConfig() {
        FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();
        boolean[] done = {false};
        config.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) GlobalReferenceEngine.updateConfig(config);
            done[0] = true;
        });
        waitUntil(() -> done[0], "remote config");
    }

    @After
    public void stopBackend() {
        server.stop();
    }

    static void reset(Class<?> type, String field) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Lets real threads and the main looper run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition, String what) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        fail("timed out waiting for " + what);
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The Intent that the app started last from this activity (or the application). */
    protected static Intent nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent != null ? intent : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The texts of the visible TextViews, top to bottom. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) texts.add(text.toString().trim());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Clicks the view showing the text, or its nearest clickable ancestor. */
    protected static void clickText(View root, String text) {
        View view = findText(root, text);
        if (view == null) fail("no view shows " + text + " in " + visibleTexts(root));
        while (!view.isClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).trim())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    protected static String screenText(Activity activity) {
        return String.join("\n", visibleTexts(activity.getWindow().getDecorView()));
    }
}
