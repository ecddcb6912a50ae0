package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;

/**
 * J1/J25: at start the Find tab's update check (APP_UPGRADE_CHECK) finds a newer catalogue version
 * of an installed package; the Find tab shows the update hint card, whose button opens the
 * manager centre's update tab, which lists the package.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateHintTest {

    @Test
    public void olderInstalledPackageShowsTheHintCard() throws Exception {
        Catalogue.App entry = MarketHost.server().catalogue().apps().get(0);
        ManagerScreens.install(entry, entry.versionCode - 1);
        Activity home = Screens.launchToHome();
        View decor = home.getWindow().getDecorView();

        MarketHost.await("the update hint card", () -> shown(decor, R.id.txt_app_upgrade_num) != null, 60);
        assertEquals("1", ((TextView) shown(decor, R.id.txt_app_upgrade_num)).getText().toString());
        assertEquals(entry.packageName, AppRuntime.getUpdateStore().loadRecent().get(0).getPackageName());

        shown(decor, R.id.cpb_download).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ManagerCenterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(ManagerCenterHelper.TAB_UPDATE, next.getIntExtra(ManagerCenterHelper.EXTRA_START_TAB, -1));

        Activity centre = Screens.start(next);
        ManagerScreens.settle();
        MarketHost.await("the update row", () -> ManagerScreens.pageRow(centre, entry.name) != null, 30);
    }

    private static View shown(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.isShown() ? v : null;
    }
}
