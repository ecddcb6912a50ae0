package com.evredex.swappmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evredex.swappmarket.ui.activity.SubjectDetailActivity;

/**
 * 点击专题推送通知: opens the topic through SubjectDetailActivity.start, which reports the click
 * as opening it in the app does.
 */
public class TopicNotificationReceiver extends BroadcastReceiver {

    public static final String ACTION_OPEN_TOPIC = "com.evredex.swappmarket.action.OPEN_TOPIC";

    @Override
    public void onReceive(Context context, Intent intent) {
        SubjectDetailActivity.start(context, intent.getIntExtra("id", -1), intent.getStringExtra("title"));
    }
}
