/*
 * Reads facts about installed packages and APK files through PackageManager: version name and
 * code, requested permissions, system or user status, installed APK path, and icons as Drawable or
 * Bitmap. Most lookups catch NameNotFoundException and return null, 0 or an empty list. The Bitmap
 * methods try the installed package first and then fall back to another icon source: a second
 * installed-package lookup in getAppBitmap, an APK read by getPackageArchiveInfo in
 * getAppBitmapOrFallback. Every Drawable is converted by drawableToBitmap. loadResourcesFromApk
 * builds a Resources object over any APK by creating an AssetManager through reflection.
 */
package com.evredex.swappmarket.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.evredex.swappmarket.application.SWApplication;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Description 安装包信息获取
 */
public class PackageUtils {

    public static Drawable getAppIcon(String pkgName) {
        PackageManager packageManager = SWApplication.getInstance().getPackageManager();
        Drawable icon = null;
        try {
            // The same lookup is tried up to three times with the same name. If all three fail,
            // null is returned.
            icon = packageManager.getApplicationIcon(pkgName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            try {
                icon = packageManager.getApplicationIcon(pkgName);
            } catch (PackageManager.NameNotFoundException e1) {
                e1.printStackTrace();
                try {
                    icon = packageManager.getApplicationIcon(pkgName);
                } catch (PackageManager.NameNotFoundException e2) {
                    e2.printStackTrace();
                }
            }

        }
        return icon;
    }

    public static String getVersionName(final String packageName, Context context) {
        String version = null;
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            // GET_UNINSTALLED_PACKAGES also finds packages removed while keeping their data. The
            // result is null when the package is unknown or declares no version name, because the
            // later null check leaves the value as it is.
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (final PackageManager.NameNotFoundException e) {
            return version;
        }
        version = packageInfo.versionName;
        if (version == null) {
            version = null;
        }
        return version;
    }

    public static int getVersionCode(Context context,
                                     String packageName) {
        int versionCode = 0;
        final PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (final PackageManager.NameNotFoundException e) {
            return versionCode;
        }
        // Returns 0 for an unknown package. The following check does not change the value.
        versionCode = packageInfo.versionCode;
        if (versionCode == 0) {
            versionCode = 0;
        }
        return versionCode;
    }

    /**
     * 获取应用的权限列表
     */
    public static final List<String> getRequestedPermissions(Context context,
                                                             String packageName) {
        PackageManager pm = context.getPackageManager();
        List<String> result = new ArrayList<String>();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // The array is null when the app requests no permissions. That case and an unknown
            // package both give an empty list, never null.
            String[] permissions = packageInfo.requestedPermissions;
            if (permissions != null) {
                for (int i = 0; i < permissions.length; i++) {
                    result.add(permissions[i]);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 检查是否是系统应用
     *
     * @param packageName 包名
     * @return 是否是系统应用
     */
    public static boolean isSystemPackage(String packageName, Context mContext) {
        PackageInfo info = getPackageInfo(packageName, mContext);
        // An updated system app counts as system. An unknown package or a null name gives false.
        return info != null && (isSystemFlagSet(info) || isUpdatedSystemFlagSet(info));
    }

    public static PackageInfo getPackageInfo(String packageName, Context mContext) {
        PackageInfo info = null;
        if (packageName != null) {
            try {
                info = mContext.getPackageManager().getPackageInfo(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return info;
    }

    /**
     * 获取本应用的包信息
     *
     * @return 本应用的包信息
     */
    public static PackageInfo getOwnPackageInfo(Context mContext) {
        PackageInfo result;
        PackageManager pm = mContext.getPackageManager();
        try {
            result = pm.getPackageInfo(mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError(e.getLocalizedMessage());
            // On failure, an empty PackageInfo with default fields is returned instead of null.
            result = new PackageInfo();
        }
        return result;
    }

    /**
     * 获取已安装应用APK的路径
     *
     * @param targetPkg 包名
     * @return APK路径
     */
    public static String getApkPathIfUserApp(String targetPkg, Context mContext) {
        try {
            PackageInfo packageInfo = getPackageInfo(targetPkg, mContext);
            // Only apps with neither system flag qualify. sourceDir is the installed base APK
            // path, and null is returned for system apps and unknown packages.
            if (packageInfo != null && isUserApp(packageInfo)) {
                return mContext.getPackageManager().getApplicationInfo(targetPkg, 0).sourceDir;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static boolean isSystemFlagSet(PackageInfo pInfo) {
        // Reads applicationInfo without a null check, so callers pass PackageInfo from
        // getPackageInfo.
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    private static boolean isUpdatedSystemFlagSet(PackageInfo pInfo) {
        return (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
    }

    public static boolean isUserApp(final PackageInfo info) {
        return !(isSystemFlagSet(info) || isUpdatedSystemFlagSet(info));
    }

    public static Bitmap getAppBitmap(String sourcePath, Context mContext) {
        Bitmap bitmap;
        try {
            // sourcePath is used as a package name in both lookups. The fallback asks
            // getApplicationInfo for the same name and yields null if that also fails.
            bitmap = getBitmapFromPackage(mContext.getPackageManager(), sourcePath);
        } catch (PackageManager.NameNotFoundException e) {
            final Drawable appIcon = getIconOrNull(sourcePath, mContext);
            bitmap = appIcon == null ? null : drawableToBitmap(appIcon);
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromPackage(PackageManager pm, String packageName) throws PackageManager.NameNotFoundException {
        Bitmap bitmap = null;
        if (pm != null && packageName != null) {
            PackageInfo pack = pm.getPackageInfo(packageName, 0);
            if (pack != null){
                ApplicationInfo appInfo = pack.applicationInfo;
                // Drawables other than BitmapDrawable are drawn into a new bitmap.
                bitmap = drawableToBitmap(appInfo.loadIcon(pm));
            }
        }
        return bitmap;
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // Returns the bitmap the drawable already holds instead of drawing a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Intrinsic size is -1 for drawables without one, and createBitmap rejects sizes below 1,
        // so such a drawable is drawn into a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }

    private static Drawable getIconOrNull(final String pkgName, Context mContext) {
        Drawable appIcon = null;
        try {
            final PackageManager pm = mContext.getPackageManager();
            final ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
            appIcon = info.loadIcon(pm);
        } catch (final PackageManager.NameNotFoundException ignored) {
        }
        return appIcon;
    }

    public static Bitmap getAppBitmapOrFallback(String pkg, Context mContext, String apkPath) {
        Bitmap bitmap;
        try {
            bitmap = getBitmapFromPackage(mContext.getPackageManager(), pkg);
        } catch (PackageManager.NameNotFoundException e) {
            bitmap = null;
            // Without an APK path, a missing package simply gives null.
            if (!TextUtils.isEmpty(apkPath)) {
                final Drawable drawable = getArchiveIcon(mContext, apkPath);
                if (drawable != null) {
                    bitmap = drawableToBitmap(drawable);
                }
            }
        }
        return bitmap;
    }

    public static PackageInfo getArchiveInfo(final Context context, final String archiveFilePath) {
        PackageInfo info = null;
        try {
            // getPackageArchiveInfo returns null for a file it cannot parse. Thrown exceptions
            // also lead to null, after the stack trace is printed.
            info = context.getPackageManager().getPackageArchiveInfo(archiveFilePath, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            Logger.logDebugWithTag("devtag", "apk Exception" + " apkPath=" + archiveFilePath);
            e.printStackTrace();
        }
        return info;
    }

    public static Drawable getArchiveIcon(final Context context, final String sourceDir) {
        final PackageInfo packageInfo = getArchiveInfo(context, sourceDir);
        if (packageInfo != null) {
            // loadIcon reads the icon resources from these paths, so both are pointed at the
            // archive file being examined.
            packageInfo.applicationInfo.sourceDir = sourceDir;
            packageInfo.applicationInfo.publicSourceDir = sourceDir;
            try {
                return packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static Resources loadResourcesFromApk(Context context, String apkPath) throws ClassNotFoundException,
            IllegalArgumentException,
            SecurityException,
            InstantiationException,
            IllegalAccessException,
            InvocationTargetException,
            NoSuchMethodException {
        // 通过反射调用创建AssetManager
        Class<?> asset = Class.forName("android.content.res.AssetManager");
        // The public no-argument AssetManager constructor is used. Any reflection failure here or
        // below propagates to the caller through the throws clause.
        Constructor<?> asset_c = asset.getConstructor((Class[]) null);
        Object asset_o = asset_c.newInstance((Object[]) null);

        // 获得方法addAssetPath，参数类型为String.class
        Method asset_m = asset.getDeclaredMethod("addAssetPath", String.class);

        // 使用invoke方法调用该方法，第一个参数为调用方法的对象，其后的参数顺序为该方法的参数，由于该方法的参数为String所以为apkName
        asset_m.invoke(asset_o, apkPath);

        // 创建Resource对象，用于获取整个Apk的Resource，以后的对资源的操作都是基于这个Resource的
        Resources supRes = context.getResources();
        Constructor<Resources> resources_c = Resources.class.getConstructor(asset_o.getClass(), DisplayMetrics.class,
                Configuration.class);
        // The new Resources takes the caller's display metrics and configuration, so the APK's
        // resources resolve for the current screen and locale.
        return resources_c.newInstance(asset_o, supRes.getDisplayMetrics(), supRes.getConfiguration());
    }

}
