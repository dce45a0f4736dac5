/*
 * Sets up process-wide services at start: the ViewPump/Calligraphy default font, GlobalContext,
 * Firebase, the Mobile Ads SDK, Remote Config and an app-open ad. It also holds static screen-view
 * counters that activities bump in onCreate to decide when to load interstitials, and lazily
 * creates one GlobalTracker on the first getTracker call. Its onCreate runs before any activity
 * starts, so activities can rely on the font interceptor being installed.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Context;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ixtadex.gsrtc.bus.helpers.GlobalTracker;
import com.ixtadex.gsrtc.bus.promotion.AppOpenManager;
import com.ixtadex.gsrtc.bus.utils.FontUtil;
import com.ixtadex.gsrtc.bus.utils.GlobalContext;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;

import io.github.inflationx.calligraphy3.CalligraphyConfig;
import io.github.inflationx.calligraphy3.CalligraphyInterceptor;
import io.github.inflationx.viewpump.ViewPump;

public class BaseApplication extends MultiDexApplication implements GlobalTracker.Provider {

    private final String TAG = "BaseApplication";

    private static BaseApplication mInstance = null;

    /**
     * Volatile so the double-checked read in getTracker sees a fully built tracker assigned by
     * another thread.
     */
    protected volatile GlobalTracker mTracker;

    /**
     * Per-screen view counts that live only as long as the process; they start at zero on each
     * launch and nothing in this class resets them.
     */
    public static int BROWSER_SCREEN_VIEW_COUNTER = 0;
    public static int BUS_DETAIL_SCREEN_VIEW_COUNTER = 0;
    public static int BUS_RATING_REVIEW_SCREEN_VIEW_COUNTER = 0;
    public static int CITY_RATING_REVIEW_SCREEN_VIEW_COUNTER = 0;
    public static int PLACE_RATING_REVIEW_SCREEN_VIEW_COUNTER = 0;
    public static int HELPLINE_SCREEN_VIEW_COUNTER = 0;
    public static int SEARCH_BUS_SCREEN_VIEW_COUNTER = 0;
    public static int BUS_LISTING_SCREEN_VIEW_COUNTER = 0;
    public static int BUS_BOOKING_SCREEN_VIEW_COUNTER = 0;
    public static int EXPLORE_PLACE_SCREEN_VIEW_COUNTER = 0;
    public static int EXPLORE_BUS_STOP_SCREEN_VIEW_COUNTER = 0;
    public static int BUS_ROUTE_DETAILS_SCREEN_VIEW_COUNTER = 0;

    private FirebaseRemoteConfig mFirebaseRemoteConfig;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // The interceptor applies the default font to inflated views that set no fontPath
        // attribute; it only reaches activities whose context is wrapped with
        // ViewPumpContextWrapper, as BaseActivity does.
        ViewPump.init(ViewPump.builder()
                .addInterceptor(new CalligraphyInterceptor(
                        new CalligraphyConfig.Builder()
                                .setDefaultFontPath(FontUtil.FontType.SOURCE_SANS_PRO_REGULAR.toString())
                                .setFontAttrId(R.attr.fontPath)
                                .build()))
                .build());

        GlobalContext.initialize(this);
        try {
            // A failure here is only logged, so start-up continues to the ads setup.
            FirebaseApp.initializeApp(this);
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
        }
        MobileAds.initialize(this, initializationStatus -> Log.d(TAG, "Admob initializes: " + initializationStatus));
        // Remote Config and the app-open ad share one try block, so an exception in
        // manageFirebaseRemoteConfig skips fetchAd.
        try {
            manageFirebaseRemoteConfig();
            AppOpenManager appOpenManager = new AppOpenManager(this);
            appOpenManager.fetchAd();
        } catch (Exception ex) {
            Log.e(TAG, "" + ex.getMessage());
        }
    }


    public static Context getContext() {
        return instance();
    }


    public static synchronized BaseApplication instance() {
        if (mInstance == null) {
            mInstance = new BaseApplication();
        }
        return mInstance;
    }

    private void manageFirebaseRemoteConfig() {
        // Get Remote Config instance.
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // Sixty seconds is the shortest gap between network fetches; calls inside that window are
        // served from cached values.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(60)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);

        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(task -> {
                    // GlobalReferenceEngine receives the config only after a successful fetch and
                    // activate; on failure only a log line is written.
                    if (task.isSuccessful()) {
                        Log.d(TAG, "Firebase Remote config Fetch Succeeded");
                        GlobalReferenceEngine.updateConfig(mFirebaseRemoteConfig);
                    } else {
                        Log.e(TAG, "FirebaseRemoteConfig onComplete failed");
                    }
                });
    }

    @Override
    public GlobalTracker getTracker() {
        // Double-checked locking: the unsynchronized read skips the lock once the tracker exists,
        // and the second read inside the lock keeps two threads from each building one.
        GlobalTracker t = mTracker;

        if (t == null) {
            synchronized (this) {
                // get again inside sync block (in case somebody else assigned it while we
                // were blocking, entering sync block)
                t = mTracker;
                if (t == null) {
                    final FirebaseAnalytics sdk = FirebaseAnalytics.getInstance(this);
                    mTracker = t = new GlobalTracker(sdk);
                }
            }
        }

        return t;
    }

}
