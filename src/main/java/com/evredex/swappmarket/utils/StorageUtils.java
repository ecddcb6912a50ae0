/*
 * Picks storage directories and measures their space. getWritableDir and findWritableDir prefer
 * mounted primary external storage; when it is not mounted, findWritableDir reads the vold.fstab
 * mount list through findMountedVolumes and probes each mount point by creating and deleting a
 * test folder, and getWritableDir falls back to the app's internal files dir. The byte counts
 * multiply StatFs block counts by block size.
 */
package com.evredex.swappmarket.utils;

import android.os.Environment;
import android.os.StatFs;

import com.evredex.swappmarket.application.SWApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Desc:存储设备状态工具类
 */
public class StorageUtils {

    /**
     * @return 返回可供写入的存储目录（Environment.getExternalStorageDirectory().getAbsolutePath(),否则是应用的保存目录（data/data目录））
     */
    public static String getWritableDir() {
        String dir;
        // When findWritableDir returns null, the app's internal files directory is used instead.
        if (findWritableDir() != null) {
            dir = findWritableDir();
        } else {
            return SWApplication.getAppContext().getFilesDir().getAbsolutePath();
        }
        return dir;
    }

    /**
     * @return 返回应用程序根存储目录，内置或外置
     */
    public static String getStorageRoot() {
        // External storage counts as the root only in the MEDIA_MOUNTED state; read-only or
        // removed media fall back to internal files.
        if (isExternalMounted()) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        } else {
            return SWApplication.getAppContext().getFilesDir().getAbsolutePath();
        }
    }

    /**
     * @return 外置存储器是否被设为根存储器
     */
    public static boolean isExternalDirDefault() {
        // True whenever getStorageRoot took the mounted branch, since both sides then hold the
        // same path.
        return Environment.getExternalStorageDirectory().getAbsolutePath().equals(getStorageRoot());
    }

    /**
     * @return 内置存储器是否被设为根存储器
     */
    public static boolean isInternalDirDefault() {
        return SWApplication.getAppContext().getFilesDir().getAbsolutePath().equals(getStorageRoot());
    }

    /**
     * @return 返回挂接在系统下的所有的设备目录，包括外置存储器，也包括其他一些用于存放文件但是不允许应用程序获得写入的目录
     */
    private static ArrayList<String> findMountedVolumes() {
        String configFilePath = "/system/etc/vold.fstab";// 包含vold配置信息的文件
        String buf = FileUtil.readFile(configFilePath);
        String[] split = buf.split(" ");
        ArrayList<String> mMounts = new ArrayList<String>();
        for (int i = 0; i < split.length; i++) {
            // The file is split on single spaces only, so a token may still contain a newline;
            // contains rather than equals lets "dev_mount" match such a token.
            if (split[i].contains("dev_mount")) {// 格式是一行 ：dev_mount mnt
                // 8016c800 /mnt/phone
                // auto
                if (new File(split[i + 2]).exists()) {
                    // The path is the token two places after the dev_mount token, kept only if
                    // that path exists.
                    mMounts.add(split[i + 2]);
                }
            }
        }
        return mMounts;
    }

    public static boolean isExternalMounted() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * @return 返回可供写入的存储目录（Environment.getExternalStorageDirectory().getAbsolutePath()或dev_mount下的存储目录，否则null）
     */
    public static String findWritableDir() {
        String dir = null;
        if (isExternalMounted()) {
            // The primary external storage path is returned as is, without the write probe used
            // for mount points.
            File externalDevice = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
            dir = externalDevice.getAbsolutePath();
        } else {
            File extDevice = null;
            ArrayList<String> mMountPoints = findMountedVolumes();
            Date dt = new Date(System.currentTimeMillis());
            // The ddMMyyyy_HHmmss timestamp gives the test folder a name unlikely to exist
            // already, so a successful mkdirs shows the point is writable.
            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
            String dateDirName = sdf.format(dt);
            for (String point : mMountPoints) {
                extDevice = new File(point);
                // Every writable mount point in the list is probed in turn, and the first one
                // that passes the folder test decides the result.
                if (extDevice.isDirectory() && extDevice.canWrite()) {
                    dir = extDevice.getAbsolutePath();
                    File testFolder = new File(dir, "test_" + dateDirName);
                    if (testFolder.mkdirs()) {
                        // The test folder is removed right after it is made, so the probe leaves
                        // nothing behind.
                        testFolder.delete();
                        break;
                    } else {
                        // A failed mkdirs resets dir so a later mount point can still be tried,
                        // and null is returned if none passes.
                        dir = null;
                    }
                }
            }
            if (dir != null) {
                dir = new File(dir).getAbsolutePath();
            }
        }
        return dir;
    }

    /**
     * @return 获取外部存储的可用空间大小，单位bytes（如果外部未挂载直接不可用，返回-1）
     */
    public static long getExternalAvailableBytes() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED, so this matches isExternalMounted;
        // -1 marks unmounted storage.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            return getAvailableBytes(Environment.getExternalStorageDirectory());
        } else {
            return -1;
        }
    }

    /**
     * @return 获取系统存储的可用空间大小，单位bytes
     */
    public static long getRootAvailableBytes() {
        // Measures the system partition from Environment.getRootDirectory, not the app's own data
        // area.
        return getAvailableBytes(Environment.getRootDirectory());
    }

    /**
     * @param path 指定存储根目录的路径
     * @return 获取指定存储的可用空间大小，单位bytes
     */
    public static long getAvailableBytes(String path) {
        File file = new File(path);
        return getAvailableBytes(file);
    }

    /**
     * @param file 指定存储根目录的File实例
     * @return 获取指定存储的可用空间大小，单位bytes
     */
    public static long getAvailableBytes(File file) {
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        long totalblocks = statFs.getBlockCount();
        long availableSizes = statFs.getAvailableBlocks();
        // Both sizes are block count times block size: 1000 available blocks of 4096 bytes give
        // 4,096,000 bytes, logged as 4000 KB.
        long totalBlockSize = totalblocks * blockSize;
        long availableBlockSize = availableSizes * blockSize;
        Logger.logDebugWithTag("", "系统block大小:" + blockSize + ",block数目:" + totalblocks
                + ",总大小:" + totalBlockSize / 1024 + "KB");
        Logger.logDebugWithTag("", "系统可用的block数目：:" + availableSizes + ",可用大小:" + availableBlockSize / 1024 + "KB");
        return availableBlockSize;
    }

    /**
     * @param path 指定存储根目录的路径
     * @return 获取指定存储的空间大小，单位bytes
     */
    public static long getTotalBytes(String path) {
        File file = new File(path);
        return getTotalBytes(file);
    }

    /**
     * @param file 指定存储根目录的File实例
     * @return 获取指定存储的空间大小，单位bytes
     */
    public static long getTotalBytes(File file) {
        StatFs statFs = new StatFs(file.getPath());
        long blockSize = statFs.getBlockSize();
        long totalblocks = statFs.getBlockCount();
        long availableSizes = statFs.getAvailableBlocks();
        long totalBlockSize = totalblocks * blockSize;
        long availableBlockSize = availableSizes * blockSize;
        Logger.logDebugWithTag("", "系统block大小:" + blockSize + ",block数目:" + totalblocks
                + ",总大小:" + totalBlockSize / 1024 + "KB");
        Logger.logDebugWithTag("", "系统可用的block数目：:" + availableSizes + ",可用大小:" + availableBlockSize / 1024 + "KB");
        // Returns total rather than available blocks times block size; the available figure is
        // computed only for the log.
        return totalBlockSize;
    }
}
