package com.evredex.swappmarket.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Key/value disk cache with an optional lifetime per entry. Each entry is one file under the
 * app's cache dir: an 8-byte expiry time (ms since epoch, 0 = never) followed by the value.
 */
public class CacheHelper {

    private static final String DIR_NAME = "CacheHelper";

    private static CacheHelper instance;

    private final File dir;

    private CacheHelper(File dir) {
        this.dir = dir;
    }

    public static synchronized CacheHelper get(Context context) {
        if (instance == null) {
            instance = new CacheHelper(new File(context.getApplicationContext().getCacheDir(), DIR_NAME));
        }
        return instance;
    }

    /**
     * Stores value for the given number of seconds.
     */
    public void put(String key, byte[] value, int seconds) {
        write(key, value, System.currentTimeMillis() + seconds * 1000L);
    }

    /**
     * Stores value with no expiry.
     */
    public void put(String key, byte[] value) {
        write(key, value, 0L);
    }

    public void put(String key, String value, int seconds) {
        try {
            put(key, value.getBytes("UTF-8"), seconds);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The stored bytes, or null when the key is missing, expired or unreadable.
     */
    public byte[] getBytes(String key) {
        File file = fileOf(key);
        if (!file.isFile()) {
            return null;
        }
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(file));
            long expiry = in.readLong();
            if (expiry != 0L && System.currentTimeMillis() > expiry) {
                in.close();
                in = null;
                file.delete();
                return null;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } catch (IOException e) {
            Logger.logError("CacheHelper read " + key + ": " + e.getMessage());
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * Same as getBytes.
     */
    public byte[] get(String key) {
        return getBytes(key);
    }

    public void remove(String key) {
        fileOf(key).delete();
    }

    private synchronized void write(String key, byte[] value, long expiry) {
        if (value == null) {
            remove(key);
            return;
        }
        if (!dir.isDirectory() && !dir.mkdirs()) {
            Logger.logError("CacheHelper: cannot create " + dir);
            return;
        }
        File file = fileOf(key);
        File tmp = new File(dir, file.getName() + ".tmp");
        DataOutputStream out = null;
        try {
            out = new DataOutputStream(new FileOutputStream(tmp));
            out.writeLong(expiry);
            out.write(value);
            out.close();
            out = null;
            if (!tmp.renameTo(file)) {
                file.delete();
                tmp.renameTo(file);
            }
        } catch (IOException e) {
            Logger.logError("CacheHelper write " + key + ": " + e.getMessage());
            tmp.delete();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * Keys may hold any characters, so the file name is the MD5 of the key.
     */
    private File fileOf(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            StringBuilder name = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                name.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return new File(dir, name.toString());
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
