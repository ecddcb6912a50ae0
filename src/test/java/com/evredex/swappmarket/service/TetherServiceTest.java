package com.evredex.swappmarket.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.evredex.swappmarket.download.DownloadResumeTest;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.receiver.ShutDownVpnReceiver;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.UsbTether;

import java.io.DataInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The side menu's free-net row starts the free-traffic VPN (FreeNetDialog, StartVpnActivity,
 * TetherService) and the menu shows it open; it relays between the interface and the USB peer's
 * socket, downloads skip the data warning while it runs, and the shut-down broadcast stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {UsbTether.ShadowLocalSocketImpl.class, UsbTether.ShadowVpnBuilder.class})
public class TetherServiceTest {

    @Test
    public void startsFromTheMenuRelaysSkipsTheDataWarningAndShutsDown() throws Exception {
        FreeNetVpn vpn = FreeNetVpn.startFromTheMenu();
        MarketHost.await("the VPN report", () -> MarketHost.server().reports().stream()
                .anyMatch(r -> "6".equals(r.getOperType()) && "0".equals(r.getOperResult())), 30);
        vpn.peer.out.write("ping".getBytes(StandardCharsets.UTF_8));
        byte[] back = new byte[4];
        new DataInputStream(vpn.peer.in).readFully(back);
        assertEquals("the peer's bytes cross the interface (a loopback here) and come back", "ping",
                new String(back, StandardCharsets.UTF_8));

        DownloadUtils.downloadAppWithTrafficCheck(
                DownloadResumeTest.updateOf(MarketHost.server().catalogue().apps().get(1)), vpn.home);
        assertNull("no data warning", vpn.home.getSupportFragmentManager().findFragmentByTag("IndexActivity"));

        vpn.deliver(new Intent(ShutDownVpnReceiver.ACTION_SHUTDOWN_VPN), ShutDownVpnReceiver.class);
        vpn.stopAsTheSystemDoes();
        assertEquals("the socket is closed", -1, vpn.peer.in.read());
        DownloadUtils.downloadAppWithTrafficCheck(
                DownloadResumeTest.updateOf(MarketHost.server().catalogue().apps().get(2)), vpn.home);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the data warning is back", vpn.home.getSupportFragmentManager().findFragmentByTag("IndexActivity"));
    }
}
