package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;
import stubserver.Cmd;
import stubserver.MarketServer;

/**
 * Signed in, the history tab lists from the server the download that the sign-in's sync sent
 * there, and "clear all" clears it on the server.
 */
@RunWith(RobolectricTestRunner.class)
public class HistorySyncTest {

    @Test
    public void serverHistoryListsTheSyncedDownloadAndClears() throws Exception {
        MarketServer server = MarketHost.server();
        Activity home = ManagerScreens.home();
        Catalogue.App entry = ManagerScreens.downloadAndInstallFirstRow(home);

        DetailScreens.signInAndSync();
        MarketHost.await("the synced history", () -> server.calls().stream().anyMatch(c -> c.cmd == Cmd.MANAGER_SYNC), 30);

        Activity centre = ManagerScreens.openManagerCentre(home);
        ManagerScreens.tab(centre, R.id.img_title4);
        MarketHost.await("the history row", () -> ManagerScreens.pageRow(centre, entry.name) != null, 30);

        centre.findViewById(R.id.manager_center_history_all).performClick();
        ManagerScreens.confirm(centre, "ClearHistoryDialog");
        MarketHost.await("the cleared history", () -> !centre.findViewById(R.id.manager_center_history).isShown(), 30);

        // opened again, the tab asks the server anew and shows its empty page
        Activity again = ManagerScreens.openManagerCentre(home);
        ManagerScreens.tab(again, R.id.img_title4);
        MarketHost.await("the empty history", () -> Screens.texts(again.getWindow().getDecorView()).contains("当前暂无历史纪录"), 30);
        assertNull(ManagerScreens.pageRow(again, entry.name));
    }
}
