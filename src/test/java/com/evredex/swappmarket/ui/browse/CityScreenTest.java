package com.evredex.swappmarket.ui.browse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.CitySelectActivity;
import com.evredex.swappmarket.ui.activity.SameCityActivity;
import com.evredex.swappmarket.ui.dialog.CitySelectDialog;
import com.evredex.swappmarket.ui.widgets.headListView.CityItem;
import com.evredex.swappmarket.utils.PrefsHelper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import stubserver.Catalogue;

/** Same-city apps when location fails: the dialog leads to the city picker, whose choice lists that city's apps. */
@RunWith(RobolectricTestRunner.class)
public class CityScreenTest {

    @Test
    public void choosingACityListsThatCitysApps() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Intent open = BrowseScreens.tapFindEntry(R.id.llayout_city);
        ActivityController<SameCityActivity> controller = Robolectric.buildActivity(SameCityActivity.class, open).setup();
        SameCityActivity sameCity = controller.get();
        MarketHost.await("the city dialog", () -> Screens.fragment(sameCity, CitySelectDialog.class) != null, 30);
        Screens.fragment(sameCity, CitySelectDialog.class).getDialog().findViewById(R.id.btn).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(sameCity).getNextStartedActivityForResult();
        controller.pause();

        CitySelectActivity picker = (CitySelectActivity) Screens.start(pick.intent);
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        MarketHost.await("the city list", () -> list.getAdapter() != null, 30);
        int at = names(list).indexOf("深圳");
        list.getAdapter().getView(at, null, list).findViewById(R.id.title).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        shadowOf(sameCity).receiveResult(pick.intent, shadowOf(picker).getResultCode(), null);
        controller.resume();
        assertEquals("深圳", ((TextView) sameCity.findViewById(R.id.tx_title_layout)).getText().toString());
        Fragment apps = sameCity.getSupportFragmentManager().getFragments().get(0);
        MarketHost.await("the city's apps", () -> BrowseScreens.rows(apps.getView()).contains("同城最热"), 30);
        List<Catalogue.App> local = CategoryScreenTest.byDownloads(MarketHost.server().catalogue().apps(),
                app -> !app.game && app.city.equals("深圳"));
        List<String> rows = BrowseScreens.rows(apps.getView());
        int from = rows.indexOf("同城最热") + 1;
        CategoryScreenTest.assertListsInOrder(rows.subList(from, rows.indexOf("隔壁爱玩")), local);
    }

    @Test
    public void filterMatchingNoCityShowsNone() throws Exception {
        CitySelectActivity picker = (CitySelectActivity) Screens.start(
                new Intent(RuntimeEnvironment.getApplication(), CitySelectActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        MarketHost.await("the city list", () -> list.getAdapter() != null, 30);
        EditText filter = (EditText) picker.findViewById(R.id.filter_edit);
        // Pinyin initials: shen zhen, su zhou.
        filter.setText("sz");
        assertEquals(Arrays.asList("深圳", "苏州"), names(list));
        filter.setText("xyz");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, picker.findViewById(R.id.title_layout_no_friends).getVisibility());
    }

    @Test
    public void aHistoryCityTheServerNoLongerListsLeavesThePickerOpen() throws Exception {
        PrefsHelper.getInstance().putString("historySearchCity", "喀什,"); // chosen once, now gone from the list
        try {
            CitySelectActivity picker = (CitySelectActivity) Screens.start(
                    new Intent(RuntimeEnvironment.getApplication(), CitySelectActivity.class));
            ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
            MarketHost.await("the city list", () -> list.getAdapter() != null, 30);
            // row 1 is the history section, one button per city
            ViewGroup history = (ViewGroup) list.getAdapter().getView(1, null, list).findViewById(R.id.flow_layout);
            assertEquals("喀什", ((TextView) history.getChildAt(0)).getText().toString());
            history.getChildAt(0).performClick();
            assertFalse(picker.isFinishing());
        } finally {
            PrefsHelper.getInstance().putString("historySearchCity", "");
        }
    }

    @Test
    public void pickerListsTheCitiesOfTheServersDataDirectory() throws Exception {
        Path dir = MarketHost.copyOfData();
        // a city that only this data directory has
        Files.write(dir.resolve("cities.tsv"), "拉萨\t拉萨市\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        MarketHost.restartServer(dir);

        CitySelectActivity picker = (CitySelectActivity) Screens.start(
                new Intent(RuntimeEnvironment.getApplication(), CitySelectActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        MarketHost.await("the city list", () -> list.getAdapter() != null, 30);
        assertTrue(names(list).contains("拉萨"));
    }

    @Test
    public void cancelledTouchOnTheLetterBarHidesTheLetterHint() throws Exception {
        CitySelectActivity picker = (CitySelectActivity) Screens.start(
                new Intent(RuntimeEnvironment.getApplication(), CitySelectActivity.class));
        ListView list = (ListView) picker.findViewById(R.id.country_lvcountry);
        MarketHost.await("the city list", () -> list.getAdapter() != null, 30);
        View bar = picker.findViewById(R.id.sidrbar);
        View hint = picker.findViewById(R.id.dialog);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, bar.getHeight() / 2f, 0));
        assertEquals(View.VISIBLE, hint.getVisibility());
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 5, bar.getHeight() / 2f, 0));
        assertEquals("the letter hint goes away when the touch is taken away", View.INVISIBLE, hint.getVisibility());
    }


    private static List<String> names(ListView list) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((CityItem) adapter.getItem(i)).getName());
        }
        return out;
    }
}
