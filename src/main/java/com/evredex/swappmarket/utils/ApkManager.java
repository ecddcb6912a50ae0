/*
 * Installs and removes apps by four routes: reflective calls on the package manager object
 * returned by ActivityThread, the system install or uninstall screen started by an intent, a pm
 * command fed to a su shell, and a pm command run directly. The reflective routes get parameter
 * lists from findParameterTypes and turn every reflection exception into false. The shell routes
 * map the process exit status to a boolean through isSuccessCode. The intent routes call
 * AutoInstallHelper before starting the activity and return nothing.
 */
package com.evredex.swappmarket.utils;

import android.content.Intent;
import android.net.Uri;

import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.download.AutoInstallHelper;

import java.io.File;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ApkManager {

    /**
     * 通过反射调用系统PackageManager安装包
     * */
    public static boolean installApk(String path) {
        boolean result = true;
        try {
            Class atClass = Class.forName("android.app.ActivityThread");
            // getPackageManager is static on ActivityThread, so the class object passed to invoke
            // as target is ignored. findParameterTypes supplies the parameter list, so getMethod
            // matches the signature this platform exposes.
            Method getDefaultMethod = atClass.getMethod("getPackageManager", findParameterTypes(atClass, "getPackageManager"));
            Object packageManager = getDefaultMethod.invoke(atClass);

            Class pmClass = packageManager.getClass();
            Method installPackageMethod = pmClass.getMethod("installPackage", findParameterTypes(pmClass, "installPackage"));
            // Arguments are the APK file URI, a null observer, flags 0 and a null installer name.
            // If the overload found takes a different number of arguments, invoke throws
            // IllegalArgumentException, which is caught and gives false. True means only that the
            // call returned without throwing.
            installPackageMethod.invoke(packageManager, Uri.fromFile(new File(path)), null, 0, null);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            result = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            result = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            result = false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            result = false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 通过反射调用系统PackageManager卸载包
     * */
    public static boolean deleteApk(String packageName) {
        boolean result = true;
        try {
            Class atClass = Class.forName("android.app.ActivityThread");
            Method getDefaultMethod = atClass.getMethod("getPackageManager", findParameterTypes(atClass, "getPackageManager"));
            Object packageManager = getDefaultMethod.invoke(atClass);

            Class pmClass = packageManager.getClass();
            Method deletePackageMethod = pmClass.getMethod("deletePackage", findParameterTypes(pmClass, "deletePackage"));
            // Same lookup as installApk. The arguments are package name, null observer and flags
            // 0, with the same mapping of exceptions to false.
            deletePackageMethod.invoke(packageManager, packageName, null, 0);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            result = false;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            result = false;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            result = false;
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            result = false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * 通过调起系统进行APK安装
     *
     * @param apkPath APK文件路径
     */
    public static void installApkByIntent(String apkPath) {
        AutoInstallHelper.startAutoInstall();
        Intent mIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity. Adding it again at startActivity changes nothing, since flags are
        // OR-ed.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.setDataAndType(Uri.parse("file://" + apkPath), "application/vnd.android.package-archive");
        SWApplication.getAppContext().startActivity(mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
    /**
     * 通过调起系统进行APK卸载
     * */
    public static void uninstallByIntent(String packageName) {
        AutoInstallHelper.startAutoUninstall();
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SWApplication.getAppContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * 通过Su 进行apk安装
     * @param apkPath apk路径
     * */
    public static boolean installApkAsRoot(String apkPath) {
        String command;
        // The path is single-quoted by shellQuote, so spaces or shell characters stay one
        // argument. The -r option lets an already installed package be replaced.
        command = "pm install -r " + shellQuote(apkPath);
        Process process = null;
        try {
            // The command goes to su through its standard input. Closing the writer sends end of
            // input, so the shell exits after pm and waitFor gets the shell's status, which is
            // that of its last command.
            process = Runtime.getRuntime().exec("su");
            PrintWriter out = new PrintWriter(process.getOutputStream());
            out.println(command);
            out.flush();
            out.close();
            int value = process.waitFor();

            return isSuccessCode(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                // Runs on every path, including after the return inside try, so the su process is
                // always released.
                process.destroy();
            }
        }
        return false;
    }

    public static boolean uninstallAsRoot(String packageName) {
        String command;
        command = "pm uninstall " + shellQuote(packageName);
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("su");
            PrintWriter out = new PrintWriter(process.getOutputStream());
            out.println("LD_LIBRARY_PATH=/vendor/lib:/system/lib ");
            out.println(command);
            out.flush();
            out.close();
            int value = process.waitFor();
            return isSuccessCode(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return false;
    }

    /**
     * 执行结果
     * 返回码为0时表示操作成功，其余均视为失败
     * */
    private static boolean isSuccessCode(int value) {
        // Only 0 gives true. The branch for 1 and the final branch return the same false.
        if (value == 0) {
            return true;
        } else if (value == 1) {
            return false;
        } else {
            return false;
        }
    }


    private static String shellQuote(String arg) {
        // Each embedded quote becomes close-quote, escaped quote, reopen. For example it's becomes
        // 'it'\''s'. A null argument becomes the literal 'null' through String.valueOf.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }

    private static Class<?>[] findParameterTypes(Class<?> clazz,String methodName){
        // getMethods lists only public methods, inherited ones included. When the name is
        // overloaded, the loop keeps the last match. If nothing matches, it returns null, which
        // getMethod treats as an empty parameter list.
        Method[] methods  = clazz.getMethods();
        Class<?>[] parameterTypes =  null;
        for (Method method : methods) {
            if(method.getName().equals(methodName)){
                parameterTypes = method.getParameterTypes();
            }
        }
        return parameterTypes;
    }

    /**
     * 通过pm命令卸载应用
     *
     * @param packageName 包名
     * @return 卸载结果是否成功
     */
    public static boolean uninstallByShell(String packageName) {
        String cmd = "system/bin/pm uninstall " + packageName;
        return runShellCommand(cmd);
    }

    public static boolean runShellCommand(String cmd) {
        Process process = null;
        try {
            // exec(String) splits the command on whitespace and runs it without a shell, so quotes
            // or pipes have no shell meaning.
            process = Runtime.getRuntime().exec(cmd);
            // Only exit status 0 counts as success.
            if (!isSuccessCode(process.waitFor())) {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                // If exec threw, process is still null and destroy raises NullPointerException,
                // which is swallowed here.
                process.destroy();
            } catch (Exception ignored) {

            }
        }
        return true;
    }
}
