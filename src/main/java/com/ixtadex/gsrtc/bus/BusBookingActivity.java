/*
 * Screen that shows the booking website in a WebView under a toolbar with a bottom banner ad.
 * Every onCreate bumps the shared booking counter and loads an interstitial on the first visit and
 * on every third one. Links open inside the same WebView, the progress bar tracks loading, and
 * mUrl follows the page that last finished. Back steps through web history first, then shows the
 * loaded interstitial, whose dismissal finishes the screen, or else closes normally.
 */
package com.ixtadex.gsrtc.bus;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixtadex.gsrtc.bus.utils.Constants;

public class BusBookingActivity extends BaseActivity {
    private WebView mWebView;
    /**
     * Start page for the WebView; the client callbacks overwrite it as pages load.
     */
    private String mUrl = "https://gsrtc.in/site";
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus_booking);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        TextView titleTextView = toolbar.findViewById(R.id.action_bar_title);
        titleTextView.setText(getString(R.string.txt_book_ticket_title));
        BaseApplication.BUS_BOOKING_SCREEN_VIEW_COUNTER++;
        //inflating ad layout to the bottom of fragment container
        Constants.initializeBottomAdUnit(this, R.id.fragment_container, "ADAPTIVE_BANNER", "YOUR_BANNER_AD_UNIT_ID");

        // Example: counts 1, 3 and 6 load an ad, counts 2, 4 and 5 do not. The one-argument load
        // finishes this activity once the ad is dismissed.
        if (BaseApplication.BUS_BOOKING_SCREEN_VIEW_COUNTER == 1 || BaseApplication.BUS_BOOKING_SCREEN_VIEW_COUNTER % 3 == 0) {
            loadInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID");
        }

        mProgressBar = findViewById(R.id.redirect_fragment_progress_bar);

        mWebView = findViewById(R.id.redirect_fragment_web_view);
        // Clearing the cache before the first load means LOAD_CACHE_ELSE_NETWORK below starts from
        // an empty cache on each creation.
        mWebView.clearCache(true);
        WebSettings webSettings = mWebView.getSettings();
        prepareWebViewSettings(webSettings);
        customizeWebViewClient(mWebView);
        mWebView.loadUrl(mUrl);
    }

    private void prepareWebViewSettings(WebSettings webSettings) {
        webSettings.setJavaScriptEnabled(true);
        // LOAD_CACHE_ELSE_NETWORK uses cached resources even when expired and goes to the network
        // only for ones not cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        //First parameter determines how web contents can be loaded from the content provider instances, while second parameter decides whether your WebView app can load files.
        webSettings.setAllowContentAccess(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setDatabaseEnabled(true);


        webSettings.setDomStorageEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }


    private void customizeWebViewClient(WebView webView) {
        //set custom web view client

        webView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is made visible on every progress update and hidden again only when
                // progress reaches 100.
                if (mProgressBar != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        });

        webView.setWebViewClient(new CustomWebViewClient());
    }

    private class CustomWebViewClient extends WebViewClient {

        /**
         * Returning true after loadUrl keeps every link inside this WebView instead of handing it
         * to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //shows the progress bar and loads the new URL in web view
            mProgressBar.setVisibility(View.VISIBLE);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            //set the parent activity's web url on start loading child web view
            String currUrl = mWebView.getUrl();
            // mUrl changes here only when the WebView's own current URL matches the one starting
            // to load.
            if (currUrl != null) {
                if (currUrl.equals(url))
                    mUrl = url;
            }
        }

        /**
         * Every finished page, including redirects, becomes mUrl, and the view scrolls back to the
         * top.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            //update the parent activity's web url & reset the scroll position to top
            mUrl = url;
            if (mWebView != null)
                mWebView.scrollTo(0, 0);
        }
    }

    @Override
    public void onDestroy() {
        // Loading stops and the client is detached before destroy(), and super.onDestroy() is
        // called only after the WebView is released.
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
            mWebView.setVisibility(View.GONE);
            mWebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up button takes the same path as the back key; every item is reported as
        // handled.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        else
            super.onOptionsItemSelected(item);
        return true;
    }

    @Override
    public void onBackPressed() {
        // Web history comes first, so back returns to earlier pages before leaving the screen.
        if (mWebView.canGoBack())
            mWebView.goBack(); //go to the previous page in the web view history
        else {
            InterstitialAd interstitialAd = getInterstitialAd();
            // Same counter test as in onCreate, so an ad is shown only on visits that requested
            // one; the screen then closes when the ad is dismissed rather than here.
            if (interstitialAd != null && (BaseApplication.BUS_BOOKING_SCREEN_VIEW_COUNTER == 1 || BaseApplication.BUS_BOOKING_SCREEN_VIEW_COUNTER % 3 == 0)) {
                interstitialAd.show(this);
            } else {
                super.onBackPressed();
                finish();
            }
        }
    }
}
