// Stand-in for the Umeng analytics SDK (not on Maven Central), with only the calls the app makes; it keeps the records and writes them to the log.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    /** Records kept before they are written out in one go. */
    private static final int MAX_PENDING = 100;

    private static final List<String> pending = new ArrayList<>();
    private static boolean debugMode;

    /** In debug mode every record is also logged at once. */
    public static void setDebugMode(boolean enabled) {
        debugMode = enabled;
    }

    /** Counts one occurrence of an event. */
    public static void onEvent(Context context, String eventId) {
        record("event " + eventId);
    }

    /** Counts one occurrence of an event with its attributes. */
    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        record("event " + eventId + " " + attributes);
    }

    /** A page (screen part) became visible. */
    public static void onPageStart(String pageName) {
        record("page_start " + pageName);
    }

    /** A page stopped being visible. */
    public static void onPageEnd(String pageName) {
        record("page_end " + pageName);
    }

    /** Reports an error text. */
    public static void reportError(Context context, String error) {
        record("error " + error);
    }

    /** Writes out everything recorded so far; meant for just before the process ends. */
    public static void onKillProcess(Context context) {
        flush();
    }

    private static void record(String entry) {
        synchronized (pending) {
            pending.add(entry);
            if (debugMode) {
                Log.d(TAG, entry);
            }
            if (pending.size() >= MAX_PENDING) {
                flush();
            }
        }
    }

    private static void flush() {
        synchronized (pending) {
            for (String entry : pending) {
                Log.i(TAG, entry);
            }
            pending.clear();
        }
    }
}
