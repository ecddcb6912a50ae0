package com.evredex.swappmarket.analytics;

import android.content.Context;

import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.utils.NetworkUtils;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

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

    /** A page (fragment) became visible. */
    public static void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    /** A page (fragment) stopped being visible. */
    public static void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    /** A state the code should never reach. */
    public static void logError(String message) {
        MobclickAgent.reportError(SWApplication.getAppContext(), message);
    }

    /** An event with one value, e.g. the user name of a login. */
    public static void logEvent(String eventId, String value) {
        MobclickAgent.onEvent(SWApplication.getAppContext(), eventId, attributes("value", value));
    }

    /** Login or registration finished on a web page: who, and on which page. */
    public static void logPlatformEvent(String userName, String url) {
        Map<String, String> map = attributes("userName", userName);
        map.put("url", url);
        MobclickAgent.onEvent(SWApplication.getAppContext(), "platform_login", map);
    }

    // Home banner, by slot (image index 0 to 4): open type number and its value.

    public static void logBannerSlot1(Context context, int openType, String value) {
        logBanner(context, 1, openType, value);
    }

    public static void logBannerSlot2(Context context, int openType, String value) {
        logBanner(context, 2, openType, value);
    }

    public static void logBannerSlot3(Context context, int openType, String value) {
        logBanner(context, 3, openType, value);
    }

    public static void logBannerSlot4(Context context, int openType, String value) {
        logBanner(context, 4, openType, value);
    }

    public static void logBannerSlot5(Context context, int openType, String value) {
        logBanner(context, 5, openType, value);
    }

    private static void logBanner(Context context, int slot, int openType, String value) {
        Map<String, String> map = attributes("type", String.valueOf(openType));
        map.put("value", value);
        MobclickAgent.onEvent(context, "home_banner_" + slot, map);
    }

    // Clicks, one event id each.

    public static void logHomeGift(Context context) {
        MobclickAgent.onEvent(context, "home_gift");
    }

    public static void logAssistantUpdateClick(Context context) {
        MobclickAgent.onEvent(context, "home_self_update_click");
    }

    public static void logAssistantUpdateClose(Context context) {
        MobclickAgent.onEvent(context, "home_self_update_close");
    }

    public static void logThirdPartyAppUpdateClick(Context context) {
        MobclickAgent.onEvent(context, "home_app_update_click");
    }

    public static void logThirdPartyAppUpdateClose(Context context) {
        MobclickAgent.onEvent(context, "home_app_update_close");
    }

    public static void logTopDownloadClick(Context context) {
        MobclickAgent.onEvent(context, "title_download_click");
    }

    public static void logSidebarFreeTraffic(Context context) {
        MobclickAgent.onEvent(context, "sidebar_free_traffic");
    }

    public static void logSidebarGift(Context context) {
        MobclickAgent.onEvent(context, "sidebar_gift");
    }

    public static void logSidebarUpdateClick(Context context) {
        MobclickAgent.onEvent(context, "sidebar_update");
    }

    public static void logSidebarLogin(Context context) {
        MobclickAgent.onEvent(context, "sidebar_login");
    }

    public static void logSidebarSign(Context context) {
        MobclickAgent.onEvent(context, "sidebar_sign");
    }

    public static void logCheckFlowLogin(Context context) {
        MobclickAgent.onEvent(context, "check_flow_login");
    }

    public static void logCommentLogin(Context context) {
        MobclickAgent.onEvent(context, "comment_login");
    }

    public static void logGiftSetLogin(Context context) {
        MobclickAgent.onEvent(context, "gift_set_login");
    }

    public static void logGiftSetDownload(Context context) {
        MobclickAgent.onEvent(context, "gift_set_download");
    }

    public static void logGiftDetailLogin(Context context) {
        MobclickAgent.onEvent(context, "gift_detail_login");
    }

    public static void logGiftDetailDownload(Context context) {
        MobclickAgent.onEvent(context, "gift_detail_download");
    }

    public static void logManagerCenterLogin(Context context) {
        MobclickAgent.onEvent(context, "manager_center_login");
    }

    public static void logAutoInstall(Context context) {
        MobclickAgent.onEvent(context, "setting_auto_install");
    }

    public static void logQuickInstall(Context context) {
        MobclickAgent.onEvent(context, "setting_quick_install");
    }

    private static Map<String, String> attributes(String key, String value) {
        Map<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
