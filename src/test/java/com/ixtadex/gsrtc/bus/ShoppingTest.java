/*
 * Robolectric tests of the home screen's offers block and of the product page that opens from it.
 * The h1200dp qualifier sets a screen height of 1200dp for every test in the class, which leaves
 * room for the offers below the places. homeWithOffers waits until the pager is shown and a
 * product title appears. productStrip reaches into one pager page to get that tab's product
 * RecyclerView. The product page is driven through an ActivityController so the test can destroy
 * it and then wait for its log of visited URLs to reach the server.
 */
package com.ixtadex.gsrtc.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.ixtadex.gsrtc.bus.adapters.TabbedProductHorizontalRecyclerAdapter;
import com.ixtadex.gsrtc.bus.models.TabbedProduct;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@Config(qualifiers = "h1200dp")
public class ShoppingTest extends AppTestCase {

    static RecyclerView productStrip(MainActivity home, int tab) {
        ViewPager pager = home.findViewById(R.id.affiliates_pager);
        // getChildAt(tab) needs the pager to have created that page already; tab 0 is the first
        // category.
        return ((ViewGroup) pager.getChildAt(tab)).findViewById(R.id.offerRecyclerView);
    }

    static MainActivity homeWithOffers() {
        MainActivity home = HomeTest.home();
        // The pager is looked up for null first, because it does not exist until the offers row is
        // inflated.
        waitUntil(() -> home.findViewById(R.id.affiliates_pager) != null && home.findViewById(R.id.affiliates_pager).isShown()
                && screenText(home).contains("Travel Backpack"), "the offers");
        return home;
    }

    @Test
    public void offersShowTheBannerTabsAndPagedProducts() {
        MainActivity home = homeWithOffers();
        String text = screenText(home);
        assertTrue(text, text.contains("SHOP BY CATEGORY") && text.contains("Bags") && text.contains("Snacks")
                && text.contains("20% OFF") && text.contains("Rs 1199") && text.contains("Rs 1499"));

        home.findViewById(R.id.top_banner_image).performClick();
        Intent banner = nextStarted(home);
        // The top banner opens its link, built from the server's https base.
        assertEquals(server.httpsBase() + "/offers/winter-sale", banner.getDataString());

        RecyclerView bags = productStrip(home, 0);
        // The first page holds 10 products. Scrolling to the last one, index 9, loads the next
        // page, which brings the count to 12.
        assertEquals(10, bags.getAdapter().getItemCount());
        bags.scrollToPosition(9);
        waitUntil(() -> bags.getAdapter().getItemCount() == 12, "the second page");
        // a short page is the last one
        assertFalse(((TabbedProductHorizontalRecyclerAdapter) bags.getAdapter()).isMoreProducts());

        // Scrolling back and idling lays out the Travel Backpack row again before it is clicked by
        // its text.
        bags.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        clickText(bags, "Travel Backpack");
        Intent product = nextStarted(home);
        assertEquals(IxtadexWebViewActivity.class.getName(), product.getComponent().getClassName());
        assertEquals(501, ((TabbedProduct) product.getSerializableExtra("PRODUCT")).getId());
        // The product is passed serialized under "PRODUCT", and the https base is passed under
        // "DTASHION_BASE_PATH".
        assertEquals(server.httpsBase(), product.getStringExtra("DTASHION_BASE_PATH"));
    }

    @Test
    public void withoutOffersTheWholeOffersBlockIsHidden() {
        HomeTest.home();
        server.stop();
        // After one full load the server is stopped and the offers fetch time is zeroed, so the
        // offers must be fetched again and that fetch fails. The tabs and the pager must both end
        // up hidden.
        PreferencesHelper.setTabbedProductsResponseLastFetchTime(0);
        MainActivity home = HomeTest.home();
        waitUntil(() -> home.findViewById(R.id.affiliates_pager) != null, "the offers row");
        assertFalse(home.findViewById(R.id.tabs_affiliate_categories).isShown());
        assertFalse(home.findViewById(R.id.affiliates_pager).isShown());
    }

    @Test
    public void productPageReloadsCopiesSharesExitsAndLogsItsUrls() {
        MainActivity home = homeWithOffers();
        clickText(productStrip(home, 0), "Cabin Trolley");
        Intent intent = nextStarted(home);
        ActivityController<IxtadexWebViewActivity> controller = Robolectric.buildActivity(IxtadexWebViewActivity.class, intent).setup();
        IxtadexWebViewActivity page = controller.get();
        WebView web = page.findViewById(R.id.redirect_fragment_web_view);
        // The page opens at the product's own URL on the https base.
        assertEquals(server.httpsBase() + "/products/502", shadowOf(web).getLastLoadedUrl());

        // an image that fails on another page leaves the user on that page
        String other = server.httpsBase() + "/sites/offers";
        web.loadUrl(other);
        // The error is reported for a subresource (isForMainFrame is false, with a null error), so
        // the WebView must still show the other page.
        shadowOf(web).getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(server.httpsBase() + "/images/missing.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
        }, null);
        assertEquals(other, shadowOf(web).getLastLoadedUrl());

        View root = page.getWindow().getDecorView();
        clickText(root, "Reload");
        // Reload goes back to the product URL, not to the page that was last shown.
        assertEquals(server.httpsBase() + "/products/502", shadowOf(web).getLastLoadedUrl());
        clickText(root, "Copy link");
        assertEquals("Link copied", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy link must put the product URL into the clipboard's first item.
        assertEquals(server.httpsBase() + "/products/502", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        clickText(root, "Share");
        Intent shared = (Intent) nextStarted(page).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).startsWith(server.httpsBase()));

        clickText(root, "Exit");
        assertTrue(page.isFinishing());
        // The page is destroyed before the wait, and the server must then record exactly one log,
        // holding the product id, the visited and failed URLs and the time spent.
        controller.pause().stop().destroy();
        waitUntil(() -> server.webViewLogs().size() == 1, "the log of visited URLs");
        JsonObject log = server.webViewLogs().get(0);
        assertEquals("502", log.get("productId").getAsString());
        assertTrue(log.has("urls") && log.has("failedUrls") && log.has("timeSpent"));
    }
}
