package com.evredex.swappmarket.ui.detail;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;
import stubserver.Users;

/** Signed in, the collect button adds the app to the user's favourites on the server. */
@RunWith(RobolectricTestRunner.class)
public class FavouriteSignedInTest {

    @Test
    public void collectButtonReachesTheServersList() throws Exception {
        Users.User user = MarketHost.server().users().all().get(1);
        DetailScreens.signIn(user.account, user.password);
        String token = AppRuntime.getUserName();
        Catalogue.App app = MarketHost.server().catalogue().apps().get(4);
        Activity detail = DetailScreens.openDetail(app);

        detail.findViewById(R.id.ibtn_collect).performClick();
        awaitFavourite(token, app, true);
        assertTrue(CollectHistoryCache.getCollectedList().isEmpty());
    }

    private static void awaitFavourite(String token, Catalogue.App app, boolean listed) {
        MarketHost.await("the server's favourites", () -> {
            try {
                return DetailScreens.serverFavourites(token).contains(app.id) == listed;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 30);
    }
}
