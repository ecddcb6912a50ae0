package com.evredex.swappmarket.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;

import java.io.File;

/**
 * User settings as static fields, read from the "sw_setting" preferences by loadSettings.
 * SettingActivity writes each option both to those preferences (same keys as here) and to the
 * field, so the fields always hold the current value. The directories are set up as soon as the
 * application context exists, because image loading reads cacheDir before loadSettings has run
 * on its background thread.
 */
public class AppSettings {

    private static final String PREFS_NAME = "sw_setting";

    private static final String KEY_DOWNLOAD_JUST_IN_WIFI = "download_just_in_wifi";
    private static final String KEY_DOWNLOAD_TIP_IN_GPRS = "download_tip_in_gprs";
    private static final String KEY_DOWNLOAD_FINISH_QUICK_INSTALL = "download_finish_quick_install";
    private static final String KEY_UPDATE_AUTO_JUST_IN_WIFI = "update_auto_just_in_wifi";
    private static final String KEY_AUTO_INSTALL = "auto_install";
    private static final String KEY_INSTALLATION_DELETE_PACKAGE = "installation_delete_package";
    private static final String KEY_NOTIFY_GIF = "notify_gif";
    private static final String KEY_NOTIFY_UPDATE = "notify_update";
    private static final String KEY_FILE_UPDATE = "file_update";
    private static final String KEY_DOWNLOAD_MAX_COUNT = "download_max_count";

    /** Downloads only over Wi-Fi. */
    public static boolean downloadJustInWifi = false;
    /** Asks before downloading over mobile data. */
    public static boolean downloadTipInGprs = true;
    /** Installs as root when a download finishes (needs a rooted device). */
    public static boolean downloadFinishQuickInstall = false;
    /** Updates apps automatically on Wi-Fi. */
    public static boolean updateAutoJustInWifi = true;
    /** Installs through the accessibility service. */
    public static boolean autoInstall = false;
    /** Deletes the APK once the app is installed. */
    public static boolean installationDeletePackage = true;
    /** Shows gift push notifications. */
    public static boolean notifyGif = true;
    /** Shows update notices. */
    public static boolean notifyUpdate = true;
    public static boolean fileUpdate = true;
    /** Downloads running at the same time, 1 to 3. */
    public static int maxDownloadCount = 2;
    /** Uninstalls as root instead of through the system uninstaller. No option sets it. */
    public static boolean uninstallAsRoot = false;
    /** Applies the app's own typeface to text views. No option sets it. */
    public static boolean customFontEnabled = false;

    /** Folder of downloaded APKs, ending with a separator. */
    public static String apkDir;
    /** Folder of cached files (images, photos), without a trailing separator. */
    public static String cacheDir;

    static {
        Context context = SWApplication.getAppContext();
        if (context != null) {
            initDirs(context);
        }
    }

    /**
     * Reads every option from the "sw_setting" preferences; an option never saved keeps its
     * default.
     */
    public static void loadSettings(Context context) {
        initDirs(context);
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        downloadJustInWifi = prefs.getBoolean(KEY_DOWNLOAD_JUST_IN_WIFI, downloadJustInWifi);
        downloadTipInGprs = prefs.getBoolean(KEY_DOWNLOAD_TIP_IN_GPRS, downloadTipInGprs);
        downloadFinishQuickInstall = prefs.getBoolean(KEY_DOWNLOAD_FINISH_QUICK_INSTALL, downloadFinishQuickInstall);
        updateAutoJustInWifi = prefs.getBoolean(KEY_UPDATE_AUTO_JUST_IN_WIFI, updateAutoJustInWifi);
        autoInstall = prefs.getBoolean(KEY_AUTO_INSTALL, autoInstall);
        installationDeletePackage = prefs.getBoolean(KEY_INSTALLATION_DELETE_PACKAGE, installationDeletePackage);
        notifyGif = prefs.getBoolean(KEY_NOTIFY_GIF, notifyGif);
        notifyUpdate = prefs.getBoolean(KEY_NOTIFY_UPDATE, notifyUpdate);
        fileUpdate = prefs.getBoolean(KEY_FILE_UPDATE, fileUpdate);
        maxDownloadCount = prefs.getInt(KEY_DOWNLOAD_MAX_COUNT, maxDownloadCount);
    }

    /**
     * Uses the app's folder on external storage when it is mounted, else its internal files
     * folder, and creates apk/ and cache/ under it.
     */
    private static synchronized void initDirs(Context context) {
        File root = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = context.getExternalFilesDir(null);
        }
        if (root == null) {
            root = context.getFilesDir();
        }
        File apk = new File(root, "apk");
        File cache = new File(root, "cache");
        apk.mkdirs();
        cache.mkdirs();
        apkDir = apk.getAbsolutePath() + File.separator;
        cacheDir = cache.getAbsolutePath();
    }

    /**
     * Local path of the APK for an app label; path separators in the label become '_'.
     */
    public static String getApkPath(String label) {
        String name = label == null ? "" : label.replace('/', '_').replace('\\', '_');
        return apkDir + name + DownloadAppInfo.APK_EXTENSION;
    }

    public static boolean getAutoInstall() {
        return autoInstall;
    }

    /**
     * Sets the option and saves it, like the switch in SettingActivity does.
     */
    public static void setAutoInstall(boolean enabled) {
        autoInstall = enabled;
        Context context = SWApplication.getAppContext();
        if (context != null) {
            context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putBoolean(KEY_AUTO_INSTALL, enabled).apply();
        }
    }

    public static boolean getDownloadFinishQuickInstall() {
        return downloadFinishQuickInstall;
    }

    public static boolean getNotifyUpdate() {
        return notifyUpdate;
    }
}
