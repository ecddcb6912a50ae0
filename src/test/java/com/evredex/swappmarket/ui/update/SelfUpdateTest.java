package com.evredex.swappmarket.ui.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** A newer version of the market in the catalogue shows the self-update card; its button downloads it and opens the manager centre. */
@RunWith(RobolectricTestRunner.class)
public class SelfUpdateTest {

    static final String SELF = "com.evredex.swappmarket";

    @Test
    public void newerCatalogueVersionShowsTheSelfUpdateAndDownloadsIt() throws Exception {
        serveSelf(134);
        Screens.onWifi();
        Catalogue.App self = MarketHost.server().catalogue().byPackage(SELF);

        Activity home = homeWithTheCard();
        View root = home.getWindow().getDecorView();

        assertTrue(MarketHost.server().apkRequests().of(self.id).isEmpty());
        root.findViewById(R.id.cpb_download).performClick();
        MarketHost.await("the update's download", () -> !MarketHost.server().apkRequests().of(self.id).isEmpty(), 30);
        assertEquals(ManagerCenterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    /** Launches to the home screen and waits for its self-update card. */
    static Activity homeWithTheCard() throws Exception {
        Activity home = Screens.launchToHome();
        View root = home.getWindow().getDecorView();
        MarketHost.await("the self-update card", () -> {
            View text = root.findViewById(R.id.txt_app_upgrade);
            return text != null && text.isShown();
        }, 30);
        return home;
    }

    /** Serves the catalogue plus a row for this market at the given version code, from the same ports. */
    static void serveSelf(int versionCode) throws Exception {
        Path dir = MarketHost.copyOfData();
        Path catalogue = dir.resolve("catalogue.tsv");
        String[] cells = Files.readAllLines(catalogue, StandardCharsets.UTF_8).get(2).split("\t", -1);
        cells[0] = "1900";
        cells[1] = SELF;
        cells[2] = "应用市场";
        cells[3] = Integer.toString(versionCode);
        cells[4] = "1.3.4";
        cells[9] = "10";
        Files.write(catalogue, (String.join("\t", cells) + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        MarketHost.restartServer(dir);
    }
}
