package com.evredex.swappmarket.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.receiver.NetChangeReceiver;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.Catalogue;

/** With "download in Wi-Fi only" on, moving to mobile data stops the queued download. */
@RunWith(RobolectricTestRunner.class)
public class WifiOnlyTest {

    @Test
    public void mobileDataStopsTheQueuedDownload() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity home = Screens.launchToHome();
        home.findViewById(R.id.llayout_setting).performClick();
        Activity settings = Screens.start(shadowOf(home).getNextStartedActivity());
        settings.findViewById(R.id.setting_switch_download_app_in_wifi).performClick();
        settings.findViewById(R.id.setting_download_count_img1).performClick(); // one download at a time
        MarketHost.await("the download service", () -> AppRuntime.getTaskScheduler() != null, 20);

        List<Catalogue.App> apps = MarketHost.server().catalogue().apps();
        AtomicReference<AppInfo.UpgradeAppCheckRes> answer = new AtomicReference<>();
        AppRuntime.getInstance().subscribe(1, ApiCode.APP_UPGRADE_CHECK.getApiCode(),
                AppInfo.UpgradeAppCheckReq.newBuilder()
                        .addApp(AppInfo.UpgradeAppCheckReq.App.newBuilder().setPackageName(apps.get(1).packageName).setVersionCode(0))
                        .addApp(AppInfo.UpgradeAppCheckReq.App.newBuilder().setPackageName(apps.get(2).packageName).setVersionCode(0)).build(),
                AppInfo.UpgradeAppCheckRes.class, answer::set, Throwable::printStackTrace);
        MarketHost.await("the updates", () -> answer.get() != null, 20);
        DownloadAppInfo first = new DownloadAppInfo(answer.get().getApp(0));
        DownloadAppInfo second = new DownloadAppInfo(answer.get().getApp(1));
        first.setIconUrl("");
        second.setIconUrl("");

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, android.telephony.TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        DownloadUtils.downloadApp(first);
        DownloadUtils.downloadApp(second);
        new NetChangeReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(5, second.getDownloadState());
    }
}
