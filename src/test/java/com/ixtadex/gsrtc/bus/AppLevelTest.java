/*
 * Exercises app-wide behaviour end to end under Robolectric: the navigation drawer, push
 * notifications and the links they carry, remote-config switches, update dialogs and the
 * back-press exit flow. Each test starts screens with the Intents the app itself sent, read back
 * through nextStarted, so a chain of screens is followed one step at a time. Shared static helpers
 * install handler apps, pick drawer items, deliver pushes and read the latest dialog. A
 * remote-config change takes effect only when server.setConfig is followed by reloadConfig, so
 * every switch below pairs the two before the screen under test is opened.
 */
package com.ixtadex.gsrtc.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.firebase.messaging.RemoteMessage;
import com.ixtadex.gsrtc.bus.promotion.ExitAdBottomSheet;
import com.ixtadex.gsrtc.bus.service.ExtendedFirebaseMessagingService;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/**
 * Each test runs against a new backend server and the singletons cleared by AppTestCase, so state
 * carries over only where a test sets it itself.
 */
public class AppLevelTest extends AppTestCase {

    /** Installs an app whose activity handles the action for the scheme. */
    static void installApp(String action, String scheme, String packageName) {
        // The activity name is derived from the package, so com.example.mail gives the component
        // com.example.mail.Main, and installing the same package again reuses that component.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        android.content.IntentFilter filter = new android.content.IntentFilter(action);
        filter.addDataScheme(scheme);
        // CATEGORY_DEFAULT is needed because implicit activity resolution only matches filters
        // that declare it; without it the app would still find no handler.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // The activity is added before its filter so the filter has a component to attach to.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * Drives the drawer as a tap would, by handing the menu item to the activity's own listener,
     * then drains the main looper so any toast or started activity is visible to the checks that
     * follow.
     */
    static void select(MainActivity home, int item) {
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void drawerOpensAboutContactRateAndShare() {
        MainActivity home = HomeTest.home();
        select(home, R.id.nav_about);
        // The About screen is started from the Intent the drawer sent, so the version line checks
        // what the screen actually renders.
        AboutActivity about = start(AboutActivity.class, nextStarted(home));
        assertTrue(screenText(about).contains("Version 2.0.6.9"));

        // Before any mail app is installed the contact item only shows a toast; once installApp
        // registers a mailto handler, the same item starts an activity instead.
        select(home, R.id.nav_contact);
        assertEquals("Email client not found on your device!", ShadowToast.getTextOfLatestToast());
        installApp(Intent.ACTION_SENDTO, "mailto", "com.example.mail");
        select(home, R.id.nav_contact);
        // The started Intent is a chooser wrapping the mail Intent in EXTRA_INTENT;
        // getSchemeSpecificPart strips the mailto scheme, leaving only the address.
        Intent mail = (Intent) nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@127.0.0.1", mail.getData().getSchemeSpecificPart());

        select(home, R.id.nav_rate_us);
        assertEquals("market://details?id=com.ixtadex.gsrtc.bus", nextStarted(home).getDataString());

        // Share sends an image through the app's FileProvider authority together with promotional
        // text, and the toolbar share action is checked to open a chooser as well.
        select(home, R.id.nav_share);
        Intent share = (Intent) nextStarted(home).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        Uri image = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.ixtadex.gsrtc.bus.provider", image.getAuthority());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Check bus timings"));
        shadowOf(home).clickMenuItem(R.id.action_share);
        assertEquals(Intent.ACTION_CHOOSER, nextStarted(home).getAction());
    }

    /**
     * Builds the real messaging service, hands it a message with the given data and notification
     * parts, and returns what was posted under id 1001, or null when nothing was posted there. A
     * null image becomes a null Uri, so the message then carries no image.
     */
    static Notification push(Map<String, String> data, String title, String image) {
        ExtendedFirebaseMessagingService service = Robolectric.buildService(ExtendedFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(data, new RemoteMessage.Notification(title, "New buses to Dwarka", image == null ? null : Uri.parse(image))));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(1001);
    }

    @Test
    public void pushNotificationOpensTheSplashWhichPassesItsLinkToHome() {
        // Type ACTIVITY with activityName HELPLINE_NUMBERS asks for a screen to be opened;
        // appVersionV2 47 passes the version check that the next test shows rejecting 48.
        Map<String, String> data = new HashMap<>();
        data.put("type", "ACTIVITY");
        data.put("link", "none");
        data.put("activityName", "HELPLINE_NUMBERS");
        data.put("appVersionV2", "47");
        // The title is empty, yet the posted notification has a fixed title, and the image URL
        // points at the test server so a big picture can be attached.
        Notification notification = push(data, "", server.httpBase() + "/images/dwarka.png");
        assertNotNull(notification);
        assertEquals("GSRTC Bus Timetable", shadowOf(notification).getContentTitle().toString());
        assertNotNull(shadowOf(notification).getBigPicture());
        // Tapping the notification opens the splash rather than the target screen, with
        // activityName carried along in the extras.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("HELPLINE_NUMBERS", opened.getStringExtra("activityName"));

        // The splash finishes itself once its work is done, so waitUntil polls isFinishing; its
        // forwarded Intent then carries the push type as the TYPE extra for home.
        SplashActivity splash = start(SplashActivity.class, opened);
        waitUntil(splash::isFinishing, "the splash");
        Intent main = nextStarted(splash);
        assertEquals("ACTIVITY", main.getStringExtra("TYPE"));
        // Granting POST_NOTIFICATIONS before home starts keeps the permission request out of this
        // flow, so the next started activity is the helpline screen.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity home = start(MainActivity.class, main);
        assertEquals(HelplineActivity.class.getName(), nextStarted(home).getComponent().getClassName());

        // A URL push needs an https handler on the device; the LINK extra then becomes the data of
        // the Intent home starts.
        installApp(Intent.ACTION_VIEW, "https", "com.example.browser");
        MainActivity linked = start(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("TYPE", "URL").putExtra("LINK", "https://127.0.0.1/offer").putExtra("APP_VERSION", "47"));
        assertEquals("https://127.0.0.1/offer", nextStarted(linked).getDataString());

        // onNewToken stores the token in preferences, where PreferencesHelper reads it back.
        ExtendedFirebaseMessagingService service = Robolectric.buildService(ExtendedFirebaseMessagingService.class).create().get();
        service.onNewToken("fcm-token-1");
        assertEquals("fcm-token-1", PreferencesHelper.getKeyToken());
    }

    @Test
    public void pushForANewerVersionIsIgnoredAndDeniedPermissionIsExplained() {
        // Only appVersionV2 is set: 48 produces no notification at all, while 40 produces one that
        // uses the message's own title.
        Map<String, String> data = new HashMap<>();
        data.put("appVersionV2", "48");
        assertNull(push(data, "Offer", null));
        data.put("appVersionV2", "40");
        assertEquals("Offer", shadowOf(push(data, "Offer", null)).getContentTitle().toString());

        // With the permission denied, home requests it on start; the result callback is then fed a
        // denial under request code 1002 and answers with the explanatory toast.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity home = HomeTest.home();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(home).getLastRequestedPermission().requestedPermissions[0]);
        home.onRequestPermissionsResult(1002, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Notification permission is necessary to see app notifications.", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Joins the visible texts of the latest dialog with newlines, or returns an empty string when
     * no dialog exists or it is no longer showing, so contains checks fail as assertions rather
     * than throwing.
     */
    static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null || !dialog.isShowing() ? "" : String.join("\n", visibleTexts(dialog.getWindow().getDecorView()));
    }

    @Test
    public void remoteConfigDrivesMaintenanceMigrationRatingAndBookingSwitch() {
        // Home is opened only after the maintenance flag is reloaded, so its dialog shows on
        // start.
        server.setConfig("server_under_maintenance", true);
        reloadConfig();
        MainActivity home = HomeTest.home();
        assertTrue(latestDialogText().contains("Server under maintenance"));
        // Turning maintenance off and migration on in one reload must hide the maintenance
        // fragment and show the migration dialog; a fragment that is gone and one that is not
        // visible both pass.
        server.setConfig("server_under_maintenance", false);
        server.setConfig("app_migrate", true);
        server.setConfig("app_migrate_title", "We have moved");
        server.setConfig("app_migrate_message", "Get the new app.");
        server.setConfig("app_migrate_link", server.httpBase() + "/sites/new-app");
        reloadConfig();
        Fragment maintenance = home.getSupportFragmentManager().findFragmentByTag("ServerMaintenanceDialog");
        assertTrue(maintenance == null || !maintenance.isVisible());
        assertTrue(latestDialogText().contains("We have moved"));

        // With ticket booking switched off, the route screen reached from a listing tap hides its
        // booking button.
        server.setConfig("show_ticket_booking_option", false);
        reloadConfig();
        Intent listing = ListingAndRouteTest.searched(BusSearchTest.AMD, BusSearchTest.SRT, BusSearchTest.tomorrow());
        BusListingActivity list = start(BusListingActivity.class, listing);
        clickText(list.getWindow().getDecorView(), "06:00");
        BusRouteDetailActivity route = start(BusRouteDetailActivity.class, nextStarted(list));
        assertFalse(route.findViewById(R.id.btnBookTickets).isShown());
        // Idling four seconds of looper time lets the delayed rating prompt appear over the route
        // screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(latestDialogText().contains("Loving our App?"));
    }

    @Test
    public void updateDialogIsRequiredBelowTheMinimumElseOptionalWithItsChangeLog() {
        // A minimum of 48 gives the required dialog with no Later button; lowering the minimum to
        // 40 while the newest stays 48 gives the optional dialog with its change log.
        server.setConfig("app_update", "{\"update_min_version\":48,\"update_new_version\":48,\"update_has_change_log\":false,"
                + "\"update_change_log\":\"\",\"update_bad_versions\":{\"versions\":[]}}");
        reloadConfig();
        HomeTest.home();
        String text = latestDialogText();
        assertTrue(text, text.contains("Update required") && !text.contains("Later"));
        // Dismissing the required dialog means the second check can only pass on a newly shown
        // dialog, since a dismissed one reads as empty text.
        ShadowDialog.getLatestDialog().dismiss();

        server.setConfig("app_update", "{\"update_min_version\":40,\"update_new_version\":48,\"update_has_change_log\":true,"
                + "\"update_change_log\":\"Faster search\",\"update_bad_versions\":{\"versions\":[]}}");
        reloadConfig();
        HomeTest.home();
        text = latestDialogText();
        assertTrue(text, text.contains("Update available") && text.contains("Faster search") && text.contains("Later"));
    }

    @Test
    public void updateCheckFindsNoneAndBackShowsTheExitSheetThenRatingThenLeaves() throws Exception {
        // appUpdateManager is private, so reflection reads it to check that the activity registers
        // itself as a listener on create, keeps that registration through pause and stop, and
        // drops it on destroy.
        org.robolectric.android.controller.ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        Field field = MainActivity.class.getDeclaredField("appUpdateManager");
        field.setAccessible(true);
        AppUpdateManager updates = (AppUpdateManager) field.get(controller.get());
        assertTrue(updates.getListeners().contains(controller.get()));
        shadowOf(Looper.getMainLooper()).idle();
        controller.pause().stop();
        assertTrue(updates.getListeners().contains(controller.get()));
        controller.destroy();
        assertFalse(updates.getListeners().contains(controller.get()));

        MainActivity home = HomeTest.home();

        // Each of the first seven back presses must show the exit sheet, which is dismissed so the
        // next press starts from a clean screen.
        for (int i = 0; i < 7; i++) {
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
            Fragment sheet = home.getSupportFragmentManager().findFragmentByTag("ExitAdBottomSheet");
            assertTrue(sheet instanceof ExitAdBottomSheet);
            ((ExitAdBottomSheet) sheet).dismiss();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The eighth press shows the rating prompt instead and leaves the activity running; the
        // ninth finishes it.
        home.onBackPressed();
        assertTrue(latestDialogText().contains("RATE US 5 STAR"));
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());

        // A fresh home checks the other exit path: pressing Exit on the sheet finishes the
        // activity straight away.
        MainActivity other = HomeTest.home();
        other.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        ExitAdBottomSheet sheet = (ExitAdBottomSheet) other.getSupportFragmentManager().findFragmentByTag("ExitAdBottomSheet");
        clickText(sheet.getDialog().getWindow().getDecorView(), "Exit");
        assertTrue(other.isFinishing());
    }
}
