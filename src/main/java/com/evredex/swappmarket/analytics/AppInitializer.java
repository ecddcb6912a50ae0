package com.evredex.swappmarket.analytics;

import android.content.Context;

import com.evredex.swappmarket.BuildConfig;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.push.PushClickHandler;
import com.evredex.swappmarket.push.PushMessageHandler;
import com.evredex.swappmarket.utils.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

/**
 * Starts the analytics and push SDKs. SWApplication calls init only in the main process, after
 * the application context is set.
 */
public class AppInitializer {

    private static final String TAG = "AppInitializer";

    public static void init() {
        Context context = SWApplication.getAppContext();

        MobclickAgent.setDebugMode(BuildConfig.ENABLE_LOG);

        PushAgent pushAgent = PushAgent.getInstance(context);
        pushAgent.setMessageHandler(new PushMessageHandler());
        pushAgent.setNotificationClickHandler(new PushClickHandler());
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.logDebugWithTag(TAG, "推送注册成功 " + deviceToken);
            }

            @Override
            public void onFailure(String code, String message) {
                Logger.logErrorWithTag(TAG, "推送注册失败 " + code + " " + message);
            }
        });
    }

    /** Turns the gift push notifications on or off (the setting "notify gifts"). */
    public static void setMessageHandlerEnabled(boolean enabled) {
        PushMessageHandler.enabled = enabled;
    }
}
