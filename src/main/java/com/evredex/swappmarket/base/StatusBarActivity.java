/*
 * Applies the status bar style through WindowUtils once, on the first resume, unless it was
 * disabled before then. The enabled flag and the color can be set by subclasses.
 */
package com.evredex.swappmarket.base;

import android.os.Bundle;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.utils.WindowUtils;

public class StatusBarActivity extends BaseActivity {

    private boolean statusBarEnabled = true;
    private int statusBarColor = R.color.status_color;
    private boolean statusBarPending = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void setStatusBarEnabled(boolean enabled) {
        statusBarEnabled = enabled;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // statusBarPending clears only after the style is applied. If it is disabled before the
        // first resume and enabled later, the style is applied on the next resume.
        if (statusBarPending && statusBarEnabled) {
            WindowUtils.setStatusBarStyle(this);
            statusBarPending = false;
        }
    }

    public void setStatusBarColor(@android.support.annotation.ColorRes int statusBarColor) {
        this.statusBarColor = statusBarColor;
    }
}
