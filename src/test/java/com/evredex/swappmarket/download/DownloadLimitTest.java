package com.evredex.swappmarket.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.testing.MarketHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;
import stubserver.MarketServer;

/** With a limit of one parallel download, two downloads run one after the other and both finish. */
@RunWith(RobolectricTestRunner.class)
public class DownloadLimitTest {

    @Test
    public void limitOfOneRunsTwoDownloadsInTurn() throws Exception {
        MarketServer server = MarketHost.server();
        Catalogue.App first = server.catalogue().apps().get(1);
        Catalogue.App second = server.catalogue().apps().get(2);
        DownloadAppInfo a = DownloadResumeTest.updateOf(first);
        DownloadAppInfo b = DownloadResumeTest.updateOf(second);
        AppSettings.maxDownloadCount = 1;
        server.apkRequests().throttle(20);

        DownloadUtils.downloadApp(a);
        DownloadUtils.downloadApp(b);
        boolean[] done = new boolean[2];
        MarketHost.await("both downloads", () -> {
            assertTrue("two active at once", DownloadManager.getInstance().countActiveTasks() <= 1
                    && !(a.isStateDownloading() && b.isStateDownloading()));
            done[0] |= a.isStateCompleted();
            done[1] |= b.isStateCompleted();
            return done[0] && done[1];
        }, 60);

        assertArrayEquals(server.apks().bytes(first.id), Files.readAllBytes(new File(a.getDisplayName()).toPath()));
        assertArrayEquals(server.apks().bytes(second.id), Files.readAllBytes(new File(b.getDisplayName()).toPath()));
    }
}
