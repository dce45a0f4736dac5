/*
 * enableAutoManage ignores its activity and listener, so the failure listener is never called, and
 * stopAutoManage leaves the client connected, unlike the SDK, where it disconnects the client.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;

/**
 * Stand-in for Google Play services' GoogleApiClient: auto-managed clients count as connected
 * from build() until disconnect().
 */
public class GoogleApiClient {
    private boolean connected;
    private final Context context;

    private GoogleApiClient(Context context, boolean connected) {
        this.context = context;
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public void stopAutoManage(FragmentActivity activity) {
    }

    public void disconnect() {
        connected = false;
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(@NonNull ConnectionResult connectionResult);
    }

    public static class Builder {
        private final Context context;
        private boolean autoManaged;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            autoManaged = true;
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context, autoManaged);
        }
    }
}
