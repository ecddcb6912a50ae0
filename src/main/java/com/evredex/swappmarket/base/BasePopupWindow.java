/*
 * PopupWindow base that only stores the given Context for subclasses; the window starts with no
 * content view.
 */
package com.evredex.swappmarket.base;

import android.content.Context;
import android.support.annotation.NonNull;
import android.widget.PopupWindow;

/**
 * PopupWindow基类
 */

public class BasePopupWindow extends PopupWindow {

    protected Context context;

    public BasePopupWindow(@NonNull Context context) {
        this.context = context;
    }
}
