package com.evredex.swappmarket.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swmarket.greendao.DownloadAppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import rx.functions.Action1;

/**
 * One-item menu ("remove favourite") placed next to a favourites row. A local favourite (greendao
 * DownloadAppInfo) is removed from the database, a server favourite (AppLiteDetail) through
 * MANAGER_FAVORITE DEL. The callback gets the row object once it is gone.
 */
public class FavouriteMenuDialog extends RowMenuDialog {

    private FavouriteCallback callback;
    private Object item;

    public FavouriteMenuDialog(Context context, FavouriteCallback callback) {
        super(context, "取消收藏");
        this.callback = callback;
    }

    public void showAt(View anchor, Object item) {
        this.item = item;
        showNextTo(anchor);
    }

    @Override
    protected void onItemClick() {
        if (item != null) {
            removeFavourite(item);
        }
    }

    private void removeFavourite(final Object target) {
        if (target instanceof DownloadAppInfo) {
            CollectHistoryCache.removeCollect((DownloadAppInfo) target);
            notifyRemoved(target);
        } else if (target instanceof AppInfo.AppLiteDetail) {
            AppInfo2.AppFavouriteManageReq req = AppInfo2.AppFavouriteManageReq.newBuilder()
                    .setOperation(AppInfo2.AppFavouriteManageReq.Operation.DEL)
                    .setAppId(((AppInfo.AppLiteDetail) target).getId()).build();
            int taskId = context instanceof Activity ? ((Activity) context).getTaskId() : 0;
            AppRuntime.getInstance().subscribe(taskId, ApiCode.MANAGER_FAVORITE.getApiCode(), req,
                    AppInfo2.AppFavouriteManageRes.class,
                    new Action1<AppInfo2.AppFavouriteManageRes>() {
                        @Override
                        public void call(AppInfo2.AppFavouriteManageRes res) {
                            if (res != null && res.getCode() == AppInfo2.Code.OK) {
                                notifyRemoved(target);
                            } else {
                                ToastUtils.showToast("取消收藏失败");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            Logger.logError("error = " + throwable.toString());
                            ToastUtils.showToast("网络连接超时，请稍候再试");
                        }
                    });
        }
    }

    private void notifyRemoved(Object target) {
        if (callback != null) {
            callback.onResult(target);
        }
    }

    /**
     * Told which row object was removed from the favourites.
     */
    public interface FavouriteCallback {
        void onResult(Object anchor);
    }
}
