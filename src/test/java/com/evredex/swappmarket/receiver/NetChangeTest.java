package com.evredex.swappmarket.receiver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.download.DownloadResumeTest;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Catalogue;
import stubserver.MarketServer;

/**
 * Losing the network stops the waiting download (the running one keeps going, as the code's
 * comments say) and Wi-Fi coming back restarts it (the manifest's NetChangeReceiver).
 */
@RunWith(RobolectricTestRunner.class)
public class NetChangeTest {

    @Test
    public void lostNetworkStopsTheWaitingDownloadAndWifiRestartsIt() throws Exception {
        MarketServer server = MarketHost.server();
        Catalogue.App first = server.catalogue().apps().get(1);
        Catalogue.App second = server.catalogue().apps().get(2);
        DownloadAppInfo a = DownloadResumeTest.updateOf(first);
        DownloadAppInfo b = DownloadResumeTest.updateOf(second);
        AppSettings.maxDownloadCount = 1;
        server.apkRequests().throttle(100);
        DownloadUtils.downloadApp(a);
        DownloadUtils.downloadApp(b);
        MarketHost.await("the first running, the second waiting",
                () -> a.isStateDownloading() && a.getDownloadedBytes() > 0 && b.isStateWaiting(), 30);

        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        deliverConnectivityChange(app);
        assertTrue("the waiting task leaves the queue on loss", b.isStateFailed());
        assertTrue("the running task keeps going", a.isStateDownloading());

        server.apkRequests().throttle(0);
        MarketHost.await("the first to end", a::isStateCompleted, 60);
        assertFalse("nothing restarts the second without a network", b.isStateDownloading() || b.isStateCompleted());

        Screens.onWifi();
        deliverConnectivityChange(app);
        MarketHost.await("the second to end", b::isStateCompleted, 60);

        assertArrayEquals(server.apks().bytes(first.id), Files.readAllBytes(new File(a.getDisplayName()).toPath()));
        assertArrayEquals(server.apks().bytes(second.id), Files.readAllBytes(new File(b.getDisplayName()).toPath()));
    }

    /** Hands the broadcast to the manifest's receiver (Robolectric's sendBroadcast does not reach it). */
    private static void deliverConnectivityChange(Application app) {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(change).stream()
                .filter(r -> r instanceof NetChangeReceiver).findFirst().get();
        receiver.onReceive(app, change);
    }
}
