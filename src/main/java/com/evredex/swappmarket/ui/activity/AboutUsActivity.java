package com.evredex.swappmarket.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.TitleBackActivity;
import com.evredex.swappmarket.utils.SystemUtils;

/**
 * About screen: logo, app name and version.
 */
public class AboutUsActivity extends TitleBackActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTitleResource(R.string.about_us);
        ((TextView) findViewById(R.id.txt_about_version))
                .setText(getString(R.string.about_version, SystemUtils.getVersionName(this)));
    }
}
