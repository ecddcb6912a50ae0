package com.evredex.swappmarket.utils;

import android.content.res.Resources;

import com.evredex.swappmarket.application.SWApplication;

/**
 * Resource access through the application context.
 */
public class ResourceUtils {

    public static Resources getResources() {
        return SWApplication.getAppContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }
}
