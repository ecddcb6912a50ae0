/*
 * Receives package broadcasts and forwards each intent to a PackageDelegate, which decides what
 * the action means.
 */
package com.evredex.swappmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evredex.swappmarket.receiver.delegate.PackageDelegate;
import com.evredex.swappmarket.receiver.delegate.PackageDelegateImpl;
import com.evredex.swappmarket.utils.Logger;

public class PackageReceiver extends BroadcastReceiver {

    private static final String TAG = "NetChangeReceiver";

    /**
     * Created with the receiver; getDelegate creates a replacement if it has been set to null.
     */
    private PackageDelegate delegate = new PackageDelegateImpl();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The receiver does not filter by action here; the delegate checks the action string
        // itself.
        if (getDelegate() != null) {
            delegate.handle(context, intent);
        } else {
            Logger.logErrorWithTag(TAG, "PackageReceiverDelegate 还未初始化");
        }
    }

    private PackageDelegate getDelegate() {
        if (delegate == null) {
            delegate = new PackageDelegateImpl();
        }
        return delegate;
    }
}
