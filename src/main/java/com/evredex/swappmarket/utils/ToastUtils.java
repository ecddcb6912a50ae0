/*
 * Shows toasts through one shared Toast built from the application context, so a new message
 * replaces the visible one instead of queueing behind it.
 */
package com.evredex.swappmarket.utils;

import android.widget.Toast;

import com.evredex.swappmarket.application.SWApplication;

public class ToastUtils {


	private static Toast currentToast = null;
	

	/**
	 * 工具类方法，显示Toast消息
	 */
	public static void showToast(String msg) {
		showToast(msg, Toast.LENGTH_SHORT);
	}


	public static void showToast(@android.support.annotation.StringRes int msgId) {
		showToast(ResourceUtils.getString(msgId));
	}

	/**
	 * 在当前界面显示Toast动画的省事方法
	 */
	public static void showToast(String msg, int len) {
		if (currentToast == null) {
			currentToast = Toast.makeText(SWApplication.getAppContext(), msg, len);
		}
		else {
			// Only the text changes here, so the length passed on the first call stays in effect.
			currentToast.setText(msg);
		}
		
		currentToast.show();
	}
	
	

	
	public static void cancelToast() {
		if (currentToast != null) {
			currentToast.cancel();
		}
	}
}
