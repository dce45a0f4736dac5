package com.ixtadex.gsrtc.bus.utils;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixtadex.gsrtc.bus.promotion.AdUtils;

/**
 * App-wide constants and the banner ads that screens put into their ad containers.
 */
public class Constants {

    /** Where a promotion link goes when no app can open it. */
    public static final String APP_STORE_LINK_2 = "https://play.google.com/store/apps/details?id=com.ixtadex.gsrtc.bus";

    /**
     * Puts an AdView of the asked type ("ADAPTIVE_BANNER" or "MEDIUM_RECTANGLE") into the
     * container and loads it. A screen without that container gets nothing.
     */
    public static void initializeBottomAdUnit(Activity activity, int containerViewId, String adType, String adUnitId) {
        ViewGroup container = activity.findViewById(containerViewId);
        if (container == null) return;
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize("MEDIUM_RECTANGLE".equals(adType) ? AdSize.MEDIUM_RECTANGLE : AdUtils.getAdSize(activity));
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }
}
