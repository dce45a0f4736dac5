/*
 * Robolectric tests that drive the sign-in, review, profile and recently-viewed screens end to
 * end, checking what the user sees and what PreferencesHelper and Customer hold afterwards.
 * signInWithGoogle is the shared step. It grants the phone-state permission, taps the Google
 * button, feeds an id token back as the sign-in result and waits for the login screen to close.
 * Other tests build on it and on HomeTest and StopsTest helpers. Steps within a test depend on
 * state that earlier steps leave behind, such as the signed-in customer and saved reviews, so
 * their order matters.
 */
package com.ixtadex.gsrtc.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.material.navigation.NavigationView;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.reviews.StationSubmitReviewActivity;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Every test here runs with DeviceFilter installed as a Robolectric shadow.
 */
@Config(shadows = DeviceFilter.class)
public class AccountsTest extends AppTestCase {

    /** Signs in through the login screen with a Google id token; returns the screen. */
    static LoginActivity signInWithGoogle(String idToken) {
        // Granted first, so the Google tap goes straight to sign-in instead of asking for the
        // permission, as the first test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LoginActivity login = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        login.findViewById(R.id.imageViewGoogleLogin).performClick();
        // Robolectric records the started intent instead of launching it. The test checks its
        // action and then plays the sign-in screen's reply through receiveResult.
        Intent signIn = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        shadowOf(login).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignInApi.EXTRA_ID_TOKEN, idToken));
        // Sign-in completes asynchronously, so this waits until the login screen is finishing.
        waitUntil(login::isFinishing, "the sign-in");
        return login;
    }

    static MainActivity home() {
        return HomeTest.home();
    }

    @Test
    public void signInWithGoogleOrFacebookKeepsTheSessionAndSignOutClearsIt() {
        LoginActivity asked = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        asked.findViewById(R.id.imageViewGoogleLogin).performClick();
        // Without the permission, the first tap asks for it instead of starting sign-in.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(asked).getLastRequestedPermission().requestedPermissions[0]);
        // once granted, the next tap goes on to sign in
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        asked.findViewById(R.id.imageViewGoogleLogin).performClick();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, shadowOf(asked).getNextStartedActivityForResult().intent.getAction());
        // Skipping closes the screen with result 101, which differs from the 102 of a completed
        // sign-in below.
        clickText(asked.getWindow().getDecorView(), "Skip");
        assertEquals(101, shadowOf(asked).getResultCode());

        LoginActivity login = signInWithGoogle("google-id-1");
        assertEquals(102, shadowOf(login).getResultCode());
        assertTrue(PreferencesHelper.isAuthSuccessful());
        Customer customer = Customer.getInstance();
        assertEquals("google user 4", customer.getCustomerName());
        // The session token held by the Customer singleton must equal the one stored in
        // preferences.
        assertEquals(customer.getSessionToken(), PreferencesHelper.getSessionToken());

        MainActivity home = home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        // The header texts are joined into one string so that a failed assertion shows everything
        // the header displayed.
        String header = String.join(" ", visibleTexts(drawer.getHeaderView(0)));
        assertTrue(header, header.contains("google user 4") && header.contains("user4@mail.test"));
        assertTrue(drawer.getMenu().findItem(R.id.nav_profile).isVisible());
        assertFalse(drawer.getMenu().findItem(R.id.nav_login).isVisible());
        // Sign-out is triggered through the listener without opening the drawer, and it must still
        // clear preferences, the singleton and the menu state.
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_sign_out));
        assertFalse(PreferencesHelper.isAuthSuccessful());
        assertNull(Customer.getInstance());
        assertTrue(drawer.getMenu().findItem(R.id.nav_login).isVisible());
        assertFalse(drawer.getHeaderView(0).findViewById(R.id.txvUserName).isShown());

        // A new login screen is needed because the first one has finished; this time sign-in goes
        // through Facebook.
        LoginActivity facebook = start(LoginActivity.class, new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class));
        facebook.findViewById(R.id.imageViewFacebookLogin).performClick();
        Intent fbLogin = shadowOf(facebook).getNextStartedActivityForResult().intent;
        assertEquals(LoginManager.ACTION_LOGIN, fbLogin.getAction());
        shadowOf(facebook).receiveResult(fbLogin, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_ACCESS_TOKEN, "fb-token"));
        waitUntil(facebook::isFinishing, "the Facebook sign-in");
        assertEquals("facebook user 5", Customer.getInstance().getCustomerName());
    }

    @Test
    public void theSameTokenSignsInTheSameCustomer() {
        signInWithGoogle("google-id-7");
        // Clearing only the in-memory customer makes the second sign-in ask again with the same
        // token.
        long first = Customer.getInstance().getCustomerId();
        Customer.clearCustomerInstance();
        signInWithGoogle("google-id-7");
        assertEquals(first, Customer.getInstance().getCustomerId());
        signInWithGoogle("google-id-8");
        // A new token is expected to get the next id: if first is 3, google-id-8 should give 4.
        assertEquals(first + 1, Customer.getInstance().getCustomerId());
    }

    @Test
    public void ratingAStopAsksForSignInThenSavesAndUpdatesTheReview() {
        ExploreBusStopActivity explore = StopsTest.explore("SURAT");
        RatingBar bar = explore.findViewById(R.id.rb_rating);
        // Calls the listener directly with fromUser true, as a touch would. While signed out, this
        // opens the login screen instead of the review form.
        bar.getOnRatingBarChangeListener().onRatingChanged(bar, 4f, true);
        Intent login = shadowOf(explore).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Signs in on a separate login screen, then replays 102 to the stop screen as if its own
        // login request had succeeded.
        signInWithGoogle("google-id-9");
        shadowOf(explore).receiveResult(login, 102, null);
        Intent submitIntent = shadowOf(explore).getNextStartedActivityForResult().intent;
        assertEquals(StationSubmitReviewActivity.class.getName(), submitIntent.getComponent().getClassName());
        // The chosen stars are carried to the review form in the intent.
        assertEquals(4f, submitIntent.getFloatExtra("KEY_OVERALL_RATING", 0), 0);

        StationSubmitReviewActivity submit = start(StationSubmitReviewActivity.class, submitIntent);
        ((EditText) submit.findViewById(R.id.et_review)).setText("Too short");
        submit.findViewById(R.id.btnSubmit).performClick();
        // "Too short" has 9 characters, below the 25-character minimum, so the form stays open.
        assertEquals("Review must be at least 25 characters long.", ShadowToast.getTextOfLatestToast());
        assertFalse(submit.isFinishing());
        ((RatingBar) submit.findViewById(R.id.rb_cleanliness)).setRating(5);
        ((EditText) submit.findViewById(R.id.et_review)).setText("Clean benches and quick buses to Mumbai.");
        // The new text has 40 characters, which is over the minimum, so this submit saves.
        submit.findViewById(R.id.btnSubmit).performClick();
        waitUntil(submit::isFinishing, "the saved review");
        assertEquals(202, shadowOf(submit).getResultCode());
        // The form's result is handed back as the system would, so the stop screen can show the
        // saved review.
        shadowOf(explore).receiveResult(submitIntent, 202, shadowOf(submit).getResultIntent());
        // the screen that asked shows the saved review among its previews
        assertTrue(screenText(explore).contains("Clean benches and quick buses to Mumbai."));

        // rating again, on a later visit, edits the user's own review
        ExploreBusStopActivity later = StopsTest.explore("SURAT");
        assertTrue(screenText(later).contains("2 Reviews"));
        RatingBar again = later.findViewById(R.id.rb_rating);
        // On the new visit, the stars start at the user's saved rating of 4.
        assertEquals(4f, again.getRating(), 0);
        again.getOnRatingBarChangeListener().onRatingChanged(again, 2f, true);
        Intent editIntent = shadowOf(later).getNextStartedActivityForResult().intent;
        StationSubmitReviewActivity edit = start(StationSubmitReviewActivity.class, editIntent);
        EditText review = edit.findViewById(R.id.et_review);
        // The form opens filled with the saved text, so submitting edits the review instead of
        // adding one.
        assertEquals("Clean benches and quick buses to Mumbai.", review.getText().toString());
        review.setText("Benches are clean, but the buses were late today.");
        edit.findViewById(R.id.btnSubmit).performClick();
        waitUntil(edit::isFinishing, "the updated review");
        ExploreBusStopActivity edited = StopsTest.explore("SURAT");
        String text = screenText(edited);
        // Still 2 reviews after the edit: the review was replaced, not added, and the old text is
        // gone.
        assertTrue(text, text.contains("2 Reviews") && text.contains("buses were late today") && !text.contains("Mumbai"));
    }

    @Test
    public void profileShowsDetailsActivitiesAndFollowersWithFollowAndUnfollow() {
        signInWithGoogle("google-id-10");
        ExploreBusStopActivity explore = StopsTest.explore("AHMEDABAD");
        // Tapping a reviewer's name on the stop screen opens that reviewer's profile.
        clickText(explore.getWindow().getDecorView(), "asha patel");
        Intent profileIntent = nextStarted(explore);
        assertEquals(ProfileActivity.class.getName(), profileIntent.getComponent().getClassName());
        ProfileActivity profile = start(ProfileActivity.class, profileIntent);
        // The test treats the pager's adapter being set as the sign that the profile has loaded.
        waitUntil(() -> ((ViewPager) profile.findViewById(R.id.view_pager)).getAdapter() != null, "the profile");
        String text = screenText(profile);
        assertTrue(text, text.contains("Asha Patel") && text.contains("5 Reviews · 2 Followers") && text.contains("Reviewed"));
        // a stop's review shows its text too, not only the stop's name
        ((androidx.recyclerview.widget.RecyclerView) profile.findViewById(R.id.lvActivityList)).scrollToPosition(2);
        // Scrolling only posts work; idling the main looper runs it, so the item at position 2 is
        // bound before the screen is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        text = screenText(profile);
        assertTrue(text, text.contains("Ahmedabad") && text.contains("The new food court is great."));

        ((ViewPager) profile.findViewById(R.id.view_pager)).setCurrentItem(1);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        text = screenText(profile);
        assertTrue(text, text.contains("Ravi Shah") && text.contains("Meera Desai"));
        // FOLLOW, then FOLLOWING: following changes the button's text, and unfollowing asks for
        // confirmation in a dialog whose positive button is pressed below.
        clickText(profile.getWindow().getDecorView(), "FOLLOW");
        // The count is read back through followers rather than from the screen, so it shows the
        // request took effect.
        waitUntil(() -> followers("tok-ravi") == 1, "the follow");
        clickText(profile.getWindow().getDecorView(), "FOLLOWING");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitUntil(() -> followers("tok-ravi") == 0, "the unfollow");

        MainActivity home = home();
        NavigationView drawer = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_profile));
        Intent own = nextStarted(home);
        // Your own profile is opened with the signed-in Customer as the CUSTOMER extra, matched
        // here by session token.
        assertEquals(Customer.getInstance().getSessionToken(), ((Customer) own.getSerializableExtra("CUSTOMER")).getSessionToken());
    }

    /**
     * Fetches a customer by token through TaskHandler, then waits until DataRulesTest.handler has
     * put the reply into the reference.
     */
    static int followers(String token) {
        AtomicReference<Customer> customer = new AtomicReference<>();
        TaskHandler.newInstance().fetchCustomerDetails(RuntimeEnvironment.getApplication(), token, false, DataRulesTest.handler(customer));
        waitUntil(() -> customer.get() != null, "the customer");
        return customer.get().getFollowersCount();
    }

    @Test
    public void recentlyViewedListsTheStopsAndPlacesOpenedWhileSignedIn() {
        signInWithGoogle("google-id-11");
        ExploreBusStopActivity explore = StopsTest.explore("VADODARA");
        // Opening a place from a stop while signed in is meant to record both the stop and the
        // place as viewed.
        clickText(explore.getWindow().getDecorView(), "Laxmi Vilas Palace");
        ExplorePlaceActivity place = start(ExplorePlaceActivity.class, nextStarted(explore));
        // The place counts as loaded once its loading container is hidden.
        waitUntil(() -> !place.findViewById(R.id.ll_loading_container).isShown(), "the place");

        StopsTest.explore("SURAT");

        ActivityController<RecentlyViewedActivity> controller = Robolectric.buildActivity(RecentlyViewedActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecentlyViewedActivity.class)).setup();
        RecentlyViewedActivity recent = controller.get();
        RecyclerView stops = recent.findViewById(R.id.recyclerViewStationList);
        // Two stops have been viewed: Vadodara, then Surat.
        waitUntil(() -> stops.getAdapter().getItemCount() == 2, "the viewed stops");
        // newest first; the stop opened from here moves to the top once, and stays there on later returns
        clickText(stops, "Vadodara");
        assertEquals(ExploreBusStopActivity.class.getName(), nextStarted(recent).getComponent().getClassName());
        // Looping twice shows that the order holds on repeated returns, not only on the first.
        for (int back = 0; back < 2; back++) {
            controller.pause().resume();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            String order = String.join(" ", visibleTexts(stops));
            assertTrue(order, order.indexOf("Vadodara") < order.indexOf("Surat"));
        }
        ((ViewPager) recent.findViewById(R.id.view_pager)).setCurrentItem(1);
        waitUntil(() -> screenText(recent).contains("Laxmi Vilas Palace"), "the viewed places");

        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the next screen see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RecentlyViewedActivity offline = start(RecentlyViewedActivity.class, new Intent(RuntimeEnvironment.getApplication(), RecentlyViewedActivity.class));
        // With no network, the screen shows a message in place of the lists.
        assertTrue(screenText(offline).contains("No internet connection"));
    }
}
