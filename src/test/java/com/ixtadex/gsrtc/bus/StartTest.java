/*
 * Checks the launcher path end to end. A splash paused right after resume, whose ad load fails,
 * must still finish and start MainActivity. A splash left running must do the same and leave
 * English as the chosen locale. The home screen started from that Intent must then come to show
 * places and station names.
 */
package com.ixtadex.gsrtc.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensHomeWithTheBackendsStationsAndPlaces() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.ixtadex.gsrtc.bus", SplashActivity.class.getName());
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), BaseApplication.getContext().getPackageName());
        // paused before its task ran, the splash still opens home when the ad fails
        SplashActivity paused = Robolectric.buildActivity(SplashActivity.class, launcher).create().start().resume().pause().get();
        waitUntil(paused::isFinishing, "the paused splash to finish");
        // Both splash runs must hand off to MainActivity, so pausing the splash does not cancel
        // the hand-off.
        assertEquals(MainActivity.class.getName(), nextStarted(paused).getComponent().getClassName());

        SplashActivity splash = start(SplashActivity.class, launcher);
        waitUntil(splash::isFinishing, "the splash to finish");
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("en", PreferencesHelper.getSelectedLocale());
        assertEquals("English", PreferencesHelper.getSelectedLanguageName());

        // Home is started from the Intent the splash fired, so any extras the splash put on it
        // reach MainActivity.
        MainActivity home = start(MainActivity.class, main);
        // Sabarmati Ashram comes from data loaded after start, so the screen is polled for it
        // before the other texts are checked.
        waitUntil(() -> screenText(home).contains("Sabarmati Ashram"), "the home screen's places");
        String text = screenText(home);
        assertTrue(text, text.contains("Ahmedabad"));
        assertTrue(text, text.contains("Search Bus"));
    }
}
