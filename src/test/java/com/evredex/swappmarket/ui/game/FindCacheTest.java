package com.evredex.swappmarket.ui.game;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Find tab keeps HOME's last answer on disk and shows it while the server does not answer. */
@RunWith(RobolectricTestRunner.class)
public class FindCacheTest {

    @Test
    public void homeShowsTheCachedAnswerWhenTheServerIsDown() throws Exception {
        Activity first = Screens.launchToHome();
        MarketHost.await("the Find tab's rows", () -> HomeTabsTest.shownApps(first).size() >= 2, 30);
        List<String> shown = HomeTabsTest.shownApps(first);
        MarketHost.server().stop();

        Activity again = Screens.launchToHome();
        MarketHost.await("the cached rows", () -> HomeTabsTest.shownApps(again).size() >= 2, 30);
        assertEquals(shown, HomeTabsTest.shownApps(again));
    }
}
