package com.evredex.swappmarket.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.ui.common.FavoriteSyncer;

/**
 * Runs once after a login: uploads the favourites and download history kept locally while logged
 * out (FavoriteSyncer), then stops. FavoriteSyncer keeps its own retries on the main looper.
 */
public class SyncService extends Service {

    public static void start(Context context) {
        context.startService(new Intent(context, SyncService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (AppRuntime.hasUserName()) {
            FavoriteSyncer.syncAll();
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
