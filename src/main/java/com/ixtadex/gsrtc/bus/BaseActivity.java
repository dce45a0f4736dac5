/*
 * Base for screens that load interstitial ads and have their views inflated through ViewPump. Each
 * load variant hands a callback to AdMobInterstitialAd; a loaded ad is kept in _ad, which
 * subclasses read through getInterstitialAd and show themselves, and dismissing that ad clears _ad
 * and may finish the activity. A failed load clears _ad and starts the same load again.
 */
package com.ixtadex.gsrtc.bus;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.ixtadex.gsrtc.bus.helpers.CustomContextWrapper;
import com.ixtadex.gsrtc.bus.promotion.AdMobInterstitialAd;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Most recently loaded ad, or null before any load succeeds, after a failed load, or once the
     * ad has been dismissed.
     */
    private InterstitialAd _ad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CustomContextWrapper.getInstance(this);
    }

    /**
     * Used when the ad is shown as the screen closes: dismissing it always finishes the activity.
     */
    protected void loadInterstitialAd(final String adUnitId) {
        AdMobInterstitialAd.showInterstitialAd(this, adUnitId, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                _ad = interstitialAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        _ad = null;
                        finish();
                    }

                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                _ad = null;
                // Asks for the same unit again right away, so loading repeats until one succeeds.
                loadInterstitialAd(adUnitId);
            }
        });
    }

    /**
     * Same load flow, but isFinishActivity decides whether dismissing the ad also finishes the
     * activity; a retry after a failed load keeps that choice.
     */
    public void loadInterstitialAd(final String adUnitId, final boolean isFinishActivity) {
        AdMobInterstitialAd.showInterstitialAd(this, adUnitId, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                super.onAdLoaded(interstitialAd);
                _ad = interstitialAd;
                interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        super.onAdDismissedFullScreenContent();
                        _ad = null;
                        if (isFinishActivity) {
                            finish();
                        }
                    }

                });
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                _ad = null;
                loadInterstitialAd(adUnitId, isFinishActivity);
            }
        });
    }

    public InterstitialAd getInterstitialAd() {
        return _ad;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets ViewPump intercept view inflation, so the Calligraphy
        // font settings installed in BaseApplication apply to this activity's layouts.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

}
