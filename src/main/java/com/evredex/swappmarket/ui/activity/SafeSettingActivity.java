/*
 * Shows the "Security Center" web page from AppConstants.secureApiUrl through loadPostUrl in a
 * BaseWebViewActivity. Back-key presses and goBack both go to the base class's back handlers.
 */
package com.evredex.swappmarket.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseWebViewActivity;
import com.evredex.swappmarket.config.AppConstants;

public class SafeSettingActivity extends BaseWebViewActivity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_safe_setting);

		requestUserInfo();
		initLayoutFactory();
		setUserAgent();
		loadPostUrl(AppConstants.secureApiUrl);
	}

	/**
	 * Only sets the page title; it makes no request.
	 */
	private void requestUserInfo() {
		setTitleText( "安全中心");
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
		finish();
	}
	
	@Override
	public void goBack() {
		handleBackKey();
	}

	// 捕获返回键的方法 Android
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back-key down events go to handleBackButton and are consumed; everything else reaches
		// super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)	&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			handleBackButton();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
