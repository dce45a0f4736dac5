/*
 * Shows a full-screen splash while an interstitial ad loads, then opens MainActivity, passing on
 * the notification extras it was launched with. Constructing CustomTask starts the ad load at
 * once. The same task is posted to a Handler on each resume and removed on pause. Every ad outcome
 * ends in startNewActivity: a failed load, a dismissed or failed display, or a loaded ad that is
 * not shown. startNewActivity fills the default locale and language name from the raw lang JSON,
 * launches MainActivity and finishes. isAdShown keeps the ad from being shown twice, and launches
 * carrying all three notification extras skip the ad.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.ixtadex.gsrtc.bus.models.LanguageDataResponse;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

public class SplashActivity extends AppCompatActivity {

    private Runnable runnable;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These extras pass to MainActivity unchanged, under upper-case keys.
        String appVersion = getIntent().getStringExtra("appVersionV2");
        String type = getIntent().getStringExtra("type");
        String link = getIntent().getStringExtra("link");
        String activityName = getIntent().getStringExtra("activityName");
        // Window features must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A layout failure is reported and the activity continues without content, so the ad and
        // navigation still proceed.
        try {
            setContentView(R.layout.activity_splash);
        } catch (Exception exception) {
            FirebaseCrashlytics.getInstance().recordException(exception);
        }
        handler = new Handler();
        // Creating the task begins loading the ad here in onCreate, before the task first runs.
        runnable = new CustomTask(this, appVersion, type, link, activityName);
    }

    static class CustomTask implements Runnable {

        String objectId;
        /**
         * Guards against a second show, since both the load callback and run() check it before
         * showing.
         */
        boolean isAdShown = false;
        SplashActivity mInstance;
        InterstitialAd _ad;
        LanguageDataResponse response;
        String appVersion;
        String type;
        String link;
        String activityName;

        CustomTask(SplashActivity mInstance, String appVersion, String type, String link, String activityName) {
            this.mInstance = mInstance;
            this.appVersion = appVersion;
            this.type = type;
            this.link = link;
            this.activityName = activityName;
            InterstitialAd.load(mInstance, "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    CustomTask.this._ad = null;
                    // A failed load moves on immediately, without waiting for run().
                    startNewActivity();
                }

                @Override
                public void onAdLoaded(InterstitialAd interstitialAd) {
                    super.onAdLoaded(interstitialAd);
                    CustomTask.this._ad = interstitialAd;
                    _ad.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            startNewActivity();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            startNewActivity();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                        }
                    });
                    // For example, a notification launch with type, link and activityName all set
                    // skips showing and goes straight to MainActivity.
                    if (CustomTask.this._ad != null && !isNotificationEnabled() && !isAdShown) {
                        isAdShown = true;
                        CustomTask.this._ad.show(mInstance);
                    } else {
                        startNewActivity();
                    }
                }
            });
        }

        @Override
        public void run() {
            String jsonResponse = Utils.readJsonFileFromAsset(mInstance, R.raw.lang);
            // startNewActivity reads its default locale and language name from response, and
            // parses the file itself when the ad ends before this runs.
            response = new Gson().fromJson(jsonResponse, LanguageDataResponse.class);
            startMainActivity();
        }


        private void startMainActivity() {
            if (_ad != null && !isNotificationEnabled() && !isAdShown) {
                isAdShown = true;
                _ad.show(mInstance);
            }
        }

        private void startNewActivity() {
            // The ad can end before run() has read the language file.
            if (response == null) {
                response = new Gson().fromJson(Utils.readJsonFileFromAsset(mInstance, R.raw.lang), LanguageDataResponse.class);
            }
            // Defaults fill only empty preferences, so an earlier language choice survives. A file
            // without defaults falls back to "en" and "English".
            if (Utils.isNullOrEmpty(PreferencesHelper.getSelectedLocale())) {
                if (Utils.isNullOrEmpty(response.getDefaultLocale())) {
                    PreferencesHelper.setSelectedLocale("en");
                } else {
                    PreferencesHelper.setSelectedLocale(response.getDefaultLocale());
                }
            }
            if (Utils.isNullOrEmpty(PreferencesHelper.getSelectedLanguageName())) {
                if (Utils.isNullOrEmpty(response.getDefaultLanguageName())) {
                    PreferencesHelper.setSelectedLanguageName("English");
                } else {
                    PreferencesHelper.setSelectedLanguageName(response.getDefaultLanguageName());
                }
            }
            mInstance.startActivity(new Intent(mInstance, MainActivity.class)
                    .putExtra("APP_VERSION",appVersion)
                    .putExtra("TYPE",type)
                    .putExtra("LINK",link)
                    .putExtra("ACTIVITY_NAME",activityName));
            // Finishing removes the splash from the back stack, so back from MainActivity does not
            // return here.
            mInstance.finish();
        }

        // True when the activity was opened from a notification carrying all of its extras.
        private boolean isNotificationEnabled() {
            // All three extras must be non-empty. If any one is missing, the launch counts as
            // normal and the ad may show.
            return !Utils.isNullOrEmpty(type)
                    && !Utils.isNullOrEmpty(link)
                    && !Utils.isNullOrEmpty(activityName);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending post on pause keeps the task from running while paused. onResume
        // posts it again, so run() can execute on each resume.
        handler.removeCallbacks(runnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(runnable);
    }
}
