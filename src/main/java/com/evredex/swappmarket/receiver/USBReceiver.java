/*
 * Handles USB state broadcasts by passing them to a UsbDelegate and then saving whether a cable is
 * connected. The connection state is stored in preferences as 1 or 0.
 */
package com.evredex.swappmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evredex.swappmarket.receiver.delegate.UsbDelegate;
import com.evredex.swappmarket.receiver.delegate.UsbDelegateImpl;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PrefsHelper;

/**
 * 接收USB状态广播，交给代理处理并记录数据线连接状态
 */
public class USBReceiver extends BroadcastReceiver {
	
	private static final String TAG = "BootReceiver";

	/**
	 * Preference key holding 1 when the last USB_STATE broadcast reported "connected", and 0
	 * otherwise.
	 */
	private static final String KEY_USB_ON_OFF = "USB_ON_OFF_KEY";

	private UsbDelegate delegate = new UsbDelegateImpl();
	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored, and the preference is left as it was.
		if (intent.getAction().equals("android.hardware.usb.action.USB_STATE")) {
			if (getDelegate() != null) {
				delegate.handle(context, intent);
			} else {
				Logger.logErrorWithTag(TAG, "USBReceiver 还未初始化");
			}
			// The intent's extras must be non-null; a missing "connected" extra reads as false, so
			// 0 is stored.
			if (intent.getExtras().getBoolean("connected")) {
				new PrefsHelper(context).putInt(KEY_USB_ON_OFF, 1);
			} else {
				new PrefsHelper(context).putInt(KEY_USB_ON_OFF, 0);
			}
		}
	}

	private UsbDelegate getDelegate() {
		if (delegate == null){
			delegate = new UsbDelegateImpl();
		}
		return  delegate;
	}
}
