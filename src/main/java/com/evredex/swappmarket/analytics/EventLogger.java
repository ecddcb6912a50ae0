package com.evredex.swappmarket.analytics;

import android.content.Context;

import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.utils.NetworkUtils;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.umeng.analytics.MobclickAgent;

/**
 * Usage events for the analytics SDK.
 */
public class EventLogger {

    private static final String EVENT_FIRST_INSTALL = "first_install";
    private static final String KEY_FIRST_INSTALL_LOGGED = "first_install_logged";

    /**
     * Every caller passes a description of something that went wrong (a failed download, a page
     * that could not be laid out), so the text goes to the SDK's error report.
     */
    public static void setUserId(String text) {
        MobclickAgent.reportError(SWApplication.getAppContext(), text);
    }

    /**
     * Writes out what the SDK has gathered so far. Called when the user logs out.
     */
    public static void flushLogs() {
        MobclickAgent.onKillProcess(SWApplication.getAppContext());
    }

    /**
     * Counts the install once: on the first network change with a usable network. Later calls do
     * nothing.
     */
    public static synchronized void logFirstInstall(Context context) {
        PrefsHelper prefs = new PrefsHelper(context);
        if (prefs.getBoolean(KEY_FIRST_INSTALL_LOGGED) || !NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        MobclickAgent.onEvent(context, EVENT_FIRST_INSTALL);
        prefs.putBoolean(KEY_FIRST_INSTALL_LOGGED, true);
    }
}
