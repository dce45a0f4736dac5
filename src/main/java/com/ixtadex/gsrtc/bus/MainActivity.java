/*
 * Runs the home screen: a toolbar with a language picker, a navigation drawer whose items and
 * header follow the sign-in state, and a list of stations, places and optional shopping offers.
 * The list data comes from a cache in PreferencesHelper or from TaskHandler fetches. onCreate
 * wires the views and then calls managePageElements, whose fetch callbacks feed handleOffersView
 * and showOrHideElements. Alongside, the activity drives the Play in-app update flow through
 * request code 700 and the install-state listener. It also acts on notification extras from the
 * launching intent once the notification permission check allows, and gates back presses behind an
 * exit sheet and a rating dialog.
 */
package com.ixtadex.gsrtc.bus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.adapters.LanguageAdapter;
import com.ixtadex.gsrtc.bus.adapters.StoreFrontDataRecyclerViewAdapter;
import com.ixtadex.gsrtc.bus.database.CustomerTableAdapter;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.helpers.DialogHelper;
import com.ixtadex.gsrtc.bus.helpers.GlobalTracker;
import com.ixtadex.gsrtc.bus.helpers.LoginHelper;
import com.ixtadex.gsrtc.bus.helpers.ServerMaintenanceNotifier;
import com.ixtadex.gsrtc.bus.helpers.ToastHelper;
import com.ixtadex.gsrtc.bus.helpers.socialLogin.FacebookAuthentication;
import com.ixtadex.gsrtc.bus.helpers.socialLogin.GooglePlusAuthentication;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.models.Language;
import com.ixtadex.gsrtc.bus.models.LanguageDataResponse;
import com.ixtadex.gsrtc.bus.models.TabbedProductsResponse;
import com.ixtadex.gsrtc.bus.models.TopStationAndPlaceList;
import com.ixtadex.gsrtc.bus.promotion.ExitAdBottomSheet;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.GlobalReferenceEngine;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements four listener interfaces, so drawer clicks, language choices, remote-config loads and
 * install-state changes all come back to this activity.
 */
public class MainActivity extends BaseActivity
        implements NavigationView.OnNavigationItemSelectedListener, LanguageAdapter.OnItemClickListener, GlobalReferenceEngine.Callback, InstallStateUpdatedListener {

    private final String TAG = "MainActivity";
    private Toolbar toolbar;
    private CustomerTableAdapter customerTableAdapter;
    private DrawerLayout drawer;
    private NavigationView navigationView;
    private TextView txvUserName, txvUserEmail;
    private ImageView imageView;
    private FacebookAuthentication facebookAuthentication;
    private GooglePlusAuthentication googlePlusAuthentication;
    private View errorContainer;
    private ImageView errorImage;
    private TextView txvTitle, txvSubTitle;
    private Button btnAction;
    private RecyclerView recyclerViewOffers;
    private List<Integer> viewTypeList;
    private StoreFrontDataRecyclerViewAdapter adapter;
    private AppUpdateManager appUpdateManager;
    /**
     * Notification extras read once in onCreate and acted on by listenNotification; onItemClick
     * strips TYPE before restarting, so the action is not repeated.
     */
    String appVersion, type, link, activityName;
    /**
     * Public flag read in onResume; when set it is cleared there and an interstitial may be shown,
     * so each return counts once.
     */
    public boolean mCustomTabsOpened = false;
    /**
     * Counts back presses answered with the exit sheet. Values 0 through 6 show it, so the first
     * seven presses with the drawer closed show the sheet before the rating logic is reached.
     */
    private int exitCounter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Any of these may be null when the activity starts without a notification;
        // listenNotification checks type and activityName for null or empty before using them.
        appVersion = getIntent().getStringExtra("APP_VERSION");
        type = getIntent().getStringExtra("TYPE");
        link = getIntent().getStringExtra("LINK");
        activityName = getIntent().getStringExtra("ACTIVITY_NAME");

        customerTableAdapter = new CustomerTableAdapter(this);
        facebookAuthentication = new FacebookAuthentication(this);
        googlePlusAuthentication = new GooglePlusAuthentication(this);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // Needs the toolbar field assigned above, because it looks up the subtitle and arrow views
        // inside it and binds the language picker.
        setTitle(PreferencesHelper.getSelectedLanguageName(), true);
        /* Try to update your application quick and easily. */
        appUpdateManager = AppUpdateManagerFactory.create(MainActivity.this);
        // The check is asynchronous and its result arrives later through a success listener; the
        // listener registered next reports install progress of a flexible update.
        checkInAppUpdate();
        appUpdateManager.registerListener(this);
        // checkPermission decides whether listenNotification runs now or only after the user
        // answers the notification permission request.
        checkPermission();
        Constants.initializeBottomAdUnit(this, R.id.fragment_container, "ADAPTIVE_BANNER", "ca-app-pub-0000000000000000/0000000000");

        drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        View hView = navigationView.getHeaderView(0);
        imageView = hView.findViewById(R.id.imageView);
        txvUserName = hView.findViewById(R.id.txvUserName);
        txvUserEmail = hView.findViewById(R.id.txvUserEmail);

        // The same list instance is handed to the adapter below, so prioritizeViewTypes fills it
        // before the adapter is built.
        viewTypeList = new ArrayList<>();
        prioritizeViewTypes();
        // Both calls touch navigationView and the header views, so they must come after those
        // lookups.
        showOrHideNavigationViewMenu();
        showUserDetails();
        errorContainer = findViewById(R.id.errorContainer);
        errorImage = findViewById(R.id.errorImageView);
        txvTitle = findViewById(R.id.titleTextView);
        txvSubTitle = findViewById(R.id.subtitleTextView);
        btnAction = findViewById(R.id.actionButton);
        recyclerViewOffers = findViewById(R.id.recyclerViewOffers);
        recyclerViewOffers.setHasFixedSize(true);
        recyclerViewOffers.setLayoutManager(new LinearLayoutManager(this));
        adapter = new StoreFrontDataRecyclerViewAdapter(this, viewTypeList);
        recyclerViewOffers.setAdapter(adapter);
        // Runs last because it uses errorContainer, recyclerViewOffers and adapter, which are all
        // assigned just above.
        managePageElements();
    }

    /**
     * subtitle becomes the toolbar subtitle text and showDetailsArrow toggles the arrow beside it.
     * The language file is read and parsed on every tap. This activity is passed as the dialog's
     * listener, so the chosen row comes back through onItemClick.
     */
    private void setTitle(String subtitle, boolean showDetailsArrow) {
        ((TextView) toolbar.findViewById(R.id.action_bar_subtitle)).setText(subtitle);
        ((ImageView) toolbar.findViewById(R.id.action_bar_arrow)).setVisibility(showDetailsArrow ? View.VISIBLE : View.GONE);
        findViewById(R.id.actionBarLanguage).setOnClickListener(l -> {
            String jsonInputString = Utils.readJsonFileFromAsset(this, R.raw.lang);
            LanguageDataResponse response = new Gson().fromJson(jsonInputString, LanguageDataResponse.class);
            DialogHelper.languageSelectorDialog(this, response.getLanguages(), this);
        });
    }

    /**
     * Restarts the activity with its own intent and no transition animation. Because TYPE is
     * removed, listenNotification in the new instance returns at its first check. The recreate
     * extra and RESULT_OK travel with the intent.
     */
    @Override
    public void onItemClick(int position, List<Language> languages) {
        Intent intent = getIntent();
        // The notification that opened the screen was handled already.
        intent.removeExtra("TYPE");
        intent.putExtra("recreate", true);
        setResult(RESULT_OK, intent);
        finish();
        startActivity(intent);
        overridePendingTransition(0, 0);
    }

    /**
     * Chooses among three outcomes. With no network, the error panel shows the connection message.
     * A cached TopStationAndPlaceList is used with no request when its station and place lists are
     * non-empty, the fetch time is positive and Utils.isHoursDiff(lastFetchTime, 24) holds.
     * Otherwise TaskHandler fetches the data: success stores the response and the current time as
     * the new cache, and failure shows the error panel with the returned message.
     */
    private void managePageElements() {
        if (!Utils.isNetworkConnected(this)) {
            showOrHideElements(false, false, "");
            return;
        }

        long lastFetchTime = PreferencesHelper.getTopStationAndPlaceListLastFetchTime();
        TopStationAndPlaceList topStationAndPlaceList = PreferencesHelper.getTopStationAndPlaceListResponse();

        // A fetch time of 0 or less skips the cache even when the stored response has data.
        if (topStationAndPlaceList != null && topStationAndPlaceList.getStationList() != null &&
                !topStationAndPlaceList.getStationList().isEmpty() && topStationAndPlaceList.getPlaceList() != null &&
                !topStationAndPlaceList.getPlaceList().isEmpty() && lastFetchTime > 0 && Utils.isHoursDiff(lastFetchTime, 24)) {
            showOrHideElements(true, false, "");
            handleOffersView(topStationAndPlaceList);
        } else {
            TaskHandler.newInstance().fetchStoreFrontData(this, true, new TaskHandler.ResponseHandler<TopStationAndPlaceList>() {
                @Override
                public void onError(String errorMessage) {
                    showOrHideElements(true, true, errorMessage);
                }

                @Override
                public void onResponse(TopStationAndPlaceList response) {
                    // The time is saved together with the response, so the next cache check
                    // measures from this fetch.
                    PreferencesHelper.setTopStationAndPlaceListLastFetchTime(System.currentTimeMillis());
                    PreferencesHelper.setTopStationAndPlaceListResponse(response);
                    showOrHideElements(true, false, "");
                    handleOffersView(response);
                }
            });
        }
    }

    /**
     * Null input only tells the adapter there is no data. When isShowDTashion is true, shopping
     * offers come from their own cache, checked the same way but with 4 passed to isHoursDiff, or
     * else from fetchDTashionOffers. Station and place lists reach the adapter in every non-null
     * case. On the cached-offer path they are set before the early return. On the fetch path they
     * are set right away, and the offers arrive later in the callback.
     */
    private void handleOffersView(TopStationAndPlaceList topStationAndPlaceList) {
        if (topStationAndPlaceList == null) {
            adapter.noDataAvailable();
            return;
        }

        if (topStationAndPlaceList.isShowDTashion()) {
            long lastFetchTime = PreferencesHelper.getTabbedProductsResponseLastFetchTime();
            TabbedProductsResponse tabbedProductsResponse = PreferencesHelper.getTabbedProductsResponse();
            if (tabbedProductsResponse != null && tabbedProductsResponse.getItems() != null &&
                    !tabbedProductsResponse.getItems().isEmpty() && lastFetchTime > 0 && Utils.isHoursDiff(lastFetchTime, 4)) {
                adapter.setTopStationAndPlaceList(topStationAndPlaceList.getStationList(), topStationAndPlaceList.getPlaceList());
                adapter.setShoppingOffers(tabbedProductsResponse, topStationAndPlaceList.getDtashionProductsBasePath());
                return;
            } else {
                // On error the adapter gets null offers with the base path. On success the
                // response and the current time are cached before the adapter is updated.
                TaskHandler.newInstance().fetchDTashionOffers(this, false, topStationAndPlaceList.getDtashionProductsBasePath(), new TaskHandler.ResponseHandler<TabbedProductsResponse>() {
                    @Override
                    public void onError(String errorMessage) {
                        adapter.setShoppingOffers(null, topStationAndPlaceList.getDtashionProductsBasePath());
                    }

                    @Override
                    public void onResponse(TabbedProductsResponse response) {
                        PreferencesHelper.setTabbedProductsResponseLastFetchTime(System.currentTimeMillis());
                        PreferencesHelper.setTabbedProductsResponse(response);
                        adapter.setShoppingOffers(response, topStationAndPlaceList.getDtashionProductsBasePath());
                    }
                });
            }
        }
        adapter.setTopStationAndPlaceList(topStationAndPlaceList.getStationList(), topStationAndPlaceList.getPlaceList());
    }

    /**
     * Switches between the list and the error panel. (false, any, any) shows the panel with the
     * connection text and the wifi image. (true, false, any) shows only the list and leaves the
     * panel texts untouched. (true, true, "") shows the generic error subtitle, and a non-empty
     * message replaces it. Both error cases rebind the button to managePageElements, so a retry
     * repeats the whole network and cache decision.
     */
    private void showOrHideElements(boolean displayElements, boolean errorOccurred, String errorMessage) {
        errorContainer.setVisibility(displayElements && !errorOccurred ? View.GONE : View.VISIBLE);
        recyclerViewOffers.setVisibility(displayElements && !errorOccurred ? View.VISIBLE : View.GONE);
        if (!displayElements) {
            errorImage.setImageResource(R.drawable.wifi);
            txvTitle.setText(getString(R.string.txt_connection_error_title));
            txvSubTitle.setText(getString(R.string.txt_connection_error_subtitle));
            btnAction.setText(getString(R.string.btn_retry));
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener(l -> managePageElements());
        } else if (errorOccurred) {
            if (Utils.isNullOrEmpty(errorMessage)) {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(getString(R.string.error_message));
            } else {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(errorMessage);
            }
            errorImage.setImageResource(R.drawable.bug);
            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener(l -> managePageElements());
        }
    }

    /**
     * Appends 1 to 5 in order. It runs once in onCreate; a second call would append the same
     * values again.
     */
    private void prioritizeViewTypes() {
        viewTypeList.add(1);
        viewTypeList.add(2);
        viewTypeList.add(3);
        viewTypeList.add(4);
        viewTypeList.add(5);
    }

    /**
     * Public so it can be re-run after sign-in changes, as onResume and onActivityResult do.
     * Picasso is called only when a picture URL exists, so a logged-in customer without one keeps
     * whatever image the view already holds. Picasso shows user_pic while loading and on failure,
     * and scales the image to 64 by 64 with a center crop.
     */
    public void showUserDetails() {
        Customer customer = Customer.getInstance();
        if (Utils.isCustomerLoggedIn(customer)) {
            if (!Utils.isNullOrEmpty(customer.getCustomerPic()))
                Picasso.with(this)
                        .load(customer.getCustomerPic())
                        .placeholder(R.drawable.user_pic)
                        .error(R.drawable.user_pic)
                        .resize(64, 64)
                        .centerCrop()
                        .into(imageView);
            txvUserName.setText(customer.getCustomerName());
            txvUserEmail.setText(customer.getEmail());
            txvUserName.setVisibility(View.VISIBLE);
            txvUserEmail.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.user_pic));
            txvUserName.setVisibility(View.GONE);
            txvUserEmail.setVisibility(View.GONE);
        }
    }

    /**
     * Item visibility follows PreferencesHelper.isAuthSuccessful, while the header in
     * showUserDetails follows Utils.isCustomerLoggedIn. When signed in, profile, recently viewed
     * and sign out are shown. Otherwise login is the only one of these four that is shown.
     */
    public void showOrHideNavigationViewMenu() {
        Menu menu = navigationView.getMenu();

        MenuItem profile = menu.findItem(R.id.nav_profile);
        MenuItem recentlyViewedStations = menu.findItem(R.id.nav_recently_viewed);
        MenuItem login = menu.findItem(R.id.nav_login);
        MenuItem signOut = menu.findItem(R.id.nav_sign_out);

        if (PreferencesHelper.isAuthSuccessful()) {
            profile.setVisible(true);
            recentlyViewedStations.setVisible(true);
            login.setVisible(false);
            signOut.setVisible(true);
        } else {
            profile.setVisible(false);
            recentlyViewedStations.setVisible(false);
            login.setVisible(true);
            signOut.setVisible(false);
        }
    }

    /**
     * Branch order matters. FLEXIBLE is preferred when both update types are allowed, and
     * IMMEDIATE is used only when FLEXIBLE is not. An already downloaded update shows the restart
     * snackbar, and an update still in progress is resumed as IMMEDIATE. Request code 700 ties the
     * flow result to onActivityResult, where a failed result runs this check again.
     */
    private void checkInAppUpdate() {
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                try {
                    appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, MainActivity.this, 700);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                startImmediateUpdateFlow(appUpdateInfo);
            } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                popupSnackBarForCompleteUpdate();
            } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startImmediateUpdateFlow(appUpdateInfo);
            } else {
                Log.i(TAG, "checkInAppUpdate() with " + appUpdateInfo.updateAvailability() + " " + appUpdateInfo.installStatus());
            }
        });
    }

    /**
     * Exceptions from starting the flow are printed and otherwise ignored, so the screen stays
     * usable if the flow cannot start.
     */
    private void startImmediateUpdateFlow(AppUpdateInfo appUpdateInfo) {
        try {
            appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, MainActivity.this, 700);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * LENGTH_INDEFINITE keeps the bar up until the user acts. RESTART calls completeUpdate, which
     * installs the downloaded update and restarts the app.
     */
    private void popupSnackBarForCompleteUpdate() {
        Snackbar.make(findViewById(R.id.container), "An update has just been downloaded.", Snackbar.LENGTH_INDEFINITE)
                .setAction("RESTART", view -> {
                    if (appUpdateManager != null)
                        appUpdateManager.completeUpdate();
                })
                .setActionTextColor(ContextCompat.getColor(this, R.color.colorAccent))
                .show();
    }

    /**
     * On API 33 and above, a permission not yet granted is requested with code 1002, and
     * listenNotification waits for onRequestPermissionsResult. Below API 33 nothing is requested,
     * so the extras are handled at once.
     */
    private void checkPermission() {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
        ) == PackageManager.PERMISSION_GRANTED) {
            listenNotification();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1002);
        } else {
            listenNotification();
        }
    }

    /**
     * Acts only when TYPE is present. If APP_VERSION is also present, it must parse with
     * Integer.parseInt to this app's version code, so it has to be a decimal integer string. For
     * example, APP_VERSION "42" on a build with version code 43 does nothing. BROWSER, LINK and
     * URL open link in a browser tab. PLAY_STORE opens link through openWebPage. ACTIVITY starts
     * one of three screens by name. Matching ignores case, and unknown values do nothing.
     */
    private void listenNotification() {
        if (Utils.isNullOrEmpty(type)) {
            return;
        } else {
            if (!Utils.isNullOrEmpty(appVersion) && Integer.parseInt(appVersion) != Utils.getAppVersionCode(this)) {
                return;
            }
        }
        if ((type.equalsIgnoreCase("BROWSER") || type.equalsIgnoreCase("LINK") || type.equalsIgnoreCase("URL")) && !Utils.isNullOrEmpty(link)) {
            Utils.openBrowserTabWithCustomFallback(this, this.link, false);
        }
        else if (type.equalsIgnoreCase("PLAY_STORE")) {
            Utils.openWebPage(this, this.link);
        }
        else if (type.equalsIgnoreCase("ACTIVITY") && !Utils.isNullOrEmpty(activityName)) {
            if (activityName.equalsIgnoreCase("SEARCH_BUSES")) {
                startActivity(new Intent(this, SearchBusActivity.class));
            } else if (activityName.equalsIgnoreCase("HELPLINE_NUMBERS")) {
                startActivity(new Intent(this, HelplineActivity.class));
            } else if (activityName.equalsIgnoreCase("SEARCH_BUS_STOPS")) {
                startActivity(new Intent(this, SearchBusStopActivity.class));
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1002 is the request made in checkPermission. An empty result array, as when the
        // request is interrupted, counts as a denial: the toast is shown and the extras are not
        // acted on. On a grant, checkPermission runs again, now finds the permission granted and
        // calls listenNotification.
        if (requestCode == 1002) {
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ToastHelper.showToast(this, "Notification permission is necessary to see app notifications.", true);
            } else {
                checkPermission();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 101 is dropped for every request before any other check.
        if (resultCode == 101)
            return;
        // 100 is the login request started from the drawer; result 102 refreshes the drawer items
        // and header.
        if (requestCode == 100) {
            if (resultCode == 102) {
                showOrHideNavigationViewMenu();
                showUserDetails();
            }
        } else if (requestCode == 700) {
            if (resultCode == RESULT_OK) {
                Log.i(TAG, "Updated successfully! Result Code: " + resultCode);
            } else if (resultCode == RESULT_CANCELED) {
                Log.i(TAG, "Updated cancelled! Result Code: " + resultCode);
            } else {
                Log.i(TAG, "Updated flow failed! Result Code: " + resultCode);
                // Only a result that is neither OK nor canceled re-runs the check; a canceled flow
                // is not retried here.
                checkInAppUpdate();
            }
        }
    }

    @Override
    public void onStateUpdate(InstallState installState) {
        if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            popupSnackBarForCompleteUpdate();
        } else if (installState.installStatus() == InstallStatus.INSTALLED) {
            if (appUpdateManager != null) {
                appUpdateManager.unregisterListener(this);
            }
        } else {
            Log.i(TAG, "onStateUpdate: state: " + installState.installStatus());
        }
    }

    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (exitCounter <= 6) {
                new ExitAdBottomSheet().showNow(getSupportFragmentManager(), "ExitAdBottomSheet");
                exitCounter++;
            } else if (GlobalReferenceEngine.showRatingDialog) {
                int counter = PreferencesHelper.getExitHomePageRatingDialogCount();
                PreferencesHelper.setExitHomePageRatingDialogCount(counter + 1);
                if (counter % 4 == 0) {
                    DialogHelper.rateUsDialog(this);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_action_bar_menus, menu);
        return true;
    }

    /**
     * Returns true for every item, including items passed to the superclass, whose own result is
     * discarded.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        if (id == R.id.action_share) {
            GlobalTracker.from(this).sendSelectButtonEvent("SHARE_APP");
            Utils.shareTo3rdPartyApps(this);
        } else {
            super.onOptionsItemSelected(item);
        }
        return true;
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.nav_profile:
                Intent i = new Intent(MainActivity.this, ProfileActivity.class);
                i.putExtra("CUSTOMER", Customer.getInstance());
                startActivity(i);
                break;
            case R.id.nav_recently_viewed:
                startActivity(new Intent(MainActivity.this, RecentlyViewedActivity.class));
                break;
            case R.id.nav_about:
                startActivity(new Intent(MainActivity.this, AboutActivity.class));
                break;
            case R.id.nav_contact:
                Utils.contactUs(this);
                break;
            case R.id.nav_login:
                startActivityForResult(new Intent(MainActivity.this, LoginActivity.class), 100);
                break;
            case R.id.nav_sign_out:
                LoginHelper.removeCustomerInstance(this, facebookAuthentication, googlePlusAuthentication, customerTableAdapter);
                break;
            case R.id.nav_rate_us:
                GlobalTracker.from(this).sendSelectButtonEvent("RATE_APP");
                // The market URI needs a store app. If starting it throws, the web store page is
                // tried, and only when some activity can resolve it.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixtadex.gsrtc.bus")));
                } catch (Exception e) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.ixtadex.gsrtc.bus"));
                    if (intent.resolveActivity(getPackageManager()) != null) {
                        startActivity(intent);
                    }
                }
                break;
            case R.id.nav_share:
                GlobalTracker.from(this).sendSelectButtonEvent("SHARE_APP");
                Utils.shareTo3rdPartyApps(this);
                break;
        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onConfigLoaded() {
        Log.i(TAG, "on Config loaded");
        GlobalReferenceEngine.showAppUpdateDialog(this);
        GlobalReferenceEngine.showAppMigrateDialog(this);
        if (GlobalReferenceEngine.serverUnderMaintenance) {
            ServerMaintenanceNotifier.showDialog(this);
        } else {
            ServerMaintenanceNotifier.hideDialog();
        }
    }

    @Override
    protected void onResume() {
        // Re-registers as the config callback and requests a config update each time the screen
        // returns. It also refreshes the drawer, so a sign-in or sign-out done on another screen
        // shows at once.
        super.onResume();
        GlobalReferenceEngine.setCallback(this);
        GlobalReferenceEngine.updateConfig(FirebaseRemoteConfig.getInstance());
        showOrHideNavigationViewMenu();
        showUserDetails();
        /*
            Checks that the update is not stalled during 'onResume()'.
         */
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(appUpdateInfo -> {
            // Only an update already in progress is resumed here; new updates are offered by
            // checkInAppUpdate.
            if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                startImmediateUpdateFlow(appUpdateInfo);
            }
        });
        if (mCustomTabsOpened) {
            // The flag is cleared first, so the ad is considered once per return. The ad shows
            // only when getInterstitialAd returned one and
            // BaseApplication.BROWSER_SCREEN_VIEW_COUNTER is 1 or a multiple of 3. For example,
            // counts 1, 3, 6 and 9 show it, and 2, 4 and 5 do not.
            mCustomTabsOpened = false;
            InterstitialAd mInterstitialAd = getInterstitialAd();
            if (mInterstitialAd != null && (BaseApplication.BROWSER_SCREEN_VIEW_COUNTER == 1 || (BaseApplication.BROWSER_SCREEN_VIEW_COUNTER % 3) == 0)) {
                mInterstitialAd.show(MainActivity.this);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The listener is registered once in onCreate, so it is removed only when the activity
        // ends; a download that completes while the app is away is still reported.
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(this);
        }
    }
}
