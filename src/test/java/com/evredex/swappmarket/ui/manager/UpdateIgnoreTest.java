package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.ManagerCenterAdapter2;
import com.evredex.swappmarket.model.appinfo.LabelCount;
import com.evredex.swappmarket.testing.MarketHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Catalogue;

/** The updates tab's row menu ignores an app, takes it back, and ignores it again. */
@RunWith(RobolectricTestRunner.class)
public class UpdateIgnoreTest {

    @Test
    public void anAppIgnoredAgainAfterARestoreGoesUnderTheIgnoredLabel() throws Exception {
        List<Catalogue.App> apps = MarketHost.server().catalogue().apps();
        Catalogue.App app = apps.get(0);
        Activity home = ManagerScreens.home();
        ManagerScreens.install(app, app.versionCode - 1);
        ManagerScreens.install(apps.get(1), apps.get(1).versionCode - 1);
        Activity centre = ManagerScreens.openManagerCentre(home);
        ManagerScreens.tab(centre, R.id.img_title1);
        MarketHost.await("both update rows", () -> ManagerScreens.pageRow(centre, app.name) != null
                && ManagerScreens.pageRow(centre, apps.get(1).name) != null, 30);

        RecyclerView list = (RecyclerView) ManagerScreens.page(centre).findViewById(R.id.id_stickynavlayout_innerscrollview);
        ManagerCenterAdapter2 adapter = (ManagerCenterAdapter2) list.getAdapter();
        // ignore, take back, ignore again
        for (int i = 0; i < 3; i++) {
            for (int p = 0; p < adapter.getItemCount(); p++) {
                if (app.packageName.equals(adapter.getItemAt(p).getPackageName())) {
                    list.scrollToPosition(p);
                }
            }
            ManagerScreens.settle();
            MarketHost.await("the row before tap " + i, () -> ManagerScreens.pageRow(centre, app.name) != null, 10);
            ManagerScreens.pageRow(centre, app.name).findViewById(R.id.app_menu).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.context_item).performClick();
            ManagerScreens.settle();
        }
        int last = adapter.getItemCount() - 1;
        assertEquals(app.packageName, adapter.getItemAt(last).getPackageName());
        assertTrue(adapter.getItemAt(last - 1) instanceof LabelCount);
    }
}
