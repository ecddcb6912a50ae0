package com.evredex.swappmarket.testing;

import com.evredex.swappmarket.application.SWApplication;
import com.facebook.soloader.SoLoader;

/**
 * The app as the tests host it: the market server replacement runs and the app points at it, and
 * Fresco's native loader is in test mode (Robolectric gives no native library directory).
 */
public class TestSWApplication extends SWApplication {

    @Override
    public void onCreate() {
        MarketHost.server();
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
