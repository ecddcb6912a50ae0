package com.evredex.swappmarket.ui.widgets;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.receiver.TopicNotificationReceiver;
import com.evredex.swappmarket.ui.activity.GiftCollActivity;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.utils.DateUtils;
import com.evredex.swmarket.greendao.UpgradeAppEntity;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.List;

/**
 * Builds the app's custom notifications on the R.layout.layout_push_notification views
 * (notify_layout, txt_title, txt_sub_title, txt_time, btn_open).
 */
public class PushNotificationFactory {

    /**
     * Builder for the notifications that are refreshed in place; only the first showing makes a
     * sound.
     */
    public static NotificationCompat.Builder createBuilder() {
        return new NotificationCompat.Builder(SWApplication.getAppContext())
                .setSmallIcon(R.mipmap.ic_launcher)
                .setOnlyAlertOnce(true);
    }

    public static RemoteViews createRemoteViews() {
        return new RemoteViews(SWApplication.getAppContext().getPackageName(), R.layout.layout_push_notification);
    }

    /**
     * Opens the installed app; when it has no launcher entry, its system details page.
     */
    public static PendingIntent createOpenIntent(String packageName) {
        Context context = SWApplication.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(context, packageName.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Notification of waiting updates: the app name, subTitle and the time; a tap opens the
     * update tab of the manager centre. notifyId, the id the caller posts it under, is the
     * request code of that tap intent.
     */
    public static NotificationCompat.Builder createUpdateBuilder(List<UpgradeAppEntity> updateList, String subTitle,
                                                                 int notifyId) {
        Context context = SWApplication.getAppContext();
        RemoteViews views = createRemoteViews();
        views.setTextViewText(R.id.txt_title, context.getString(R.string.app_name));
        views.setTextViewText(R.id.txt_sub_title, subTitle);
        views.setTextViewText(R.id.txt_time, DateUtils.formatCurrentTime());
        views.setViewVisibility(R.id.btn_open, View.GONE);
        views.setViewVisibility(R.id.txt_time, View.VISIBLE);

        PendingIntent openUpdates = PendingIntent.getActivity(context, notifyId,
                new Intent(context, ManagerCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(ManagerCenterHelper.EXTRA_START_TAB, ManagerCenterHelper.TAB_UPDATE),
                PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notify_layout, openUpdates);

        return createBuilder()
                .setContent(views)
                .setContentIntent(openUpdates)
                .setNumber(updateList.size())
                .setAutoCancel(true);
    }

    /**
     * Push of an app's gifts: title and text of the message; a tap opens the gift set of appId.
     * An appId that is not a number gives the push SDK's default notification.
     */
    public static Notification createGiftNotification(Context context, String appId, UMessage msg,
                                                      UmengMessageHandler handler) {
        int id = parseId(appId);
        if (id < 0) {
            return new UmengMessageHandler().getNotification(context, msg);
        }
        Intent intent = new Intent(context, GiftCollActivity.class).putExtra("appId", id)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return createPushNotification(context, msg, handler,
                PendingIntent.getActivity(context, requestCode(msg), intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Push of a topic: title and text of the message; a tap opens the topic with that id through
     * TopicNotificationReceiver, which reports the click. An id that is not a number gives the push
     * SDK's default notification.
     */
    public static Notification createTopicNotification(Context context, String id, UMessage msg,
                                                       UmengMessageHandler handler) {
        int subjectId = parseId(id);
        if (subjectId < 0) {
            return new UmengMessageHandler().getNotification(context, msg);
        }
        Intent intent = new Intent(TopicNotificationReceiver.ACTION_OPEN_TOPIC)
                .setClass(context, TopicNotificationReceiver.class).putExtra("id", subjectId).putExtra("title", msg.title);
        return createPushNotification(context, msg, handler,
                PendingIntent.getBroadcast(context, requestCode(msg), intent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    private static int requestCode(UMessage msg) {
        return msg.msg_id != null ? msg.msg_id.hashCode() : (int) System.currentTimeMillis();
    }

    private static Notification createPushNotification(Context context, UMessage msg, UmengMessageHandler handler,
                                                       PendingIntent open) {
        RemoteViews views = createRemoteViews();
        views.setTextViewText(R.id.txt_title, msg.title);
        views.setTextViewText(R.id.txt_sub_title, msg.text);
        views.setTextViewText(R.id.txt_time, DateUtils.formatCurrentTime());
        views.setViewVisibility(R.id.txt_time, View.VISIBLE);
        views.setViewVisibility(R.id.btn_open, View.GONE);
        views.setOnClickPendingIntent(R.id.notify_layout, open);

        return new NotificationCompat.Builder(context)
                .setSmallIcon(handler.getSmallIconId(context, msg))
                .setTicker(msg.ticker != null ? msg.ticker : msg.title)
                .setContent(views)
                .setContentIntent(open)
                .setAutoCancel(true)
                .build();
    }

    private static int parseId(String id) {
        try {
            return id == null ? -1 : Integer.parseInt(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
