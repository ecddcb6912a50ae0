package com.evredex.swappmarket.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.database.SearchHistoryCache;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.SearchActivity;
import com.evredex.swmarket.greendao.KeywordEntity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** From the Find tab's search box: a typed keyword is searched, its matches listed, and it lands in the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest {

    @Test
    public void typedKeywordListsMatchingAppsAndLandsInHistory() throws Exception {
        Activity home = Screens.launchToHome();
        MarketHost.await("the Find tab", () -> home.findViewById(R.id.llayout_search) != null, 30);
        home.findViewById(R.id.llayout_search).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = SearchScreens.start(intent);

        ((EditText) search.findViewById(R.id.search_edit)).setText("乐");
        // The suggestions for the typed text come first, the best match as an app row.
        MarketHost.await("the suggestions", () -> SearchScreens.appRows(search).size() == 1, 30);
        search.findViewById(R.id.img_search).performClick();

        // 轻听音乐, 水果消消乐 and 欢乐斗地主 hold the keyword; the first tab lists them, most downloaded first.
        MarketHost.await("the result rows", () -> SearchScreens.appRows(search).size() >= 3, 30);
        List<String> rows = SearchScreens.appRows(search);
        assertTrue(rows.toString(), rows.get(0).contains("欢乐斗地主"));
        assertTrue(rows.toString(), rows.get(1).contains("水果消消乐"));
        assertTrue(rows.toString(), rows.get(2).contains("轻听音乐"));

        List<String> history = new ArrayList<>();
        for (KeywordEntity k : SearchHistoryCache.getRecentSearches()) {
            history.add(k.getKeyword());
        }
        assertEquals(List.of("乐"), history);
    }
}
