package com.evredex.swappmarket.ui.browse;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.TypeActivity;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The 分类 screen of a market whose lists fill fewer than four subject tiles (own class: it changes the server's data). */
@RunWith(RobolectricTestRunner.class)
public class CategoryTilesTest {

    @Test
    public void threeSubjectTilesAndTheCategoriesAreShown() throws Exception {
        Path dir = MarketHost.copyOfData();
        // every entry an app rated 4.0: no game lists and no top-rated list, so three lists hold apps
        List<String> lines = new ArrayList<>();
        for (String line : Files.readAllLines(dir.resolve("catalogue.tsv"), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t", -1);
            if (!line.startsWith("#") && !f[0].equals("id")) {
                f[8] = "app";
                f[10] = "4.0";
                line = String.join("\t", f);
            }
            lines.add(line);
        }
        Files.write(dir.resolve("catalogue.tsv"), lines, StandardCharsets.UTF_8);
        MarketHost.restartServer(dir);

        Activity types = Screens.start(new Intent(RuntimeEnvironment.getApplication(), TypeActivity.class));
        LinearLayout appRows = (LinearLayout) types.findViewById(R.id.layout_type_app);
        MarketHost.await("the app categories", () -> appRows.getChildCount() > 0, 30);
        assertEquals(MarketHost.server().catalogue().categories(false).size(), appRows.getChildCount());
        assertEquals("热门推荐", ((TextView) types.findViewById(R.id.type_tv1)).getText().toString());
    }
}
