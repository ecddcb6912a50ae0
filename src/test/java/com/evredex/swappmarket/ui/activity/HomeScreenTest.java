package com.evredex.swappmarket.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;

import com.evredex.swappmarket.R;

import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** The launcher activity leads to the home screen, whose Find tab lists the apps the server sent. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Test
    public void launcherReachesTheHomeScreenListingServerApps() throws Exception {
        Activity home = Screens.launchToHome();
        assertTrue(home instanceof IndexActivity);

        MarketHost.await("the Find tab's rows", () -> rows(home).size() > 1, 30);
        List<String> rows = rows(home);
        boolean listed = false;
        for (Catalogue.App app : MarketHost.server().catalogue().apps()) {
            listed |= rows.stream().anyMatch(r -> r.contains(app.name));
        }
        assertTrue("rows: " + rows, listed);
    }

    @Test
    public void theChosenTabTakesThePressedIconAndTheOldOneTheNormal() throws Exception {
        Activity home = Screens.launchToHome();
        home.findViewById(R.id.bottom_layout2).performClick();
        assertEquals(R.mipmap.ic_index_app_pressed, icon(home, R.id.img_two_icon));
        assertEquals(R.mipmap.ic_index_find_normal, icon(home, R.id.img_one_icon));
    }

    private static int icon(Activity home, int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<String> rows(Activity home) {
        List<String> texts = Screens.texts(home.getWindow().getDecorView());
        texts.removeIf(t -> !t.startsWith("  - "));
        return texts;
    }
}
