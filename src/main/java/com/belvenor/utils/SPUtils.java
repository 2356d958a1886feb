/*
 * Caches one wrapper per preferences name, so every caller of a name shares one SharedPreferences
 * object. Reads pass their default through, and writes are applied asynchronously.
 */
package com.belvenor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

/**
 * One SharedPreferences file per name, opened on the context that Utils.init keeps.
 */
public class SPUtils {
    /**
     * Guarded by getInstance's lock; entries are never removed.
     */
    private static final HashMap<String, SPUtils> instances = new HashMap<>();
    private final SharedPreferences sp;

    private SPUtils(String name) {
        // Needs Utils.init to have run, because the context comes from it.
        sp = Utils.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static synchronized SPUtils getInstance(String name) {
        SPUtils instance = instances.get(name);
        if (instance == null) {
            instance = new SPUtils(name);
            instances.put(name, instance);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return sp.getString(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return sp.getInt(key, defValue);
    }

    public void put(String key, String value) {
        // apply makes the value visible to reads at once and writes the file in the background;
        // nothing reports a failed write.
        sp.edit().putString(key, value).apply();
    }

    public void put(String key, int value) {
        sp.edit().putInt(key, value).apply();
    }

    public void remove(String key) {
        sp.edit().remove(key).apply();
    }

    /**
     * Empties the whole named file, not a single key.
     */
    public void clear() {
        sp.edit().clear().apply();
    }
}
