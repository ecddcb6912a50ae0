package com.evredex.swappmarket.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** Each home tab lists the catalogue's apps in the order its command sets (most downloaded first). */
@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {

    @Test
    public void eachTabListsTheCatalogueInItsCommandsOrder() throws Exception {
        Activity home = Screens.launchToHome();
        // Find: HOME's first list, the hot grid of apps and games
        assertListsInOrder(home, byDownloads(app -> true));

        home.findViewById(R.id.bottom_layout2).performClick();
        assertListsInOrder(home, byDownloads(app -> !app.game)); // Apps: TAB_APP_INFOS APP_SELECTED

        home.findViewById(R.id.bottom_layout3).performClick();
        assertListsInOrder(home, byDownloads(app -> app.game)); // Games: TAB_APP_INFOS GAME_SELECTED

        home.findViewById(R.id.bottom_layout4).performClick();
        assertListsInOrder(home, byDownloads(app -> !app.game)); // Rank: RANK_APP_INFOS DOWN of apps
    }

    /** Names of catalogue apps in the shown rows, top to bottom, left to right. */
    static List<String> shownApps(Activity home) {
        List<String> names = MarketHost.server().catalogue().apps().stream().map(a -> a.name).collect(Collectors.toList());
        List<String> out = new ArrayList<>();
        for (String row : Screens.texts(home.getWindow().getDecorView())) {
            if (row.startsWith("  - ")) {
                for (String cell : row.substring(4).split(" \\| ")) {
                    if (names.contains(cell)) {
                        out.add(cell);
                    }
                }
            }
        }
        return out;
    }

    static List<String> byDownloads(Predicate<Catalogue.App> filter) {
        return MarketHost.server().catalogue().apps().stream().filter(filter)
                .sorted(Comparator.comparingInt((Catalogue.App a) -> a.downloads).reversed())
                .map(a -> a.name).collect(Collectors.toList());
    }

    private static void assertListsInOrder(Activity home, List<String> expected) {
        shadowOf(Looper.getMainLooper()).idle(); // the tab switch's fragment transaction
        MarketHost.await("the tab's app rows", () -> shownApps(home).size() >= 2, 30);
        List<String> shown = shownApps(home);
        int n = Math.min(shown.size(), 3);
        assertEquals(expected.subList(0, n), shown.subList(0, n));
    }

    /** The view with this id that is on screen (the tabs' title bars share their ids). */
    static View shown(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = shown(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
