/*
 * Handles a boot broadcast by writing a single info log line under the "BootReceiver" tag. It
 * inspects neither the context nor the intent.
 */
package com.evredex.swappmarket.receiver.delegate;

import android.content.Context;
import android.content.Intent;

import com.evredex.swappmarket.utils.Logger;

/***
 * 负责处理{@link android.content.BroadcastReceiver#onReceive} 接收到广播的业务逻辑
 */
public class BootReceiverDelegate implements BootDelegate {
    /**
     * log tag of this clazz
     */
    private static final String TAG = "BootReciverDelegate";

    @Override
    public void handle(Context context, Intent intent) {
        logReceive(context);
    }


    private void logReceive(Context context) {
        Logger.logInfoWithTag("BootReceiver", "BroadcastReceiver onReceive here.... ");
    }
}
