package com.zenrira.collectinfo.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * Key-value store of the app. Strings are kept as they are; any other value is kept as JSON and
 * read back with the class the caller names. Setting null removes the key.
 */
public class SharedPreferencesManager {

    private static final String PREFERENCES_NAME = "collectinfo";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public SharedPreferencesManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The stored String, or null when the key is absent.
     */
    public String get(String key) {
        return preferences.getString(key, null);
    }

    /**
     * The stored value decoded as clazz; null when the key is absent or holds "".
     */
    public <T> T get(String key, Class<T> clazz) {
        return get(key, clazz, null);
    }

    public <T> T get(String key, Class<T> clazz, T defValue) {
        String value = get(key);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        if (clazz == String.class) {
            return clazz.cast(value);
        }
        return gson.fromJson(value, clazz);
    }

    public void set(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value == null) {
            editor.remove(key);
        } else if (value instanceof String) {
            editor.putString(key, (String) value);
        } else {
            editor.putString(key, gson.toJson(value));
        }
        editor.apply();
    }
}
