/*
 * Toolbar on top of the detail screen with close, favorite and feedback buttons plus a dimmed
 * background view. The constructor only looks up views. updateCollectState sets the favorite icon
 * and attaches this holder as the click listener, so the buttons are inert until it is called.
 * onClick closes the Activity, opens the feedback screen with the app's id, version code and
 * label, or toggles the favorite through FavoriteHelper. Each favorite callback posts an app
 * detail event, updates the icon and shows a toast.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.ui.activity.DetailFeedBackActivity;
import com.evredex.swappmarket.ui.common.FavoriteHelper;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.swmarket.greendao.DownloadAppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class ToolbarHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public Context context;
    public View shallowView;
    public ImageButton closeButton;
    public ImageButton collectButton;
    public ImageButton feedbackButton;


    private AppInfo.AppDetailRes detail;
    /**
     * Handed unchanged to FavoriteHelper.toggleFavorite on each favorite click.
     */
    private DownloadAppInfo favoriteDao;

    /**
     * context must be an Activity, because onClick casts it to finish the screen.
     */
    public ToolbarHolder(View itemView, Context context, AppInfo.AppDetailRes detail, DownloadAppInfo favoriteDao) {
        super(itemView);
        this.context = context;
        this.detail = detail;
        this.favoriteDao = favoriteDao;
        shallowView = itemView.findViewById(R.id.view_shallow);
        closeButton = (ImageButton) itemView.findViewById(R.id.ibtn_close);
        collectButton = (ImageButton) itemView.findViewById(R.id.ibtn_collect);
        feedbackButton = (ImageButton) itemView.findViewById(R.id.ibtn_feedback);
    }


    /**
     * Also wires the click listeners, so it must run before the buttons respond. Calling it again
     * only resets the icon and the same listener.
     */
    public void updateCollectState(boolean isCollect) {
        // The background view may be missing from the layout, so it is checked; the three buttons
        // are used without a check.
        if(shallowView != null) {
            shallowView.setOnClickListener(this);
        }
        // false is passed as the third argument in every setCollectIcon call in this file.
        FavoriteHelper.setCollectIcon(isCollect, collectButton, false);
        closeButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.view_shallow || v.getId() == R.id.ibtn_close) {
            ((Activity) context).finish();
        } else if (v.getId() == R.id.ibtn_feedback) {
            // Without detail there is no app id to report, so the feedback tap is ignored.
            if (detail != null) {
                DetailFeedBackActivity.start(context, detail.getApp().getId(), detail.getApp().getVersionCode(), detail.getApp().getLabel());
            }
        } else if (v.getId() == R.id.ibtn_collect && detail != null) {
            FavoriteHelper.toggleFavorite(context, collectButton, false, favoriteDao, new FavoriteHelper.FavoriteCallback() {
                @Override
                public void onSuccess(boolean isFavorite) {
                    if (isFavorite) {
                        EventPoster.postAppDetail(true, detail.getApp());
                        FavoriteHelper.setCollectIcon(true, collectButton, false);
                        ToastUtils.showToast("亲，收藏成功了哦");
                    } else {
                        EventPoster.postAppDetail(false, detail.getApp());
                        FavoriteHelper.setCollectIcon(false, collectButton, false);
                        ToastUtils.showToast("亲，取消收藏成功了哦");
                    }
                }

                @Override
                public void onError(String errorTip, boolean isDataBase) {
                    // isDataBase selects the toast: true shows a favorite failure, false an
                    // unfavorite failure. The error text is logged in both cases.
                    if (isDataBase) {
                        ToastUtils.showToast("收藏失败");
                    } else {
                        ToastUtils.showToast("取消收藏失败");
                    }
                    Logger.logError("失败：" + errorTip);
                }

                @Override
                public void onFavoriteChanged(boolean isFavorite) {
                    // Same updates as onSuccess, but the favorite toast tells the user the record
                    // is only stored locally and asks them to log in.
                    if (isFavorite) {
                        EventPoster.postAppDetail(true, detail.getApp());
                        FavoriteHelper.setCollectIcon(true, collectButton, false);
                        ToastUtils.showToast("亲，已收藏至本地，为了防止收藏记录丢失，请尽快登录账号哦");
                    } else {
                        EventPoster.postAppDetail(false, detail.getApp());
                        FavoriteHelper.setCollectIcon(false, collectButton, false);
                        ToastUtils.showToast("亲，取消收藏成功了哦");
                    }
                }
            });
        }
    }
}
