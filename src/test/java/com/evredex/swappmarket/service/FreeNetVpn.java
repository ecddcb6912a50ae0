package com.evredex.swappmarket.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.testing.UsbTether;
import com.evredex.swappmarket.ui.activity.IndexActivity;

import java.util.Collections;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The free-traffic VPN as the user starts it from the side menu, for TetherServiceTest and
 * UsbUnplugTest (one test per class: the app's static state, its event bus among it, outlives a
 * test, and a second test's menu missed the VPN events). It stands in for the system: it starts
 * and destroys the service and keeps ActivityManager's running-service list, which a phone keeps
 * itself.
 */
final class FreeNetVpn {

    private final Application app = RuntimeEnvironment.getApplication();
    IndexActivity home;
    UsbTether.Peer peer;
    private ServiceController<TetherService> service;

    /** Free-net row -> FreeNetDialog -> StartVpnActivity -> TetherService; the menu shows it open. */
    static FreeNetVpn startFromTheMenu() throws Exception {
        FreeNetVpn vpn = new FreeNetVpn();
        vpn.start();
        return vpn;
    }

    private void start() throws Exception {
        home = (IndexActivity) Screens.launchToHome();
        shadowOf(home).getNextStartedActivity(); // the location permission request
        peer = UsbTether.listen("swvpn");
        home.findViewById(20160).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) home.getFragmentManager().findFragmentByTag("freeNet");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Activity consent = Screens.start(shadowOf(home).getNextStartedActivity()); // StartVpnActivity
        shadowOf(consent).receiveResult(shadowOf(consent).getNextStartedActivity(), Activity.RESULT_OK, null); // the user allows the VPN
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(TetherService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(TetherService.class, started).create().startCommand(0, 1);
        running(true);
        assertEquals("开启中", menuText());
        MarketHost.await("the menu to show the VPN open", () -> "已打开".equals(menuText()), 30);
    }

    /** The receiver asked to stop the service: the system destroys it and the menu shows it closed. */
    void stopAsTheSystemDoes() {
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(TetherService.class.getName(), stopped.getComponent().getClassName());
        service.destroy();
        running(false);
        MarketHost.await("the menu to show the VPN closed", () -> "已关闭".equals(menuText()), 30);
    }

    private void running(boolean on) {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TetherService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(on ? Collections.singletonList(info) : Collections.emptyList());
    }

    private String menuText() {
        return ((TextView) home.findViewById(20160).findViewById(R.id.slidingmenu_vpn_text)).getText().toString();
    }

    /** Hands the broadcast to the manifest's receiver (Robolectric's sendBroadcast does not reach it). */
    void deliver(Intent intent, Class<? extends BroadcastReceiver> type) {
        BroadcastReceiver receiver = shadowOf(app).getReceiversForIntent(intent).stream()
                .filter(type::isInstance).findFirst().get();
        receiver.onReceive(app, intent);
    }
}
