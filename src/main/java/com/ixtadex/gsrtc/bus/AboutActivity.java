/*
 * Shows the app name in the toolbar and on the page, and the version name read through Utils, with
 * an Up arrow that closes the screen.
 */
package com.ixtadex.gsrtc.bus;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ixtadex.gsrtc.bus.utils.Utils;

/**
 * The app's name and version.
 */
public class AboutActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The toolbar becomes the action bar so the Up arrow can appear; the built-in title is
        // hidden because the custom action_bar_title view shows the name.
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        ((TextView) toolbar.findViewById(R.id.action_bar_title)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.txvAppName)).setText(R.string.app_name);
        ((TextView) findViewById(R.id.txvAppVersion)).setText("Version " + Utils.getAppVersionName(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow arrives as android.R.id.home; finishing simply returns to whichever screen
        // started this one.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
