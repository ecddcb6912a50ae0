package com.evredex.swappmarket.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.service.SyncService;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swmarket.greendao.DownloadAppInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;
import stubserver.Users;

/** Signed out, the collect button keeps the app locally; the sign-in's sync sends it to the server. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteSignedOutTest {

    @Test
    public void localFavouriteIsSentByTheSyncAfterSignIn() throws Exception {
        Catalogue.App app = MarketHost.server().catalogue().apps().get(2);
        Activity detail = DetailScreens.openDetail(app);
        detail.findViewById(R.id.ibtn_collect).performClick();

        List<DownloadAppInfo> local = CollectHistoryCache.getCollectedList();
        assertEquals(1, local.size());
        assertEquals(app.id, local.get(0).getVersionCode().intValue()); // the row keeps the app id there

        Users.User user = MarketHost.server().users().all().get(0);
        Activity login = DetailScreens.signIn(user.account, user.password);
        Intent sync = shadowOf(login).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);

        String token = AppRuntime.getUserName();
        MarketHost.await("the synced favourite", () -> {
            try {
                return DetailScreens.serverFavourites(token).contains(app.id);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 30);
        assertTrue(MarketHost.server().calls().stream().anyMatch(c -> c.cmd == stubserver.Cmd.MANAGER_SYNC));
    }
}
