package com.evredex.swappmarket.ui.game;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.utils.LocationUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;

/**
 * The Apps and Games tab strips switch pages, and each page lists what its command sets.
 * A strip tap smooth-scrolls the pager: its Scroller advances with the clock and only moves the
 * pager when a draw pass calls computeScroll, which Robolectric's frames do not do here (they lay out
 * but do not draw). The lazy pages also load 150 ms after they become visible. So the waits here
 * move the paused main looper's clock on and draw the window as a frame would.
 */
@RunWith(RobolectricTestRunner.class)
public class TabPagesTest {

    @Test
    public void stripTitlesOpenPagesListingTheirCommandsData() throws Exception {
        // the user picked 杭州 before and lets the app locate the phone there (the same-city page
        // needs the location client)
        LocationUtils.saveCity("杭州", "杭州市");
        System.setProperty("swappmarket.location.city", "杭州");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Catalogue catalogue = MarketHost.server().catalogue();
        Activity home = Screens.launchToHome();
        MarketHost.await("the Find tab's rows", () -> HomeTabsTest.shownApps(home).size() >= 2, 30);

        home.findViewById(R.id.bottom_layout2).performClick();
        List<String> byApps = catalogue.categories(false).stream()
                .sorted(Comparator.comparingInt((Catalogue.Category c) -> c.apps.size()).reversed()
                        .thenComparingInt(c -> c.id))
                .map(c -> c.name).collect(Collectors.toList());
        assertPageShows(home, R.id.vp_app_frag, "分类", byApps.subList(0, 2)); // TYPE_LIST
        assertPageShows(home, R.id.vp_app_frag, "必备",
                List.of(catalogue.categories(false).get(0).name + "必备")); // TAB_APP_INFOS APP_REQUIRE
        assertPageShows(home, R.id.vp_app_frag, "排行", HomeTabsTest.byDownloads(app -> !app.game).subList(0, 2));
        assertPageShows(home, R.id.vp_app_frag, "同城",
                HomeTabsTest.byDownloads(app -> !app.game && app.city.equals("杭州")).subList(0, 1)); // FIND_CITY
        assertPageShows(home, R.id.vp_app_frag, "精选", HomeTabsTest.byDownloads(app -> !app.game).subList(0, 2));

        home.findViewById(R.id.bottom_layout3).performClick();
        List<String> newest = catalogue.apps().stream().filter(app -> app.game)
                .sorted(Comparator.comparingInt((Catalogue.App a) -> a.id).reversed())
                .map(a -> a.name).collect(Collectors.toList());
        assertPageShows(home, R.id.vp_game_frag, "新游", newest.subList(0, 2)); // TAB_APP_INFOS GAME_NEW
        assertPageShows(home, R.id.vp_game_frag, "排行", HomeTabsTest.byDownloads(app -> app.game).subList(0, 2));
    }

    /** Taps the strip title and waits until the page now in view shows the texts, in this order. */
    private static void assertPageShows(Activity home, int pagerId, String title, List<String> expected) {
        View decor = home.getWindow().getDecorView();
        shadowOf(Looper.getMainLooper()).idle();
        FindTabTest.clickable(FindTabTest.withText(decor, title)).performClick();
        ViewPager pager = (ViewPager) HomeTabsTest.shown(decor, pagerId);
        awaitFrames(decor, "the page " + title + " showing " + expected,
                () -> shownOf(currentPage(pager), expected).equals(expected));
    }

    /** Like MarketHost.await, but each round moves the clock on (frames, delayed posts) and draws the window. */
    private static void awaitFrames(View decor, String what, BooleanSupplier condition) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            decor.draw(new Canvas());
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static List<String> shownOf(View page, List<String> wanted) {
        List<String> out = new ArrayList<>();
        if (page == null) {
            return out;
        }
        for (String text : Screens.texts(page)) {
            for (String cell : text.replaceFirst("^  - ", "").split(" \\| ")) {
                if (wanted.contains(cell) && !out.contains(cell)) {
                    out.add(cell);
                }
            }
        }
        return out;
    }

    /** The pager's child that is scrolled into view. */
    private static View currentPage(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
