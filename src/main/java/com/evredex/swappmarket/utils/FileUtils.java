package com.evredex.swappmarket.utils;

import java.io.File;

/**
 * Folder size for the cache display.
 */
public class FileUtils {

    /**
     * Total bytes of the files under folder (recursively); 0 when it is missing. A plain file
     * counts as its own length.
     */
    public static long getFolderSize(File folder) {
        if (folder == null || !folder.exists()) {
            return 0L;
        }
        if (folder.isFile()) {
            return folder.length();
        }
        long size = 0L;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                size += child.isDirectory() ? getFolderSize(child) : child.length();
            }
        }
        return size;
    }

    /** Deletes everything under folder (recursively) and keeps the folder itself. */
    public static void deleteContents(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteContents(child);
                child.delete();
            }
        }
    }
}
