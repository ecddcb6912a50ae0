/*
 * Wraps each kind of event in its matching event object and sends it through the default EventBus,
 * so callers never build events themselves. Methods taking an app or a NetworkState skip posting
 * when it is null, while the others post unconditionally, including postAppDetail with a null
 * detail. Network state is the one sticky post, so a sticky subscriber that registers later still
 * receives the last NetworkState. register and unregister forward to EventBusUtil, which checks
 * the registration state first.
 */
package com.evredex.swappmarket.event;

import com.evredex.swappmarket.model.appinfo.InstallAppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;

import de.greenrobot.event.EventBus;

/**
 * 包装发送事件
 */
public class EventPoster {

    public static void register(Object object) {
        EventBusUtil.register(object);
    }

    public static void unregister(Object object) {
        EventBusUtil.unregister(object);
    }

    public static void postConfigChange() {
        EventBusUtil.getBus().post(new ConfigChangeEvent());
    }

    /**
     * 应用状态变化
     */
    public static void postAppEvent(DownloadAppInfo app) {
        if (app != null) {
            EventBusUtil.getBus().post(new AppEvent(app));
        }
    }

    public static void postAppMatch(DownloadAppInfo event) {
        if (event != null) {
            // AppMatch reads the download state while it is constructed here, so the event carries
            // the state at posting time.
            EventBusUtil.getBus().post(new AppMatch(event));
        }
    }

    public static void postInstallApp(InstallAppInfo app) {
        if (app != null) {
            EventBusUtil.getBus().post(new InstallAppEvent(app));
        }
    }

    /**
     * 通知网络状态变化
     */
    public static void postNetworkState(NetworkState event) {
        // Uses postSticky on EventBus.getDefault() rather than post on getBus() like the other methods here.
        if (event != null) {
            EventBus.getDefault().postSticky(event);
        }
    }

    public static void postPackageChange(int action, InstallAppInfo app) {
        if (app != null) {
            EventBusUtil.getBus().post(new PackageChangeEvent(action, app));
        }
    }

    public static void postStateCode(int code) {
        EventBusUtil.getBus().post(new VpnStateEvent(code));
    }

    /**
     * 刷新
     */
    public static void postRefresh() {
        EventBusUtil.getBus().post(new RefreshEvent());
    }

    /**
     * 重置
     */
    public static void postReset() {
        EventBusUtil.getBus().post(new ResetEvent());
    }

    /**
     * 应用详情事件
     */
    public static void postAppDetail(boolean success, AppInfo.AppDetail detail) {
        EventBusUtil.getBus().post(new AppDetailEvent(success, detail));
    }

    /**
     * Passes the varargs array unchanged; DownloadState decides what zero or several codes mean.
     */
    public static void postDownloadState(int... state) {
        EventBusUtil.getBus().post(new DownloadState(state));
    }

}
