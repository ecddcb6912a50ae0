package com.evredex.swappmarket.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.database.SearchHistoryCache;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.SearchActivity;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.ui.dialog.ClearAllHistoryDialog;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;
import stubserver.Cmd;
import stubserver.MarketServer;

/** The search page's rules: empty results, suggestions, clearing the history, empty keywords. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

    /** Opens the search page as SearchController.startSearch(context, key) does. */
    private static Activity open(String key) throws Exception {
        MarketHost.server();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class)
                .putExtra(SearchController.EXTRA_KEY, key);
        Activity search = SearchScreens.start(intent);
        MarketHost.await("the hot words", () -> !SearchScreens.rows(search).isEmpty()
                && SearchScreens.rows(search).get(0).contains("欢乐斗地主"), 30);
        return search;
    }

    private static void type(Activity search, String text) {
        ((EditText) search.findViewById(R.id.search_edit)).setText(text);
    }

    /** Lets the answers in flight arrive and be handled (the box has no visible change to wait for). */
    private static void settle() {
        long end = System.currentTimeMillis() + 1500;
        MarketHost.await("a moment", () -> System.currentTimeMillis() > end, 10);
    }

    private static long searches() {
        return MarketHost.server().calls().stream().filter(c -> c.cmd == Cmd.SEARCH).count();
    }

    private static <T extends Fragment> T fragment(Activity a, Class<T> cls) {
        T f = Screens.fragment(a, cls);
        if (f == null) {
            throw new AssertionError("no " + cls.getSimpleName());
        }
        return f;
    }

    @Test
    public void keywordWithoutMatchShowsTheEmptyPageWithRelatedApps() throws Exception {
        Activity search = open(null);
        type(search, "zzz");
        // No suggestion: the history stays, as a person sees before pressing search.
        settle();
        search.findViewById(R.id.img_search).performClick();

        MarketHost.await("the empty page", () -> fragment(search, SearchEmptyFragment.class).isVisible()
                && SearchScreens.appRows(search).size() >= 2, 30);
        List<String> rows = SearchScreens.rows(search);
        // The "no result" header, then the most downloaded apps (as many as the screen holds).
        assertFalse(rows.toString(), rows.get(0).contains("次下载"));
        assertTrue(rows.toString(), rows.get(1).contains("欢乐斗地主"));
        assertTrue(rows.toString(), rows.get(2).contains("手电筒"));
    }

    @Test
    public void suggestionsFollowTheTypedPrefix() throws Exception {
        Activity search = open(null);
        type(search, "极");
        MarketHost.await("the suggestions of 极", () -> fragment(search, SearchingFragment.class).isVisible()
                && SearchScreens.rows(search).size() == 2, 30);
        assertTrue(SearchScreens.rows(search).toString(), SearchScreens.rows(search).get(1).endsWith("极速赛车"));

        type(search, "酷");
        MarketHost.await("the suggestions of 酷", () -> SearchScreens.rows(search).size() == 2
                && SearchScreens.rows(search).get(1).endsWith("酷跑小子"), 30);
        assertTrue(SearchScreens.rows(search).get(0).contains("酷跑小子"));

        // A package match (any case) gives the app row but no tip, since the name does not start with it.
        type(search, "LEDGER");
        MarketHost.await("the suggestion of LEDGER", () -> SearchScreens.rows(search).size() == 1
                && SearchScreens.rows(search).get(0).contains("记账本"), 30);
    }

    @Test
    public void clearingTheHistoryEmptiesIt() throws Exception {
        SearchHistoryCache.clearSearchHistory();
        SearchHistoryCache.saveSearchKeyword("天气");
        SearchHistoryCache.saveSearchKeyword("音乐");
        Activity search = open(null);
        MarketHost.await("the history rows", () -> SearchScreens.rows(search).size() == 5, 30);
        assertEquals("  - 音乐", SearchScreens.rows(search).get(2));

        RecyclerView list = fragment(search, SearchNewFragment.class).getView().findViewById(R.id.search_main_list);
        list.getChildAt(list.getChildCount() - 1).performClick();
        MarketHost.await("the dialog", () -> {
            try {
                return fragment(search, ClearAllHistoryDialog.class).getView() != null;
            } catch (AssertionError e) {
                return false;
            }
        }, 10);
        DialogFragment dialog = fragment(search, ClearAllHistoryDialog.class);
        dialog.getView().findViewById(R.id.dialog_confirm_btn).performClick();

        MarketHost.await("the history gone", () -> SearchScreens.rows(search).size() == 1, 10);
        assertTrue(SearchHistoryCache.getRecentSearches().isEmpty());
    }

    @Test
    public void emptyBoxSearchesTheKeyExtra() throws Exception {
        Activity search = open("天气助手");
        search.findViewById(R.id.img_search).performClick();

        MarketHost.await("the results", () -> fragment(search, SearchResultFragment.class).isVisible()
                && !SearchScreens.appRows(search).isEmpty(), 30);
        assertTrue(SearchScreens.appRows(search).get(0).contains("天气助手"));
        assertEquals("天气助手", SearchHistoryCache.getRecentSearches().get(0).getKeyword());
    }

    @Test
    public void blankKeywordIsNeitherSearchedNorKept() throws Exception {
        Activity search = open(null);
        long before = searches();
        int kept = SearchHistoryCache.getRecentSearches().size();
        // The search button with an empty box and no hint shakes the box.
        search.findViewById(R.id.img_search).performClick();
        // The keyboard's action searches the typed text, blank here.
        EditText edit = search.findViewById(R.id.search_edit);
        edit.setText("   ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();

        assertEquals(before, searches());
        assertEquals(kept, SearchHistoryCache.getRecentSearches().size());
        assertTrue(fragment(search, SearchNewFragment.class).isVisible());
    }

    private static void collect(View view, int id, List<View> out) {
        if (view.getId() == id) {
            out.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), id, out);
            }
        }
    }

    @Test
    public void retryAfterAFailedResultPageListsItsApps() throws Exception {
        Activity search = open("天气助手");
        MarketServer server = MarketHost.server();
        Catalogue.App weather = server.catalogue().apps().stream()
                .filter(a -> a.name.equals("天气助手")).findFirst().get();
        AppInfo.AppSearchRes found = AppInfo.AppSearchRes.newBuilder()
                .setCode(AppInfo.AppSearchRes.Code.OK).addApp(server.msgs().lite(weather)).build();
        // The search itself is answered; the result tabs' own first pages then fail.
        AtomicInteger calls = new AtomicInteger();
        server.register(Cmd.SEARCH, (body, token) -> {
            if (calls.getAndIncrement() == 0) {
                return found;
            }
            throw new IOException("down");
        });
        search.findViewById(R.id.img_search).performClick();
        List<View> retries = new ArrayList<>();
        MarketHost.await("the tabs' error views", () -> {
            retries.clear();
            collect(search.findViewById(R.id.search_content), R.id.txt_retry, retries);
            return retries.size() == 3;
        }, 30);

        server.stop();
        MarketHost.restartServer();
        for (View retry : retries) {
            retry.performClick();
        }
        MarketHost.await("the first page's apps", () -> !SearchScreens.appRows(search).isEmpty(), 30);
        assertTrue(SearchScreens.appRows(search).get(0).contains("天气助手"));
    }
}
