/*
 * Reads and writes key-value settings in the app's default SharedPreferences, writing each change
 * to disk at once. getInstance hands out one shared instance, built from the application context
 * when the nested holder class is first loaded; the public constructor can still create more
 * instances over the same file.
 */
package com.evredex.swappmarket.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evredex.swappmarket.application.SWApplication;

/**
 * 默认SharedPreferences的读写工具
 */
public class PrefsHelper {
    /**
     * One Editor is made in the constructor and reused by every put, remove and clear call, each
     * of which ends with commit.
     */
    private   SharedPreferences.Editor editor;
    private SharedPreferences prefs;
    private Context context;

    private static class InstanceHolder {
        private static PrefsHelper instance = new PrefsHelper(
                SWApplication.getAppContext());
    }

    /**
     * 取得 PrefsHelper 实例
     *
     * @return
     */
    public static PrefsHelper getInstance() {
        return InstanceHolder.instance;
    }

    public PrefsHelper(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        editor = prefs.edit();
    }

    public String getString(String key) {
        // Missing keys read as defaults: empty string here, 0 for int and long, false for boolean,
        // so a stored default and an absent key look the same.
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        editor.putString(key, value);
        editor.commit();
    }

    public int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        editor.putInt(key, value);
        editor.commit();
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        editor.commit();
    }

    public boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public void putLong(String key, long value) {
        editor.putLong(key, value);
        editor.commit();
    }

    public long getLong(String key) {
        return prefs.getLong(key, 0);
    }

    /**
     * 清除所有存储的数据
     */
    public void clear() {
        editor.clear();
        editor.commit();
    }

    /**
     * 清除指定key的数据
     *
     * @param key
     */
    public void remove(String key) {
        editor.remove(key);
        editor.commit();
    }


}
