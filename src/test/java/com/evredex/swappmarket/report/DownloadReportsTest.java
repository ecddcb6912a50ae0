package com.evredex.swappmarket.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.evredex.swappmarket.download.DownloadResumeTest;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.receiver.PackageReceiver;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;
import stubserver.MarketServer;

/** A download reports its result, the install and the install's result to LOG_DATA, with the app it is about. */
@RunWith(RobolectricTestRunner.class)
public class DownloadReportsTest {

    @Test
    public void downloadAndInstallAreReported() throws Exception {
        MarketServer server = MarketHost.server();
        Catalogue.App entry = server.catalogue().apps().get(1);
        DownloadUtils.downloadApp(DownloadResumeTest.updateOf(entry));

        // each report goes on its own call, so they arrive in any order; the state events carry the
        // task itself, so a start report is only sent when the waiting event is handled before the
        // task runs, and download threads that finish together may each repeat the completion's
        MarketHost.await("the result and install reports", () -> types(server).containsAll(List.of("3", "4")), 60);

        installed(entry);
        MarketHost.await("the install result report", () -> types(server).contains("5"), 30);
        for (Common.PhoneCaptureReq report : server.reports()) {
            assertEquals(entry.id, report.getAppId());
            assertEquals(entry.packageName, report.getAppPackage());
            assertEquals(String.valueOf(entry.versionCode), report.getAppVersion());
            assertEquals("0", report.getOperResult());
            assertEquals("5ca1ab1e00c0ffee", report.getDeviceNumber());
        }
    }

    /** The system installed the downloaded version and tells the manifest's package receiver so. */
    private static void installed(Catalogue.App entry) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = entry.packageName;
        info.versionCode = entry.versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = entry.packageName;
        info.applicationInfo.sourceDir = app.getPackageCodePath();
        shadowOf(app.getPackageManager()).installPackage(info);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + entry.packageName));
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(added).stream()
                .filter(r -> r instanceof PackageReceiver).findFirst().get();
        receiver.onReceive(app, added);
    }

    /** The kinds of report the server holds, each once, in order. */
    private static List<String> types(MarketServer server) {
        return server.reports().stream().map(Common.PhoneCaptureReq::getOperType).distinct().sorted()
                .collect(Collectors.toList());
    }
}
