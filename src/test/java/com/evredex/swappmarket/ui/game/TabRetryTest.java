package com.evredex.swappmarket.ui.game;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With the server down a tab shows its error view; its retry loads the list once the server is back. */
@RunWith(RobolectricTestRunner.class)
public class TabRetryTest {

    @Test
    public void errorViewRetriesOnceTheServerIsBack() throws Exception {
        Activity home = Screens.launchToHome();
        MarketHost.await("the Find tab's rows", () -> HomeTabsTest.shownApps(home).size() >= 2, 30);
        MarketHost.server().stop();

        home.findViewById(R.id.bottom_layout4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MarketHost.await("the rank tab's error view",
                () -> HomeTabsTest.shown(home.getWindow().getDecorView(), R.id.txt_retry) != null, 30);
        TextView message = (TextView) HomeTabsTest.shown(home.getWindow().getDecorView(), R.id.empty_txt);
        assertEquals(home.getString(R.string.server_err), message.getText().toString());

        MarketHost.restartServer();
        HomeTabsTest.shown(home.getWindow().getDecorView(), R.id.txt_retry).performClick();
        MarketHost.await("the rank list", () -> HomeTabsTest.shownApps(home).size() >= 2, 30);
        List<String> expected = HomeTabsTest.byDownloads(app -> !app.game);
        List<String> shown = HomeTabsTest.shownApps(home);
        assertEquals(expected.subList(0, shown.size()), shown);
    }

    @Test
    public void findTabRetriesByItselfOnceTheServerIsBack() throws Exception {
        MarketHost.server().stop();
        Activity home = Screens.launchToHome();
        long down = System.nanoTime() + 5_000_000_000L; // the first request and the 2 s retry fail
        MarketHost.await("five seconds", () -> System.nanoTime() > down, 10);

        MarketHost.restartServer();
        MarketHost.await("the Find tab's rows", () -> HomeTabsTest.shownApps(home).size() >= 2, 30);
    }
}
