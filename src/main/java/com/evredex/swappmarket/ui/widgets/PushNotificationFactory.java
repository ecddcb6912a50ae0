package com.evredex.swappmarket.ui.widgets;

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
import com.evredex.swappmarket.utils.DateUtils;
import com.evredex.swmarket.greendao.UpgradeAppEntity;

import java.util.List;

/**
 * Builds the app's custom notifications on the R.layout.layout_push_notification views
 * (notify_layout, txt_title, txt_sub_title, txt_time, btn_open).
 */
public class PushNotificationFactory {

    /**
     * The manager centre is named, not referenced, so the notification code does not depend on
     * the screens; the extra and tab code are those of ManagerCenterHelper.
     */
    private static final String MANAGER_CENTER_ACTIVITY = "com.evredex.swappmarket.ui.activity.ManagerCenterActivity";
    private static final String EXTRA_START_TAB = "START_MANAGER_KEY";
    private static final int TAB_UPDATE = 188;

    /** Opens the manager centre. */
    public static PendingIntent createManagerIntent() {
        Context context = SWApplication.getAppContext();
        return PendingIntent.getActivity(context, 0, managerCenterIntent(context), 0);
    }

    /** Opens the update tab of the manager centre. */
    public static PendingIntent createUpdateIntent() {
        Context context = SWApplication.getAppContext();
        return PendingIntent.getActivity(context, TAB_UPDATE,
                managerCenterIntent(context).putExtra(EXTRA_START_TAB, TAB_UPDATE), 0);
    }

    private static Intent managerCenterIntent(Context context) {
        return new Intent().setClassName(context, MANAGER_CENTER_ACTIVITY).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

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
                managerCenterIntent(context).putExtra(EXTRA_START_TAB, TAB_UPDATE), PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.notify_layout, openUpdates);

        return createBuilder()
                .setContent(views)
                .setContentIntent(openUpdates)
                .setNumber(updateList.size())
                .setAutoCancel(true);
    }
}
