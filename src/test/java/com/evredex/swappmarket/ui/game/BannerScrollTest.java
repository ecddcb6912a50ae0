package com.evredex.swappmarket.ui.game;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Find tab's banner moves on by itself, one page per interval, also after the home comes back. */
@RunWith(RobolectricTestRunner.class)
public class BannerScrollTest {

    @Test
    public void bannerMovesOnePagePerIntervalAfterThePageComesBack() throws Exception {
        Activity home = Screens.launchToHome();
        MarketHost.await("the banners", () -> home.findViewById(R.id.flayout_main) != null
                && ((ViewPager) home.findViewById(R.id.flayout_main)).getChildCount() > 0, 30);
        ViewPager banners = (ViewPager) home.findViewById(R.id.flayout_main);
        // Another screen comes over the home and goes again.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(home);
        instrumentation.callActivityOnResume(home);
        shadowOf(Looper.getMainLooper()).idle();
        int first = banners.getCurrentItem();
        // The banner moves on one page every 5 s: at most one page in 7.5 s, and it still moves.
        long end = System.currentTimeMillis() + 7500;
        MarketHost.await("7.5 s", () -> System.currentTimeMillis() > end, 30);
        assertTrue("moved " + (banners.getCurrentItem() - first), banners.getCurrentItem() <= first + 1);
        MarketHost.await("the next banner page", () -> banners.getCurrentItem() > first, 30);
    }
}
