/*
 * Toggles an app's favorite state from a collect button and keeps the button icon in step with it.
 * The current state is read back from the icon the button shows. When no user name is known, the
 * change goes to the local CollectHistoryCache; otherwise it is sent to the server as an add or
 * delete request. Results reach the caller through FavoriteCallback, and every callback receives
 * the state after the toggle. A DetailActivity can route a login through openLogin and
 * onLoginResult, which replays the button click once login succeeds.
 */
package com.evredex.swappmarket.ui.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.activity.LoginActivity;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.swmarket.greendao.DownloadAppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import rx.functions.Action1;

public class FavoriteHelper {
    /**
     * The icon is the only source of the current state, so setCollectIcon must have set it with
     * the same isHeadTop value. On the logged-in path, context must be an Activity or the cast
     * throws ClassCastException.
     */
    public static void toggleFavorite(Context context, ImageButton img_btn_collect, boolean isHeadTop, DownloadAppInfo downloadAppInfo, FavoriteCallback callback) {
        boolean isFavorite = isSameCollectIcon(img_btn_collect, isHeadTop);
        if (!AppRuntime.hasUserName()) {
            setFavorite(context, downloadAppInfo, callback, isFavorite);
        } else {
            requestFavorite((Activity) context, downloadAppInfo.getVersionCode(), callback, isFavorite);
        }

    }
    private static void setFavorite(final Context context,final DownloadAppInfo downloadAppInfo,final  FavoriteCallback callback, boolean isFavorite) {
        // When not yet a favorite, the record is flagged for auto download before caching and the
        // callback gets true. When already a favorite, it is removed and the callback gets false.
        if (!isFavorite) {
            downloadAppInfo.setAutoDownload(true);
            CollectHistoryCache.addCollectInfo(downloadAppInfo);
            if (callback != null) {
                callback.onFavoriteChanged(isFavorite ? false : true);
            }
        } else {
           CollectHistoryCache.removeCollect(downloadAppInfo);
            if (callback != null) {
                callback.onFavoriteChanged(isFavorite ? false : true);
            }
        }
    }
    /**
     * Builds an ADD request when not yet a favorite and a DEL request otherwise, then subscribes
     * under the activity's task id.
     */
    private static void requestFavorite(Activity activity, int appId, final FavoriteCallback callback, final boolean isFavorite) {
        AppInfo2.AppFavouriteManageReq req;
        if (!isFavorite) {
            req=AppInfo2.AppFavouriteManageReq.newBuilder()
                    .setOperation(AppInfo2.AppFavouriteManageReq.Operation.ADD)
                    .setAppId(appId).build();
        } else {
            req=AppInfo2.AppFavouriteManageReq.newBuilder()
                    .setOperation(AppInfo2.AppFavouriteManageReq.Operation.DEL)
                    .setAppId(appId).build();
        }
        AppRuntime.getInstance().subscribe(activity.getTaskId(), ApiCode.MANAGER_FAVORITE.getApiCode(), req, AppInfo2.AppFavouriteManageRes.class, new Action1() {
            @Override
            public void call(Object o) {
                handleResponse((AppInfo2.AppFavouriteManageRes) o);
            }

            public void handleResponse(AppInfo2.AppFavouriteManageRes res) {
                // A null response or any code other than OK fires no callback at all, so the
                // caller's UI stays as it was.
                if (res != null && res.getCode() == AppInfo2.Code.OK) {
                    if (callback != null) {
                        callback.onSuccess(!isFavorite);
                    }
                }
            }
        }, new Action1() {
            @Override
            public void call(Object o) {
                handleError((Throwable) o);
            }

            // onError receives the state the toggle aimed for, not the one currently in place.
            public void handleError(Throwable e) {
                if (callback != null) {
                    callback.onError(e.toString(), !isFavorite);
                }
                Logger.logError("error = " + e.toString());
            }
        });
    }
    //按钮当前图标是否为已收藏图标
    public static boolean isSameCollectIcon(ImageButton img_btn_collect, boolean isHeadTop) {
        // Drawables are compared by ConstantState, so an icon loaded from the same resource
        // matches even as a separate instance. The button must hold a drawable, or getDrawable
        // returns null and this throws.
        return img_btn_collect.getDrawable().getConstantState()
                .equals(isHeadTop ? ResourceUtils.getDrawable(R.mipmap.ic_detail_head_collect_pressed).getConstantState() :
                        ResourceUtils.getDrawable(R.mipmap.ic_detail_collect_pressed).getConstantState()
                );
    }
    private static final int REQUEST_LOGIN = 1;
    /**
     * A non-Activity context needs FLAG_ACTIVITY_NEW_TASK for the start to succeed. Only a
     * DetailActivity starts login for a result, so only it gets the REQUEST_LOGIN reply that
     * onLoginResult handles.
     */
    public static void openLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (context instanceof DetailActivity) {
            ((DetailActivity) context).startActivityForResult(intent, FavoriteHelper.REQUEST_LOGIN);
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * onFavoriteChanged reports the logged-out local path; onSuccess and onError report the server
     * path.
     */
    public interface FavoriteCallback {
        public void onSuccess(boolean isFavorite);
        public void onError(String error,boolean isFavorite);
        public void onFavoriteChanged(boolean favorite);
    }

    /**
     * The pressed icons set here are the ones isSameCollectIcon compares against, so swapping a
     * resource on one side breaks the state check on the other.
     */
    public static void setCollectIcon(boolean isCollectButtonSelected, ImageView img_btn_collect, boolean isHeadTop) {
            if (!isHeadTop) {
                if (!isCollectButtonSelected) {
                    img_btn_collect.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.ic_detail_collect_normal));
                } else {
                    img_btn_collect.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.ic_detail_collect_pressed));
                }
            } else {
                if (!isCollectButtonSelected) {
                    img_btn_collect.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.ic_detail_head_collect_normal));
                } else {
                    img_btn_collect.setImageDrawable(ResourceUtils.getDrawable(R.mipmap.ic_detail_head_collect_pressed));
                }
            }
    }

    /**
     * Other request codes and a cancelled login are ignored, and a null button skips the replayed
     * click.
     */
    public static void onLoginResult(DetailActivity activity, ImageButton imageButton, int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_LOGIN) {
            if (resultCode == Activity.RESULT_OK) {
                // 登录完成之后点击收藏按钮
                if(imageButton != null){
                    imageButton.performClick();
                }
            }
        }
    }
}
