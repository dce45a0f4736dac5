package com.ixtadex.gsrtc.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;

import org.junit.Test;

public class StartTest extends AppTestCase {

    @Test
    public void launcherOpensHomeWithTheBackendsStationsAndPlaces() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setClassName("com.ixtadex.gsrtc.bus", SplashActivity.class.getName());
        SplashActivity splash = start(SplashActivity.class, launcher);
        waitUntil(splash::isFinishing, "the splash to finish");
        Intent main = nextStarted(splash);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("en", PreferencesHelper.getSelectedLocale());
        assertEquals("English", PreferencesHelper.getSelectedLanguageName());

        MainActivity home = start(MainActivity.class, main);
        waitUntil(() -> screenText(home).contains("Sabarmati Ashram"), "the home screen's places");
        String text = screenText(home);
        assertTrue(text, text.contains("Ahmedabad"));
        assertTrue(text, text.contains("Search Bus"));
    }
}
