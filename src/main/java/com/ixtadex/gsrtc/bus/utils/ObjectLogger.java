package com.ixtadex.gsrtc.bus.utils;

import android.content.Context;
import android.util.Log;

import com.ixtadex.gsrtc.bus.handlers.TaskHandler;

import java.util.Map;

/**
 * Sends the web view's visited and failed URLs to the shopping log endpoint.
 */
public class ObjectLogger {

    /**
     * Nothing is sent without a base path, since the log endpoint lives under it.
     */
    public static void logWebViewUrls(Context context, Map<String, Object> data, String dtashionBasePath) {
        if (Utils.isNullOrEmpty(dtashionBasePath)) return;
        TaskHandler.newInstance().pushShoppingOfferLog(context, dtashionBasePath, data, new TaskHandler.ResponseHandler<Object>() {
            @Override
            public void onResponse(Object response) {
                Log.i("ObjectLogger", "web view urls logged");
            }

            @Override
            public void onError(String message) {
                Log.e("ObjectLogger", "web view urls not logged: " + message);
            }
        });
    }
}
