package com.vallenex.theflist.services.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's preferences file; a missing key reads as "".
 */
public enum FCStorageSharedPref {
    INSTANCE;

    public void set(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("theflist", Context.MODE_PRIVATE);
    }
}
