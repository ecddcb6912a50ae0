package com.evredex.swappmarket.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.model.appinfo.GiftCollItem;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.activity.GiftCollActivity;
import com.evredex.swappmarket.ui.activity.GiftDeatilActivity;
import com.evredex.swappmarket.ui.activity.LoginActivity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import rx.functions.Action1;

/**
 * Claims a gift code from the server (GIFT_GET). A claimed code is copied to the clipboard and
 * the copy is remembered until resetCopied, so the "my gifts" list knows to reload.
 */
public class GiftGetUtils {

    /**
     * True once a code was copied after a claim.
     */
    private static boolean copied = false;

    public static boolean getCopied() {
        return copied;
    }

    public static void resetCopied() {
        copied = false;
    }

    /**
     * Claims one gift of a gift set; the result goes to GiftCollActivity.onGiftClaimed.
     */
    public static void requestGift(final GiftCollActivity activity, final GiftCollItem item, String packageName) {
        request(activity, item.getId(), packageName, new Action1<AppInfo.AppGiftBagGetRes>() {
            @Override
            public void call(AppInfo.AppGiftBagGetRes res) {
                activity.onGiftClaimed(item, res.getCode());
            }
        });
    }

    /**
     * Claims a gift by id; from the gift detail page the result goes to its onGiftClaimed.
     */
    public static void requestGiftById(final Activity activity, int giftId, String packageName) {
        request(activity, giftId, packageName, new Action1<AppInfo.AppGiftBagGetRes>() {
            @Override
            public void call(AppInfo.AppGiftBagGetRes res) {
                if (activity instanceof GiftDeatilActivity) {
                    ((GiftDeatilActivity) activity).onGiftClaimed(res.getGiftCode(), res.getCode());
                }
            }
        });
    }

    private static void request(final Activity activity, int giftId, String packageName,
                                final Action1<AppInfo.AppGiftBagGetRes> onResult) {
        // Signed-out users sign in first; nothing is requested.
        if (!AppRuntime.hasUserName()) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
            return;
        }
        AppInfo.AppGiftBagGetReq.Builder builder = AppInfo.AppGiftBagGetReq.newBuilder().setGiftId(giftId);
        if (packageName != null) {
            builder.setPackName(packageName);
        }
        AppRuntime.getInstance().subscribe(activity.getTaskId(), ApiCode.GIFT_GET.getApiCode(), builder.build(),
                AppInfo.AppGiftBagGetRes.class, new Action1<AppInfo.AppGiftBagGetRes>() {
                    @Override
                    public void call(AppInfo.AppGiftBagGetRes res) {
                        handleResult(activity, res);
                        onResult.call(res);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        ToastUtils.showToast("领取失败，请稍后重试");
                    }
                });
    }

    private static void handleResult(Activity activity, AppInfo.AppGiftBagGetRes res) {
        AppInfo.AppGiftBagGetRes.Code code = res.getCode();
        if ((code == AppInfo.AppGiftBagGetRes.Code.OK || code == AppInfo.AppGiftBagGetRes.Code.REGETCODE)
                && !TextUtils.isEmpty(res.getGiftCode())) {
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("gift", res.getGiftCode()));
            copied = true;
            ToastUtils.showToast("领取成功，礼包码已复制");
        } else if (code == AppInfo.AppGiftBagGetRes.Code.NOCODE) {
            ToastUtils.showToast(TextUtils.isEmpty(res.getMsg()) ? "礼包已领完" : res.getMsg());
        } else if (!TextUtils.isEmpty(res.getMsg())) {
            ToastUtils.showToast(res.getMsg());
        }
    }
}
