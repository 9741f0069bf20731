/*
 * Reads and writes one private SharedPreferences file named after the package, keyed by strings
 * the caller chooses; every save or delete goes out through apply.
 */
package com.ralveria.module.baseFunction;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String and int values in the app's SharedPreferences.
 */
public class PreferenceManager {

    private final SharedPreferences mPreferences;

    public PreferenceManager(Context context) {
        // Named after the package, so every instance shares the same file.
        mPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public String getStringValue(String key, String defValue) {
        // Returns defValue when the key is absent; a key stored with the other type makes the read
        // throw ClassCastException.
        return mPreferences.getString(key, defValue);
    }

    public int getIntValue(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void saveStringValue(String key, String value) {
        // apply updates memory at once and writes to disk in the background, so a read right after
        // sees the new value.
        mPreferences.edit().putString(key, value).apply();
    }

    public void saveIntValue(String key, int value) {
        mPreferences.edit().putInt(key, value).apply();
    }

    public void delStringValue(String key) {
        // Removes the key whatever type its value has.
        mPreferences.edit().remove(key).apply();
    }
}
