/*
 * Pushes locally recorded favorites and download history to the server through the MANAGER_SYNC
 * request, and on an OK reply asks CollectHistoryCache to remove the entries that were sent.
 * syncAll reads both lists and decides which uploads to start: when both have entries the history
 * upload is chained after the favorites reply, otherwise one upload runs alone. Every upload goes
 * through sendSyncRequest, which keeps one call in flight in pendingCall by cancelling the
 * previous one. Transport failures, unreadable replies and non-OK codes queue retryTask on the
 * shared main-thread handler, so the whole sync runs again ten minutes later.
 */
package com.evredex.swappmarket.ui.common;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.utils.CollectionUtil;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swmarket.greendao.DownloadAppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import rx.functions.Action1;

/**
 * 简单维持收藏夹同步到服务器
 */
public class FavoriteSyncer {

    /**
     * Ten minutes (600000 ms) between a failed upload and the next full syncAll run.
     */
    private static final int RETRY_DELAY_MS = 600000;
    /**
     * Created on the main looper by the first syncAll; until then scheduleRetry does nothing.
     */
    public static Handler handler;
    /**
     * Re-runs the whole sync, rereading both lists from the cache, so it sends whatever the cache
     * holds at that moment.
     */
    private static Runnable retryTask = new Runnable()
    {
        @Override
        public void run()
        {
            syncAll();
        }
    };

    /**
     * Only the most recent sync request; sendSyncRequest cancels it before issuing another.
     */
    private static Call<byte[]> pendingCall;

    /**
     * Returns true only when both lists had entries; when just one list is non-empty its upload
     * still starts, but false is returned.
     */
    public static boolean syncAll()
    {
        boolean hasNew = false;
        // Drops any pending retry so a direct call and a scheduled one do not both run.
        if (handler != null)
            handler.removeCallbacks(retryTask);

        handler = ensureHandler();
        final List<DownloadAppInfo> collectedApps = CollectHistoryCache.getCollectedList();
        final List<DownloadAppInfo> downloadApps = CollectHistoryCache.getDownloadedList();
        if (CollectionUtil.isNotEmpty(collectedApps) && CollectionUtil.isNotEmpty(downloadApps)) {
            syncBoth(collectedApps, downloadApps);
            hasNew = true;
        } else {
            if (CollectionUtil.isNotEmpty(downloadApps)) {
                hasNew = true;
                downloadHistory(downloadApps);
            } else if (CollectionUtil.isNotEmpty(collectedApps)) {
                hasNew = true;
                uploadFavorites(collectedApps);
            } else {
                // 没有需要同步的数据时，通知收藏和历史两个页面
                EventPoster.postDownloadState(new int[]{3});
                EventPoster.postDownloadState(new int[]{4});
            }
        }

        return CollectionUtil.isNotEmpty(collectedApps) && CollectionUtil.isNotEmpty(downloadApps)? hasNew : false;
    }

    /**
     * Favorites go first and history is sent only from the favorites callbacks, because starting
     * it earlier would cancel the favorites call through pendingCall. A non-OK favorites code
     * stops the chain and schedules a retry, while a transport error still sends the history.
     */
    private static void syncBoth(
            final List<DownloadAppInfo> collectedApps,
            final List<DownloadAppInfo> downloadApps)
    {
        sendSyncRequest(collectedApps,
                AppInfo2.AppFavDownUpdateReq.UpdateType.FAV,
                new Action1<AppInfo2.AppFavDownUpdateRes>() {
                    @Override
                    public void call(AppInfo2.AppFavDownUpdateRes res) {
                        if (res.getCode() == AppInfo2.Code.OK) {
                            Toast.makeText(SWApplication.getAppContext(), "同步本地收藏成功", Toast.LENGTH_SHORT).show();
                            CollectHistoryCache.removeCollected(collectedApps);
                            EventPoster.postDownloadState(new int[]{3});//同步收藏成功
                            downloadHistory(downloadApps);
                        } else {
                            scheduleRetry();
                        }
                    }
                },
                new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Replaces the default error handler, so no network toast is shown here;
                        // onFailure still schedules the retry after this runs.
                        downloadHistory(downloadApps);
                    }
                });
    }

    /**
     * Uploads favorites alone; passing a null error handler makes sendSyncRequest install its
     * default toast-and-retry handler.
     */
    private static void uploadFavorites(final List<DownloadAppInfo> collectedApps)
    {
        sendSyncRequest(collectedApps,
                AppInfo2.AppFavDownUpdateReq.UpdateType.FAV,
                new Action1<AppInfo2.AppFavDownUpdateRes>() {
                    @Override
                    public void call(AppInfo2.AppFavDownUpdateRes res) {
                        if (res.getCode() == AppInfo2.Code.OK) {
                            Toast.makeText(SWApplication.getAppContext(), "同步本地收藏成功", Toast.LENGTH_SHORT).show();
                            CollectHistoryCache.removeCollected(collectedApps);
                            EventPoster.postDownloadState(new int[]{3});//同步收藏成功
                        } else {
                            scheduleRetry();
                        }
                    }
                },null);
    }
    /**
     * Uploads the download history alone, handled like favorites but removing downloaded entries
     * and posting state 4.
     */
    private static void downloadHistory(final List<DownloadAppInfo> downloadApps)
    {
        sendSyncRequest(downloadApps,
                AppInfo2.AppFavDownUpdateReq.UpdateType.DOWN,
                new Action1<AppInfo2.AppFavDownUpdateRes>() {
                    @Override
                    public void call(AppInfo2.AppFavDownUpdateRes res) {
                        if (res.getCode() == AppInfo2.Code.OK) {
                            Toast.makeText(SWApplication.getAppContext(), "同步本地历史成功", Toast.LENGTH_SHORT).show();
                            CollectHistoryCache.removeDownloaded(downloadApps);
                            EventPoster.postDownloadState(new int[]{4});//同步历史成功
                        } else {
                            scheduleRetry();
                        }
                    }
                },
                null);
    }
    /**
     * Fills the request's app id list with each entry's getVersionCode value as an int, tagged
     * with the given update type.
     */
    private static void sendSyncRequest(
            List<DownloadAppInfo> apps,
            AppInfo2.AppFavDownUpdateReq.UpdateType updateType,
            final Action1<AppInfo2.AppFavDownUpdateRes> respProcessor,
            Action1<Throwable> errorProcessor)
    {
        List<Integer> appIds = new ArrayList<>();
        for (DownloadAppInfo app : apps) {
            appIds.add(app.getVersionCode().intValue());
        }
        // Default error handling: the toast text depends on whether the device info reports the
        // network as available.
        if (errorProcessor == null) {
            errorProcessor = new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                   if(!AppRuntime.getDeviceInfo().available) ToastUtils.showToast(R.string.no_network);
                    else ToastUtils.showToast(R.string.no_network_error);
                    // onFailure calls scheduleRetry again after this handler; the removeCallbacks
                    // in scheduleRetry keeps that to one queued retry.
                    scheduleRetry();
                }
            };
        }
        final AppInfo2.AppFavDownUpdateReq.Builder builder = AppInfo2.AppFavDownUpdateReq.newBuilder()
                .addAllAppIdList(appIds)
                .setType(updateType);
        // In the chained case the favorites call has already completed by the time the history
        // upload gets here.
        if (pendingCall != null)
            pendingCall.cancel();
        pendingCall = AppRuntime.getInstance().request(ApiCode.MANAGER_SYNC.getApiCode(),
                builder.build());
        final Action1<Throwable> errorHandler = errorProcessor;
        pendingCall.enqueue(new Callback<byte[]>() {
            @Override
            public void onResponse(Call<byte[]> call, Response<byte[]> response) {
                byte[] bytes;
                // An empty body or an unparsable response calls nothing but schedules a retry.
                if ((bytes = response.body()) != null) {
                    try {
                        AppInfo2.AppFavDownUpdateRes res = AppInfo2.AppFavDownUpdateRes.parseFrom(bytes);
                        // An exception thrown inside respProcessor is also caught below and leads
                        // to a retry.
                        respProcessor.call(res);
                    } catch (Exception e) {
                        e.printStackTrace();
                        scheduleRetry();
                    }
                } else {
                    scheduleRetry();
                }
            }

            @Override
            public void onFailure(Call<byte[]> call, Throwable t) {
                // Cancelled calls are skipped, so replacing pendingCall triggers neither the error
                // handler nor a retry.
                if (call.isCanceled())
                    return;
                errorHandler.call(t);
                scheduleRetry();
            }
        });

    }


    private static void scheduleRetry()
    {
        if (handler != null) {
            // Removing first keeps at most one retry queued, even when several failures report in
            // a row.
            handler.removeCallbacks(retryTask);
            handler.postDelayed(retryTask, RETRY_DELAY_MS);
        }
    }

    /**
     * Returns the existing handler, or a new main-looper handler that syncAll then stores.
     */
    private static Handler ensureHandler()
    {
        if (handler == null) {
            return new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
