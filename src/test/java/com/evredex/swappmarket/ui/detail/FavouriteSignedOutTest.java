package com.evredex.swappmarket.ui.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swmarket.greendao.DownloadAppInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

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

        DetailScreens.signInAndSync();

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
