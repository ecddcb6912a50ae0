/*
 * Shows a static screen built from the manual-test layout under a title taken from a string
 * resource; it reads no extras and handles no input.
 */
package com.evredex.swappmarket.ui.activity;

import android.os.Bundle;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.TitleBackActivity;

public class DetailManualTestActivity extends TitleBackActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manual_test);
        initLayoutFactory();
    }

    private void initLayoutFactory() {
        setTitleResource(R.string.label_detail_manual_test);
    }
}
