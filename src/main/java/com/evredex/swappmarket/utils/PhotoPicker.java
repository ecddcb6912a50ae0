package com.evredex.swappmarket.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

import com.evredex.swappmarket.config.AppSettings;

import java.io.File;
import java.io.IOException;

/**
 * Picks a photo from the album or the camera, optionally through the system crop screen, and
 * offers the bitmap helpers the photo screens use. Results arrive through handleActivityResult,
 * which the host activity calls from its onActivityResult.
 */
public class PhotoPicker {

    /**
     * Request codes; the same values PhotoSelector reserves.
     */
    private static final int REQUEST_CROP = 10;
    private static final int REQUEST_GALLERY = 11;
    private static final int REQUEST_CAMERA = 12;

    /**
     * Side of the default scaled bitmap and of thumbnails, in pixels.
     */
    private static final int DEFAULT_SIZE = 210;

    public interface PhotoPickCallback {
        /**
         * The final image: the cropped one when a crop was asked for, else the picked or taken
         * one.
         */
        void onImageReady(Uri uri);

        /**
         * The picked or taken image before cropping; called only when a crop follows.
         */
        void onSourceImage(Uri uri);

        /**
         * The cropped image decoded, with its file path.
         */
        void onBitmapReady(String path, Bitmap bitmap);
    }

    private final Activity activity;
    private final PhotoPickCallback callback;

    private boolean crop;
    private int cropWidth;
    private int cropHeight;
    private Uri captureUri;
    private Uri cropUri;

    public PhotoPicker(Activity activity, PhotoPickCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public void openGallery(boolean crop, int width, int height) {
        setCrop(crop, width, height);
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        start(intent, REQUEST_GALLERY);
    }

    public void openCamera(boolean crop, int width, int height) {
        setCrop(crop, width, height);
        try {
            captureUri = FileUtil.createFileUri(workDir(), "capture.jpg");
        } catch (IOException e) {
            Logger.logError("PhotoPicker: " + e.getMessage());
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
        start(intent, REQUEST_CAMERA);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (data != null && data.getData() != null) {
                    deliver(data.getData());
                }
                break;
            case REQUEST_CAMERA:
                if (captureUri != null) {
                    deliver(captureUri);
                }
                break;
            case REQUEST_CROP:
                if (cropUri != null) {
                    String path = cropUri.getPath();
                    callback.onImageReady(cropUri);
                    Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
                    if (bitmap != null) {
                        callback.onBitmapReady(path, bitmap);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * File path behind a content or file Uri; null when it cannot be found.
     */
    public String getPathFromUri(Activity activity, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (RuntimeException e) {
            Logger.logError("PhotoPicker: " + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Clockwise rotation in degrees recorded in the photo's EXIF data; 0 when none or unreadable.
     */
    public int readExifRotation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public Bitmap rotateBitmap(int degrees, Bitmap bitmap) {
        if (bitmap == null || degrees % 360 == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Scales bitmap down, keeping its aspect ratio, so its longest side is at most maxSide.
     */
    public Bitmap scaleBitmap(Bitmap bitmap, int maxSide) {
        if (bitmap == null) {
            return null;
        }
        int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longest <= maxSide) {
            return bitmap;
        }
        float ratio = (float) maxSide / longest;
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
                Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
    }

    public Bitmap scaleBitmap(Bitmap bitmap) {
        return scaleBitmap(bitmap, DEFAULT_SIZE);
    }

    /**
     * Square thumbnail cut from the centre of bitmap.
     */
    public static Bitmap createThumbnail(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(DEFAULT_SIZE, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        return ThumbnailUtils.extractThumbnail(bitmap, side, side);
    }

    /**
     * Decodes a drawable resource, subsampled to about reqWidth x reqHeight.
     */
    public static Bitmap loadResourceBitmap(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        int sampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0
                && options.outWidth / (sampleSize * 2) >= reqWidth
                && options.outHeight / (sampleSize * 2) >= reqHeight) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private void setCrop(boolean crop, int width, int height) {
        this.crop = crop;
        this.cropWidth = width > 0 ? width : DEFAULT_SIZE;
        this.cropHeight = height > 0 ? height : DEFAULT_SIZE;
    }

    private void deliver(Uri source) {
        if (!crop) {
            callback.onImageReady(source);
            return;
        }
        callback.onSourceImage(source);
        try {
            cropUri = FileUtil.createFileUri(workDir(), "crop.jpg");
        } catch (IOException e) {
            Logger.logError("PhotoPicker: " + e.getMessage());
            callback.onImageReady(source);
            return;
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", cropWidth);
        intent.putExtra("aspectY", cropHeight);
        intent.putExtra("outputX", cropWidth);
        intent.putExtra("outputY", cropHeight);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            // No crop screen on this device: the uncropped image is used.
            callback.onImageReady(source);
        }
    }

    private void start(Intent intent, int requestCode) {
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showToast("没有可用的应用");
        }
    }

    /**
     * Folder for the captured and cropped files; it must be writable by the camera app.
     */
    private String workDir() {
        if (AppSettings.cacheDir != null) {
            return AppSettings.cacheDir;
        }
        File dir = activity.getExternalCacheDir();
        return (dir != null ? dir : activity.getCacheDir()).getAbsolutePath();
    }
}
