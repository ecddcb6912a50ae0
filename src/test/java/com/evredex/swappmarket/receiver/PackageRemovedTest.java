package com.evredex.swappmarket.receiver;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Removing a package takes it off the installed list (the manifest's PackageReceiver). */
@RunWith(RobolectricTestRunner.class)
public class PackageRemovedTest {

    @Test
    public void packageRemovedBroadcastTakesTheAppOffTheInstalledList() throws Exception {
        MarketHost.await("the app's services", () -> AppRuntime.getTaskScheduler() != null, 20);
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = "com.sample.ledger";
        info.versionCode = 31;
        info.versionName = "3.1.2";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.sourceDir = app.getPackageCodePath();
        info.applicationInfo.nonLocalizedLabel = "记账本";
        shadowOf(app.getPackageManager()).installPackage(info);

        MarketHost.await("the installed list", () -> listed(info.packageName), 20);

        shadowOf(app.getPackageManager()).removePackage(info.packageName);
        // The manifest's receiver gets the broadcast as the system hands it over (Robolectric's
        // sendBroadcast does not reach it here).
        Intent removed = new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + info.packageName));
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(removed).stream()
                .filter(r -> r instanceof PackageReceiver).findFirst().get();
        receiver.onReceive(app, removed);
        MarketHost.await("the app off the installed list", () -> !listed(info.packageName), 20);
        assertFalse(listed(info.packageName));
    }

    private static boolean listed(String packageName) {
        return AppRuntime.getConfigCache().snapshotInstalledApps().stream()
                .anyMatch(a -> packageName.equals(a.getPackageName()));
    }
}
