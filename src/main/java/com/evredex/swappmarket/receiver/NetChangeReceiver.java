/*
 * Receives network-change broadcasts and passes each one to a NetChangeDelegate, which does the
 * actual work.
 */
package com.evredex.swappmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evredex.swappmarket.receiver.delegate.NetChangeDelegate;
import com.evredex.swappmarket.receiver.delegate.NetChangeDelegateImpl;
import com.evredex.swappmarket.utils.Logger;

/**
 * 收到网络切换广播
 */
public class NetChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "NetChangeReceiver";

	/**
	 * Created eagerly; getDelegate recreates it lazily if it is ever null.
	 */
	private NetChangeDelegate delegate = new NetChangeDelegateImpl();

	@Override
	public void onReceive(Context context, Intent intent) {
		// getDelegate assigns the field when it is null, so the delegate call that follows uses
		// the same instance.
		if (getDelegate() != null) {
			delegate.handle(context, intent);
		} else {
			Logger.logErrorWithTag(TAG,"NetChangeReciverDelegate 还未初始化");
		}
	}

	private NetChangeDelegate getDelegate() {
		if (delegate == null){
			delegate = new NetChangeDelegateImpl();
		}
		return delegate;
	}


}
