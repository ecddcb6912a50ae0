// Stand-in for the Umeng push SDK (not on Maven Central), with only the calls the app makes; registration hands out a device token kept on the device, and deliver/click/dismiss hand messages to the registered handlers.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import java.util.UUID;

public class PushAgent {

    private static final String PREFS_NAME = "push_agent";
    private static final String KEY_DEVICE_TOKEN = "device_token";

    private static PushAgent instance;

    private final Context context;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Registers this device for push. The token is made on first registration and kept, so the
     * same token comes back every time.
     */
    public void register(IUmengRegisterCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_DEVICE_TOKEN, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_DEVICE_TOKEN, token).apply();
        }
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        messageHandler = handler != null ? handler : new UmengMessageHandler();
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler != null ? handler : new UmengNotificationClickHandler();
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    /** Receiving side: a message arrived; the message handler shows it (on the main thread). */
    public void deliver(final UMessage msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                messageHandler.handleMessage(context, msg);
            }
        });
    }

    /** Receiving side: the user tapped the notification of msg. */
    public void deliverClick(final UMessage msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                clickHandler.handleMessage(context, msg);
            }
        });
    }

    /** Receiving side: the user dismissed the notification of msg. */
    public void deliverDismiss(final UMessage msg) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                clickHandler.dismissNotification(context, msg);
            }
        });
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }
}
