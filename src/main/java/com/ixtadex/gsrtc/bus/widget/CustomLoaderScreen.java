/*
 * A vertical progress spinner and loading label. Once a callback is set, it starts loading on a
 * later pass of the view's message queue and reports the start one time. The loadingStarted flag
 * blocks repeats until finishLoading clears it.
 */
package com.ixtadex.gsrtc.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixtadex.gsrtc.bus.R;

/**
 * The loading screen of a bus search. Once it is attached and shown it starts loading and calls
 * back, once; finishLoading stops it.
 */
public class CustomLoaderScreen extends LinearLayout {

    public interface ILoaderCallback {
        void onLoadingStarted();
    }

    private final ProgressBar progressBar;
    private ILoaderCallback callback;
    private boolean loadingStarted;

    public CustomLoaderScreen(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        addView(progressBar);
        TextView text = new TextView(context);
        text.setText(R.string.loading);
        addView(text);
    }

    public void setCallback(ILoaderCallback callback) {
        this.callback = callback;
        // post defers the start until the view runs queued work, which happens once it is
        // attached. The flag in startLoading keeps repeated setCallback calls from firing twice.
        post(this::startLoading);
    }

    private void startLoading() {
        if (loadingStarted || callback == null) return;
        loadingStarted = true;
        progressBar.setVisibility(VISIBLE);
        callback.onLoadingStarted();
    }

    public boolean isLoadingStarted() {
        return loadingStarted;
    }

    public void finishLoading() {
        // Clearing the flag lets a later setCallback start loading again.
        loadingStarted = false;
        progressBar.setVisibility(GONE);
    }
}
