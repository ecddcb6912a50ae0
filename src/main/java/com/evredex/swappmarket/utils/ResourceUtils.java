package com.evredex.swappmarket.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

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

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    @SuppressWarnings("deprecation")
    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    /**
     * The drawable has its bounds set to its intrinsic size, so it can also go to
     * TextView.setCompoundDrawables.
     */
    @SuppressWarnings("deprecation")
    public static Drawable getDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        return drawable;
    }

    /** Dimension in pixels. */
    public static float getDimension(int resId) {
        return getResources().getDimension(resId);
    }

    /** Dimension in dp (pixels divided by the density); callers turn it back with DimenUtil.dp2px. */
    public static float getDimen(int resId) {
        Resources resources = getResources();
        return resources.getDimension(resId) / resources.getDisplayMetrics().density;
    }

    public static Animation loadAnimation(int resId) {
        return AnimationUtils.loadAnimation(SWApplication.getAppContext(), resId);
    }

    /** View id by name, e.g. "txt_title0"; 0 when there is none. */
    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    /** Same as getId: the callers look up view ids. */
    public static int getResourceId(String name) {
        return getId(name);
    }

    /** Drawable id by name; 0 when there is none. */
    public static int getDrawableId(String name) {
        return getIdentifier(name, "drawable");
    }

    private static int getIdentifier(String name, String type) {
        Context context = SWApplication.getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
