package com.evredex.swappmarket.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.evredex.swappmarket.ui.activity.StartVpnActivity;

/**
 * Explains the free-traffic service: with the phone plugged into a computer that is online, the
 * phone goes online through the computer, so no mobile data is used. Confirm starts it through
 * StartVpnActivity (VPN consent, then TetherService).
 */
public class FreeNetDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("免流量上网");
        builder.setMessage("用数据线将手机连接到已联网的电脑后开启，手机将通过电脑的网络上网，不消耗手机流量。"
                + "开启时需要允许建立VPN连接，拔掉数据线后服务自动关闭。");
        builder.setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                activity.startActivity(new Intent(activity, StartVpnActivity.class));
            }
        });
        builder.setNegativeButton("取消", null);
        return builder.create();
    }
}
