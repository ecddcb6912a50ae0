package com.evredex.swappmarket.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * JPEG compression and downscaling of photos before they are uploaded.
 */
public class ImageCompress {

    /**
     * Longest side, in pixels, of the result.
     */
    private static final int MAX_SIDE = 1280;

    /**
     * Target JPEG size; quality is lowered step by step until the data fits or MIN_QUALITY is
     * reached.
     */
    private static final int MAX_BYTES = 200 * 1024;
    private static final int MIN_QUALITY = 30;

    public ImageCompress() {
    }

    /**
     * Downscales bitmap to at most MAX_SIDE on its longest side, JPEG-compresses it and returns
     * the decoded result; null when bitmap is null or cannot be compressed.
     */
    public Bitmap compressAndDownscale(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        Bitmap scaled = bitmap;
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest > MAX_SIDE) {
            float ratio = (float) MAX_SIDE / longest;
            scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                    Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > MIN_QUALITY) {
            quality -= 10;
            out.reset();
            scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        if (scaled != bitmap) {
            scaled.recycle();
        }
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}
