/*
 * Static file helpers. One creates a file, making its folder if needed, and returns a file Uri.
 * Another checks whether external storage is mounted. Another resolves a file or content Uri to a
 * File through the MediaStore images table. The last reads a whole file as UTF-8 text. The methods
 * share no state.
 */
package com.evredex.swappmarket.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Android 文件访问工具类
 */
public class FileUtil {
    /**
     * 创建文件Uri
     * @param folder
     * @param name
     * @return
     */
    public static Uri createFileUri(String folder, String name) throws IOException {
        // The result of mkdirs() is not checked. A failure surfaces as an IOException from
        // createNewFile, which is passed to the caller.
        File dir = new File(folder);
        if(!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file is reused as is, not truncated.
        File newFile = new File(dir, name);
        if(!newFile.exists()) {
            newFile.createNewFile();
        }
        return Uri.fromFile(newFile);
    }

    /**
     * 判断外部存储挂载点是否可用
     * @return
     */
    public static boolean isExternalStorageMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 转换 uri为路径
     * @param activity
     * @param uri
     * @return
     */
    public static File uriToFile(Activity activity, Uri uri) {
        String path1 = null;
        String path0 = null;
        int _id = 0;
        // For file Uris the decoded path is looked up among MediaStore images whose data column
        // equals it, with the path bound to the "?" placeholder.
        if("file".equals(uri.getScheme())) {
            path0 = uri.getEncodedPath();
            if(path0 != null) {
                path0 = Uri.decode(path0);
                ContentResolver cr = activity.getContentResolver();
                StringBuffer buffer = new StringBuffer();
                buffer.append("(").append(MediaStore.Images.ImageColumns.DATA).append("=")
                        .append("?").append(")");
                Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA },
                        buffer.toString(), new String[] { path0 }, null);
                int index = 0;
                // When several rows match, the last row's id and path win.
                for(cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext()) {
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                    _id = cur.getInt(index);
                    index = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    path0 = cur.getString(index);
                }
                cur.close();
                Logger.logError("path0 uri is :" + path0);
                // The content Uri built from the id is only logged and is not returned.
                if(_id != 0) {
                    Uri temp = Uri.parse("content://media/external/images/media/" + _id);
                    Logger.logError("temp uri is :" + temp);
                }
            }
            // With no matching rows, path0 still holds the decoded path, so a File for that path
            // is returned. A row whose data column is null leaves path0 null, and the method falls
            // through to null.
            if (path0 != null) {
                Logger.logError("path1 uri is :" + path0);
                return new File(path0);
            }
        } else if ("content".equals(uri.getScheme())) {
            // For a content Uri the DATA column of the first row is used. With no rows or no DATA
            // value path1 stays null, and null is returned.
            String[] proj = { MediaStore.Images.Media.DATA };
            Cursor cursor = activity.getContentResolver().query(uri, proj, null, null,
                    null);
            if (cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                path1 = cursor.getString(column_index);
            }
            cursor.close();
            Logger.logError("path is :" + path1);
            return path1 != null ? new File(path1) : null;
        }
        // Reached for any other scheme, or for a file Uri without an encoded path.
        return null;
    }

    /**
     * Whole text of a file as UTF-8; "" when it is missing or unreadable.
     */
    public static String readFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        File file = new File(path);
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            // read() returns -1 at end of file, which ends the loop.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            // Decoding happens only after all bytes are collected, so a multibyte UTF-8 character
            // split across two 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Logger.logError("读取文件失败 " + path + " " + e.getMessage());
            return "";
        } finally {
            // The stream is closed in every case. A failure to close is ignored because the result
            // is already decided.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
