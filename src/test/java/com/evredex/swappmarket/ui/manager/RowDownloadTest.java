package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A download from a list row, on mobile data, asks first; it then shows in the manager centre's
 * downloads tab and, when done, its button says install.
 */
@RunWith(RobolectricTestRunner.class)
public class RowDownloadTest {

    @Test
    public void rowDownloadShowsInTheDownloadsTabAndTurnsToInstall() throws Exception {
        Activity home = ManagerScreens.home();
        CirculBtn button = ManagerScreens.buttons(home.getWindow().getDecorView()).get(0);
        String name = rowName(button);
        assertEquals("下载", ManagerScreens.label(button));

        button.performClick();
        // Robolectric's device is on mobile data and the settings ask before such a download
        ManagerScreens.confirm(home, home.getClass().getSimpleName());

        Activity centre = ManagerScreens.openManagerCentre(home);
        assertTrue(centre instanceof ManagerCenterActivity);
        MarketHost.await("the task in the downloads tab",
                () -> ManagerScreens.rows(centre).stream().anyMatch(r -> r.contains(name)), 30);
        MarketHost.await("the install label", () -> "安装".equals(ManagerScreens.label(button)), 60);
    }

    /** The app name of the row that holds the button. */
    private static String rowName(CirculBtn button) {
        View row = button;
        while (!(row.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            row = (View) row.getParent();
        }
        return firstText(row);
    }

    private static String firstText(View view) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            return ((TextView) view).getText().toString();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String t = firstText(((ViewGroup) view).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }
}
