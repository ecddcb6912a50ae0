/*
 * Fullscreen activity with no layout that only obtains VPN consent and then starts TetherService.
 * When VpnService.prepare returns an intent, the system consent screen is opened for a result.
 * When it returns null, onActivityResult is called directly with RESULT_OK. Either way the
 * activity finishes once the result is handled.
 */
package com.evredex.swappmarket.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.VpnService;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.service.TetherService;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ToastUtils;

public class StartVpnActivity extends BaseActivity {
    /**
     * Sent to the service as the "SOCKNAME" extra; set in requestVpnPermission before any result
     * can arrive.
     */
    private String socketName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags are set before any content view, which this activity never sets.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestVpnPermission();
    }


    private void requestVpnPermission() {
        socketName = "swvpn";

        // A non-null intent means the user must still approve the VPN; null means consent is
        // already in place.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            Logger.logErrorWithTag("Setting", "startActivityForResult(intent, 0);");
            startActivityForResult(intent, 0);
        } else {
            // VPN permission already granted
            onActivityResult(0, RESULT_OK, null);
            Logger.logErrorWithTag("Setting", "onActivityResult(intent, 0);");
        }
    }

    @Override
    protected void onActivityResult(int request, int result, Intent data) {
        Logger.logErrorWithTag("StartVpnActivity", "" + result);
        // Only RESULT_OK starts the service; any other result shows the permission toast. Both
        // paths then finish.
        if (result == RESULT_OK) {
            Intent intent = new Intent(this, TetherService.class);

            intent = intent.putExtra("SOCKNAME", socketName);

            ComponentName componentName = startService(intent);
            if (componentName != null) {

            }
            ToastUtils.showToast("服务在开启中");
        } else if ("no permission".equals("no permission")) {
            ToastUtils.showToast("VPN服务开启失败，需要授权VPN权限");
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
