/*
 * Opens the management-center screen when the broadcast arrives, first starting the home screen if
 * no app activity is on BaseActivity's shared stack. This means a cold start lands on the
 * management center with the home screen beneath it.
 */
package com.evredex.swappmarket.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.ui.activity.IndexActivity;
import com.evredex.swappmarket.ui.activity.ManagerCenterActivity;

import java.util.Stack;

/**
 * 接收到广播时 开启管理中心
 */
public class StartManagerCenterReciver extends BroadcastReceiver {

    /**
     * Action name that senders put on the broadcast.
     */
    public static final String ACTION_START_MANAGER_CENTER = "ACTION_START_MANAGER_CENTER";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Reads the static stack that BaseActivity keeps, which is shared by the whole process.
        Stack<BaseActivity> activityStack = BaseActivity.activityStack;

        if (activityStack != null) {
            if (activityStack.isEmpty()) { // 说明是点击通知栏启动
                // Both starts use FLAG_ACTIVITY_NEW_TASK because a receiver's context is not an
                // Activity.
                Intent homeIntent = new Intent(context, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 启动主页
                context.startActivity(homeIntent);
                // Started after IndexActivity so that the management center is the screen left on
                // top.
                context.startActivity(new Intent(context, ManagerCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); //启动管理中心
            } else{ //说明是应用处于前台
                context.startActivity(new Intent(context, ManagerCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        } else {
            // A null stack is handled the same way as an empty one: home screen first, then the
            // management center.
            Intent homeIntent = new Intent(context, IndexActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); // 启动主页
            context.startActivity(homeIntent);
            context.startActivity(new Intent(context, ManagerCenterActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)); //启动管理中心
        }

    }
}
