package com.evredex.swappmarket.ui.game;

import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** After a pull to refresh, the Find tab's banner shows the server's new banners (own class: it changes the server's data). */
@RunWith(RobolectricTestRunner.class)
public class BannerRefreshTest {

    @Test
    public void aPullToRefreshShowsTheServersNewBanners() throws Exception {
        Activity home = Screens.launchToHome();
        MarketHost.await("the banners", () -> !bannerAppIds(home).isEmpty(), 30);
        // Another app becomes the most downloaded one, which the DETAIL banner opens.
        Path dir = MarketHost.copyOfData();
        Path catalogue = dir.resolve("catalogue.tsv");
        List<String> rows = Files.readAllLines(catalogue, StandardCharsets.UTF_8);
        String[] cells = rows.get(rows.size() - 1).split("\t", -1);
        cells[9] = "99999999";
        rows.set(rows.size() - 1, String.join("\t", cells));
        Files.write(catalogue, rows, StandardCharsets.UTF_8);
        MarketHost.restartServer(dir);
        int top = Integer.parseInt(cells[0]);
        assertFalse(bannerAppIds(home).contains(top));

        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swipe))).onRefresh();
        MarketHost.await("the new DETAIL banner", () -> bannerAppIds(home).contains(top), 30);
    }

    /** The app ids that the banner's pages open. */
    private static Set<Integer> bannerAppIds(Activity home) {
        Set<Integer> ids = new HashSet<>();
        ViewPager banner = (ViewPager) home.findViewById(R.id.flayout_main);
        if (banner == null || banner.getAdapter() == null) {
            return ids;
        }
        for (Intent intent : FindTabTest.bannerIntents(home, banner)) {
            if (intent.hasExtra("appBaseInfo")) {
                ids.add(((AppBaseInfo) intent.getSerializableExtra("appBaseInfo")).getId());
            }
        }
        return ids;
    }
}
