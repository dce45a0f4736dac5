/*
 * Login screen that offers Google or Facebook sign-in, or a skip, and reports the outcome to the
 * calling activity. Both sign-in buttons require READ_PHONE_STATE first. The isGoogleLogin flag
 * records which button was tapped, so the permission callback and onActivityResult route to the
 * matching authentication helper. A successful sign-in records the provider and the auth flag in
 * PreferencesHelper, then finishes with result 102. Skip finishes with result 101.
 */
package com.ixtadex.gsrtc.bus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.ixtadex.gsrtc.bus.helpers.AppPermissionManager;
import com.ixtadex.gsrtc.bus.helpers.socialLogin.AuthenticationResponse;
import com.ixtadex.gsrtc.bus.helpers.socialLogin.FacebookAuthentication;
import com.ixtadex.gsrtc.bus.helpers.socialLogin.GooglePlusAuthentication;
import com.ixtadex.gsrtc.bus.models.Customer;
import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class LoginActivity extends AppCompatActivity {

    private GooglePlusAuthentication googlePlusAuthentication;
    private FacebookAuthentication facebookAuthentication;
    private AppPermissionManager appPermissionManager;

    private TextView txvAppName;
    private TextView txvSkip;
    /**
     * Set by each button tap and read later in the permission and activity-result callbacks to
     * pick the provider; it holds only the most recent choice.
     */
    private boolean isGoogleLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so the no-title and fullscreen
        // settings come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_login);

        googlePlusAuthentication = new GooglePlusAuthentication(this);
        facebookAuthentication = new FacebookAuthentication(this);
        appPermissionManager = new AppPermissionManager(this, Manifest.permission.READ_PHONE_STATE);

        ImageView backgroundImageView = findViewById(R.id.backgroundImageView);
        Picasso.with(this).load(R.drawable.screen_4).into(backgroundImageView);

        LinearLayout imgVwGoogleLogin = findViewById(R.id.imageViewGoogleLogin);
        LinearLayout imgVwFackbookLogin = findViewById(R.id.imageViewFacebookLogin);
        txvAppName = findViewById(R.id.textViewAppName);
        txvSkip = findViewById(R.id.skip);

        changeTextStyle();

        txvSkip.setOnClickListener((view) -> {
            // Result code 101 tells the caller the user skipped, in contrast to 102 on successful
            // sign-in.
            setResult(101);
            finish();
        });

        imgVwGoogleLogin.setOnClickListener((view) -> {
            isGoogleLogin = true;
            if (appPermissionManager.isPermissionGranted()) {
                googleAccountLogin();
            } else {
                // When the permission is not yet granted, the login continues in
                // onRequestPermissionsResult under request code 1001, which both buttons share.
                appPermissionManager.requestPermission(1001);
            }
        });

        imgVwFackbookLogin.setOnClickListener((view) -> {
            isGoogleLogin = false;
            if (appPermissionManager.isPermissionGranted()) {
                facebookAccountLogin();
            } else {
                appPermissionManager.requestPermission(1001);
            }
        });

    }

    private void changeTextStyle() {

        String appName = "Roadways Bus";
        SpannableString appNameText = SpannableString.valueOf(appName);
        // A white span over the full text range sets the app name color; the Skip label below gets
        // the same color plus an underline.
        appNameText.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, appNameText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txvAppName.setText(appNameText);

        String lableSkip = "Skip";
        SpannableString spannableSkip = SpannableString.valueOf(lableSkip);
        spannableSkip.setSpan(new ForegroundColorSpan(Color.parseColor("#FFFFFF")), 0, spannableSkip.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableSkip.setSpan(new UnderlineSpan(), 0, spannableSkip.length(), 0);
        txvSkip.setText(spannableSkip);
    }


    /**
     * Google login
     */
    private void googleAccountLogin() {

        if (!Utils.isNetworkConnected(LoginActivity.this)) {
            Toast.makeText(LoginActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            return;
        }

        if (googlePlusAuthentication != null) {
            googlePlusAuthentication.signIn(new AuthenticationResponse() {
                @Override
                public void onResponse(Customer customer) {


                    PreferencesHelper.setPreLoginKey("GOOGLE");

                    firebaseAuthSuccessHandler();
                }

                @Override
                public void onError(String message) {
                    // An empty error message shows no toast here, whereas the Facebook path shows
                    // a default text instead.
                    if (!message.isEmpty()) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Facebook login
     */
    private void facebookAccountLogin() {

        if (!Utils.isNetworkConnected(LoginActivity.this)) {
            Toast.makeText(LoginActivity.this, getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
            return;
        }

        if (this.facebookAuthentication != null) {
            facebookAuthentication.signIn(new AuthenticationResponse() {
                @Override
                public void onError(String message) {
                    if (!message.isEmpty()) {
                        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), "Authentication failed", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onResponse(Customer customer) {

                    PreferencesHelper.setPreLoginKey("FACEBOOK");

                    firebaseAuthSuccessHandler();
                }

            });
        }
    }

    private void firebaseAuthSuccessHandler() {
        PreferencesHelper.setAuthSuccessful(true);
        // Marks the user as authenticated in preferences before returning result 102 and closing,
        // so callers can read the flag after this activity ends.
        setResult(102);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);
        // When the grant fails, a toast explains why. When it succeeds, the login the user
        // originally tapped is resumed, based on isGoogleLogin.
        if (!appPermissionManager.checkPermissionGrantResult(permission, grantResult)) {
            Toast.makeText(getApplicationContext(), "Please grant READ_PHONE_STATE to use the " + getString(R.string.app_name), Toast.LENGTH_LONG).show();
        } else {
            if (isGoogleLogin)
                googleAccountLogin();
            else
                facebookAccountLogin();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 0 is Activity.RESULT_CANCELED, so canceled results and results without data
        // are not forwarded to either authentication helper.
        if (resultCode != 0 && data != null) {
            if (isGoogleLogin)
                googlePlusAuthentication.onActivityResult(requestCode, resultCode, data);
            else
                facebookAuthentication.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        } else
            super.onOptionsItemSelected(item);

        // Returns true for every item, including those handled by super.
        return true;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with ViewPump so it can intercept view inflation for this
        // activity.
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
