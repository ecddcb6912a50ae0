package com.evredex.swappmarket.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.TypeActivity;
import com.evredex.swappmarket.ui.activity.TypeDetailActivity;
import com.evredex.swappmarket.ui.game.TypeDetailFragment;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/** The Find tab's 分类 entry lists the categories; a category opens its apps, page by sub category. */
@RunWith(RobolectricTestRunner.class)
public class CategoryScreenTest {

    @Test
    public void categoryOpensItsAppsAndItsSubCategoryPages() throws Exception {
        Activity types = Screens.start(BrowseScreens.tapFindEntry(R.id.llayout_type));
        assertTrue(types instanceof TypeActivity);
        LinearLayout appRows = (LinearLayout) types.findViewById(R.id.layout_type_app);
        MarketHost.await("the app categories", () -> appRows.getChildCount() > 0, 30);
        assertEquals(MarketHost.server().catalogue().categories(false).size(), appRows.getChildCount());

        Catalogue.Category tools = MarketHost.server().catalogue().category(1);
        View row = null;
        for (int i = 0; i < appRows.getChildCount(); i++) {
            if (Integer.valueOf(tools.id).equals(appRows.getChildAt(i).getTag())) {
                row = appRows.getChildAt(i);
            }
        }
        row.performClick();
        Intent open = shadowOf(types).getNextStartedActivity();
        TypeDetailActivity detail = (TypeDetailActivity) Screens.start(open);

        List<TypeDetailFragment> pages = new ArrayList<>();
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (f instanceof TypeDetailFragment) {
                pages.add((TypeDetailFragment) f);
            }
        }
        List<Catalogue.SubCategory> subs = tools.subCategories();
        assertEquals(1 + subs.size(), pages.size());
        MarketHost.await("the category's apps", () -> BrowseScreens.rows(pages.get(0).getView()).size() > 0, 30);
        assertListsInOrder(BrowseScreens.rows(pages.get(0).getView()), byDownloads(tools.apps, app -> true));

        ViewPager pager = (ViewPager) detail.findViewById(R.id.vp_type);
        pager.setCurrentItem(pages.size() - 1);
        TypeDetailFragment last = pages.get(pages.size() - 1);
        MarketHost.await("the sub category's apps", () -> BrowseScreens.rows(last.getView()).size() > 0, 30);
        Catalogue.SubCategory sub = subs.get(subs.size() - 1);
        assertListsInOrder(BrowseScreens.rows(last.getView()), byDownloads(tools.apps, sub::matches));
    }

    static List<Catalogue.App> byDownloads(List<Catalogue.App> apps, Predicate<Catalogue.App> filter) {
        List<Catalogue.App> list = new ArrayList<>();
        for (Catalogue.App app : apps) {
            if (filter.test(app)) {
                list.add(app);
            }
        }
        list.sort(Comparator.comparingInt((Catalogue.App a) -> -a.downloads));
        return list;
    }

    /** Each row names the app of the same position, and there are no others. */
    static void assertListsInOrder(List<String> rows, List<Catalogue.App> apps) {
        assertEquals(rows.toString(), apps.size(), rows.size());
        for (int i = 0; i < apps.size(); i++) {
            assertTrue(rows.toString(), rows.get(i).startsWith(apps.get(i).name + " |"));
        }
    }
}
