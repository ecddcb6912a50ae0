package com.evredex.swappmarket.utils.zxing;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Grey levels of a Bitmap for the zxing decoders. A null bitmap (an image that could not be
 * loaded) becomes a single white pixel, so decoding simply finds nothing.
 */
public class BitmapLuminanceSource extends LuminanceSource {

    private final byte[] luminances;

    public BitmapLuminanceSource(Bitmap bitmap) {
        super(bitmap != null ? bitmap.getWidth() : 1, bitmap != null ? bitmap.getHeight() : 1);
        int width = getWidth();
        int height = getHeight();
        luminances = new byte[width * height];
        if (bitmap == null) {
            luminances[0] = (byte) 0xFF;
            return;
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int alpha = pixel >>> 24;
            int r = (pixel >> 16) & 0xFF;
            int g = (pixel >> 8) & 0xFF;
            int b = pixel & 0xFF;
            // weighted sum as in ITU-R BT.601, with transparent parts taken as white
            int grey = (306 * r + 601 * g + 117 * b) >> 10;
            grey = (grey * alpha + 0xFF * (0xFF - alpha)) / 0xFF;
            luminances[i] = (byte) grey;
        }
    }

    @Override
    public byte[] getRow(int y, byte[] row) {
        if (y < 0 || y >= getHeight()) {
            throw new IllegalArgumentException("Requested row is outside the image: " + y);
        }
        int width = getWidth();
        if (row == null || row.length < width) {
            row = new byte[width];
        }
        System.arraycopy(luminances, y * width, row, 0, width);
        return row;
    }

    @Override
    public byte[] getMatrix() {
        return luminances;
    }
}
