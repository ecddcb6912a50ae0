/*
 * Builds the notification shown for an incoming push, picking the layout from the message's
 * builder_id. Gift and topic messages read one key from the message extras and hand it to
 * PushNotificationFactory, and every other id falls back to the parent's default notification.
 */
package com.evredex.swappmarket.push;

import android.app.Notification;
import android.content.Context;

import com.evredex.swappmarket.ui.widgets.PushNotificationFactory;
import com.evredex.swappmarket.utils.Logger;
import com.umeng.message.UmengMessageHandler;

public class PushMessageHandler extends UmengMessageHandler {

    /**
     * builder_id value that selects the gift-notification layout.
     */
    public final static int TYPE_GIFT = 1;

    /**
     * builder_id value that selects the topic-notification layout.
     */
    public final static int TYPE_TOPIC = 2;

    /**
     * A static, mutable switch shared by all instances; it gates only the gift case.
     */
    public static boolean enabled = true;

    @Override
    public Notification getNotification(Context context,
                                        com.umeng.message.entity.UMessage msg) {
        switch (msg.builder_id) {
            // 用户自定义消息处理以及消息展现方式二：自定义通知栏
            case TYPE_GIFT:
                if (enabled) {
                    // A missing "appId" extra yields null, which is passed on to the factory
                    // unchanged.
                    String appId = msg.extra.get("appId");
                    Logger.logError("友盟测试推送礼包参数信息appId ："+appId);
                    return PushNotificationFactory.createGiftNotification(context, appId, msg, this);
                } else {
                    // When gifts are switched off, an empty Notification object is returned in
                    // place of null.
                    return new Notification();
                }
            case TYPE_TOPIC:
                String id = msg.extra.get("id");
                Logger.logError("友盟测试推送专题参数信息id："+id);
                return PushNotificationFactory.createTopicNotification(context, id, msg, this);
            default:
                // For example, builder_id 0 or 3 matches neither case and takes the parent's
                // default layout.
                return super.getNotification(context, msg);
        }
    }

}
