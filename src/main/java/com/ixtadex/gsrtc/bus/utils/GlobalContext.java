package com.ixtadex.gsrtc.bus.utils;

import android.content.Context;

/**
 * Holds the application context for code that has none, such as PreferencesHelper.
 */
public class GlobalContext {

    private static GlobalContext mInstance;
    private final Context context;

    private GlobalContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        mInstance = new GlobalContext(context);
    }

    public static GlobalContext getInstance() {
        return mInstance;
    }

    public Context getContext() {
        return context;
    }
}
