package com.evredex.swappmarket.testing;

import android.os.Environment;
import android.provider.Settings;

import com.evredex.swappmarket.application.SWApplication;
import com.facebook.soloader.SoLoader;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The app as the tests host it: the market server replacement runs and the app points at it, and
 * Fresco's native loader is in test mode (Robolectric gives no native library directory), and the
 * device has an ANDROID_ID and storage with free space (Robolectric's device has neither), and its
 * media player knows a sound's length, here that of the scanner's 200 ms beep (res/raw/beep.wav).
 */
public class TestSWApplication extends SWApplication {

    @Override
    public void onCreate() {
        retrofitAsOnAPhone();
        MarketHost.server();
        SoLoader.setInTestMode();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        ShadowStatFs.registerStats(Environment.getRootDirectory(), 1 << 20, 1 << 19, 1 << 19);
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "5ca1ab1e00c0ffee");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(200, 0));
        super.onCreate();
    }

    /**
     * Retrofit picks its platform once, when retrofit2.Platform loads: the Android one (callbacks on
     * the main thread) only where java.vm.name is "Dalvik", as on a phone. The name is set just for
     * that class's loading and then put back, so other libraries still see the JVM.
     */
    private static void retrofitAsOnAPhone() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, TestSWApplication.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }
}
