package com.evredex.swappmarket.ui.widgets.circulbtn;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Download button of the three-app rows drawn on a background image. It behaves as CirculBtn;
 * only the layout class differs.
 */
public class BgCirculBtn extends CirculBtn {

    public BgCirculBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
