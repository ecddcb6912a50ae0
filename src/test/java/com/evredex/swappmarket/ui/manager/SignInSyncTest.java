package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;
import stubserver.Cmd;
import stubserver.MarketServer;

/**
 * The sign-in's sync sends the local favourites and then the download history to the server, and
 * clears the synced local favourites.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInSyncTest {

    @Test
    public void signInSendsFavouritesAndHistoryAndClearsLocalFavourites() throws Exception {
        MarketServer server = MarketHost.server();
        Activity home = ManagerScreens.home();
        Catalogue.App downloaded = ManagerScreens.downloadAndInstallFirstRow(home);
        Catalogue.App favourite = server.catalogue().apps().stream().filter(a -> a != downloaded).findFirst().get();
        DetailScreens.openDetail(favourite).findViewById(R.id.ibtn_collect).performClick();

        DetailScreens.signInAndSync();

        MarketHost.await("the synced history", () -> server.calls().stream().anyMatch(c -> c.cmd == Cmd.MANAGER_SYNC
                && down(c.body).contains(downloaded.id)), 30);
        assertTrue(DetailScreens.serverFavourites(AppRuntime.getUserName()).contains(favourite.id));
        MarketHost.await("the local favourites cleared", () -> CollectHistoryCache.getCollectedList().isEmpty(), 10);
    }

    /** The app ids of a MANAGER_SYNC DOWN request; none for FAV. */
    private static java.util.List<Integer> down(byte[] body) {
        try {
            AppInfo2.AppFavDownUpdateReq req = AppInfo2.AppFavDownUpdateReq.parseFrom(body);
            return req.getType() == AppInfo2.AppFavDownUpdateReq.UpdateType.DOWN ? req.getAppIdListList() : java.util.List.of();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
