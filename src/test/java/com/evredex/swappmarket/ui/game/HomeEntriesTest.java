package com.evredex.swappmarket.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.FeedBackActivity;
import com.evredex.swappmarket.ui.activity.GiftActivity;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;
import com.evredex.swappmarket.ui.activity.MipcaActivityCapture;
import com.evredex.swappmarket.ui.activity.SearchActivity;
import com.evredex.swappmarket.ui.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The title bar icons and the side menu items open their screens. */
@RunWith(RobolectricTestRunner.class)
public class HomeEntriesTest {

    @Test
    public void titleBarAndMenuItemsOpenTheirScreens() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Activity home = Screens.launchToHome();
        View decor = home.getWindow().getDecorView();
        MarketHost.await("the Find tab's rows", () -> HomeTabsTest.shownApps(home).size() >= 2, 30);

        home.findViewById(R.id.bottom_layout2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HomeTabsTest.shown(decor, R.id.img_title_icon1).performClick();
        next(home, SearchActivity.class);
        HomeTabsTest.shown(decor, R.id.down_layout).performClick();
        next(home, ManagerCenterActivity.class);
        HomeTabsTest.shown(decor, R.id.img_title_icon2).performClick();
        next(home, MipcaActivityCapture.class);

        int[] items = {20161, 20162, R.id.llayout_setting};
        Class<?>[] screens = {GiftActivity.class, FeedBackActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            home.findViewById(items[i]).performClick();
            next(home, screens[i]);
        }
        home.findViewById(20160).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.getFragmentManager().findFragmentByTag("freeNet"));
    }

    private static Intent next(Activity home, Class<?> screen) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }
}
