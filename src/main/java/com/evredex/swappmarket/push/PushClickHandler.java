/*
 * Logs each push-notification click or dismissal, keeps the parent handler's behaviour, and
 * reports it to MobclickAgent analytics. Every click override reports the same event key,
 * "click_notification", with an "action" parameter naming the path taken, so one event can be
 * split by how the tap was handled. A dismissal reports its own key with no parameters.
 * openActivity is the only override with extra logic: before handing over to the parent, it
 * launches the home screen in a new task when that screen is not already open.
 */
package com.evredex.swappmarket.push;

import android.content.Context;
import android.content.Intent;

import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.ui.activity.IndexActivity;
import com.evredex.swappmarket.utils.Logger;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengNotificationClickHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * Handles taps on and dismissals of push notifications. Each override keeps the parent's behaviour
 * and then passes an event key to MobclickAgent.
 */
public class PushClickHandler extends UmengNotificationClickHandler {

    /**
     * The fully qualified class name, used only as the log tag.
     */
    private static final String TAG = PushClickHandler.class.getName();

    /**
     * 可以在这里做一些与消息推送有关的统计
     *
     * 这个方法会在用户关闭了通知消息之后被调用
     */
    @Override
    public void dismissNotification(Context context, com.umeng.message.entity.UMessage umEntity) {
        Logger.logDebugWithTag(TAG, "dismissNotification");
        super.dismissNotification(context, umEntity);

        // Unlike the click paths, this event carries no parameter map.
        MobclickAgent.onEvent(context, "dismiss_notification");
    }

    @Override
    public void launchApp(Context context, com.umeng.message.entity.UMessage umEntity) {
        Logger.logDebugWithTag(TAG, "launchApp");
        super.launchApp(context, umEntity);
        // A new map is built on every call, holding one entry; for this path it is "action" ->
        // "launch_app".
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "launch_app");
        MobclickAgent.onEvent(context, "click_notification", parameters);
    }

    @Override
    public void openActivity(Context context, com.umeng.message.entity.UMessage umEntity) {
        // The home-screen check reads state kept by BaseActivity, so it only reflects activities
        // that register there.
        Logger.logDebugWithTag(TAG, "openActivity");
        // 如果在前台 不用重新启动 否则会打开两个
        if (!BaseActivity.isIndexInStack()) {
            Intent intent = new Intent(context, IndexActivity.class);
            // The context here need not be an Activity, and Android requires
            // FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        // IndexActivity is started, when needed, before the parent handles the notification's own
        // activity target.
        super.openActivity(context, umEntity);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "open_activity");
        MobclickAgent.onEvent(context, "click_notification", parameters);
    }

    @Override
    public void openUrl(Context context, com.umeng.message.entity.UMessage umEntity) {
        Logger.logDebugWithTag(TAG, "openUrl");
        // The analytics event is sent after the parent has opened the URL.
        super.openUrl(context, umEntity);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "open_url");
        MobclickAgent.onEvent(context, "click_notification", parameters);
    }

    @Override
    public void dealWithCustomAction(Context context, com.umeng.message.entity.UMessage umEntity) {
        Logger.logDebugWithTag(TAG, "dealWithCustomAction");
        // The parent's custom-action handling runs first; the event is reported with action
        // "custom_action".
        super.dealWithCustomAction(context, umEntity);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "custom_action");
        MobclickAgent.onEvent(context, "click_notification", parameters);
    }

    @Override
    public void autoUpdate(Context context, com.umeng.message.entity.UMessage umEntity) {
        Logger.logDebugWithTag(TAG, "autoUpdate");
        // The event is reported with action "auto_update" once the parent's handling returns.
        super.autoUpdate(context, umEntity);
        Map<String, String> parameters = new HashMap<>();
        parameters.put("action", "auto_update");
        MobclickAgent.onEvent(context, "click_notification", parameters);
    }
}
