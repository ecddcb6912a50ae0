package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.receiver.PackageReceiver;
import com.evredex.swappmarket.testing.DetailScreens;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;

/**
 * At start the Find tab's update check (APP_UPGRADE_CHECK) finds a newer catalogue version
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

    @Test
    public void uninstalledOlderPackageIsOfferedAsADownload() throws Exception {
        Catalogue.App entry = MarketHost.server().catalogue().apps().get(0);
        ManagerScreens.install(entry, entry.versionCode - 1);
        Screens.launchToHome();
        MarketHost.await("the update entry", () -> AppRuntime.getUpdateStore().findByName(entry.packageName) != null, 60);

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).removePackage(entry.packageName);
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + entry.packageName));
        shadowOf(app).getReceiversForIntent(removed).stream().filter(r -> r instanceof PackageReceiver)
                .findFirst().get().onReceive(app, removed);
        ManagerScreens.settle();

        Activity detail = DetailScreens.openDetail(entry);
        // the page's own button, as opposed to the list rows' " - " lines
        List<String> shown = Arrays.asList(DetailScreens.text(detail).split("\n"));
        assertFalse(shown.contains(detail.getString(R.string.update)));
        assertTrue(shown.contains(detail.getString(R.string.download)));
    }

    private static View shown(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.isShown() ? v : null;
    }
}
