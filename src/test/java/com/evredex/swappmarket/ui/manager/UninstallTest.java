package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.receiver.PackageReceiver;
import com.evredex.swappmarket.testing.MarketHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;

/** The installed tab lists an installed app and its uninstall button sends the system's delete intent. */
@RunWith(RobolectricTestRunner.class)
public class UninstallTest {

    @Test
    public void uninstallSendsTheSystemDeleteIntent() throws Exception {
        Catalogue.App entry = MarketHost.server().catalogue().apps().get(2);
        ManagerScreens.install(entry, entry.versionCode);
        Activity home = ManagerScreens.home();
        Activity centre = ManagerScreens.openManagerCentre(home);
        ManagerScreens.tab(centre, R.id.img_title2);
        MarketHost.await("the installed row", () -> ManagerScreens.pageRow(centre, entry.name) != null, 30);

        ManagerScreens.pageRow(centre, entry.name).findViewById(R.id.app_uninstall_btn).performClick();
        Intent delete;
        do {
            delete = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (delete != null && !Intent.ACTION_DELETE.equals(delete.getAction()));
        assertEquals(Uri.parse("package:" + entry.packageName), delete.getData());
    }

    @Test
    public void removingTheLastInstalledAppShowsTheEmptyHint() throws Exception {
        Catalogue.App entry = MarketHost.server().catalogue().apps().get(2);
        ManagerScreens.install(entry, entry.versionCode);
        Activity centre = ManagerScreens.openManagerCentre(ManagerScreens.home());
        ManagerScreens.tab(centre, R.id.img_title2);
        MarketHost.await("the installed row", () -> ManagerScreens.pageRow(centre, entry.name) != null, 30);

        // removed as the system does: the manifest's receiver gets the broadcast
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage(entry.packageName);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + entry.packageName));
        shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(removed).stream()
                .filter(r -> r instanceof PackageReceiver).findFirst().get()
                .onReceive(RuntimeEnvironment.getApplication(), removed);
        MarketHost.await("the empty hint", () -> ManagerScreens.page(centre).findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE, 30);
    }
}
