package com.evredex.swappmarket.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.testing.MarketHost;
import com.evredex.swappmarket.testing.Screens;
import com.evredex.swappmarket.ui.activity.IndexActivity;
import com.evredex.swappmarket.ui.activity.SubjectDetailActivity;
import com.evredex.yukusoft.assist.proto.msg.client.Common;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A topic push message posts the topic notification, whose tap opens that topic and reports the
 * click; a tap handled by the click handler starts the home screen first when it is not open.
 * Opening a topic reports the click to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicPushTest {

    @Test
    public void tappingATopicNotificationOpensTheSubjectAndReportsTheClick() throws Exception {
        MarketHost.await("the app's services", () -> AppRuntime.getTaskScheduler() != null, 20);
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        UMessage msg = topic("t1", "3");

        PushAgent.getInstance(app).deliver(msg);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // A tap broadcasts the notification's intent; Robolectric doesn't deliver it to the manifest's receiver.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        shadowOf(app).getReceiversForIntent(tap).get(0).onReceive(app, tap);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(SubjectDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(3, open.getIntExtra("id", -1));
        MarketHost.await("the topic click report", () -> MarketHost.server().reports().stream()
                .anyMatch(r -> "7".equals(r.getOperType()) && "3".equals(r.getClickValue())), 20);
        Activity subject = Screens.start(open);
        assertEquals("周末必玩", ((TextView) subject.findViewById(R.id.tx_title_layout)).getText().toString());

        msg.after_open = UMessage.NOTIFICATION_GO_ACTIVITY;
        msg.activity = SubjectDetailActivity.class.getName();
        shadowOf(app).clearNextStartedActivities();
        PushAgent.getInstance(app).deliverClick(msg);
        // getNextStartedActivity hands out the latest start first: the home screen was started before the topic.
        assertEquals(SubjectDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(IndexActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void openingATopicReportsTheClickToTheServer() throws Exception {
        MarketHost.await("the app's services", () -> AppRuntime.getTaskScheduler() != null, 20);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SubjectDetailActivity.start(caller, 42, 5);
        MarketHost.await("the topic click report", () -> MarketHost.server().reports().stream()
                .anyMatch(r -> "7".equals(r.getOperType()) && "42".equals(r.getClickValue())), 20);
        Common.PhoneCaptureReq report = MarketHost.server().reports().stream()
                .filter(r -> "7".equals(r.getOperType())).findFirst().get();
        assertEquals("5ca1ab1e00c0ffee", report.getDeviceNumber());
        assertTrue(report.getVersion().length() > 0);
    }

    /** A topic push message (title 周末必玩, text 精选专题) naming the topic id. */
    static UMessage topic(String msgId, String id) {
        UMessage msg = new UMessage();
        msg.msg_id = msgId;
        msg.title = "周末必玩";
        msg.text = "精选专题";
        msg.builder_id = PushMessageHandler.TYPE_TOPIC;
        msg.extra.put("id", id);
        return msg;
    }
}
