package com.evredex.swappmarket.service;

import android.content.Intent;
import android.net.VpnService;

import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.VpnStateEvent;
import com.evredex.swappmarket.utils.Logger;

/**
 * The free-traffic VPN. StartVpnActivity starts it after the user's VPN consent, with the socket
 * name in the "SOCKNAME" extra; ShutDownVpnReceiver and, when the USB cable is pulled,
 * UsbDelegateImpl stop it with stopService. Its state reaches the side menu as VpnStateEvent.
 * The tunnel itself is not set up yet.
 */
public class TetherService extends VpnService {

    private static final String TAG = "TetherService";

    private String socketName;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            socketName = intent.getStringExtra("SOCKNAME");
        }
        Logger.logDebugWithTag(TAG, "启动 " + socketName);
        return START_NOT_STICKY;
    }

    /** The user took the VPN permission back in the system settings. */
    @Override
    public void onRevoke() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        EventPoster.postStateCode(VpnStateEvent.STATE_CLOSING);
        Logger.logDebugWithTag(TAG, "关闭 " + socketName);
        EventPoster.postStateCode(VpnStateEvent.STATE_CLOSED);
        super.onDestroy();
    }
}
