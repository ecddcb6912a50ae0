package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.testing.MarketHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** Signed out, the history tab lists a downloaded and installed app and "clear all" empties it. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void historyListsAFinishedDownloadAndClears() throws Exception {
        Activity home = ManagerScreens.home();
        Catalogue.App entry = ManagerScreens.downloadAndInstallFirstRow(home);

        Activity centre = ManagerScreens.openManagerCentre(home);
        ManagerScreens.tab(centre, R.id.img_title4);
        MarketHost.await("the history row", () -> ManagerScreens.pageRow(centre, entry.name) != null, 30);

        centre.findViewById(R.id.manager_center_history_all).performClick();
        ManagerScreens.confirm(centre, "ClearHistoryDialog");
        ManagerScreens.settle();
        MarketHost.await("the empty history", () -> ManagerScreens.pageRow(centre, entry.name) == null, 30);
        // what the tab shows when opened again
        assertTrue(CollectHistoryCache.getDownloadedList().isEmpty());
    }
}
