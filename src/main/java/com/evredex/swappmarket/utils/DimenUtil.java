/*
 * Converts between dp, sp and pixels using the display metrics of the application context,
 * captured once when the class loads. Each result rounds by adding 0.5 and truncating.
 */
package com.evredex.swappmarket.utils;

import android.content.Context;

import com.evredex.swappmarket.application.SWApplication;

public class DimenUtil {

    static Context appContext = SWApplication.getAppContext();

    public static int dp2px(float dpValue) {
        // A null context gives a scale of 0, so the result is 0. With density 2.0, 10.5 dp gives
        // 21.5 and so 21 px.
        final float scale = appContext != null ?
                appContext.getResources().getDisplayMetrics().density : 0;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Second name of dp2px.
     */
    public static int dpToPx(float dpValue) {
        return dp2px(dpValue);
    }

    public static int px2dp(float pxValue) {
        final float scale = appContext.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int px2sp(float pxValue) {
        // scaledDensity also includes the user's font-size setting, so sp conversions follow it.
        final float fontScale = appContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    public static int sp2px(float spValue) {
        final float fontScale = appContext.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
}
