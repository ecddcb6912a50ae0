package com.evredex.swappmarket.ui.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.download.DownloadResumeTest;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;

import java.io.File;
import java.util.Comparator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Catalogue;
import stubserver.MarketServer;

/**
 * In the downloads tab a task pauses, resumes from where it stopped, and is deleted with its file.
 * No home screen here: its title spinner turns while anything downloads, and Robolectric's looper,
 * whenever it idles, runs its frames until the download ends.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void pauseResumeAndDeleteATask() throws Exception {
        MarketServer server = MarketHost.server();
        // the largest APK, 4 KiB a range every 5 s: it downloads far longer than the test's waits
        Catalogue.App app = server.catalogue().apps().stream().max(Comparator.comparingInt(a -> a.size)).get();
        server.apkRequests().throttle(5000);
        // an update task, queued as update-all and the scanned links queue theirs
        DownloadUtils.downloadApp(DownloadResumeTest.updateOf(app));

        // opened as the download notification opens it
        ActivityController<ManagerCenterActivity> controller = Robolectric.buildActivity(ManagerCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManagerCenterActivity.class)).setup();
        Activity centre = controller.get();
        ManagerScreens.settle();
        MarketHost.await("the task row", () -> ManagerScreens.pageRow(centre, app.name) != null, 30);
        DownloadAppInfo task = AppRuntime.getCacheStore().findByPackageName(DownloadUtils.formatTaskKey(app.packageName, app.versionCode));
        CirculBtn button = (CirculBtn) ManagerScreens.pageRow(centre, app.name).findViewById(R.id.app_download_btn);
        MarketHost.await("the pause label", () -> "暂停".equals(ManagerScreens.label(button)), 30);
        // both threads have asked for their ranges and the first holds bytes to go on from
        MarketHost.await("the first bytes", () -> server.apkRequests().of(app.id).size() == 2
                && task.listeners.get(0).start > 0, 30);

        button.performClick();
        MarketHost.await("the resume label", () -> "继续".equals(ManagerScreens.label(button)), 30);
        // while its threads stop, a tap only says it is pausing
        MarketHost.await("the pause", task::isStatePaused, 30);
        long paused = task.getDownloadedBytes();
        int asked = server.apkRequests().of(app.id).size();

        button.performClick();
        // Robolectric's network is mobile data: resuming asks first
        ManagerScreens.confirm(centre, centre.getClass().getSimpleName());
        MarketHost.await("the resumed ranges", () -> server.apkRequests().of(app.id).size() == asked + 2, 30);
        MarketHost.await("more bytes", () -> task.getDownloadedBytes() > paused, 30);
        for (int i = asked; i < asked + 2; i++) {
            // each thread goes on from where it stopped
            assertFalse(server.apkRequests().of(app.id).get(i).range.startsWith("bytes=0-"));
        }

        File apk = new File(task.getDisplayName());
        // the menu acts only while the window has focus, which a device gives it once the dialog
        // is gone and Robolectric does not
        controller.windowFocusChanged(true);
        ManagerScreens.pageRow(centre, app.name).findViewById(R.id.app_menu).performClick();
        ManagerScreens.confirm(centre, "DeleteTaskDialog");
        ManagerScreens.settle();
        MarketHost.await("the row gone", () -> ManagerScreens.pageRow(centre, app.name) == null, 30);
        assertFalse(apk.exists());
        assertNull(AppRuntime.getCacheStore().findByPackageName(DownloadUtils.formatTaskKey(app.packageName, app.versionCode)));
    }
}
