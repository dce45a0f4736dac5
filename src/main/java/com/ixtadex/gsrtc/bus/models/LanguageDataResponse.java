/*
 * Gson model for a language list response: the available Language entries plus the name and locale
 * of the default language.
 */
package com.ixtadex.gsrtc.bus.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class LanguageDataResponse implements Serializable {
    /**
     * Read by its own field name "languages"; it is null if that key is missing from the JSON.
     */
    private List<Language> languages;

    /**
     * The keys default_language_name and default_locale must match the JSON exactly, or these
     * fields stay null.
     */
    @SerializedName("default_language_name")
    private String defaultLanguageName;

    @SerializedName("default_locale")
    private String defaultLocale;

    public List<Language> getLanguages() {
        return languages;
    }

    public String getDefaultLanguageName() {
        return defaultLanguageName;
    }

    public String getDefaultLocale() {
        return defaultLocale;
    }

    @Override
    public String toString() {
        return "LanguageDataResponse{" +
                "languages=" + languages +
                ", defaultLanguageName='" + defaultLanguageName + '\'' +
                ", defaultLocale='" + defaultLocale + '\'' +
                '}';
    }
}
