package com.pritelio.turismo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.pritelio.turismo.BuildConfig;

/**
 * The app's settings, kept in the BuildConfig.PREFERENCES_NAME preferences.
 */
public class MySharedPref {

    private static final String CURRENT_LOCALE = "current_locale";
    private static final String LAST_SINCRO = "last_sincro";
    private static final String NEW_INFO_JSON = "new_info_json";

    private SharedPreferences preferences;

    public MySharedPref(Context context) {
        preferences = context.getSharedPreferences(BuildConfig.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * "turismo_es", "turismo_por" or "turismo_en"; "no_mode" until a language is chosen.
     */
    public String getCurrentLocale() {
        return preferences.getString(CURRENT_LOCALE, "no_mode");
    }

    public void setCurrentLocale(String locale) {
        preferences.edit().putString(CURRENT_LOCALE, locale).apply();
    }

    /**
     * Time in milliseconds of the last stored sync; 0 when there is none.
     */
    public long getLastSincro() {
        return preferences.getLong(LAST_SINCRO, 0);
    }

    public void setLastSincro(long lastSincro) {
        preferences.edit().putLong(LAST_SINCRO, lastSincro).apply();
    }

    /**
     * Downloaded content waiting to be stored, as JSON; null when there is none.
     */
    public String getNewInfoJson() {
        return preferences.getString(NEW_INFO_JSON, null);
    }

    /**
     * A null json removes the key.
     */
    public void setNewInfoJson(String json) {
        preferences.edit().putString(NEW_INFO_JSON, json).apply();
    }
}
