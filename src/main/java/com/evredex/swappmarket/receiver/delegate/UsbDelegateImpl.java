/*
 * Reacts to USB_STATE broadcasts: a connect is only logged, while a disconnect stops TetherService
 * if it is running and tells the user with a toast.
 */
package com.evredex.swappmarket.receiver.delegate;

import android.content.Context;
import android.content.Intent;

import com.evredex.swappmarket.service.TetherService;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ToastUtils;

public class UsbDelegateImpl implements UsbDelegate {

    private static final String TAG = "PowerReciverDelegate";

    private static final int STATE_FLAG=1;

    @Override
    public void handle(Context context,Intent intent) {
        // The action is checked again here, so intents with other actions do nothing, even when
        // passed in directly.
        if (intent.getAction().equals("android.hardware.usb.action.USB_STATE")) {
            // The intent's extras must be non-null; an absent "connected" extra reads as false and
            // takes the disconnect path.
            if (intent.getExtras().getBoolean("connected")) {
                Logger.logErrorWithTag("PowerReceiver", "数据线连接，可开启服务重新连接");
            } else {
                Logger.logErrorWithTag("PowerReceiver", "数据线断掉");
                // The toast and the stop request happen only when AppUtils reports the service as
                // running.
                if (AppUtils.isServiceRunning(context, TetherService.class.getName())) {
                    ToastUtils.showToast("数据线断掉，关闭免流量上网服务");
                    context.stopService(new Intent(context, TetherService.class));
                }
            }
        }
    }

}
