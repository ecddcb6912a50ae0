package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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
        String name = ManagerScreens.rowName(button);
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
}
