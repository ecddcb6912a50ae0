package com.evredex.swappmarket.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.config.AppSettings;
import com.evredex.swappmarket.download.UpdateAppSupport;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.common.NotifyHelper;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PackageUtils;
import com.evredex.swappmarket.utils.PrefsHelper;
import com.evredex.swmarket.greendao.UpgradeAppEntity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.google.protobuf.InvalidProtocolBufferException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Asks the server (APP_UPGRADE_CHECK) which installed apps have a newer version and hands the
 * answer to UpdateAppSupport, which keeps the update lists. Not an Android service: callers use
 * the static methods, and the work runs on the io scheduler.
 */
public class AutoUpdateService {

    private static final String TAG = "AutoUpdateService";

    /**
     * Checks every installed app and this market itself, at most once per 8 hours
     * (UpdateAppSupport.isEmpty tells when that time has passed).
     */
    public static void checkSelf() {
        check(new Callable<List<AppInfo.UpgradeAppCheckReq.App>>() {
            @Override
            public List<AppInfo.UpgradeAppCheckReq.App> call() {
                List<AppInfo.UpgradeAppCheckReq.App> apps = new ArrayList<>();
                // The stores may be built here for the first time (database, package scan), so
                // this runs on the io scheduler like the request.
                if (!AppRuntime.getUpdateStore().isEmpty()) {
                    Logger.logDebugWithTag(TAG, "不能频繁检查更新");
                    return apps;
                }
                for (InstallAppInfo info : AppRuntime.getConfigCache().snapshotInstalledApps()) {
                    if (info.getPackageName() != null && info.getName() != null) {
                        apps.add(info.toUpgradeApp());
                    }
                }
                Context context = SWApplication.getAppContext();
                AppInfo.UpgradeAppCheckReq.App self = toUpgradeApp(PackageUtils.getOwnPackageInfo(context));
                if (self != null) {
                    apps.add(self);
                }
                return apps;
            }
        }, true);
    }

    /**
     * Checks one package, as installed now.
     */
    public static void checkSinglePackage(final String packageName) {
        check(new Callable<List<AppInfo.UpgradeAppCheckReq.App>>() {
            @Override
            public List<AppInfo.UpgradeAppCheckReq.App> call() {
                List<AppInfo.UpgradeAppCheckReq.App> apps = new ArrayList<>();
                AppInfo.UpgradeAppCheckReq.App app = toUpgradeApp(
                        PackageUtils.getPackageInfo(packageName, SWApplication.getAppContext()));
                if (app != null) {
                    apps.add(app);
                }
                return apps;
            }
        }, false);
    }

    /**
     * Drops the update entries of an uninstalled package.
     */
    public static void onPackageRemoved(String packageName) {
        UpdateAppSupport store = AppRuntime.getUpdateStore();
        // existsByKey removes the package from the upgrade set.
        boolean removed = store.existsByKey(packageName);
        removed |= store.removeUpdatableByName(packageName);
        if (removed) {
            EventPoster.postConfigChange();
        }
    }

    private static AppInfo.UpgradeAppCheckReq.App toUpgradeApp(PackageInfo info) {
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        Context context = SWApplication.getAppContext();
        return AppInfo.UpgradeAppCheckReq.App.newBuilder()
                .setPackageName(info.packageName)
                .setVersionCode(info.versionCode)
                .setAppName(info.applicationInfo.loadLabel(context.getPackageManager()).toString())
                .build();
    }

    private static void check(final Callable<List<AppInfo.UpgradeAppCheckReq.App>> appSource,
                              final boolean fullCheck) {
        Observable.fromCallable(appSource).flatMap(new Func1<List<AppInfo.UpgradeAppCheckReq.App>, Observable<byte[]>>() {
            @Override
            public Observable<byte[]> call(List<AppInfo.UpgradeAppCheckReq.App> apps) {
                if (apps.isEmpty()) {
                    return Observable.empty();
                }
                AppInfo.UpgradeAppCheckReq req = AppInfo.UpgradeAppCheckReq.newBuilder().addAllApp(apps).build();
                return AppRuntime.getInstance().requestRx(ApiCode.APP_UPGRADE_CHECK.getApiCode(), req);
            }
        }).map(new Func1<byte[], AppInfo.UpgradeAppCheckRes>() {
            @Override
            public AppInfo.UpgradeAppCheckRes call(byte[] bytes) {
                try {
                    return AppInfo.UpgradeAppCheckRes.parseFrom(bytes);
                } catch (InvalidProtocolBufferException e) {
                    throw Exceptions.propagate(e);
                }
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<AppInfo.UpgradeAppCheckRes>() {
            @Override
            public void call(AppInfo.UpgradeAppCheckRes res) {
                onResult(res, fullCheck);
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                Logger.logErrorWithTag(TAG, "检查更新失败 " + throwable);
            }
        });
    }

    private static void onResult(AppInfo.UpgradeAppCheckRes res, boolean fullCheck) {
        UpdateAppSupport store = AppRuntime.getUpdateStore();
        Logger.logDebugWithTag(TAG, "服务器返回" + res.getAppCount() + "个可更新应用");
        store.addFromServer(res.getAppList());
        if (fullCheck) {
            new PrefsHelper(SWApplication.getAppContext())
                    .putLong(UpdateAppSupport.LAST_UPDATE_TIME_KEY, System.currentTimeMillis());
        }
        EventPoster.postConfigChange();
        if (res.getAppCount() > 0 && AppSettings.getNotifyUpdate()) {
            List<UpgradeAppEntity> upgrades = store.loadRecent();
            final List<UpgradeAppEntity> copy;
            synchronized (upgrades) {
                copy = new ArrayList<>(upgrades);
            }
            // NotifyHelper makes its Handler when first loaded, so it is used on the main thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NotifyHelper.showUpdateNotify(copy);
                }
            });
        }
    }
}
