package com.evredex.swappmarket.ui.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;
import com.evredex.swappmarket.ui.activity.MipcaActivityCapture;
import com.evredex.swappmarket.utils.zxing.camera.CameraManager;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Proxy;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.Catalogue;
import stubserver.Cmd;

/** The scanner reads a QR code from the camera's preview and acts on its link. */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

    @Test
    public void catalogueLinkQueuesTheAppsDownloadAndOpensTheManagerCentre() throws Exception {
        Screens.onWifi();
        Catalogue.App entry = MarketHost.server().catalogue().apps().get(1);
        long asked = asked(entry.id);
        int fetched = MarketHost.server().apkRequests().of(entry.id).size();

        MipcaActivityCapture scanner = openScanner().get();
        scan(link(entry));

        MarketHost.await("the APK request", () -> MarketHost.server().apkRequests().of(entry.id).size() > fetched, 30);
        assertEquals(asked + 1, asked(entry.id));
        assertEquals(ManagerCenterActivity.class.getName(), shadowOf(scanner).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void webAddressOpensTheBrowser() throws Exception {
        // a phone has a browser (declared here in the app's own package, which Robolectric's device holds complete)
        ComponentName browser = new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), "com.example.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme("https");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(browser, filter);

        MipcaActivityCapture scanner = openScanner().get();
        scan("https://www.example.com/news");

        MarketHost.await("the scanner closing", scanner::isFinishing, 30);
        Intent view = shadowOf(scanner).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.example.com/news", view.getDataString());
    }

    @Test
    public void closedScannerDoesNotAnswerALaterPick() throws Exception {
        Catalogue.App entry = MarketHost.server().catalogue().apps().get(1);
        ActivityController<MipcaActivityCapture> first = openScanner();
        scan(link(entry));
        MarketHost.await("the first scanner closing", first.get()::isFinishing, 30);
        first.pause().stop().destroy();

        MipcaActivityCapture second = openScanner().get();
        second.findViewById(R.id.capture_picture_btn).performClick();
        ShadowActivity.IntentForResult album = shadowOf(second).getNextStartedActivityForResult();
        // the album's answer names a picture that the media store no longer lists
        Uri picture = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        RoboCursor none = new RoboCursor();
        none.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(picture, none);
        int toasts = ShadowToast.shownToastCount();
        shadowOf(second).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picture));

        assertEquals("无法识别二维码", ShadowToast.getTextOfLatestToast());
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    /**
     * Starts the scanner on a phone with a back camera; its preview surface is then created. Robolectric's
     * holder has no surface frame, which a phone's holder gives: the view's size.
     */
    private static ActivityController<MipcaActivityCapture> openScanner() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        ActivityController<MipcaActivityCapture> scanner = Robolectric.buildActivity(MipcaActivityCapture.class,
                new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class)).setup();
        SurfaceView preview = (SurfaceView) scanner.get().findViewById(R.id.preview_view);
        ShadowSurfaceView.FakeSurfaceHolder fake = shadowOf(preview).getFakeSurfaceHolder();
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class}, (proxy, method, args) -> "getSurfaceFrame".equals(method.getName())
                        ? new Rect(0, 0, preview.getWidth(), preview.getHeight()) : method.invoke(fake, args));
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        return scanner;
    }

    /** The camera's next preview frame shows the text as a QR code (drawn by zxing's encoder) in the middle. */
    private static void scan(String text) throws Exception {
        Camera camera = ReflectionHelpers.getField(CameraManager.get(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        int side = Math.min(size.width, size.height) / 2;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 0xff);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    nv21[(top + y) * size.width + left + x] = 0;
                }
            }
        }
        shadowOf(camera).invokePreviewCallback(nv21);
    }

    /**
     * A catalogue app's link as a QR code names it: the scanner reads only its id and query. The link names no
     * server port, which would change the code from run to run (zxing misses some codes that its writer draws).
     */
    private static String link(Catalogue.App entry) {
        return "https://www.example.com/app/" + entry.id + "?from=qr";
    }

    /** How many APP_BASE_INFO requests named the catalogue id. */
    private static long asked(int id) {
        return MarketHost.server().calls().stream().filter(c -> c.cmd == Cmd.APP_BASE_INFO).filter(c -> {
            try {
                return AppInfo.AppBaseInfoReq.parseFrom(c.body).getApp().equals(String.valueOf(id));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }).count();
    }
}
