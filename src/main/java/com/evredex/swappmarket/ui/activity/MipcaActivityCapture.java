/*
 * Scans QR codes either from the live camera preview or from an image picked in the gallery, and
 * sends the decoded text to an app download or to the browser. Camera startup waits for the
 * preview surface: onResume opens the camera at once if the surface still exists, otherwise
 * surfaceCreated does it, and onPause tears the decode handler down. A gallery pick stores a file
 * path in photoPath and calls EventPoster.postReset(), and resultCode, subscribed to ResetEvent,
 * decodes that file with QRCodeReader. Both sources end in handleScanText, which takes an app id
 * from the link, asks the server for app info, and queues a download or opens the browser.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.ChecksumException;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.ResetEvent;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.network.ApiClient;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swappmarket.utils.zxing.BitmapLuminanceSource;
import com.evredex.swappmarket.utils.zxing.UriPathUtils;
import com.evredex.swappmarket.utils.zxing.camera.CameraManager;
import com.evredex.swappmarket.utils.zxing.decoding.CaptureActivityHandler;
import com.evredex.swappmarket.utils.zxing.decoding.InactivityTimer;
import com.evredex.swappmarket.utils.zxing.view.ViewfinderView;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.Hashtable;
import java.util.Vector;

import rx.functions.Action1;

/**
 * Initial the camera
 * 
 */
public class MipcaActivityCapture extends BaseActivity implements SurfaceHolder.Callback, View.OnClickListener {

    /**
     * Request code matched in onActivityResult to recognise the result of the gallery pick.
     */
    private static final int PICK_IMAGE_REQUEST = 234;
    private static final long DURATION_MS = 200L;

    /**
     * Created by initCamera only after the camera driver has opened, and nulled in onPause, so it
     * is null whenever the camera is not running.
     */
    private CaptureActivityHandler handler;
    private ViewfinderView viewfinderView;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed; onResume reads it to decide whether
     * the camera can be opened immediately or must wait for the surface callback.
     */
    private boolean hasSurface;
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    private InactivityTimer inactivityTimer;
    /**
     * Holds the most recent down-sampled bitmap built by decodeImage.
     */
    private Bitmap bitmap;
    private MediaPlayer mediaPlayer;
    /**
     * Recomputed on every resume and false when the ringer is not in normal mode, which stops
     * initBeepSound from creating a player.
     */
    private boolean playBeep;
    private static final float BEEP_VOLUME = 0.10f;
    private boolean vibrate;
    private ImageView scanLine;
    private ImageView capturePictureBtn;
    private ImageView captureLightBtn;
    private ImageView exitBtn;
    /**
     * Path of the last picked image, read by resultCode when the reset event arrives; null when
     * the pick gave no cursor row.
     */
    private String photoPath;

    public ViewfinderView initLayoutFactory() {
        return viewfinderView;
    }

    public Handler getCaptureHandler() {
        return handler;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_capture);
        initViews();
        // The camera manager is initialised here, before any surface callback or onResume reaches
        // CameraManager.get().
        CameraManager.init(getApplication());
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);

        // Registration is what lets resultCode receive the ResetEvent after a gallery pick.
        EventPoster.register(this);
    }

    private void initViews() {

        capturePictureBtn = (ImageView) findViewById(R.id.capture_picture_btn);
        captureLightBtn = (ImageView) findViewById(R.id.capture_light_btn);
        exitBtn = (ImageView) findViewById(R.id.iv_qr_exit_btn);
        scanLine = (ImageView) findViewById(R.id.capture_scan_line);

        captureLightBtn.setOnClickListener(this);
        capturePictureBtn.setOnClickListener(this);
        exitBtn.setOnClickListener(this);

        // Moves the scan line vertically from the parent's top to 98% of its height, restarting
        // every 1900 ms for as long as the view lives.
        TranslateAnimation operatingAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f,
                TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.98f

        );
        operatingAnim.setDuration(1900);
        operatingAnim.setRepeatCount(Animation.INFINITE);
        operatingAnim.setRepeatMode(Animation.RESTART);
        scanLine.startAnimation(operatingAnim);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_qr_exit_btn:
                onBackPressed();
                break;
            case R.id.capture_picture_btn:
                openImagePicker();
                break;
            case R.id.capture_light_btn:
                // The torch is toggled through the shared camera manager, so it only has an effect
                // while the driver is open.
                CameraManager.get().toggleTorch();
                break;
        }
    }

    private void openImagePicker() {
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT < 19) {
            intent.setAction(Intent.ACTION_GET_CONTENT);
        } else {
            intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
        }
        intent.setType("image/*");

        // Only this ACTION_PICK intent on external images is launched, and its result returns
        // under PICK_IMAGE_REQUEST.
        Intent toGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(toGallery, PICK_IMAGE_REQUEST);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This local shadows the field. The field is cleared for each pick and updated only when
        // the cursor has a row; otherwise it stays null, which resultCode reports as unreadable.
        String photoPath;
        if (resultCode == RESULT_OK) {

            switch (requestCode) {
                case PICK_IMAGE_REQUEST:
                    String[] filePathColumn = { MediaStore.Images.Media.DATA };
                    this.photoPath = null;
                    // Asks the content resolver for the file-system path column of the chosen
                    // image.
                    Cursor cursor = this.getContentResolver().query(data.getData(), filePathColumn, null, null, null);
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndexOrThrow(filePathColumn[0]);
                        photoPath = cursor.getString(columnIndex);
                        if (photoPath == null) {
                            // When the media store row holds no path, UriPathUtils resolves one
                            // from the URI itself.
                            photoPath = UriPathUtils.getPath(getApplicationContext(), data.getData());
                        }
                        this.photoPath = photoPath;
                    }
                    cursor.close();
                    // Decoding is handed to the event bus rather than done inline; resultCode
                    // reads this.photoPath when the event is delivered.
                    EventPoster.postReset();
                    break;

            }
        }

    }

    @Subscribe(threadMode = ThreadMode.PostThread)
    public void resultCode(ResetEvent event) {
        // decodeImage returns null both for an empty or null path and for an image with no
        // readable code, and both cases show the same failure toast.
        Result result = decodeImage(photoPath);
        if (result == null) {
            ToastUtils.showToast("无法识别二维码");
        } else {
            handleScanText(fixCharset(result.toString()));
        }
    }

    /**
     * 解析二维码图片
     *
     * @param filepath 图片路径
     * @return 成功返回 Result
     */
    protected Result decodeImage(String filepath) {
        Result result = null;
        Bitmap scanBitmap = null;
        // An empty or null path returns null before any file is touched.
        if (TextUtils.isEmpty(filepath)) {
            return result;
        }

        Hashtable<DecodeHintType, String> hints = new Hashtable<>();
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // 先获取原大小
        // With inJustDecodeBounds set, this pass only fills the image dimensions into options and
        // returns no pixels.
        scanBitmap = BitmapFactory.decodeFile(filepath, options);
        options.inJustDecodeBounds = false; // 获取新的大小
        // Scales the height down to roughly 200 pixels: a 1000-pixel-tall image gives 5, so about
        // 200 rows are decoded, while anything under 200 pixels gives 0, which is raised to 1 for
        // full size.
        int sampleSize = (int) (options.outHeight / (float) 200);
        if (sampleSize <= 0)
            sampleSize = 1;
        options.inSampleSize = sampleSize;
        scanBitmap = BitmapFactory.decodeFile(filepath, options);

        bitmap = scanBitmap;

        BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
        QRCodeReader reader = new QRCodeReader();
        try {
            // Each of the three zxing decode failures is logged and turned into a null result.
            return reader.decode(binaryBitmap, hints);
        } catch (NotFoundException e) {
            e.printStackTrace();
        } catch (ChecksumException e) {
            e.printStackTrace();
        } catch (FormatException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Text that fits entirely in ISO-8859-1 has its bytes reread as GB2312, and text with any
     * character outside ISO-8859-1 is returned unchanged. Plain ASCII such as "abc" has the same
     * bytes in both and comes back as "abc". An unsupported charset name yields an empty string.
     */
    private String fixCharset(String s) {
        try {
            Charset charset = Charset.forName("ISO-8859-1");
            CharsetEncoder encoder = charset.newEncoder();
            boolean canEncode = encoder.canEncode(s);
            return canEncode ? new String(s.getBytes("ISO-8859-1"), "GB2312") : s;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /** try to use the browser open the url text */
    private void openUrlInBrowser(String text) {
        try {
            Uri uri = Uri.parse(text);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Starts an activity only when one can handle the URI, so text with no matching viewer
            // opens nothing.
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivity(intent);
            }
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handler scan result
     */
    public void handleScanText(final String text) {
        // Only text that parses to a URI with a host is treated as a link; anything else,
        // including null, is shown as a toast and passed to the browser before the activity
        // closes.
        if (text != null && Uri.parse(text).getHost() != null) {
            int lastSlashIndex = text.lastIndexOf("/");
            int questionMarkIndex = text.indexOf("?");
            String id = null;
            try {
                id = text.substring(lastSlashIndex + 1, questionMarkIndex);
                ToastUtils.showToast("处理中,请稍等...", Toast.LENGTH_LONG);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(text);
                openUrlInBrowser(text);
                finish();
            }
            if (id != null) {
                AppInfo.AppBaseInfoReq req = AppInfo.AppBaseInfoReq.newBuilder().setApp(id).build();
                // Requests the app's base info from the server; the first callback handles a
                // response and the second an error, and both finish the activity after acting.
                AppRuntime.getInstance().subscribe(getTaskId(), ApiCode.APP_BASE_INFO.getApiCode(), req, AppInfo.AppBaseInfoRes.class, new Action1() {
                    @Override
                    public void call(Object o) {
                        AppInfo.AppBaseInfoRes res = (AppInfo.AppBaseInfoRes) o;
                        handleAppInfo(res);
                    }

                    public void handleAppInfo(AppInfo.AppBaseInfoRes res) {
                        // A null response, or one that prints as empty, means the app was not
                        // found, so the link falls back to the browser.
                        if (res == null || TextUtils.isEmpty(res.toString())) {
                            openUrlInBrowser(text);
                            ToastUtils.showToast("未发现该应用，跳转到浏览器下载");
                            finish();
                        } else {
                            // Copies the server's app fields into a download record whose URL
                            // carries the scanned query string, then starts install or download
                            // and opens the manager center.
                            DownloadAppInfo appInfo = new DownloadAppInfo(res.getPackageName(), res.getVersionCode());
                            appInfo.setId(res.getId());
                            appInfo.setAppSize(res.getSize());
                            appInfo.setLogo(res.getLogoPath());
                            appInfo.setIconUrl(res.getMd5());
                            appInfo.setName(res.getLabel());
                            appInfo.setDownloadUrl(buildDownloadUrl(text, res));
                            DownloadUtils.installOrDownload(appInfo, MipcaActivityCapture.this);
                            ManagerCenterHelper.openManagerCenterTracked(MipcaActivityCapture.this);

                            ToastUtils.showToast(res.getLabel() + "已添加下载任务");
                            finish();
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object o) {
                        Throwable throwable = (Throwable) o;
                        handleError(throwable);
                    }

                    // A failed request is logged and the scanned link is opened in the browser.
                    public void handleError(Throwable throwable) {
                        Logger.logError(throwable.toString());
                        openUrlInBrowser(text);
                        finish();
                    }
                });
            }
        } else {
            ToastUtils.showToast(text);
            openUrlInBrowser(text);
            finish();
        }

    }

    public String buildDownloadUrl(String text, AppInfo.AppBaseInfoRes res) {
        String baseUrl = ApiClient.getBaseUrl();
        String extraInfo = "";
        String resultStr = "";

        int indexOfQuestionMark = text.indexOf("?");
        if (!(indexOfQuestionMark == -1)) {
            extraInfo = text.substring(indexOfQuestionMark + 1, text.length());
        }

        resultStr = baseUrl + "down.do?" +
                "to=" + res.getApkPath() +
                "&pack=" + res.getPackageName() +
                "&version=" + res.getVersionCode() +
                ("".equals(extraInfo) ? "" : "&" + extraInfo);
        return resultStr;
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            // The activity was paused but not stopped, so the surface still
            // exists. Therefore
            // surfaceCreated() won't be called, so init the camera here.
            initCamera(surfaceHolder);
        } else {
            // Install the callback and wait for surfaceCreated() to init the
            // camera.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // Both are reset to null, so any handler that initCamera creates later receives null for
        // them.
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // The beep is turned off whenever the ringer mode is silent or vibrate.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        initBeepSound();
        vibrate = true;

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            // The decode handler is stopped and dropped before the preview stops, so the next
            // resume builds a fresh handler in initCamera.
            handler.quitSynchronously();
            handler = null;
        }
        CameraManager.get().stopPreview();

    }

    @Override
    protected void onDestroy() {
        inactivityTimer.shutdown();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * Handler decode result
     */
    public void handleDecodeResult(Result result) {
        // Entry point for live camera results: activity is reported to the inactivity timer, then
        // the text follows the same path as a picked image, without the charset adjustment.
        inactivityTimer.onActivity();
        handleScanText(result.getText());
    }

    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            // If the driver cannot open, the method returns with handler still null, so no
            // decoding starts.
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException | RuntimeException ioe) {
            return;
        }
        if (handler == null) {
            handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard stops a repeated surface callback from opening the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;

    }

    /**
     * Init play beep sound
     */
    private void initBeepSound() {
        // A player is built at most once per instance and only when beeps are allowed; after an
        // IOException the field goes back to null, so a later resume tries again.
        if (playBeep && mediaPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnCompletionListener(beepCompletionListener);

            AssetFileDescriptor file = getResources().openRawResourceFd(R.raw.beep);
            try {
                mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                file.close();
                mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
                mediaPlayer.prepare();
            } catch (IOException e) {
                mediaPlayer = null;
            }
        }
    }

    /**
     * When the beep has finished playing, rewind to queue up another one.
     */
    private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mediaPlayer) {
            // Rewinding after each play lets the same prepared player be started again.
            mediaPlayer.seekTo(0);
        }
    };

}
