package com.evredex.swappmarket.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.HttpException;
import stubserver.Catalogue;

/** Requests go through AppRuntime.subscribe to the server; answers reach onSuccess, failures onError. */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestTest {

    @Test
    public void parsedAnswerReachesOnSuccess() {
        Catalogue.App app = MarketHost.server().catalogue().apps().get(0);
        AppInfo.UpgradeAppCheckReq req = AppInfo.UpgradeAppCheckReq.newBuilder()
                .addApp(AppInfo.UpgradeAppCheckReq.App.newBuilder()
                        .setPackageName(app.packageName).setVersionCode(app.versionCode - 1))
                .build();
        AtomicReference<AppInfo.UpgradeAppCheckRes> answer = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();

        AppRuntime.getInstance().subscribe(1, ApiCode.APP_UPGRADE_CHECK.getApiCode(), req,
                AppInfo.UpgradeAppCheckRes.class, answer::set, error::set);
        MarketHost.await("the answer", () -> answer.get() != null || error.get() != null, 20);

        assertNull(error.get());
        assertEquals(1, answer.get().getAppCount());
        assertEquals(app.packageName, answer.get().getApp(0).getPackageName());
        assertEquals(app.versionCode, answer.get().getApp(0).getVersionCodeNew());
    }

    @Test
    public void failingRequestReachesOnError() {
        AtomicReference<Object> answer = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();

        // a command number that the server does not serve
        AppRuntime.getInstance().subscribe(2, 9999, null, AppInfo.UpgradeAppCheckRes.class, answer::set, error::set);
        MarketHost.await("the failure", () -> answer.get() != null || error.get() != null, 20);

        assertNull(answer.get());
        assertTrue(error.get() instanceof HttpException);
        assertEquals(404, ((HttpException) error.get()).code());
    }
}
