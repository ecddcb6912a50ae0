/*
 * Shows the registration page in a web view from BaseWebViewActivity, loading
 * AppConstants.registerApiUrl under the registration title. It colors the status bar with
 * WindowUtils and sends both the back key and goBack to the base class's back handlers.
 */
package com.evredex.swappmarket.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseWebViewActivity;
import com.evredex.swappmarket.config.AppConstants;
import com.evredex.swappmarket.utils.WindowUtils;

/**
 * 注册页面
 *
 */
public class RegisterH5Activity extends BaseWebViewActivity {
	private LinearLayout titleLayout;
	/**
	 * Opaque ARGB color, applied in onCreate.
	 */
	private static final int statusBarColor = 0XFF0076FE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Turned off before super.onCreate, then the bar is colored directly after the layout is
		// set.
		setStatusBarEnabled(false);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_h5);
		WindowUtils.setStatusBarColor(this, statusBarColor);
		requestUserInfo();
		initLayoutFactory();
		setUserAgent();
		loadUrl(AppConstants.registerApiUrl);
	}

	/**
	 * Only sets the title text and the title bar background; it makes no request.
	 */
	public void requestUserInfo() {
		setTitleResource(R.string.regist_title);
		titleLayout = (LinearLayout) findViewById(R.id.llayout_title_back);
		titleLayout.setBackgroundResource(R.color.flow_head_bg);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void goBack() {
		handleBackKey();
	}

	// 捕获返回键的方法 Android
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back-key down events go to handleBackButton and are consumed; other keys and
		// actions reach super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)	&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			handleBackButton();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
