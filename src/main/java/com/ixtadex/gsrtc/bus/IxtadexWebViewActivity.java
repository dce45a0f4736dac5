package com.ixtadex.gsrtc.bus;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixtadex.gsrtc.bus.helpers.ToastHelper;
import com.ixtadex.gsrtc.bus.models.TabbedProduct;
import com.ixtadex.gsrtc.bus.utils.ObjectLogger;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;

/**
 * To show a product web page within the app.
 *
 */
public class IxtadexWebViewActivity extends BaseActivity {

    private TextView webViewReload;
    private TextView webViewExit;
    private TextView webViewShare;
    private TextView webViewCopyUrl;
    private WebView webView;
    private ProgressBar progressBar;
    /**
     * Last main-frame page that failed. It is only ever set, never cleared, so any later error
     * while the WebView reports this same address goes straight to the browser.
     */
    private String failedUrl;
    private String productUrl;
    /**
     * Read only by the share button, so sharing always sends the start page's base address rather
     * than the page on screen.
     */
    private String baseUrl;
    private String dtashionBasePath;
    /**
     * Starts as the start address and is overwritten by the client as pages start and finish, so
     * reload and copy act on the latest page.
     */
    private String url;
    private TabbedProduct product;
    /**
     * Holds the onResume time in milliseconds, so onDestroy measures from the last resume, not
     * from creation.
     */
    private long timeSpent;

    /**
     * Sets, so an address visited several times is logged once. Both sets are emptied on every
     * onResume.
     */
    private final Set<String> visitedUrls = new HashSet<>();
    private final Set<String> failedUrls = new HashSet<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ixtadex_web_view);
        product = (TabbedProduct) getIntent().getSerializableExtra("PRODUCT");
        dtashionBasePath = getIntent().getStringExtra("DTASHION_BASE_PATH");
        String amazonRedirectUrl = getIntent().getStringExtra("AMAZON_PATH");
        // A non-empty redirect extra wins over the product and serves as current, start and share
        // address alike.
        if(!Utils.isNullOrEmpty(amazonRedirectUrl)){
            url = amazonRedirectUrl;
            productUrl = amazonRedirectUrl;
            baseUrl = amazonRedirectUrl;
        } else if(product != null) {
            url = product.getUrl();
            productUrl = product.getUrl();
            baseUrl = product.getBaseUrl();
        }
        webViewExit = findViewById(R.id.webView_exit_button);
        webViewShare = findViewById(R.id.webView_share);
        webViewReload = findViewById(R.id.webView_reload);
        webViewCopyUrl = findViewById(R.id.webView_copy_link);
        progressBar = findViewById(R.id.redirect_fragment_progress_bar);
        webView = findViewById(R.id.redirect_fragment_web_view);
        // Passing true also drops cached files on disk, so the cache-first mode set below does not
        // reuse copies from an earlier session.
        webView.clearCache(true);
        WebSettings setting = webView.getSettings();
        prepareWebViewSettings(setting);
        setUserAgent(setting);
        customizeWebViewClient(webView);
        prepareClickListeners();
        // Settings, user agent and clients are all applied before this first load, so its
        // callbacks already reach CustomWebViewClient.
        webView.loadUrl(url);
    }

    private void prepareClickListeners() {
        webViewExit.setOnClickListener(view -> onBackPressed());
        webViewShare.setOnClickListener(view -> {
            if (webView == null) {
                return;
            }
            // The share_web_view_url pattern fills in baseUrl and then the app link, in the order
            // the resource defines.
            final String activeWebUrl = String.format(getString(R.string.share_web_view_url), baseUrl, getString(R.string.app_url));
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, activeWebUrl);
            startActivity(Intent.createChooser(share, "Share with"));
        });
        webViewReload.setOnClickListener(view -> {
            if (webView != null) {
                // Reloads url, which the client keeps on the latest page, not necessarily the
                // start address.
                webView.loadUrl(url);
            }
        });
        webViewCopyUrl.setOnClickListener(view -> {
            try {
                // With no address yet, nothing is copied and no toast appears.
                if (url == null || url.isEmpty()) {
                    return;
                }
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData = ClipData.newPlainText("clipboard message", url);
                clipboardManager.setPrimaryClip(clipData);
                ToastHelper.showToast(getApplicationContext(), getString(R.string.link_copied), true);
            } catch (Exception e) {
                ToastHelper.showToast(getApplicationContext(), getString(R.string.technical_error), true);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        });
    }

    private void prepareWebViewSettings(WebSettings setting) {
        setting.setJavaScriptEnabled(true);
        // Serves a cached copy whenever one exists, even if stale, and goes to the network only
        // when nothing is cached.
        setting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        setting.setDatabaseEnabled(true);
        setting.setAllowContentAccess(true);
        setting.setAllowFileAccess(true);
        setting.setDomStorageEnabled(true);
        setting.setLoadsImagesAutomatically(true);
        // With multiple windows off, a page that opens a new window (allowed below) navigates this
        // same view instead.
        setting.setSupportMultipleWindows(false);
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        setting.setSupportZoom(true);
        setting.setDisplayZoomControls(false);
        setting.setBuiltInZoomControls(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private void setUserAgent(WebSettings setting) {
        String userAgent = PreferencesHelper.getUserAgent();
        // On the first run nothing is stored, so the WebView's own default is saved and kept.
        // Later runs apply the saved string.
        if (userAgent == null) {
            PreferencesHelper.setUserAgent(setting.getUserAgentString());
        } else {
            setting.setUserAgentString(userAgent);
        }
    }

    private void customizeWebViewClient(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar is made visible on every progress step and hidden at 100, so it
                // reappears for each new page.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            }
        });
        webView.setWebViewClient(new CustomWebViewClient());
    }

    public class CustomWebViewClient extends WebViewClient {

        /**
         * Same object as the implicit outer reference; the client reaches outer fields both
         * through it and directly.
         */
        private final IxtadexWebViewActivity webViewActivity = IxtadexWebViewActivity.this;

        CustomWebViewClient() {}

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            String urlType = webViewActivity.webView.getUrl();
            // Records the started address only when the WebView already reports it as its current
            // url. Other starts are left for onPageFinished, which records every finished page.
            if (urlType != null && urlType.equals(url)) {
                webViewActivity.url = url;
                visitedUrls.add(url);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            webViewActivity.url = url;
            if (webViewActivity.webView != null) {
                // Each finished page is shown from the top.
                webViewActivity.webView.scrollTo(0, 0);
            }
            visitedUrls.add(url);
            if (url.contains("market://")) {
                // Handle the special case for "market://" scheme:
                // leave the web view and open the product url in the browser
                onBackPressed();
                openBrowser(webViewActivity.productUrl);
            }
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // WebView reports errors for sub-resources as well; only the page's own failure
            // counts here. The first error on a page reloads productUrl and remembers the page; a
            // repeated error on it opens the page in the browser.
            if (!request.isForMainFrame()) {
                return;
            }
            // Worked case: start page P fails with failedUrl null, so P is reloaded, failedUrl
            // becomes P and P is recorded. If P fails again, getUrl equals failedUrl, so the
            // screen closes and P opens in the browser.
            if (failedUrl != null && failedUrl.equals(view.getUrl())) {
                onBackPressed();
                openBrowser(view.getUrl());
            } else {
                webViewActivity.webView.loadUrl(webViewActivity.productUrl);
                webViewActivity.failedUrl = view.getUrl();
                failedUrls.add(view.getUrl());
            }
        }
    }

    private void openBrowser(String url) {
        // A null or empty address opens nothing.
        if (url != null && !url.isEmpty()) {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW);
            browserIntent.setData(Uri.parse(url));
            startActivity(browserIntent);
        }
    }

    @Override
    public void onBackPressed() {
        // Shared by the exit button and both browser hand-offs to close this screen.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning from the share chooser or another app resets timing and both sets, so only
        // addresses since the last resume are logged.
        timeSpent = System.currentTimeMillis();
        if (visitedUrls != null) {
            visitedUrls.clear();
        }
        if (failedUrls != null) {
            failedUrls.clear();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.clearCache(true);
            webView.stopLoading();
            // Detaching the client before destroy stops late callbacks from writing into url and
            // the sets during teardown.
            webView.setWebViewClient(null);
            webView.setVisibility(View.GONE);
            webView.destroy();
        }
        super.onDestroy();
        try {
            // A non-empty dtashionBasePath forces a log entry even when both address lists are
            // empty.
            if (visitedUrls.size() > 0 
                    || failedUrls.size() > 0
                    || !Utils.isNullOrEmpty(dtashionBasePath)) {
                Map<String, Object> hashMap = new HashMap<>();
                hashMap.put("platform", "android_rsrtc_bus_schedule");
                // Elapsed milliseconds as text. For example, a resume at 1000000 and destroy at
                // 1045000 gives "45000".
                hashMap.put("timeSpent", Long.toString(System.currentTimeMillis() - timeSpent));
                JSONArray urls = new JSONArray(visitedUrls);
                hashMap.put("urls", urls);
                JSONArray failedUrl = new JSONArray(failedUrls);
                hashMap.put("failedUrls", failedUrl);
                if (product != null) {
                    hashMap.put("productId", String.valueOf(product.getId()));
                } else {
                    // "0" stands for a launch without a product, such as one from the redirect
                    // extra alone.
                    hashMap.put("productId", "0");
                }
                ObjectLogger.logWebViewUrls(this, hashMap, dtashionBasePath);
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

}
