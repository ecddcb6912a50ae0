package com.evredex.swappmarket.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseWebViewActivity;
import com.evredex.swappmarket.utils.ToastUtils;

/**
 * Web page opened from a home banner; the title bar shows the page title.
 */
public class BannerH5Activity extends BaseWebViewActivity {

    private static final String EXTRA_URL = "url";

    public static void start(Context context, String url) {
        Intent intent = new Intent(context, BannerH5Activity.class);
        intent.putExtra(EXTRA_URL, url);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_h5);
        // The base's WebChromeClient writes page titles into titleText.
        titleText = titleView;
        // Builds the WebView, which onDestroy expects, before any early finish.
        initLayoutFactory();
        setUserAgent();
        String url = getIntent().getStringExtra(EXTRA_URL);
        if (TextUtils.isEmpty(url)) {
            ToastUtils.showToast("链接地址无效");
            finish();
            return;
        }
        loadUrl(url);
    }
}
