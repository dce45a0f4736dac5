/*
 * Shows a searchable list of station helpline numbers, with ads and error states. onCreate sets up
 * the views and an adapter over an initially empty list, then calls managePageElements. That
 * method either reuses the helpline list saved in PreferencesHelper or fetches a new one through
 * TaskHandler, and saves the fetch time and response when it arrives. showOrHideElements switches
 * between the list and an error panel; the panel's button retries the load or goes back. A shared
 * view counter in BaseApplication decides whether an interstitial ad is loaded on entry and shown
 * on exit.
 */
package com.ixtadex.gsrtc.bus;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ixtadex.gsrtc.bus.adapters.HelplineListRecyclerViewAdapter;
import com.ixtadex.gsrtc.bus.handlers.TaskHandler;
import com.ixtadex.gsrtc.bus.models.StationHelpline;
import com.ixtadex.gsrtc.bus.models.StationHelplineList;
import com.ixtadex.gsrtc.bus.utils.Constants;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HelplineActivity extends BaseActivity {
    private EditText etSearchKeyword;
    private RecyclerView recyclerViewHelplineList;

    private List<StationHelpline> helplineList;
    private HelplineListRecyclerViewAdapter adapter;
    private View errorContainer;
    private ImageView errorImage;
    private TextView txvTitle;
    private TextView txvSubTitle;
    private Button btnAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpline);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        TextView screenTitle = toolbar.findViewById(R.id.action_bar_title);
        screenTitle.setText(R.string.activity_helpline);

        // The counter lives in BaseApplication, so it keeps counting across separate openings of
        // this screen for as long as the process lives.
        BaseApplication.HELPLINE_SCREEN_VIEW_COUNTER++;

        Constants.initializeBottomAdUnit(this, R.id.fragment_container, "ADAPTIVE_BANNER", "YOUR_BANNER_AD_UNIT_ID");
        // Loads an interstitial on the first view and on every even view: counts 1, 2 and 4 load
        // one, while 3 and 5 do not; onBackPressed repeats the same test before showing it.
        if (BaseApplication.HELPLINE_SCREEN_VIEW_COUNTER == 1 || (BaseApplication.HELPLINE_SCREEN_VIEW_COUNTER % 2 == 0))
            loadInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID");


        etSearchKeyword = findViewById(R.id.etSearchKeyword);
        recyclerViewHelplineList = findViewById(R.id.recyclerViewHelplineList);
        errorContainer = findViewById(R.id.errorContainer);
        errorImage = findViewById(R.id.errorImageView);
        txvTitle = findViewById(R.id.titleTextView);
        txvSubTitle = findViewById(R.id.subtitleTextView);
        btnAction = findViewById(R.id.actionButton);

        helplineList = new ArrayList<>();

        recyclerViewHelplineList.setHasFixedSize(true);
        recyclerViewHelplineList.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with the empty list, and setData replaces its contents once a cached
        // or fetched list is available.
        adapter = new HelplineListRecyclerViewAdapter(this, helplineList);
        recyclerViewHelplineList.setAdapter(adapter);

        etSearchKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is read back from the field instead of from s; both hold the same
                // edited text at this point.
                String str = etSearchKeyword.getText().toString();
                // When the list is null there is nothing to filter, so the adapter is left as it
                // is.
                if (helplineList == null) return;
                adapter.filter(str);
            }
        });
        managePageElements();
    }

    private void managePageElements() {
        // When offline, no cache or fetch is attempted, and isLoaded=false selects the
        // connection-error panel with a retry button.
        if (!Utils.isNetworkConnected(HelplineActivity.this)) {
            showOrHideElements(false, false, false, "");
            return;
        }

        long lastFetchTime = PreferencesHelper.getHelplineListLastFetchTime();
        StationHelplineList helplineListResponse = PreferencesHelper.getHelplineListResponse();
        // This value is passed to Utils.isHoursDiff together with the saved fetch time to decide
        // whether the cached list can be reused.
        int configTimeOut = 96;

        // A network fetch runs if the saved response or its list is missing or empty, if no fetch
        // time was ever stored (<= 0), or if isHoursDiff returns false; otherwise the else branch
        // shows the cached list with no request.
        if (helplineListResponse == null || helplineListResponse.getHelplineList() == null || helplineListResponse.getHelplineList().isEmpty() || lastFetchTime <= 0 || !Utils.isHoursDiff(lastFetchTime, configTimeOut)) {
            TaskHandler.newInstance().fetchHelplineNumbers(HelplineActivity.this, true, new TaskHandler.ResponseHandler<StationHelplineList>() {
                @Override
                public void onError(String errorMessage) {
                    showOrHideElements(true, true, false, errorMessage);
                }

                @Override
                public void onResponse(StationHelplineList response) {
                    // The time and response are saved before the empty check, so an empty response
                    // is also stored along with its fetch time.
                    PreferencesHelper.setHelplineListLastFetchTime(System.currentTimeMillis());
                    PreferencesHelper.setHelplineListResponse(response);
                    if (response == null || response.getHelplineList() == null || response.getHelplineList().isEmpty()) {
                        showOrHideElements(true, false, true, "");
                    } else {
                        helplineList = response.getHelplineList();
                        adapter.setData(helplineList);
                        showOrHideElements(true, false, false, "");
                    }
                }
            });
        } else {
            helplineList = helplineListResponse.getHelplineList();
            adapter.setData(helplineList);
            showOrHideElements(true, false, false, "");
        }
    }

    /**
     * The list and search field show only when isLoaded is true and both other flags are false.
     * Otherwise the error panel shows. Its branches are checked in order: not loaded, then empty
     * data, then error. Loaded data with no error matches none of them and leaves the panel's
     * contents as they are.
     */
    private void showOrHideElements(boolean isLoaded, boolean isError, boolean isEmptyData, String message) {
        errorContainer.setVisibility((isLoaded && !isError && !isEmptyData) ? View.GONE : View.VISIBLE);
        etSearchKeyword.setVisibility((isLoaded && !isError && !isEmptyData) ? View.VISIBLE : View.GONE);
        recyclerViewHelplineList.setVisibility((isLoaded && !isError && !isEmptyData) ? View.VISIBLE : View.GONE);

        if (!isLoaded) {
            errorImage.setImageResource(R.drawable.wifi);
            txvTitle.setText(getString(R.string.txt_connection_error_title));
            txvSubTitle.setText(getString(R.string.txt_connection_error_subtitle));
            btnAction.setText(getString(R.string.btn_retry));
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener(v -> managePageElements());
        } else if (isEmptyData) {
            errorImage.setImageResource(R.drawable.empty_folder);
            txvTitle.setText(getString(R.string.oops));
            txvSubTitle.setText(getString(R.string.no_result_found));
            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            // An empty result offers no retry; the button runs the same back handling as the
            // system back key, including the possible interstitial.
            btnAction.setOnClickListener(v -> onBackPressed());
        } else if (isError) {
            // A null or empty message falls back to the generic error string, and the title is the
            // same in both cases.
            if (Utils.isNullOrEmpty(message)) {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(getString(R.string.error_message));
            } else {
                txvTitle.setText(getString(R.string.txt_error_title));
                txvSubTitle.setText(message);
            }
            errorImage.setImageResource(R.drawable.bug);
            btnAction.setText(getString(R.string.btn_try_again));
            btnAction.setVisibility(View.VISIBLE);
            btnAction.setOnClickListener(v -> managePageElements());
        }
    }

    @Override
    public void onBackPressed() {
        InterstitialAd interstitialAd = getInterstitialAd();
        // When an ad is loaded and the counter condition holds, the ad is shown and this method
        // neither calls super nor finishes the activity.
        if (interstitialAd != null && (BaseApplication.HELPLINE_SCREEN_VIEW_COUNTER == 1 || (BaseApplication.HELPLINE_SCREEN_VIEW_COUNTER % 2 == 0))) {
            interstitialAd.show(HelplineActivity.this);
        } else {
            super.onBackPressed();
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else
            super.onOptionsItemSelected(item);

        // Returns true for every item, even those passed on to super.
        return true;
    }
}
