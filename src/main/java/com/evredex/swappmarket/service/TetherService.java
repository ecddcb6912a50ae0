package com.evredex.swappmarket.service;

import android.content.Intent;
import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.VpnStateEvent;
import com.evredex.swappmarket.report.LogReporter;
import com.evredex.swappmarket.utils.Logger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The free-traffic VPN, written from its callers (the first commit had no such class): a stand-in
 * for the service that carries the phone's traffic over the USB cable. StartVpnActivity starts it
 * after the user's VPN consent, with the socket name in the "SOCKNAME" extra; it sets up the VPN
 * interface, joins the local socket of that name (the USB-tethered peer's end) and copies the
 * bytes between the two as they come: the peer's side and any framing are not in the code, so
 * none is added. ShutDownVpnReceiver and, when the USB cable is pulled, UsbDelegateImpl stop it
 * with stopService; it stops itself when the VPN or the socket cannot be set up or ends. Its state
 * reaches the side menu as VpnStateEvent; AppUtils.isServiceRunning tells the app that it runs.
 */
public class TetherService extends VpnService {

    private static final String TAG = "TetherService";

    private String socketName;
    private Thread worker;
    private volatile ParcelFileDescriptor tun;
    private volatile LocalSocket socket;
    private volatile boolean destroyed;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            socketName = intent.getStringExtra("SOCKNAME");
        }
        Logger.logDebugWithTag(TAG, "启动 " + socketName);
        if (worker == null) {
            EventPoster.postStateCode(VpnStateEvent.STATE_OPENING);
            worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    tunnel();
                }
            }, TAG);
            worker.start();
        }
        return START_NOT_STICKY;
    }

    /** Sets up the VPN and joins the socket, then relays until either side ends. */
    private void tunnel() {
        try {
            // The code names no address or route; establish needs one of each, so these send all
            // IPv4 traffic into the interface.
            tun = new Builder().setSession(socketName)
                    .addAddress("10.0.0.2", 32)
                    .addRoute("0.0.0.0", 0)
                    .establish();
            if (tun == null) {
                throw new IOException("VPN not prepared");
            }
            socket = new LocalSocket();
            socket.connect(new LocalSocketAddress(socketName));
        } catch (Exception e) {
            Logger.logErrorWithTag(TAG, "开启失败 " + e);
            if (destroyed) {
                closeTunnel();
            }
            LogReporter.reportVpn(false, String.valueOf(e.getMessage()));
            stopSelf();
            return;
        }
        if (destroyed) {
            closeTunnel();
            return;
        }
        EventPoster.postStateCode(VpnStateEvent.STATE_OPEN);
        try {
            final InputStream fromTun = new FileInputStream(tun.getFileDescriptor());
            final OutputStream toSocket = socket.getOutputStream();
            Thread up = new Thread(new Runnable() {
                @Override
                public void run() {
                    copy(fromTun, toSocket);
                }
            }, TAG + "-up");
            up.setDaemon(true);
            up.start();
            copy(socket.getInputStream(), new FileOutputStream(tun.getFileDescriptor()));
        } catch (IOException e) {
            Logger.logErrorWithTag(TAG, "连接断开 " + e);
        }
        stopSelf();
    }

    private void closeTunnel() {
        try {
            if (socket != null) {
                socket.close();
            }
            if (tun != null) {
                tun.close();
            }
        } catch (IOException e) {
            Logger.logErrorWithTag(TAG, "关闭失败 " + e);
        }
    }

    private static void copy(InputStream in, OutputStream out) {
        byte[] buffer = new byte[32767];
        try {
            int n;
            while ((n = in.read(buffer)) >= 0) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            Logger.logDebugWithTag(TAG, "转发结束 " + e);
        }
    }

    /** The user took the VPN permission back in the system settings. */
    @Override
    public void onRevoke() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        destroyed = true;
        EventPoster.postStateCode(VpnStateEvent.STATE_CLOSING);
        Logger.logDebugWithTag(TAG, "关闭 " + socketName);
        closeTunnel();
        EventPoster.postStateCode(VpnStateEvent.STATE_CLOSED);
        super.onDestroy();
    }
}
