package com.evredex.swappmarket.utils.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;
import java.util.List;

/**
 * Camera driver of the QR scanner (android.hardware.Camera): opens the back camera on a preview
 * surface, hands single preview frames to the decoder, keeps the focus and switches the torch.
 * <p>
 * Use: init(Context) once, then get(). openDriver opens the camera; stopPreview stops the preview
 * and also releases the camera, so that other apps can use it while the scanner is paused.
 */
public class CameraManager {

    private static final String TAG = "CameraManager";
    /** Side of the scan frame; the same as the scan box of activity_capture. */
    private static final int FRAME_SIDE_DP = 240;
    /** Extra margin around the scan frame that is still decoded. */
    private static final float CROP_MARGIN = 1.2f;
    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;
    private static final int MAX_PREVIEW_PIXELS = 1920 * 1080;

    private static CameraManager cameraManager;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Camera camera;
    private boolean previewing;
    private boolean autoFocusLoop;
    private int displayOrientation;
    /** Preview frame size, in camera (sensor) orientation. */
    private Point previewSize;
    /** Size of the surface that shows the preview, in screen orientation. */
    private Point surfaceSize;

    private final Runnable autoFocusTask = new Runnable() {
        @Override
        public void run() {
            if (camera == null || !previewing || !autoFocusLoop) {
                return;
            }
            try {
                camera.autoFocus(autoFocusCallback);
            } catch (RuntimeException e) {
                Log.w(TAG, "autoFocus failed", e);
                mainHandler.postDelayed(this, AUTO_FOCUS_INTERVAL_MS);
            }
        }
    };

    private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera cam) {
            mainHandler.removeCallbacks(autoFocusTask);
            mainHandler.postDelayed(autoFocusTask, AUTO_FOCUS_INTERVAL_MS);
        }
    };

    private CameraManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static void init(Context context) {
        if (cameraManager == null) {
            cameraManager = new CameraManager(context);
        }
    }

    public static CameraManager get() {
        return cameraManager;
    }

    /**
     * The scan frame in a view of the given size: a centered square.
     */
    public static Rect computeFramingRect(Context context, int width, int height) {
        int side = (int) (FRAME_SIDE_DP * context.getResources().getDisplayMetrics().density);
        side = Math.min(side, Math.min(width, height));
        int left = (width - side) / 2;
        int top = (height - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }

    /**
     * Opens the back camera (once) and shows its preview on the holder's surface. The preview
     * itself starts with startPreview.
     *
     * @throws IOException when there is no camera or the surface cannot take the preview
     */
    public void openDriver(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            Camera opened;
            try {
                opened = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException("Camera cannot be opened", e);
            }
            if (opened == null) {
                throw new IOException("No back camera");
            }
            camera = opened;
            try {
                configure(holder);
            } catch (RuntimeException e) {
                releaseCamera();
                throw new IOException("Camera cannot be set up", e);
            }
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            releaseCamera();
            throw e;
        }
    }

    private void configure(SurfaceHolder holder) {
        Rect frame = holder.getSurfaceFrame();
        if (frame.width() > 0 && frame.height() > 0) {
            surfaceSize = new Point(frame.width(), frame.height());
        } else {
            surfaceSize = new Point(context.getResources().getDisplayMetrics().widthPixels,
                    context.getResources().getDisplayMetrics().heightPixels);
        }

        displayOrientation = computeDisplayOrientation();
        camera.setDisplayOrientation(displayOrientation);
        try {
            camera.setParameters(chooseParameters());
        } catch (RuntimeException e) {
            // keep the camera's defaults
            Log.w(TAG, "Camera parameters rejected", e);
            autoFocusLoop = false;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        previewSize = new Point(size.width, size.height);
    }

    private Camera.Parameters chooseParameters() {
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size best = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (best != null) {
            parameters.setPreviewSize(best.width, best.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        autoFocusLoop = false;
        if (focusModes != null) {
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                autoFocusLoop = true;
            }
        }
        return parameters;
    }

    private int computeDisplayOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        Camera.getCameraInfo(cameraId, info);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /** The largest size (up to full HD) among those whose shape is closest to the surface. */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        boolean rotated = displayOrientation % 180 != 0;
        float targetRatio = rotated ? (float) surfaceSize.y / surfaceSize.x : (float) surfaceSize.x / surfaceSize.y;
        float bestDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            if (isUsable(size)) {
                bestDiff = Math.min(bestDiff, Math.abs((float) size.width / size.height - targetRatio));
            }
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            float diff = Math.abs((float) size.width / size.height - targetRatio);
            if (isUsable(size) && diff <= bestDiff + 0.05f
                    && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    private static boolean isUsable(Camera.Size size) {
        int pixels = size.width * size.height;
        return pixels >= 320 * 240 && pixels <= MAX_PREVIEW_PIXELS;
    }

    /** Starts showing preview frames (and the focus loop where the camera needs one). */
    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
            if (autoFocusLoop) {
                mainHandler.removeCallbacks(autoFocusTask);
                mainHandler.post(autoFocusTask);
            }
        }
    }

    /**
     * Stops the preview and releases the camera. The next openDriver opens it again.
     */
    public void stopPreview() {
        mainHandler.removeCallbacks(autoFocusTask);
        if (camera != null) {
            try {
                camera.setOneShotPreviewCallback(null);
                if (previewing) {
                    camera.cancelAutoFocus();
                    camera.stopPreview();
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "stopPreview failed", e);
            }
        }
        previewing = false;
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
        previewing = false;
    }

    /** Switches the torch on or off; nothing happens on cameras without one. */
    public void toggleTorch() {
        if (camera == null) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes == null || !flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                return;
            }
            boolean on = Camera.Parameters.FLASH_MODE_TORCH.equals(parameters.getFlashMode());
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.w(TAG, "Torch cannot be switched", e);
        }
    }

    /**
     * Sends the next preview frame to handler as message what: arg1 = width, arg2 = height,
     * obj = the frame bytes.
     */
    public void requestPreviewFrame(final Handler handler, final int what) {
        if (camera == null || !previewing) {
            return;
        }
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera cam) {
                Point size = previewSize;
                if (handler != null && size != null && data != null) {
                    handler.obtainMessage(what, size.x, size.y, data).sendToTarget();
                }
            }
        });
    }

    /**
     * Luminance of the part of a preview frame that lies under the scan frame (with a margin).
     * The scan frame is centered, so the part is centered in the frame too.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        Point surface = surfaceSize;
        int cropWidth = width;
        int cropHeight = height;
        if (surface != null && surface.x > 0 && surface.y > 0) {
            Rect frame = computeFramingRect(context, surface.x, surface.y);
            boolean rotated = displayOrientation % 180 != 0;
            // the screen's x axis runs along the frame's y axis when the preview is rotated
            float frameW = rotated ? (float) frame.height() * width / surface.y : (float) frame.width() * width / surface.x;
            float frameH = rotated ? (float) frame.width() * height / surface.x : (float) frame.height() * height / surface.y;
            cropWidth = Math.min(width, (int) (frameW * CROP_MARGIN));
            cropHeight = Math.min(height, (int) (frameH * CROP_MARGIN));
        }
        int left = (width - cropWidth) / 2;
        int top = (height - cropHeight) / 2;
        return new PlanarYUVLuminanceSource(data, width, height, left, top, cropWidth, cropHeight, false);
    }
}
