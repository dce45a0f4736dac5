package com.ixtadex.gsrtc.bus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import backend.BackendServer;

/**
 * The README's start command: starts the backend replacement (ports from the settings
 * backend.port and backend.httpsPort, free ones by default), points remote config at it, then
 * does the device's part in Robolectric: starts SplashActivity from its launcher Intent, follows
 * each activity the app starts until MainActivity is resumed, and prints what the screen shows.
 * Not a test: Surefire does not pick this name up.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0), Integer.getInteger("backend.httpsPort", 0));
        System.setProperty(FirebaseRemoteConfig.URL_PROPERTY, server.configUrl());
        Result result = JUnitCore.runClasses(StartApp.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        server.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), SplashActivity.class.getName());
        Activity activity = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        while (!(activity instanceof MainActivity)) {
            Intent next = null;
            for (int i = 0; i < 200 && next == null; i++) {
                settle();
                next = shadowOf(activity).getNextStartedActivity();
            }
            if (next == null) throw new AssertionError(activity.getClass().getSimpleName() + " started nothing");
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        View offers = activity.findViewById(R.id.recyclerViewOffers);
        View error = activity.findViewById(R.id.errorContainer);
        for (int i = 0; i < 200 && !(offers.isShown() && ((android.view.ViewGroup) offers).getChildCount() > 1) && !error.isShown(); i++) {
            settle();
        }
        settle();
        System.out.println("---- " + activity.getClass().getSimpleName() + " ----");
        for (String text : AppTestCase.visibleTexts(activity.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }

    private static void settle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }
}
