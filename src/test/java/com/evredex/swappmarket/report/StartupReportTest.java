package com.evredex.swappmarket.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.MarketServer;

/** The home screen's first location reports the start of the app to LOG_DATA with the device and the app version. */
@RunWith(RobolectricTestRunner.class)
public class StartupReportTest {

    @Test
    public void startIsReported() throws Exception {
        MarketServer server = MarketHost.server();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Screens.launchToHome();

        MarketHost.await("the start report", () -> !starts(server).isEmpty(), 30);
        Common.PhoneCaptureReq report = starts(server).get(0);
        assertEquals("5ca1ab1e00c0ffee", report.getDeviceNumber());
        assertEquals("1.3.3", report.getVersion());
        assertEquals("SWMarket", report.getChannel());
    }

    private static List<Common.PhoneCaptureReq> starts(MarketServer server) {
        return server.reports().stream().filter(r -> "1".equals(r.getOperType())).collect(Collectors.toList());
    }
}
