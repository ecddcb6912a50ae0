/*
 * Sends broadcasts that share one action and differ only in a type extra, asking a receiver to
 * click through install or uninstall screens or to note that one finished. The start and finish
 * senders act only when the user's auto-install setting is on and the app's own accessibility
 * service is enabled. The plain senders carry no such check and rely on their callers. The class
 * also keeps a click counter that persists in preferences, and a deprecated check that matches
 * accessibility event text against the names of apps being downloaded.
 */
package com.evredex.swappmarket.download;

import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.service.SWAccessibilityService;
import com.evredex.swappmarket.utils.AccessibilityUtil;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PrefsHelper;

/**
 * 自动安装的辅助类
 */
public class AutoInstallHelper {

    /** 自动安装的intent action */
    public static final String ACTION_AUTOINSTALL = "com.evredex.autoinstall";
    /** 自动安装的extra， 点击安装 */
    public static final String TYPE_INSTALL ="mock_click_type_install";
    /** 自动安装的extra， 安装完成 */
    public static final String TYPE_INSTALL_FINISH ="mock_click_type_install_finish";
    /** 自动安装的extra， 点击卸载 */
    public static final String TYPE_UNINSTALL = "mock_click_type_uninstall";
    /** 自动安装的extra， 卸载完成 */
    public static final String TYPE_UNINSTALL_FINISH = "mock_click_type_uninstall_finish";
    /** intent extra key */
    public static final String EXTRA_TYPE = "type_autoinstall";
    /** 模拟点击次数的存储key */
    private static final String KEY_CLICK_TIME = "mock_click_time";

    /**
     * Uses the application context and the service's class name, so callers need no Context of
     * their own.
     */
    public static boolean isAccessibilityEnabled() {
        return AccessibilityUtil.isServiceEnabled(SWApplication.getAppContext(), SWAccessibilityService.class.getName());
    }

    public static void openAccessibilitySettings(Context context) {
        AccessibilityUtil.openSettings(context);
    }

    /** 发送自动安装广播 */
    public static void sendInstallBroadcast() {
        // No setting or service check happens here; startAutoInstall does that gating before it
        // calls this.
        Intent intent = new Intent();
        intent.setAction(ACTION_AUTOINSTALL);
        intent.putExtra(EXTRA_TYPE, TYPE_INSTALL);
        SWApplication.getAppContext().sendBroadcast(intent);
    }

    /** 发送自动卸载广播 */
    public static void sendUninstallBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_AUTOINSTALL);
        intent.putExtra(EXTRA_TYPE, TYPE_UNINSTALL);
        SWApplication.getAppContext().sendBroadcast(intent);
    }

    /**
     * When auto-install is off or the service is disabled, nothing is sent and nothing is logged.
     */
    public static void sendInstallFinishBroadcast() {
        if (AppSettings.getAutoInstall() && isAccessibilityEnabled()) {
            Intent intent = new Intent();
            intent.setAction(ACTION_AUTOINSTALL);
            intent.putExtra(EXTRA_TYPE, TYPE_INSTALL_FINISH);
            SWApplication.getAppContext().sendBroadcast(intent);
        }
    }

    public static void sendUninstallFinishBroadcast() {
        if (AppSettings.getAutoInstall() && isAccessibilityEnabled()) {
            Intent intent = new Intent();
            intent.setAction(ACTION_AUTOINSTALL);
            intent.putExtra(EXTRA_TYPE, TYPE_UNINSTALL_FINISH);
            SWApplication.getAppContext().sendBroadcast(intent);
        }
    }

    /** 开启自动卸载 */
    public static void startAutoUninstall() {
        // Both conditions must hold for the broadcast to go out; if either fails, the only effect
        // is logging.
        if (AppSettings.getAutoInstall()) {
            Logger.logError("用户开启了自动装开关");

            if (isAccessibilityEnabled()) {
                Logger.logError("开启自动卸载...");
                sendUninstallBroadcast();
            }
        }
    }

    /** 开启自动安装 */
    public static void startAutoInstall() {
        if (AppSettings.getAutoInstall()) {
            Logger.logError("用户开启了自动装开关");

            if (isAccessibilityEnabled()) {
                Logger.logError("开启自动装...");
                sendInstallBroadcast();
            }
        }
    }

    public static void ensureAccessibilityService() {
        SWAccessibilityService.resetMode();
    }

    /**
     * 检查 AccessibilityEvent 的文本中是否包含助手正在下载的应用
     */
    @Deprecated
    public static boolean checkEventForAssistant(AccessibilityEvent event) {
        // Returns true on the first text entry that DownloadAppManager knows as a downloading app
        // name. Null or empty text, or no match, gives false.
        boolean result = false;
        Logger.logError("检查是否启动自动装功能... ");
        if (event.getText() != null && event.getText().size() > 0) {
            for (int i = 0; i < event.getText().size(); i++) {
                String appName = event.getText().get(i).toString();
                if (DownloadAppManager.getInstance().findDownloadingByAppName(appName) != null) {
                    result = true;
                    Logger.logError("检查成功，可以启动");
                    break;
                }
            }
        }

        if (!result) {
            Logger.logError("检查失败，非助手下载app不能启动");
        }

        return result;
    }

    public static boolean isCurrentPackageAllowed() {
        // Asks the accessibility service whether the package it currently tracks is this app's own
        // package.
        return SWAccessibilityService.isCurrentPackage(SWApplication.getAppContext().getPackageName());
    }

    /**
     * Synchronized so two callers in this class cannot both read the same old value and lose a
     * count, e.g. stored 3 becomes 4. The value is re-read twice only for logging.
     */
    public static synchronized void incrementClickCount() {
        int oldTime = getClickCount();
        Logger.logError("增加之前 " + getClickCount());
        PrefsHelper prefsHelper = new PrefsHelper(SWApplication.getAppContext());
        prefsHelper.putInt(KEY_CLICK_TIME, oldTime + 1);
        Logger.logError("增加之后 " + getClickCount());
    }

    /**
     * A new PrefsHelper is built on each call, and PrefsHelper.getInt decides the value when
     * nothing has been stored yet.
     */
    public static int getClickCount() {
        PrefsHelper prefsHelper = new PrefsHelper(SWApplication.getAppContext());
        return prefsHelper.getInt(KEY_CLICK_TIME);
    }
}
