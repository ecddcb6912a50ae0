/*
 * Small static list and map helpers: emptiness checks that treat null as empty, and a filter that
 * copies the DownloadAppInfo items whose isAutoClean() is true into a new list.
 */
package com.evredex.swappmarket.utils;

import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CollectionUtil {

    public static boolean isNotEmpty(List<?> list) {
        return list != null && list.size() > 0;
    }

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && map.size() > 0;
    }

    /**
     * 将需要展示的元素过滤出来
     */
    public static List<DownloadAppInfo> filterVisible(List<DownloadAppInfo> infos) {
        ArrayList<DownloadAppInfo> out = new ArrayList<DownloadAppInfo>();
        // The input list is left unchanged. A null list throws NullPointerException here.
        for (DownloadAppInfo info : infos) {
            if (info.isAutoClean()) {
                out.add(info);
            }
        }
        return out;
    }
}
