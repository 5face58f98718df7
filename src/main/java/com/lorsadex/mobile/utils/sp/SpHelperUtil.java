/*
 * Wraps two private SharedPreferences files: one holds typed SDK settings read and written by key,
 * and the other maps each username to its password. The type of the default or stored value picks
 * the typed getter or putter, so a key must be read back with a default of the type it was written
 * with. getInstance builds a new wrapper on every call, but Android returns the same preferences
 * object for a file name, so all wrappers see the same data.
 */
package com.lorsadex.mobile.utils.sp;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's preferences; the account history (username to password) has a file of its own.
 */
public class SpHelperUtil {
    private final SharedPreferences sp;
    private final SharedPreferences history;

    private SpHelperUtil(Context context) {
        sp = context.getSharedPreferences("chitu_sdk", Context.MODE_PRIVATE);
        history = context.getSharedPreferences("chitu_history", Context.MODE_PRIVATE);
    }

    public static SpHelperUtil getInstance(Context context) {
        return new SpHelperUtil(context);
    }

    /**
     * Reads the type of the default: String, Boolean, Integer or Long.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(String key, T defValue) {
        Object value;
        // The default's type picks the getter. For example, get("pay_times", "") reads a String
        // and get("sdcard_record_time", 0L) reads a long. A null default or a String default falls
        // through to getString.
        if (defValue instanceof Boolean) {
            value = sp.getBoolean(key, (Boolean) defValue);
        } else if (defValue instanceof Integer) {
            value = sp.getInt(key, (Integer) defValue);
        } else if (defValue instanceof Long) {
            value = sp.getLong(key, (Long) defValue);
        } else {
            value = sp.getString(key, (String) defValue);
        }
        return (T) value;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = sp.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            // Any other type, including null, is stored as its String.valueOf text, so put(k,
            // null) writes "null" and a later read needs a String default.
            editor.putString(key, String.valueOf(value));
        }
        // apply makes the new value visible to reads at once and writes it to disk in the
        // background.
        editor.apply();
    }

    public void addHistory(String username, String password) {
        // There is one entry per username, so adding a username that already exists replaces its
        // password.
        history.edit().putString(username, password).apply();
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, String> getHistory() {
        // Copies the whole file into a new map, so callers can change the result without touching
        // the stored entries. The cast expects String values, as addHistory writes them.
        return new HashMap<>((Map<String, String>) history.getAll());
    }
}
