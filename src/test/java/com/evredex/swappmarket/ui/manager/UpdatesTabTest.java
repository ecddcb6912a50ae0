package com.evredex.swappmarket.ui.manager;

import android.app.Activity;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** The updates tab lists an installed app that the catalogue has in a newer version. */
@RunWith(RobolectricTestRunner.class)
public class UpdatesTabTest {

    @Test
    public void updatesTabListsAnOlderInstalledApp() throws Exception {
        Catalogue.App entry = MarketHost.server().catalogue().apps().get(3);
        ManagerScreens.install(entry, entry.versionCode - 1);
        Activity home = Screens.launchToHome();
        // the Find tab's update card counts it once the server has answered the update check
        MarketHost.await("the update card", () -> ManagerScreens.rows(home).stream().anyMatch(r -> r.contains("个应用可以更新")), 90);

        Activity centre = ManagerScreens.openManagerCentre(home);
        ManagerScreens.tab(centre, R.id.img_title1);
        MarketHost.await("the update row", () -> ManagerScreens.rows(centre).stream().anyMatch(r -> r.contains(entry.name)), 30);
    }
}
