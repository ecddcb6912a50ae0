/*
 * Wraps one Activity and a PhotoPicker callback to choose an image, checking runtime permissions
 * first on API 23 and above. The gallery and camera entry points pass the circle flag and crop
 * size to the callback once the permission is held, or on older versions at once. When a
 * permission is missing, each entry point only requests it under its own request code, and the
 * activity's result handler must call the method again. The crop size comes either from an
 * ImageView's current size or from the 210 by 210 defaults.
 */
package com.evredex.swappmarket.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.evredex.swappmarket.config.AppSettings;

import java.io.IOException;

public class PhotoSelector {

    /**
     * The storage, gallery and camera codes are the ones passed to requestPermissions, so the
     * activity can tell the three permission results apart.
     */
    private final int requestCodeCrop = 10;
    private final int requestCodeBrowse = 11;
    private final int requestCodeCapture = 12;
    private final int requestCodeCamera = 13;
    private final int requestCodeGallery = 14;
    private final int requestCodeStorage = 15;

    private Activity activity;

    private Uri imageUri;

    private PhotoPicker callback;

    private int cropHeight = 210;
    private int cropWidth = 210;
    private Boolean cropCircle = true;

    /**
     * The view's height and width are read once here. They are 0 if the view has not been laid out
     * yet, and that 0 size is then passed to the callback.
     */
    public PhotoSelector(Activity activity, PhotoPicker callback, ImageView view) {
        super();

        this.activity = activity;
        this.callback = callback;
        this.cropHeight = view.getHeight();
        this.cropWidth = view.getWidth();
    }

    /**
     * This constructor keeps the default 210 by 210 crop size and takes the circle flag from the
     * caller.
     */
    public PhotoSelector(Boolean cropCircle, Activity activity, PhotoPicker callback) {
        super();
        this.cropCircle = cropCircle;
        this.activity = activity;
        this.callback = callback;
    }

    public void selectAvatar() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Without storage permission the request is made under the storage code. Otherwise
            // only imageUri is set to a head.jpg file in the cache directory, and no callback is
            // called. If file creation fails, imageUri keeps its old value.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCodeStorage);
            } else {
                //type[sdcard],[file]
                try {
                    imageUri = FileUtil.createFileUri(AppSettings.cacheDir, "/head.jpg");
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            //type[sdcard],[file]
            try {
                imageUri = FileUtil.createFileUri(AppSettings.cacheDir, "/head.jpg");
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void pickFromGallery() {
        if (Build.VERSION.SDK_INT >= 23) {
            // The gallery request uses its own code, so a grant can be answered by calling this
            // method again.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, requestCodeGallery);
            } else {
                callback.openGallery(cropCircle, cropHeight, cropWidth);
            }
        } else {
            callback.openGallery(cropCircle, cropHeight, cropWidth);
        }

    }

    public void takePhoto() {
        if (Build.VERSION.SDK_INT >= 23) {
            // Camera permission is checked here, not storage, and it is requested under the camera
            // code.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, requestCodeCamera);
            } else {
                callback.openCamera(cropCircle, cropHeight, cropWidth);
            }
        } else {
            callback.openCamera(cropCircle, cropHeight, cropWidth);
        }

    }


}
