/*
 * Runs the location client and turns its fixes into a stored city name, with all state kept in
 * static fields. initLocation must run first, because refreshLocation and the match-error path
 * call stop on the client it creates. Each fix records latitude, longitude and city into shared
 * state and logs a summary. When the location type is 161, the callback stops the client and calls
 * resolveCityName. That method normalises localCity and fetches the server's city list, refreshing
 * the complete-name map. On a match it saves the city's short and complete names to preferences.
 */
package com.evredex.swappmarket.utils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.report.LogReporter;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.util.HashMap;

import rx.functions.Action1;

/**
 * 百度定位及定位城市的处理
 */
public class LocationUtils {
    /* 百度定位获取城市的全名存入PrefsHelper的Key */
    public static final String LOCAL_CITY_COMPLETE_NAME_KEY = "LocalCityComeleteName";
    /* 百度定位获取城市的存入PrefsHelper的Key */
    public static final String LOCAL_CITY_NAME_KEY = "LocalCityName";

    /* 城市列表API的ID */
    private static final int CITY_LIST_API_ID = 134;
    /* 百度定位时间间隔 - 2s */
    private static final int LOCATION_SCAN_INTERVAL = 2000;

    /* 百度定位SDK客户端 */
    private static LocationClient locationClient;
    /* 百度定位获取的城市，只精确到“市” */
    private static String localCity;
    public static boolean cityLocationEnabled = true;
    /* 是否需要更新定位的城市名 */
    public static boolean cityNeedsRefresh = true;
    /* 城市列表，Key为城市全名，Value为城市名 */
    private static HashMap<String, String> cityNames = new HashMap<>();
    /* 是否允许重新请求定位 */
    private static boolean locationActive = true;


    /**
     * 初始化并启动定位
     */
    public static void initLocation() {
        // Setting the scan interval makes the client deliver fixes repeatedly about every two
        // seconds rather than once. Requesting the address is what fills in getCity for the
        // callback.
        LocationCallback locationCallback = new LocationCallback();
        locationClient = new LocationClient(SWApplication.getAppContext());
        locationClient.registerLocationListener(locationCallback);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setScanSpan(LOCATION_SCAN_INTERVAL);
        option.setIsNeedAddress(true);
        option.setOpenGps(true);
        option.setLocationNotify(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(false);
        option.setIgnoreKillProcess(false);
        option.SetIgnoreCacheException(false);
        option.setEnableSimulateGps(false);

        locationClient.setLocOption(option);
        locationClient.start();
    }

    private static void resolveCityName() {
        // A null city, for example from a fix without an address, becomes the empty string, and
        // the list is still fetched and matched against it.
        if (localCity == null) {
            localCity = "";
            fetchCityListAndMatch();
        } else {
            // If any of the four suffix characters appears anywhere in the name, the last
            // character is dropped, so "X市" becomes "X". The test looks at the whole string, not
            // only the end.
            if (localCity.indexOf("省") != -1 || localCity.indexOf("市") != -1
                    || localCity.indexOf("区") != -1 || localCity.indexOf("县") != -1) {
                localCity = localCity.substring(0, localCity.length() - 1);
            }
            // Only when the trimmed name equals the stored one is the list matched and possibly
            // saved again. A different name only refreshes cityNames and does not save.
            if (localCity.equals(PrefsHelper.getInstance().getString(LOCAL_CITY_NAME_KEY))) {
                cityNeedsRefresh = false;
                fetchCityListAndMatch();
            } else {
                fetchCityList();
            }
        }
    }

    private static void fetchCityList() {
        // Both fetch methods subscribe with the same ids and response type and differ only in
        // their callbacks.
        AppRuntime.getInstance().subscribe(CITY_LIST_API_ID, ApiCode.CITY_LIST.getApiCode(),
                null, AppInfo2.AppCityRes.class,
                new Action1() {
                    @Override
                    public void call(Object result) {
                        AppInfo2.AppCityRes res = (AppInfo2.AppCityRes) result;
                        onCityList(res);
                    }

                    public void onCityList(AppInfo2.AppCityRes result) {
                        //得到城市列表，存入缓存
                        cityNames = new HashMap<>();
                        for (int i = 0; i < result.getHotListCount(); i++) {
                            AppInfo2.AppCityRes.AppCity city = result.getHotList(i);
                            cityNames.put(city.getCompleteName(), city.getName());
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object result) {
                        Throwable error = (Throwable) result;
                        onCityListError(error);
                    }

                    public void onCityListError(Throwable error) {
                        //忽略错误
                    }
                }
        );
    }

    private static void fetchCityListAndMatch() {
        AppRuntime.getInstance().subscribe(CITY_LIST_API_ID, ApiCode.CITY_LIST.getApiCode(),
                null, AppInfo2.AppCityRes.class,
                new Action1() {
                    @Override
                    public void call(Object result) {
                        AppInfo2.AppCityRes res = (AppInfo2.AppCityRes) result;
                        onCityList(res);
                    }

                    public void onCityList(AppInfo2.AppCityRes result) {
                        //匹配
                        HashMap<String, String> matchList = new HashMap<>();
                        cityNames = new HashMap<>();
                        for (int i = 0; i < result.getHotListCount(); i++) {
                            AppInfo2.AppCityRes.AppCity city = result.getHotList(i);
                            matchList.put(city.getName(), city.getCompleteName());
                            cityNames.put(city.getCompleteName(), city.getName());
                        }

                        // localCity is read when the response arrives, so a fix received in
                        // between can change what gets matched.
                        if (matchList.containsKey(localCity)) {
                            saveCity(localCity, matchList.get(localCity));
                            cityNeedsRefresh = false;
                        }
                    }
                }, new Action1() {
                    @Override
                    public void call(Object result) {
                        Throwable error = (Throwable) result;
                        onCityListError(error);
                    }

                    public void onCityListError(Throwable error) {
                        //重新请求定位
                        locationClient.stop();
                    }
                }
        );
    }

    /**
     * Returns null for an unknown complete name, or for any name before a city list has arrived,
     * since the map starts out empty.
     */
    public static String getCityByCompleteName(String key) {
        return cityNames.get(key);
    }

    /**
     * The short name stored under LOCAL_CITY_NAME_KEY is the value that resolveCityName compares
     * against on later fixes.
     */
    public static void saveCity(String name, String completeName) {
        PrefsHelper.getInstance().putString(LocationUtils.LOCAL_CITY_NAME_KEY, name);
        PrefsHelper.getInstance().putString(LocationUtils.LOCAL_CITY_COMPLETE_NAME_KEY, completeName);
    }

    /**
     * Never returns null: an unset city is replaced with and reported as the empty string.
     */
    public static String getCityName() {
        if (localCity == null) {
            localCity = "";
        }
        return localCity;
    }

    public static void refreshLocation() {
        // locationActive starts true and is not changed in this class, so the client is always
        // stopped here.
        if (locationActive)
            locationClient.stop();
    }

    /**
     * 百度定位结果回调
     */
    private static class LocationCallback implements BDLocationListener {

        public LocationCallback() {

        }

        @Override
        public void onReceiveLocation(BDLocation location) {
            // The summary goes only to the verbose log; the branches on location type just append
            // different fixed texts to it.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\n\u72b6\u6001\u7801: ");
            sb.append(location.getLocType());
            sb.append("\n\u7eac\u5ea6 : ");
            sb.append(location.getLatitude());
            // Latitude goes to setWidthRatio and longitude to setHeightRatio on every fix,
            // whatever the location type.
            AppRuntime.getInstance().setWidthRatio(location.getLatitude());
            sb.append("\n\u7ecf\u5ea6 : ");
            sb.append(location.getLongitude());
            AppRuntime.getInstance().setHeightRatio(location.getLongitude());
            sb.append("\n\u57ce\u5e02 : ");
            sb.append(location.getCity());
            // Every fix overwrites localCity, possibly with null, before any city resolution runs.
            localCity = location.getCity();
            if (location.getLocType() == 61) {
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
                sb.append("\nheight : ");
                sb.append(location.getAltitude());
                sb.append("\ndirection : ");
                sb.append(location.getDirection());
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("gps\u5b9a\u4f4d\u6210\u529f");

            } else if (location.getLocType() == 161) {
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
                sb.append("\ndescribe : ");
                sb.append("\u7f51\u7edc\u5b9a\u4f4d\u6210\u529f");

            } else if (location.getLocType() == 66) {
                sb.append("\ndescribe : ");
                sb.append("\u79bb\u7ebf\u5b9a\u4f4d\u6210\u529f\uff0c\u79bb\u7ebf\u5b9a\u4f4d\u7ed3\u679c\u4e5f\u662f\u6709\u6548\u7684");
            } else if (location.getLocType() == 167) {
                sb.append("\ndescribe : ");
                sb.append("\u670d\u52a1\u7aef\u7f51\u7edc\u5b9a\u4f4d\u5931\u8d25\uff0c\u53ef\u4ee5\u53cd\u9988IMEI\u53f7\u548c\u5927\u4f53\u5b9a\u4f4d\u65f6\u95f4\u5230loc-bugs@baidu.com\uff0c\u4f1a\u6709\u4eba\u8ffd\u67e5\u539f\u56e0");
            } else if (location.getLocType() == 63) {
                sb.append("\ndescribe : ");
                sb.append("\u7f51\u7edc\u4e0d\u540c\u5bfc\u81f4\u5b9a\u4f4d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc\u662f\u5426\u901a\u7545");
            } else if (location.getLocType() == 62) {
                sb.append("\ndescribe : ");
                sb.append("\u65e0\u6cd5\u83b7\u53d6\u6709\u6548\u5b9a\u4f4d\u4f9d\u636e\u5bfc\u81f4\u5b9a\u4f4d\u5931\u8d25\uff0c\u4e00\u822c\u662f\u7531\u4e8e\u624b\u673a\u7684\u539f\u56e0\uff0c\u5904\u4e8e\u98de\u884c\u6a21\u5f0f\u4e0b\u4e00\u822c\u4f1a\u9020\u6210\u8fd9\u79cd\u7ed3\u679c\uff0c\u53ef\u4ee5\u8bd5\u7740\u91cd\u542f\u624b\u673a");
            }
            Logger.logVerboseWithTag("\u767e\u5ea6\u5b9a\u4f4d\u4fe1\u606f\uff1a", sb.toString());
            // A startup report is sent on every fix, not only on the first one.
            LogReporter.reportStartup();
            //网络定位成功后重新定位并解析城市名
            if (location.getLocType() == 161) {
                refreshLocation();
                resolveCityName();
            }
        }
    }
}
