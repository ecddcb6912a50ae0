package com.evredex.swappmarket.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.DimenUtil;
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
public class FavouriteMenuDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private View menuLayout;
    private FavouriteCallback callback;
    private Object item;
    private int halfScreenSize;
    private int belowOffset;
    private int aboveOffset;
    private int xOffset;

    public FavouriteMenuDialog(Context context, FavouriteCallback callback) {
        super(context, R.style.dialog_transparent);
        this.context = context;
        this.callback = callback;

        View view = View.inflate(context, R.layout.popup_menu_item, null);
        menuLayout = view.findViewById(R.id.menu_layout);
        // Taps outside the item reach onClick too and only dismiss.
        view.setOnClickListener(this);
        TextView contextItem = (TextView) view.findViewById(R.id.context_item);
        contextItem.setText("取消收藏");
        contextItem.setOnClickListener(this);
        setContentView(view);
        view.getLayoutParams().width = DeviceInfo.getScreenWidth(context);

        halfScreenSize = DeviceInfo.getScreenHeight(context) / 2;
        belowOffset = DimenUtil.dp2px(16.0F);
        // Negative, so the menu is lifted above the anchor.
        aboveOffset = 0 - DimenUtil.dp2px(61.0F);
        xOffset = DimenUtil.dp2px(10.0F);
    }

    public void showAt(View anchor, Object item) {
        this.item = item;
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        menuLayout.setX(anchor.getX() - xOffset);
        // Rows in the lower half get the menu above them, the others below.
        menuLayout.setY(location[1] + (location[1] > halfScreenSize ? aboveOffset : belowOffset));
        super.show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (v.getId() == R.id.context_item && item != null) {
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
