package com.ixtadex.gsrtc.bus.helpers;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.ixtadex.gsrtc.bus.utils.PreferencesHelper;
import com.ixtadex.gsrtc.bus.utils.Utils;

import java.util.Locale;

/**
 * Applies the saved UI locale to a context's resources, so the strings it loads from then on are
 * in the chosen language. Without a saved locale nothing changes.
 */
public class CustomContextWrapper extends ContextWrapper {

    private CustomContextWrapper(Context base) {
        super(base);
    }

    @SuppressWarnings("deprecation")
    public static CustomContextWrapper getInstance(Context context) {
        String localeCode = PreferencesHelper.getSelectedLocale();
        if (!Utils.isNullOrEmpty(localeCode)) {
            Locale locale = new Locale(localeCode);
            Locale.setDefault(locale);
            Resources resources = context.getResources();
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.setLocale(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return new CustomContextWrapper(context);
    }
}
