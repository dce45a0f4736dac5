/*
 * One selectable language as read by Gson: its display name, locale code and sort position.
 */
package com.ixtadex.gsrtc.bus.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Language implements Serializable {
    /**
     * Gson reads this field from the JSON key language_name; locale needs no annotation because
     * its key matches the field name.
     */
    @SerializedName("language_name")
    private String languageName;

    private String locale;

    /**
     * Read from the JSON key language_order; it is 0 when the key is absent.
     */
    @SerializedName("language_order")
    private int languageOrder;

    public String getLanguageName() {
        return languageName;
    }

    public String getLocale() {
        return locale;
    }

    public int getLanguageOrder() {
        return languageOrder;
    }

    @Override
    public String toString() {
        return "Language{" +
                "languageName='" + languageName + '\'' +
                ", locale='" + locale + '\'' +
                ", languageOrder=" + languageOrder +
                '}';
    }
}
