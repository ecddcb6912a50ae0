package com.evredex.swappmarket.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.MustInstalActivity;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** The Find tab's 装机必备 entry shows must-install apps and, on its second tab, games. */
@RunWith(RobolectricTestRunner.class)
public class MustInstallScreenTest {

    @Test
    public void mustInstallListsAppsThenGames() throws Exception {
        Activity must = Screens.start(BrowseScreens.tapFindEntry(R.id.llayout_must_instal));
        assertTrue(must instanceof MustInstalActivity);
        List<Fragment> pages = ((AppCompatActivity) must).getSupportFragmentManager().getFragments();
        assertShows(pages.get(0), false);

        ((ViewPager) must.findViewById(R.id.vp_type)).setCurrentItem(1);
        assertShows(pages.get(1), true);
    }

    /** Banner, then per category its title and its (at most 3) apps; the rows shown are of the page's kind. */
    private static void assertShows(Fragment page, boolean game) {
        RecyclerView list = (RecyclerView) page.getView().findViewById(R.id.rv);
        MarketHost.await("the must-install list", () -> BrowseScreens.rows(list).size() > 0, 30);
        List<Catalogue.Category> categories = MarketHost.server().catalogue().categories(game);
        int count = 1;
        for (Catalogue.Category c : categories) {
            count += 1 + Math.min(3, c.apps.size());
        }
        assertEquals(count, list.getAdapter().getItemCount());
        List<String> rows = BrowseScreens.rows(list);
        assertEquals(categories.get(0).name + "必备", rows.get(0));
        for (String row : rows.subList(1, rows.size())) {
            Catalogue.App app = MarketHost.server().catalogue().apps().stream()
                    .filter(a -> row.startsWith(a.name + " |")).findFirst().orElse(null);
            assertTrue(row, app == null ? row.endsWith("必备") : app.game == game);
        }
    }
}
