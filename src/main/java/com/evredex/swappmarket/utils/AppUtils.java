/*
 * Static helpers for app packages and downloaded APKs. They check an APK file on disk against its
 * expected size and read the distribution channel, either from an entry name inside the app's own
 * APK or from manifest metadata. They install, uninstall and launch packages through system
 * intents, or through a root shell. Each su-based method writes any commands to the shell's
 * standard input, closes it, blocks on the exit code, maps that code through isSuccessExitCode and
 * destroys the process in finally, so these calls belong off the UI thread. The notification
 * helpers share one application context that is captured when the class loads.
 */
package com.evredex.swappmarket.utils;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;

import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 关于App的工具类
 */
public class AppUtils {

    /* 显示通知*/
    private static Context appContext = SWApplication.getAppContext();

    /**
     * 判断当前apk文件是否有效<br>
     * 有效:<br>
     * 1.apk文件存在<br>
     * 2.apk文件的大小和需要下载的文件的大小一样<br>
     */
    public static boolean isApkFileValid(Context context,
                                         DownloadAppInfo downloadApp) {
        // The display name is used directly as the file path. The result is true only when that
        // file exists and its byte length equals the expected app size exactly: an app size of
        // 1048576 with a file of 1048576 bytes passes, and a partial file of 524288 bytes fails. A
        // null record also yields false.
        if (downloadApp != null) {
            File apkFile = new File(downloadApp.getDisplayName());
            if (apkFile.exists()) {
                long fileSize = downloadApp.getAppSize();

                if (apkFile.length() == fileSize) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 从apk中获取渠道名
     */
    public static String getChannelFromApk(Context context) {

        // 默认渠道名
        String defValue = "";
        String channelStr = defValue;
        // 从apk包中获取
        String sourceDir = context.getApplicationInfo().sourceDir;
        // zipName stays null unless an entry matches, and the null case later falls back to the
        // empty default.
        ZipFile zipfile = null;
        String zipName = null;
        try {
            zipfile = new ZipFile(sourceDir);

            Enumeration<?> entries = zipfile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = ((ZipEntry) entries.nextElement());

                String entryName = entry.getName();
                // Only the first matching entry in zip order is used, whether it sits at the
                // archive root or under META-INF; any later matches are ignored.
                if (entryName.startsWith("evredex") || entryName.startsWith("META-INF/evredex")) {
                    zipName = entryName;
                    break;
                }
            }

        } catch (IOException e) {
            Logger.logThrowable(e);
        } finally {
            // The archive is closed in finally so the file handle is released even when reading
            // the entries throws.
            if (zipfile != null) {
                try {
                    zipfile.close();
                } catch (IOException e) {
                    Logger.logThrowable(e);
                }
            }
        }

        if (null == zipName) {
            channelStr = defValue;
        } else {
            // The channel is everything after the first underscore, so later underscores are kept.
            // For example, "META-INF/evredex_abc_1" splits into three parts, and the substring
            // after the first part's length plus one gives "abc_1". A name with no underscore, or
            // only a trailing one such as "evredex_", splits into a single part because split
            // drops trailing empty strings, so the default is returned.
            String channelNames[] = zipName.split("_");
            if (channelNames != null && channelNames.length >= 2) {
                channelStr = zipName.substring(channelNames[0].length() + 1);
            } else {
                channelStr = defValue;
            }
        }
        return channelStr;
    }

    public static String getChannelName(Context context) {
        String result = getChannelFromApk(context);
        // An empty channel, from a missing entry, a failed read or a name with no usable suffix,
        // is replaced by the fixed "SWMarket" name.
        if ("".equals(result)) {
            result = "SWMarket";
        }
        Logger.logDebug("channel:" + result);
        return result;
    }

    /**
     * 读取AndroidManifest.xml 里面的metadata
     *
     * @param name metadata 的名字
     * @return name 对应的value
     */
    public static String readMetaData(Context context, String name) {
        String value = null;

        // Null is returned for a null context, an empty key, a missing package manager, an app
        // with no metadata bundle, or a key whose value is absent or is not a string.
        if (context == null || TextUtils.isEmpty(name)) {
            return value;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return value;
            }
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            //不会出现
            e.printStackTrace();
        }

        return value;
    }

    /**
     * 下载完 安装APK
     */
    public static boolean downloadAndInstall(final String fileName,
                                             final Context context) {
        // 检查APK
        final String apkPath = AppSettings.apkDir + fileName;
        // With the flag set, the install runs on a new background thread and true is returned at
        // once. That result does not depend on whether the file exists or the root install
        // succeeds.
        if (AppSettings.downloadFinishQuickInstall) {
            new Thread() {
                @Override
                public void run() {
                    installApkSilently(apkPath);
                }
            }.start();
        } else {
            // The path is apkDir and fileName joined with no separator added, so apkDir has to end
            // with one.
            File apk = new File(apkPath);
            if (apk.exists()) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.addCategory("android.intent.category.DEFAULT");
                // FLAG_ACTIVITY_NEW_TASK is needed when the context passed in is not an Activity;
                // without it startActivity throws.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
                context.startActivity(intent);
                return true;
            } else {
                return false;
            }
        }
        return true;
    }

    public static boolean requestUninstall(String packageName, Context context) {
        /*  已安装的应用 卸载*/
        Intent intent = new Intent();
        // The "package:" URI scheme names the target package for the system uninstall screen. The
        // method returns true once that screen has been requested, not once the removal finishes.
        Uri packageUri = Uri.parse("package:" + packageName);
        intent.setAction(Intent.ACTION_DELETE);
        intent.setData(packageUri);
        context.startActivity(intent);
        return true;

    }

    /**
     * 判断应用是否已在手机中安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || "".equals(packageName)) {
            return false;
        }
        try {
            // The lookup throws NameNotFoundException when the package is absent, and that
            // exception is what produces false. The flag also matches packages that were
            // uninstalled but kept their data.
            context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 启动应用
     */
    public static void launchApp(String packageName, Context context) {

        if (!isAppInstalled(context, packageName)) {//判断应用是否已安装
            ToastUtils.showToast("没有安装,或已被卸载");
            return;
        }

        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = packageManager
                    .getLaunchIntentForPackage(packageName);
            // A package with no launcher activity gives a null intent and is skipped without a
            // toast.
            if (intent == null) {
                return;
            }
            // REORDER_TO_FRONT brings an already running activity of that app forward instead of
            // stacking a new one, and NEW_TASK allows starting from a non-Activity context.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
                    | Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
        }
        catch (Exception e) {
            ToastUtils.showToast("没有安装");
        }
    }

    /**
     * 检测是否获取了ROOT权限
     * Note: do not call on UI Thread.
     *
     * @return true if su exits successfully, false otherwise.
     */
    public static boolean hasRootAccess() {

        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            // Standard input is closed without sending any command, so su exits on its own; an
            // exit code of 0 then counts as having root. A failure to start su also lands in the
            // catch and returns false.
            final PrintWriter os = new PrintWriter(process.getOutputStream());
            os.flush();
            os.close();
            return isSuccessExitCode(process.waitFor());
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * 返回值与 AppSettings.downloadFinishQuickInstall 相同
     */
    public static boolean isDebugMode() {
        return AppSettings.downloadFinishQuickInstall;
    }

    /**
     * 判断某个服务是否正在运行的方法
     *
     * @param className 是包名+服务的类名
     * @return true代表正在运行，false代表服务没有正在运行
     */
    public static boolean isServiceRunning(Context mContext, String className) {
        boolean isRunning = false;
        // At most 50 running services are examined. The match is a substring test, so
        // "DownloadService" matches "com.example.DownloadService", and a short name can match
        // unrelated services.
        ActivityManager activityManager = (ActivityManager)
                mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList
                = activityManager.getRunningServices(50);
        if (serviceList == null || serviceList.size() < 1) {
            return isRunning;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            if (serviceList.get(i).service.getClassName().contains(className)) {
                isRunning = true;
                break;
            }
        }
        Logger.logDebugWithTag("AlarmUtil-AlarmManager", className + " isRunning =  " + isRunning);
        return isRunning;
    }

    /**
     * 静默安装
     */
    private static boolean installApkSilently(String fileName) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            final PrintWriter os = new PrintWriter(process.getOutputStream());
            // 路径用单引号包起来，防止被shell解释
            String quotedPath = "'" + fileName.replace("'", "'\\''") + "'";
            os.println("chmod 777 " + quotedPath);
            // The library path is exported before pm runs so the command inside the root shell
            // finds the system libraries.
            os.println("export LD_LIBRARY_PATH=/vendor/lib:/system/lib");
            os.println("pm install -r " + quotedPath);
            os.flush();
            os.close();
            return isSuccessExitCode(process.waitFor());
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * 通过su静默卸载应用
     *
     * @param packageName 要卸载的包名
     */
    public static boolean uninstallApkSilently(String packageName) {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            final PrintWriter os = new PrintWriter(process.getOutputStream());
            os.println("LD_LIBRARY_PATH=/vendor/lib:/system/lib ");
            // 包名用单引号包起来，防止被shell解释
            os.println("pm uninstall '" + packageName.replace("'", "'\\''") + "'");
            os.flush();
            os.close();
            return isSuccessExitCode(process.waitFor());
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * 设置应用默认安装在手机内部空间或者外部存储设备
     *
     * @param location 0:默认位置，1:内置存储，2:外置sd卡
     * @return 命令是否执行成功
     */
    public static boolean setInstallLocation(int location) {

        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            final PrintWriter os = new PrintWriter(process.getOutputStream());
            // The value is passed through unchecked, and the method's doc lists 0, 1 and 2 as its
            // meaning. An out-of-range value makes pm fail, and the method then returns false.
            os.println("pm set-install-location " + location);
            os.flush();
            os.close();
            return isSuccessExitCode(process.waitFor());
        } catch (Exception ex) {
            ex.printStackTrace();

            return false;
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
    }

    /**
     * 获取安装的方式
     */
    public static int getInstallLocation() {
        int location = 0;
        Process process = null;
        try {
            // This command runs without su. The output is read only after the process has exited
            // successfully.
            process = Runtime.getRuntime().exec("pm get-install-location");
            final DataInputStream dis = new DataInputStream(process.getInputStream());
            if (process.waitFor() == 0) {
                // Only the first character of the first output line is parsed. Output like
                // "1[internal]" gives 1, while an empty stream or a non-digit throws and leaves
                // the default 0.
                location = Integer.parseInt(String.valueOf(dis.readLine().charAt(0)));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return location;
    }

    /**
     * 判断当前包名是否与本应用一致
     */
    public static boolean isOwnPackage(String packageName) {
        // packageName must not be null, because equals is called on it.
        return packageName.equals(SWApplication.getAppContext().getPackageName());
    }

    /**
     * 判断shell命令是否执行成功
     * value:
     * 0   success
     * 1   error
     */
    private static boolean isSuccessExitCode(int value) {
        // Only exit code 0 counts as success. Code 1 and any other value are both treated as
        // failure.
        switch (value) {
            case 0:
                return true;
            case 1:
                return false;
        }
        return false;
    }

    public void getUmengChannel(Context context) {
        //获取友盟渠道
        AppUtils.readMetaData(context, "UMENG_CHANNEL");

    }

    /**
     * dest: （判断apk文件是否存在）
     */

    public static boolean apkFileExists(DownloadAppInfo downloadApp) {
        boolean isApkExists = false;
        // downloadApp must not be null. An empty display name is treated as no file, without
        // touching the disk.
        if (!TextUtils.isEmpty(downloadApp.getDisplayName())) {
            File file = new File(downloadApp.getDisplayName());
            if (file.exists()) {
                isApkExists = true;
            }
        }
        return isApkExists;
    }

    /**
     * dest: （删除apk文件）
     */
    public static boolean deleteApkFile(DownloadAppInfo downloadApp) {
        // True only when the file existed and File.delete reported success. An empty path or a
        // missing file is logged as a warning and returns false.
        boolean isDeleteOk = false;
        if (!TextUtils.isEmpty(downloadApp.getDisplayName())) {
            File file = new File(downloadApp.getDisplayName());
            if (file.exists()) {
                boolean isSuccess = file.delete();
                if (!isSuccess) {
                    Logger.logError("删除APK失败,或已经删除。apk=" + downloadApp.getDisplayName());
                } else {
                    isDeleteOk = true;
                    Logger.logDebug("成功删除" + downloadApp.getAppName() + "本地apk文件");
                }

            } else {
                Logger.logWarn("apk不存在。apk=" + downloadApp.getDisplayName());

            }
        } else {

            Logger.logWarn("对应的下载path为空");
        }

        return isDeleteOk;
    }

    /**
     * dest: （显示通知）
     * 不同通知使用一个通知管理器
     */
    public static void showNotification(int notifacationId, Notification notification) {


        // Posting with an id that is already shown replaces that notification rather than adding a
        // second one.
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notifacationId, notification);

    }

    /**
     * dest: （取消通知）
     */
    public static void cancelNotification(int notifacationId) {
        // This removes the notification posted under the same id, and does nothing when none is
        // showing.
        NotificationManager manager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.cancel(notifacationId);

    }
}
