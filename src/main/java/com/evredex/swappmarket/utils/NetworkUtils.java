/*
 * Reports network state: whether an active connection exists, whether it is Wi-Fi or mobile,
 * whether GPS is on, and a generation class mapped to NetworkState.NetworkType. It also samples
 * receive speed and posts it as text to a Handler. Consecutive postDownloadSpeed calls measure
 * against the previous sample, kept in two public static fields.
 */
package com.evredex.swappmarket.utils;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.evredex.swappmarket.event.NetworkState;

/**
 * Description 网络状态工具类
 */
public class NetworkUtils {

    /**
     * Receivers compare Message.what with this value to recognise speed updates.
     */
    public static final int MSG_SPEED_UPDATE = 100;

    /**
     * 计算下载速度并通过handler发送
     */
    public static void postDownloadSpeed(Handler handler, Activity mActivity) {
        long nowRX = getRxKilobytes(mActivity);
        //当前系统时间
        long nowTime = System.currentTimeMillis();
        //每秒接收的流量
        long speed = ((nowRX - lastRxKilobytes) * 1000) / (nowTime - lastSampleTime);
        lastSampleTime = nowTime;
        lastRxKilobytes = nowRX;
        Message msg = handler.obtainMessage();
        msg.what = MSG_SPEED_UPDATE;
        // The speed is sent as display text with its unit, not as a number.
        msg.obj = speed + " kb/s";
        handler.sendMessage(msg);
    }

    /**
     * 获取下载数据
     */
    private static long getRxKilobytes(Activity activity) {
        final long totalRxBytes = TrafficStats.getUidRxBytes(
                activity.getApplicationInfo().uid);
        // The per-uid count only decides whether to report 0. Otherwise the result is the
        // device-wide received byte total divided by 1024, truncated.
        return (totalRxBytes == TrafficStats.UNSUPPORTED ? 0
                : (TrafficStats.getTotalRxBytes() / 1024));// 转为KB
    }

    /**
     * Previous sample, written by postDownloadSpeed after each computation.
     */
    public static long lastRxKilobytes = 0;
    public static long lastSampleTime = 0;

    /**
     * 获取网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo activeNetInfo = getActiveNetworkInfo(context);
        // getActiveNetworkInfo returns null when there is no default network, which gives false
        // here.
        return activeNetInfo != null && activeNetInfo.isAvailable();
    }

    /**
     * 获取wifi连接
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo activeNetInfo = getActiveNetworkInfo(context);
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * 获取移动网络连接
     */

    public static boolean isMobileConnected(Context context) {
        NetworkInfo activeNetInfo = getActiveNetworkInfo(context);
        return activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike getNetworkType, this does not check for a null service.
        return connectivityManager.getActiveNetworkInfo();
    }

    /**
     * 判断GPS是否已打开
     */
    public static boolean isGpsEnabled(Context context) {
        LocationManager locationManager = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * 获取网络连接类型
     * */
    public static NetworkState.NetworkType getNetworkType(Context context) {
        // TYPE_NONE is returned when the service is missing, there is no usable active network, or
        // neither Wi-Fi nor mobile is connected or connecting.
        NetworkState.NetworkType netType = NetworkState.NetworkType.TYPE_NONE;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) return netType;
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isAvailable()) return netType;

        // Wi-Fi is checked first and wins even when mobile is also up. CONNECTING counts the same
        // as CONNECTED.
        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiInfo != null) {
            NetworkInfo.State state = wifiInfo.getState();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    //判断网络为WIFI
                    return NetworkState.NetworkType.WIFI;
                }
            }
        }

        NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (gprsInfo != null) {
            NetworkInfo.State state = gprsInfo.getState();
            String strSubTypeName = gprsInfo.getSubtypeName();
            if (state != null) {
                if (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING) {
                    //判断网络为移动
                    switch (networkInfo.getSubtype()) {
                        // The subtype comes from the active network info, not from gprsInfo, so
                        // the generation follows the active connection.
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            //判断网络为2G
                            return NetworkState.NetworkType.TYPE_2G;

                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            //判断网络为3G
                            return NetworkState.NetworkType.TYPE_3G;

                        case TelephonyManager.NETWORK_TYPE_LTE:
                            //判断网络为4G
                            return NetworkState.NetworkType.TYPE_4G;

                        // An unlisted subtype is classed by its name, compared case-insensitively:
                        // the three names shown give TYPE_3G and any other gives TYPE_MOBILE.
                        default:
                            //判断网络为其它网络
                            if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || strSubTypeName.equalsIgnoreCase("CDMA2000")) {
                                return NetworkState.NetworkType.TYPE_3G;
                            } else {
                                return NetworkState.NetworkType.TYPE_MOBILE;
                            }
                    }
                }
            }
        }
        return netType;
    }
}
