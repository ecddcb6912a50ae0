package com.evredex.swappmarket.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A rank list shows RANK_APP_INFOS in pages of 20 and loads the next page when scrolled to its end. */
@RunWith(RobolectricTestRunner.class)
public class RankPagingTest {

    private static final int MORE_APPS = 25;

    @Test
    public void scrollingToTheEndLoadsTheSecondPage() throws Exception {
        serveMoreApps();
        List<String> expected = HomeTabsTest.byDownloads(app -> !app.game);
        assertTrue(expected.size() > 20);
        Activity home = Screens.launchToHome();
        home.findViewById(R.id.bottom_layout4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MarketHost.await("the first rank page", () -> HomeTabsTest.shownApps(home).size() >= 2, 30);
        RecyclerView list = (RecyclerView) HomeTabsTest.shown(home.getWindow().getDecorView(), R.id.rv);
        assertEquals(20, list.getAdapter().getItemCount());

        list.scrollToPosition(19);
        list.scrollBy(0, 50);
        MarketHost.await("the second rank page", () -> list.getAdapter().getItemCount() == expected.size(), 30);
        list.scrollToPosition(expected.size() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        List<String> shown = HomeTabsTest.shownApps(home);
        assertEquals(expected.subList(expected.size() - shown.size(), expected.size()), shown);
    }

    /** Serves a catalogue with MORE_APPS more apps (fewer downloads than any other) from the same ports. */
    private static void serveMoreApps() throws Exception {
        Path dir = MarketHost.copyOfData();
        Path catalogue = dir.resolve("catalogue.tsv");
        String model = Files.readAllLines(catalogue, StandardCharsets.UTF_8).get(2);
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= MORE_APPS; i++) {
            String[] cells = model.split("\t", -1);
            cells[0] = Integer.toString(3000 + i);
            cells[1] = "com.sample.more" + i;
            cells[2] = "更多应用" + i;
            cells[9] = Integer.toString(1000 - i);
            rows.append(String.join("\t", cells)).append('\n');
        }
        Files.write(catalogue, rows.toString().getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        MarketHost.restartServer(dir);
    }
}
