/*
 * Handles a network change in two steps. It first builds a NetworkState snapshot and posts it
 * through EventPoster, then runs EventLogger.logFirstInstall on a new background thread. The
 * intent's contents are not read; the state is queried fresh from NetworkUtils each time.
 */
package com.evredex.swappmarket.receiver.delegate;

import android.content.Context;
import android.content.Intent;

import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.event.NetworkState;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.NetworkUtils;

public class NetChangeDelegateImpl implements NetChangeDelegate {

    @Override
    public void handle(Context context, Intent intent) {
        // The state is posted synchronously on the calling thread before the background work is
        // started.
        reportNetworkState(context);
        refreshInBackground(context);
    }

    /**
     * 网络切换判断网络类型
     */
    private void reportNetworkState(Context context) {
        NetworkState state = new NetworkState();
        if (!NetworkUtils.isNetworkAvailable(context)) {
            state.available = false;
        } else {
            state.available = true;
            // The wifi flag is only ever set to true here; otherwise it keeps whatever default
            // NetworkState gives it.
            if (NetworkUtils.isWifiConnected(context)) {
                state.setWifi(true);
            }
        }
        // The network type is recorded even when the network is unavailable.
        state.networkType = NetworkUtils.getNetworkType(context);
        Logger.logDebug( "网络状态发生切换:" + state.toString());
        EventPoster.postNetworkState(state);
    }

    private void refreshInBackground(final Context context) {
        // A new thread is created on every broadcast, so rapid network changes can overlap these
        // calls.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EventLogger.logFirstInstall(context);
            }
        }).start();

    }

}
