/*
 * Shares an app's details to social platforms through the Umeng ShareAction API, or to any app
 * that accepts plain text through the system chooser. Each platform method first checks
 * isPlatformInstalled, then builds a ShareAction with the app's logo image, the text from
 * buildShareText and the link from getShareUrl, and reports the outcome by toast through the
 * shared listener. The constructor turns on Umeng's share editor and installs a progress dialog as
 * Umeng's dialog; hosting activities forward onActivityResult here so UMShareAPI receives share
 * results.
 */
package com.evredex.swappmarket.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Parcelable;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.network.ApiClient;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

/**
 * Desc:应用分享到各平台
 */
public class ShareHelper {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static ShareHelper instance;
    /**
     * Built in initDialog and also stored in Config.dialog; dismissDialog sets it to null without
     * replacing it.
     */
    ProgressDialog progressDialog;
    /**
     * 友盟分享listener
     */
    private UMShareListener shareListener = new UMShareListener() {
        // Every platform method passes this listener, so each share ends in one toast that starts
        // with the platform's toString and then the success, failure or cancel text.
        @Override
        public void onResult(SHARE_MEDIA platform) {
            ToastUtils.showToast(platform.toString() + " 分享成功~");
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            ToastUtils.showToast(platform.toString() + " 分享失败");
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            ToastUtils.showToast(platform.toString() + " 分享取消");
        }
    };

    public static ShareHelper getInstance() {
        if (instance == null) {
            instance = new ShareHelper();
        }
        return instance;
    }

    /**
     * 开启分享编辑页并初始化进度条
     */
    public ShareHelper() {
        // Config.OpenEditor is a static field, so this setting affects every later ShareAction,
        // not just this instance.
        Config.OpenEditor = true;
        initDialog();
    }

    /**
     * 进度条
     */
    public void initDialog() {
        // Built on the application context with an empty title and message, then handed to Umeng
        // through Config.dialog.
        progressDialog = new ProgressDialog(SWApplication.getAppContext());
        progressDialog.setTitle("");
        progressDialog.setMessage("");
        Config.dialog = progressDialog;
    }

    public void dismissDialog() {
        // safeCloseDialog closes whatever Config.dialog holds; progressDialog is then cleared, so
        // initDialog must run again before a new dialog is set.
        com.umeng.socialize.utils.SocializeUtils.safeCloseDialog(Config.dialog);
        if (progressDialog != null) {
            progressDialog = null;
        }
    }

    /**
     * 新浪微博
     */
    public void shareToSina(Activity context, AppInfo.AppDetailRes app) {
        // When the platform is missing, isPlatformInstalled has already opened a detail page and
        // nothing is shared.
        if (isPlatformInstalled(context, SHARE_MEDIA.SINA)) {
            UMImage
                    image = new UMImage(
                    context, app.getApp().getLogoUrl());
            ShareAction shareAction = new ShareAction(context);
            shareAction.setPlatform(SHARE_MEDIA.SINA).setCallback(shareListener)
                    .withText(buildShareText(Platform.SINA, app))
                    .withMedia(image);
            shareAction.withTargetUrl(getShareUrl(app));
            shareAction.share();
        }
    }

    public void shareBySystem(final Activity context, AppInfo.AppDetailRes app) {
        // This intent only asks the package manager which activities accept plain-text
        // ACTION_SEND; the chooser is built from per-package copies below.
        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra(Intent.EXTRA_TEXT, buildShareText(Platform.SYSTEM, app));
        mIntent.putExtra(Intent.EXTRA_SUBJECT, app.getApp().getLabel());
        mIntent.setType("text/plain");
        List<ResolveInfo> resInfo = SWApplication.getAppContext().getPackageManager()
                .queryIntentActivities(mIntent, 0);
        // With no matching activity the method returns without showing anything.
        if (!resInfo.isEmpty()) {
            List<Intent> targetedShareIntents = new ArrayList<Intent>();
            for (ResolveInfo info : resInfo) {
                Intent targeted = new Intent(Intent.ACTION_SEND);
                targeted.setType("text/plain");
                targeted.putExtra(Intent.EXTRA_TEXT, buildShareText(Platform.SYSTEM, app));
                targeted.putExtra(Intent.EXTRA_SUBJECT, app.getApp().getLabel());

                ActivityInfo activityInfo = info.activityInfo;

                // 排除蓝牙分享，二维码类应用只分享链接
                if (activityInfo.packageName.contains("bluetooth")
                        && activityInfo.name.contains("bluetooth")) {
                    // An entry is skipped only when both its package and activity name contain
                    // "bluetooth"; either alone still reaches the later branches.
                    continue;
                } else if (activityInfo.packageName.contains("gm")
                        ||
                        activityInfo.name.contains("mail")) {
                    // Packages containing "gm" or activities containing "mail" get the same text
                    // as the default branch.
                    targeted.putExtra(Intent.EXTRA_TEXT, buildShareText(Platform.SYSTEM, app));
                } else if (activityInfo.packageName.contains("zxing")) {
                    // zxing packages get only the share URL as their text.
                    targeted.putExtra(Intent.EXTRA_TEXT,
                            getShareUrl(app));
                } else {
                    targeted.putExtra(Intent.EXTRA_TEXT, buildShareText(Platform.SYSTEM, app));
                }
                // setPackage pins each copy to one app, so every entry shows as its own target in
                // the chooser.
                targeted.setPackage(activityInfo.packageName);
                targetedShareIntents.add(targeted);

            }
            if (targetedShareIntents.size() == 0) {
                return;
            } else {
                // The first targeted intent becomes the chooser's main intent and is removed from
                // the list, so it is not repeated among the initial intents added next.
                Intent chooserIntent =
                        Intent.createChooser(targetedShareIntents.remove(0),
                                "Select app to share");
                if (chooserIntent != null) {
                    chooserIntent.putExtra(
                            Intent.EXTRA_INITIAL_INTENTS,
                            targetedShareIntents.toArray(new Parcelable[] {}));
                    try {
                        // Started from the caller's Activity; a missing chooser handler is
                        // reported by toast instead of crashing.
                        context.startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        ToastUtils.showToast("Can't find share component to share");
                    }
                }
            }

        }

    }

    /**
     * 微信好友
     */
    public void shareToWeixin(Activity context, AppInfo.AppDetailRes app) {
        if (isPlatformInstalled(context, SHARE_MEDIA.WEIXIN)) {
            UMImage image = new UMImage(
                    context, app.getApp().getLogoUrl());
            new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN)
                    .setCallback(shareListener).withTargetUrl(getShareUrl(app))
                    .withMedia(image)
                    .withText(buildShareText(Platform.WEIXIN, app))
                    .withTitle(app.getApp().getLabel()).share();
        }
    }

    /**
     * 微信朋友圈
     */
    public void shareToWeixinCircle(Activity context, AppInfo.AppDetailRes app) {
        if (isPlatformInstalled(context, SHARE_MEDIA.WEIXIN_CIRCLE)) {
            UMImage
                    image = new UMImage(
                    context, app.getApp().getLogoUrl());
            // Unlike the other platforms, WEIXIN_CIRCLE puts the app label in the text and the
            // built share text in the title.
            new ShareAction(context).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setCallback(shareListener).withMedia(image)
                    .withText(app.getApp().getLabel()).withTargetUrl(getShareUrl(app))
                    .withTitle(buildShareText(Platform.WEIXIN_CIRCLE, app)).share();
        }
    }

    /**
     * QQ
     */
    public void shareToQq(Activity context, AppInfo.AppDetailRes app) {
        if (isPlatformInstalled(context, SHARE_MEDIA.QQ)) {
            UMImage
                    image = new UMImage(
                    context, app.getApp().getLogoUrl());
            new ShareAction(context).setPlatform(SHARE_MEDIA.QQ)
                    .setCallback(shareListener)
                    .withText(buildShareText(Platform.QQ, app))
                    .withTargetUrl(getShareUrl(app)).withMedia(image).withTitle(app.getApp().getLabel())
                    .share();

        }
    }

    /**
     * QQ空间
     */
    public void shareToQzone(Activity context, AppInfo.AppDetailRes app) {
        if (isPlatformInstalled(context, SHARE_MEDIA.QZONE)) {
            UMImage
                    image = new UMImage(
                    context, app.getApp().getLogoUrl());
            new ShareAction(context).setPlatform(SHARE_MEDIA.QZONE)
                    .setCallback(shareListener)
                    .withText(buildShareText(Platform.QZONE, app))
                    .withTargetUrl(getShareUrl(app)).withMedia(image).withTitle(app.getApp().getLabel())
                    .share();
        }
    }

    /**
     * 分享的目标应用是否安装，未安装时打开该应用的详情页
     *
     * @param context
     * @param plat    需要分享的平台
     * @return
     */
    private boolean isPlatformInstalled(Context context, SHARE_MEDIA plat) {
        boolean installed;
        // context is cast to Activity, so a plain Context here throws ClassCastException; every
        // caller in this class passes an Activity.
        if (UMShareAPI.get(context).isInstall((Activity) context, plat)) {
            // A toast with the sharing string appears as soon as the platform is found.
            ToastUtils.showToast(SWApplication.getAppContext().getResources().getString(R.string.sharing));
            installed = true;
        } else {
            // Each platform family opens DetailActivity for its own fixed app id; for a platform
            // outside these three groups nothing opens, and false is still returned.
            if (plat == SHARE_MEDIA.QQ || plat == SHARE_MEDIA.QZONE)
                DetailActivity.startByAppId(context, "941", -1);
            else if (plat == SHARE_MEDIA.WEIXIN
                    || plat == SHARE_MEDIA.WEIXIN_CIRCLE)
                DetailActivity.startByAppId(context, "12", -1);
            else if (plat == SHARE_MEDIA.SINA)
                DetailActivity.startByAppId(context, "16", -1);
            installed = false;
        }
        return installed;
    }


    /**
     * 将分享页面返回的结果交给友盟处理
     */
    public void onActivityResult(Context ctx, int requestCode,
                                 int resultCode, Intent data) {
        UMShareAPI.get(ctx).onActivityResult(requestCode, resultCode, data);
        Logger.logError("requestCode" + requestCode + "resultCode" + resultCode + "data" + data);
    }

    public static String getShareUrl(AppInfo.AppDetailRes app) {
        // No slash is added between the base URL and app/share, so for an app id of 42 the result
        // is the base URL followed directly by app/share/42.do.
        return ApiClient.getBaseUrl() + "app/share/" + app.getApp().getId() + ".do";
    }

    public static String buildShareText(Platform platform, AppInfo.AppDetailRes app) {
        String mTargetText = "";
        String label = app.getApp().getLabel();
        String intro = app.getApp().getIntro();
        String description = app.getApp().getDescription();
        // QQ, WEIXIN and QZONE share one template ending in the intro; SINA uses the same opening
        // but ends in the description; WEIXIN_CIRCLE gives only the bracketed label and intro;
        // SYSTEM inserts the share URL before the description.
        if (platform == Platform.QQ
                || platform == Platform.WEIXIN
                || platform == Platform.QZONE) {
            mTargetText += "我在星河应用市场（安卓版）发现了" + "'" + label + "'." + intro;
        } else if (platform == Platform.WEIXIN_CIRCLE) {
            mTargetText += "『" + label + "』" + intro;
        } else if (platform == Platform.SINA) {
            mTargetText += "我在星河应用市场（安卓版）发现了" + "'" + label + "'." + description;
        } else if (platform == Platform.SYSTEM) {
            mTargetText += "我在星河应用市场（安卓版）发现了" + "'" + label + "'." + getShareUrl(app) + description;
        }
        try {
            // Text of 140 chars or more is cut to its first 130 chars plus four dots, so a
            // 150-char text comes back as 134 chars.
            if (mTargetText.length() >= 140) {
                mTargetText = mTargetText.substring(0, 130);
                mTargetText += "....";
            }
        } catch (IndexOutOfBoundsException e) {
            EventLogger.setUserId(e.getMessage());
        }
        return mTargetText;
    }

    /**
     * 分享对应的平台
     */
    public enum Platform {
        /**
         * Selects the template in buildShareText; each value also matches a share method here,
         * except SYSTEM, which is used by shareBySystem.
         */
        QQ,
        QZONE,
        WEIXIN,
        WEIXIN_CIRCLE,
        SINA,
        SYSTEM
    }
}
