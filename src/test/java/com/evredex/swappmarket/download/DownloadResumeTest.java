package com.evredex.swappmarket.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.ApkRequests;
import stubserver.Catalogue;
import stubserver.MarketServer;

/** A download paused mid-way resumes with byte ranges from where each thread stopped. */
@RunWith(RobolectricTestRunner.class)
public class DownloadResumeTest {

    public static DownloadAppInfo updateOf(Catalogue.App entry) {
        MarketHost.await("the download service", () -> AppRuntime.getTaskScheduler() != null, 20);
        AtomicReference<AppInfo.UpgradeAppCheckRes> answer = new AtomicReference<>();
        AppRuntime.getInstance().subscribe(1, ApiCode.APP_UPGRADE_CHECK.getApiCode(),
                AppInfo.UpgradeAppCheckReq.newBuilder().addApp(AppInfo.UpgradeAppCheckReq.App.newBuilder()
                        .setPackageName(entry.packageName).setVersionCode(entry.versionCode - 1)).build(),
                AppInfo.UpgradeAppCheckRes.class, answer::set, Throwable::printStackTrace);
        MarketHost.await("the update", () -> answer.get() != null, 20);
        DownloadAppInfo info = new DownloadAppInfo(answer.get().getApp(0));
        // the code's file digest names no algorithm (see README), so the task carries no md5 to check
        info.setIconUrl("");
        return info;
    }

    @Test
    public void pausedDownloadResumesByByteRange() throws Exception {
        MarketServer server = MarketHost.server();
        Catalogue.App entry = server.catalogue().apps().get(0);
        DownloadAppInfo info = updateOf(entry);
        server.apkRequests().throttle(100);
        DownloadUtils.downloadApp(info);

        MarketHost.await("both ranges asked", () -> server.apkRequests().of(entry.id).size() == 2, 30);
        MarketHost.await("some bytes", () -> new File(info.getDisplayName()).length() > 0
                && info.getDownloadedBytes() > 0, 30);
        DownloadUtils.pauseDownload(info.getFileName());
        MarketHost.await("the pause", info::isStatePaused, 30);
        long paused = info.getDownloadedBytes();
        assertTrue(paused > 0 && paused < entry.size);

        server.apkRequests().throttle(0);
        DownloadUtils.downloadApp(info);
        MarketHost.await("the end", info::isStateCompleted, 60);

        List<String> ranges = new ArrayList<>();
        for (ApkRequests.Request r : server.apkRequests().of(entry.id)) {
            ranges.add(r.range);
        }
        assertEquals(4, ranges.size());
        long half = entry.size / 2;
        assertTrue(ranges.subList(0, 2).containsAll(List.of("bytes=0-" + (half - 1), "bytes=" + half + "-" + (entry.size - 1))));
        // each resumed range starts past its first start and ends where it ended
        for (int i = 2; i < 4; i++) {
            String[] asked = ranges.get(i).substring("bytes=".length()).split("-");
            long start = Long.parseLong(asked[0]);
            boolean first = asked[1].equals(Long.toString(half - 1));
            assertTrue(ranges.get(i), start > (first ? 0 : half) && start <= (first ? half - 1 : entry.size - 1));
        }
        assertArrayEquals(server.apks().bytes(entry.id), Files.readAllBytes(new File(info.getDisplayName()).toPath()));
    }
}
