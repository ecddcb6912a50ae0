package com.evredex.swappmarket.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swmarket.greendao.AppInfoEntity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Catalogue;
import stubserver.MarketServer;

/** An update found on the server downloads, is recorded in the database and opens the system installer. */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

    @Test
    public void downloadCompletesIsRecordedAndOpensTheInstaller() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MarketServer server = MarketHost.server();
        Catalogue.App entry = server.catalogue().apps().get(1);
        DownloadAppInfo info = DownloadResumeTest.updateOf(entry);
        DownloadUtils.downloadApp(info);

        AtomicReference<Intent> installer = new AtomicReference<>();
        MarketHost.await("the installer", () -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && Intent.ACTION_VIEW.equals(next.getAction())) {
                installer.set(next);
            }
            return installer.get() != null;
        }, 60);

        assertEquals("application/vnd.android.package-archive", installer.get().getType());
        File apk = new File(installer.get().getData().getPath());
        assertArrayEquals(server.apks().bytes(entry.id), Files.readAllBytes(apk.toPath()));
        AppInfoEntity row = AppRuntime.getDownloadDao().load((long) entry.id);
        assertNotNull(row);
        assertEquals(info.getFileName(), DownloadUtils.formatTaskKey(entry.packageName, entry.versionCode));
    }
}
