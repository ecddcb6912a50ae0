package com.evredex.swappmarket.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.umeng.message.PushAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A topic push message whose id is not a number posts the push SDK's default notification. (Not in
 * TopicPushTest: PushAgent keeps the application of the first test in the JVM, and that test's
 * click handler check needs it to be its own.)
 */
@RunWith(RobolectricTestRunner.class)
public class PushDefaultNotificationTest {

    @Test
    public void aTopicWithANonNumericIdPostsTheDefaultNotification() throws Exception {
        MarketHost.await("the app's services", () -> AppRuntime.getTaskScheduler() != null, 20);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        PushAgent.getInstance(app).deliver(TopicPushTest.topic("t2", "weekend"));
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("周末必玩", shadowOf(notification).getContentTitle().toString());
        assertEquals("精选专题", shadowOf(notification).getContentText().toString());
    }
}
