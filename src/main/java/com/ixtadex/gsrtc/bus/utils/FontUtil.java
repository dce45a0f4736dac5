/*
 * Loads typefaces from the app's assets and caches each one in a static map keyed by asset path;
 * FontType's toString gives the path that getTypeface expects.
 */
package com.ixtadex.gsrtc.bus.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts (assets) and a cache of their typefaces.
 */
public class FontUtil {

    private static final Map<String, Typeface> CACHE = new HashMap<>();

    public enum FontType {
        SOURCE_SANS_PRO_REGULAR("fonts/SourceSansPro-Regular.ttf"),
        SOURCE_SANS_PRO_BOLD("fonts/SourceSansPro-Bold.ttf");

        private final String path;

        FontType(String path) {
            this.path = path;
        }

        /**
         * The font's path in the assets.
         */
        @Override
        public String toString() {
            return path;
        }
    }

    /**
     * Synchronized so that the check and the put on the shared map happen as one step: the first
     * caller for a path creates the Typeface, and later callers get that same instance.
     */
    public static synchronized Typeface getTypeface(Context context, String fontPath) {
        Typeface typeface = CACHE.get(fontPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            CACHE.put(fontPath, typeface);
        }
        return typeface;
    }
}
