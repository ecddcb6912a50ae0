package com.evredex.swappmarket.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.GiftCollActivity;
import com.evredex.swappmarket.ui.activity.SettingActivity;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

/**
 * A gift push message posts the gift notification, which opens the app's gift set, while the
 * gift switch of the settings is on; switched off, the same message posts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GiftPushTest {

    @Test
    public void giftMessagePostsTheGiftNotificationOnlyWhileTheSwitchIsOn() throws Exception {
        MarketHost.await("the app's services", () -> AppRuntime.getTaskScheduler() != null, 20);
        Context app = RuntimeEnvironment.application;
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        PushAgent.getInstance(app).deliver(gift("m1"));
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        ShadowPendingIntent open = shadowOf(notification.contentIntent);
        assertEquals(GiftCollActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());
        assertEquals(1011, open.getSavedIntent().getIntExtra("appId", 0));

        Activity settings = Screens.start(new Intent(app, SettingActivity.class));
        CheckBox giftSwitch = (CheckBox) settings.findViewById(R.id.setting_switch_gif_notify);
        giftSwitch.performClick();
        assertEquals(false, giftSwitch.isChecked());
        PushAgent.getInstance(app).deliver(gift("m2"));
        assertEquals(1, shadowOf(manager).size());
    }

    private static UMessage gift(String id) {
        UMessage msg = new UMessage();
        msg.msg_id = id;
        msg.title = "礼包";
        msg.text = "新手礼包";
        msg.builder_id = PushMessageHandler.TYPE_GIFT;
        msg.extra.put("appId", "1011");
        return msg;
    }
}
