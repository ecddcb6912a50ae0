package com.evredex.swappmarket.ui.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.BannerH5Activity;
import com.evredex.swappmarket.ui.activity.CheckFlowActivity;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.activity.GiftActivity;
import com.evredex.swappmarket.ui.activity.MustInstalActivity;
import com.evredex.swappmarket.ui.activity.SameCityActivity;
import com.evredex.swappmarket.ui.activity.SearchActivity;
import com.evredex.swappmarket.ui.activity.SubjectActivity;
import com.evredex.swappmarket.ui.activity.SubjectDetailActivity;
import com.evredex.swappmarket.ui.activity.TypeActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Find tab's hot word, entry buttons, banners and rows open their screens. */
@RunWith(RobolectricTestRunner.class)
public class FindTabTest {

    @Test
    public void hotWordEntriesBannersAndRowsOpenTheirScreens() throws Exception {
        Activity home = Screens.launchToHome();
        View decor = home.getWindow().getDecorView();
        MarketHost.await("the Find tab's rows", () -> HomeTabsTest.shownApps(home).size() >= 2, 30);
        List<String> hotWords = HomeTabsTest.byDownloads(app -> true).subList(0, 5);
        TextView tip = (TextView) HomeTabsTest.shown(decor, R.id.search_tip);
        MarketHost.await("a hot word", () -> hotWords.contains(tip.getText().toString()), 30);

        String word = tip.getText().toString();
        HomeTabsTest.shown(decor, R.id.llayout_search).performClick();
        Intent search = next(home, SearchActivity.class);
        assertEquals(word, search.getStringExtra("key"));

        int[] entries = {R.id.llayout_type, R.id.llayout_must_instal, R.id.llayout_subject, R.id.llayout_gift, R.id.llayout_city};
        Class<?>[] screens = {TypeActivity.class, MustInstalActivity.class, SubjectActivity.class, GiftActivity.class,
                SameCityActivity.class};
        for (int i = 0; i < entries.length; i++) {
            HomeTabsTest.shown(decor, entries[i]).performClick();
            next(home, screens[i]);
        }

        // the banners: DETAIL, SPECIAL, URL and CHECK
        ViewPager banner = (ViewPager) HomeTabsTest.shown(decor, R.id.flayout_main);
        Set<String> opened = new TreeSet<>();
        for (Intent intent : bannerIntents(home, banner)) {
            opened.add(intent.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        }
        assertEquals(names(DetailActivity.class, SubjectDetailActivity.class, BannerH5Activity.class, CheckFlowActivity.class),
                opened);

        String first = HomeTabsTest.shownApps(home).get(0);
        clickable(withText(decor, first)).performClick();
        AppBaseInfo info = (AppBaseInfo) next(home, DetailActivity.class).getSerializableExtra("appBaseInfo");
        assertEquals(first, MarketHost.server().catalogue().byId(info.getId()).name);
    }

    /** A search opened from another screen offers the hot word that the Find tab shows. */
    @Test
    public void searchFromAnotherScreenOffersTheHotWordOnShow() throws Exception {
        Activity home = Screens.launchToHome();
        View decor = home.getWindow().getDecorView();
        List<String> hotWords = HomeTabsTest.byDownloads(app -> true).subList(0, 5);
        MarketHost.await("a hot word", () -> {
            View tip = HomeTabsTest.shown(decor, R.id.search_tip);
            return tip != null && hotWords.contains(((TextView) tip).getText().toString());
        }, 30);
        String word = ((TextView) HomeTabsTest.shown(decor, R.id.search_tip)).getText().toString();

        HomeTabsTest.shown(decor, R.id.llayout_type).performClick();
        Activity types = Screens.start(next(home, TypeActivity.class));
        types.findViewById(R.id.img_title_icon1).performClick();
        Activity search = Screens.start(next(types, SearchActivity.class));
        assertEquals(word, ((EditText) search.findViewById(R.id.search_edit)).getHint().toString());
    }

    private static Set<String> names(Class<?>... classes) {
        Set<String> out = new TreeSet<>();
        for (Class<?> c : classes) {
            out.add(c.getSimpleName());
        }
        return out;
    }

    private static Intent next(Activity home, Class<?> screen) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** What a tap on each of the banner's first eight pages starts. */
    static List<Intent> bannerIntents(Activity home, ViewPager banner) {
        List<Intent> out = new ArrayList<>();
        for (int page = 0; page < Math.min(banner.getAdapter().getCount(), 8); page++) {
            banner.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < banner.getChildCount(); i++) {
                clickable(banner.getChildAt(i)).performClick();
                Intent intent = shadowOf(home).getNextStartedActivity();
                if (intent != null) {
                    out.add(intent);
                }
            }
        }
        return out;
    }

    static View clickable(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    static View withText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
