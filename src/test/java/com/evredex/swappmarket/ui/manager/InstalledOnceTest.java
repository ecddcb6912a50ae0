package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubserver.Catalogue;

/** The installed tab lists each installed package once, also after a listed package is added again. */
@RunWith(RobolectricTestRunner.class)
public class InstalledOnceTest {

    @Test
    public void installedTabListsEachPackageOnce() throws Exception {
        List<Catalogue.App> apps = MarketHost.server().catalogue().apps().subList(0, 4);
        for (Catalogue.App app : apps) {
            ManagerScreens.install(app, app.versionCode - (app == apps.get(0) ? 0 : 1));
        }
        Activity centre = ManagerScreens.openManagerCentre(Screens.launchToHome());
        ManagerScreens.tab(centre, R.id.img_title2);
        MarketHost.await("the installed rows", () -> ManagerScreens.pageRow(centre, apps.get(3).name) != null, 30);

        ManagerScreens.install(apps.get(1), apps.get(1).versionCode - 2);
        ManagerScreens.settle();
        RecyclerView list = (RecyclerView) ManagerScreens.page(centre).findViewById(R.id.id_stickynavlayout_innerscrollview);
        assertEquals(apps.size(), list.getAdapter().getItemCount());
    }
}
