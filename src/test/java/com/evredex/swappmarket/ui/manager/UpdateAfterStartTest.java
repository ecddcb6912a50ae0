package com.evredex.swappmarket.ui.manager;

import android.app.Activity;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** An older catalogue app installed after the start (PACKAGE_ADDED) is listed in the updates tab with its new version. */
@RunWith(RobolectricTestRunner.class)
public class UpdateAfterStartTest {

    @Test
    public void olderPackageAddedAfterTheStartIsListedWithItsNewVersion() throws Exception {
        Activity home = ManagerScreens.home();
        Catalogue.App entry = MarketHost.server().catalogue().apps().get(1);
        ManagerScreens.install(entry, entry.versionCode - 1);

        Activity centre = ManagerScreens.openManagerCentre(home);
        ManagerScreens.tab(centre, R.id.img_title1);
        MarketHost.await("the update row with the new version", () -> {
            View row = ManagerScreens.pageRow(centre, entry.name);
            return row != null && String.join("|", Screens.texts(row)).contains("版本：v" + entry.versionName);
        }, 30);
    }
}
