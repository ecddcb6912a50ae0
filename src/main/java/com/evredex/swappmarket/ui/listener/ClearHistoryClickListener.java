/*
 * Clears the download history shown by a ManagerCenterAdapter once the user confirms a
 * ClearHistoryDialog. When AppRuntime reports a user name, the clear is sent to the server as an
 * AppDownHistoryManageReq with the CLEAR operation while a loading dialog shows, and the list is
 * reset only on an OK reply. Otherwise each DownloadAppInfo held by the adapter is removed from
 * the local CollectHistoryCache and the adapter is reset. The activity must be a BaseActivity,
 * because both dialogs are shown on its support fragment manager.
 */
package com.evredex.swappmarket.ui.listener;

import android.app.Activity;
import android.view.View;

import com.evredex.swappmarket.adapter.ManagerCenterAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.base.BaseDialogFragment.DialogCallback;
import com.evredex.swappmarket.database.CollectHistoryCache;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.dialog.ClearHistoryDialog;
import com.evredex.swappmarket.ui.dialog.LoadingDialog;
import com.evredex.swappmarket.utils.CollectionUtil;
import com.evredex.swmarket.greendao.DownloadAppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.AppDownHistoryManageReq;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2.AppDownHistoryManageRes;

import java.util.List;

import rx.functions.Action1;

public class ClearHistoryClickListener implements View.OnClickListener {


    View view;

    Activity activity;

    /**
     * One loading dialog per listener, reused across clicks: shown on confirm and dismissed when
     * the reply or the error arrives.
     */
    private LoadingDialog dialog = new LoadingDialog();

    ManagerCenterAdapter adapter;

    public ClearHistoryClickListener(Activity activity, View view, ManagerCenterAdapter adapter) {
        this.activity = activity;
        this.view = view;
        this.adapter = adapter;

    }

    @Override
    public void onClick(View v) {
        // The branch is chosen on each click, so a sign-in or sign-out between clicks switches
        // between the server clear and the local clear.
        if (AppRuntime.hasUserName()) {
            new ClearHistoryDialog()
                    .setCallback(new DialogCallback() {
                        @Override
                        public void onConfirm() {
                            dialog.showDialog(activity);
                            AppDownHistoryManageReq.Builder builder = AppDownHistoryManageReq
                                    .newBuilder().setOperation(AppDownHistoryManageReq.Operation.CLEAR);
                            if (null != activity) {
                                // The request is keyed by the activity's task id and the history
                                // API code. The success action gets an untyped Object and casts it
                                // to the response class.
                                AppRuntime.getInstance()
                                        .subscribe(activity.getTaskId(), ApiCode.MANAGER_HISTORY.getApiCode(), builder.build(), AppDownHistoryManageRes.class, new Action1() {
                                            @Override
                                            public void call(Object appDownHistoryManageRes) {
                                                onResponse((AppDownHistoryManageRes) appDownHistoryManageRes);
                                            }

                                            public void onResponse(AppDownHistoryManageRes drop) {
                                                // The view is hidden and the adapter reset only on
                                                // an OK code; any other code leaves the list as it
                                                // was.
                                                if (drop.getCode() == AppInfo2.Code.OK) {
                                                    view.setVisibility(View.GONE);
                                                    adapter.reset();
                                                }
                                                // Dismissed for every reply, whatever its code.
                                                dialog.dismiss();
                                            }
                                        }, new Action1() {
                                            @Override
                                            public void call(Object throwable) {
                                                onError((Throwable) throwable);
                                            }

                                            public void onError(Throwable e) {
                                                // An error only closes the loading dialog and leaves
                                                // the list and view unchanged.
                                                dialog.dismiss();
                                            }
                                        });
                            }
                        }
                    })
                    .showDialog(((BaseActivity) activity).getSupportFragmentManager());
        } else {
            new ClearHistoryDialog().setCallback(new DialogCallback() {
                @Override
                public void onConfirm() {
                    List<Object> items = adapter.getItems();
                    // When the adapter holds no items, nothing is removed and the adapter is not
                    // reset.
                    if (CollectionUtil.isNotEmpty(items)) {
                        // A raw cast: every item must be a DownloadAppInfo, or the loop throws
                        // ClassCastException partway through the removals.
                        for (DownloadAppInfo info : (List<DownloadAppInfo>) (List) items) {
                            CollectHistoryCache.removeDownload(info);
                        }
                        adapter.reset();
                    }
                }
            }).showDialog(((BaseActivity) activity).getSupportFragmentManager());
        }


    }

}
