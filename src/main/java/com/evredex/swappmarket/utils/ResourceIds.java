package com.evredex.swappmarket.utils;

import android.content.Context;

import com.evredex.swappmarket.application.SWApplication;

/**
 * Looks up resource ids by name within the app's own package, one method per resource type,
 * through Resources.getIdentifier. That call returns 0 when no resource of that name and type
 * exists. All methods share the application context captured when the class loads.
 */
public class ResourceIds {
    /**
     * It is read once at class initialisation. If the application context is null at that moment,
     * every lookup throws NullPointerException.
     */
    public static Context appContext = SWApplication.getAppContext();
    public static int getLayoutId(String name) {
        return appContext.getResources().getIdentifier(name, "layout",
                appContext.getPackageName());
    }

    public static int getStringId(String name) {
        return appContext.getResources().getIdentifier(name, "string",
                appContext.getPackageName());
    }

    public static int getDrawableId(String name) {
        return appContext.getResources().getIdentifier(name, "drawable",
                appContext.getPackageName());
    }

    public static int getStyleId(String name) {
        return appContext.getResources().getIdentifier(name, "style",
                appContext.getPackageName());
    }

    /**
     * The "id" type resolves view ids declared in layouts, for example android:id="@+id/name".
     */
    public static int getViewId(String name) {
        return appContext.getResources().getIdentifier(name, "id",
                appContext.getPackageName());
    }

    public static int getColorId(String name) {
        return appContext.getResources().getIdentifier(name, "color",
                appContext.getPackageName());
    }

    public static int getArrayId(String name) {
        return appContext.getResources().getIdentifier(name, "array",
                appContext.getPackageName());
    }
}
