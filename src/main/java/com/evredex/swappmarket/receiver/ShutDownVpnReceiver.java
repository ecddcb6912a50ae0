/*
 * Stops TetherService when it receives the shutdown-VPN action, and shows a toast and writes logs
 * along the way.
 */
package com.evredex.swappmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evredex.swappmarket.service.TetherService;
import com.evredex.swappmarket.utils.AppUtils;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ToastUtils;

public class ShutDownVpnReceiver extends BroadcastReceiver {

    /**
     * Custom action string that this receiver responds to; any other action is ignored.
     */
    public static final String ACTION_SHUTDOWN_VPN = "com.evredex.swappmarket.action.SHUTDOWN_VPNSERVICE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent must carry an action, because equals is called on the value getAction
        // returns.
        if (intent.getAction().equals(ACTION_SHUTDOWN_VPN)) {
            // The toast is shown whether or not the service turns out to be running.
            ToastUtils.showToast("关闭VPN服务");
            // 判断服务是否已经开启 开启了就关闭
            if (AppUtils.isServiceRunning(context, TetherService.class.getName())) {
                Logger.logError("服务还在运行中");
                // stopService is only requested when AppUtils reports the service as running.
                context.stopService(new Intent(context, TetherService.class));
            } else {
                Logger.logError("服务已关闭");
            }
            Logger.logError("关闭VPN服务");
        }
    }
}
