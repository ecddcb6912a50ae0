/*
 * Shows one topic: a header with image, date and intro, followed by its apps, loaded by topic id
 * through the APP_THEME request. onCreate reads the launch extras in initViews; initContent then
 * either loads the topic or, when no id extra was given, only shows the two fallback layouts with
 * no list. The static start overloads report the topic click through LogReporter before launching,
 * and pass the click position code and value that each list item is built with. A scroll listener
 * fades the title bar background, status bar and title in as the list scrolls.
 */
package com.evredex.swappmarket.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.DimenRes;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.SubjectAdapter2;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.model.appinfo.AppDetailItem;
import com.evredex.swappmarket.model.appinfo.DetailHeader;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.report.LogReporter;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.LoadingErrorViews;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.swappmarket.utils.WindowUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 专题界面
 */
public class SubjectDetailActivity extends BaseActivity {
	
	/**
	 * -1 means no id extra was supplied, and then nothing is requested.
	 */
	private int subjectId;

	private RecyclerView recyclerView;
	private TextView titleView;
	private SubjectAdapter2 adapter;

	private LinearLayout loadingLayout;

	private List<Object> items = new ArrayList<Object>();

	/**
	 * Default to 0 when the launcher did not pass them; toItem copies them into every
	 * AppDetailItem.
	 */
	private int clickPosCode;
	private int clickPosValue;

	private View statusBarView;
	private View statusBarBlack;
	/**
	 * Read once in initViews and applied in updateStatusBarHeight.
	 */
	private int statusBarHeight;
	private View ivLayout;
	private View tvLayout;
	private View shadowView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject_detail);
		initViews();
		initContent();
		WindowUtils.setTransparentStatusBar(getWindow());
	}

	private void initViews() {
		clickPosCode = getIntent().getIntExtra("clickPosCode", 0);
		clickPosValue = getIntent().getIntExtra("clickPosValue", 0);
		statusBarView = findViewById(R.id.statebar_view);
		statusBarBlack = findViewById(R.id.statebar_black);
		ivLayout = findViewById(R.id.llayout_Iv);
		tvLayout = findViewById(R.id.llayout_Tv);
		shadowView = findViewById(R.id.subjcet_shadow);
		recyclerView = (RecyclerView) findViewById(R.id.rv);
		loadingLayout = (LinearLayout) findViewById(R.id.subject_loading);
		titleView = (TextView) findViewById(R.id.tx_title_layout);
		// Without a title extra the title view keeps its layout text, as with the start overload
		// that takes only a data id.
		if (getIntent().getStringExtra("title") != null) {
			titleView.setText(getIntent().getStringExtra("title") + "");
		}
		titleView.setOnClickListener(this);
		statusBarHeight = DeviceInfo.getStatusBarHeight(this);
		findViewById(R.id.img_title_icon2).setOnClickListener(this);
	}

	private void initContent() {
		subjectId = getIntent().getIntExtra("id", -1);
		// Only this branch calls loadDetail and initRecycler, so with id -1 no adapter is created
		// and the list stays empty.
		if (subjectId != -1) {
			ivLayout.setVisibility(View.GONE);
			tvLayout.setVisibility(View.GONE);
			loadDetail();
			initRecycler();
		} else {
			ivLayout.setVisibility(View.VISIBLE);
			tvLayout.setVisibility(View.VISIBLE);
		}
	}

	private void initRecycler() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new SubjectAdapter2(this, items);
		recyclerView.setAdapter(adapter);
	}

	public void initLayoutFactory() {
		// Attaches the fading scroll listener, with the bind_number_bg_height dimension as its
		// fade start offset.
		recyclerView
				.addOnScrollListener(new ScrollAlphaListener(
						R.dimen.bind_number_bg_height));
	}

	private void loadDetail() {
		// applyFontStyle is applied to loadingLayout before the APP_THEME request for subjectId
		// goes out.
		applyFontStyle(loadingLayout);
		AppInfo.AppThemeReq req = AppInfo.AppThemeReq.newBuilder().setId(subjectId).build();
		AppRuntime.getInstance().subscribe(
				getTaskId(),
				ApiCode.APP_THEME.getApiCode(),
				req,
				com.evredex.yukusoft.assist.proto.msg.client.AppInfo.AppThemeRes.class,
				new Action1<AppInfo.AppThemeRes>() {

					@Override
					public void call(AppInfo.AppThemeRes res) {
						LoadingErrorViews.hideLoadingView(loadingLayout);
						// The show date is concatenated with an empty string to become the
						// header's date text.
						DetailHeader detailHeader = new DetailHeader(res
								.getImgUrl(), res.getShowDate() + "", res
								.getIntro());

						// With no header image the black status-bar overlay is hidden, leaving
						// only statusBarView, whose alpha the scroll listener drives.
						if (detailHeader.getImgUrl() == null || detailHeader.getImgUrl().isEmpty()) {
							statusBarBlack.setVisibility(View.GONE);
						}
						// The header is always item 0, followed by the apps in response order;
						// items is not cleared, and retries happen only after a failure.
						items.add(detailHeader);
						for (int i = 0; i < res.getItemCount(); i++) {
							AppDetailItem appDetailItem = toItem(res.getItem(i));
							items.add(appDetailItem);
						}
						adapter.notifyDataSetChanged();
					}
				}, new Action1<Throwable>() {

					@Override
					public void call(Throwable throwable) {
						LoadingErrorViews.hideLoadingView(loadingLayout);
						// Tapping the error view calls loadDetail again, which reapplies the
						// loading style and resends the request.
						LoadingErrorViews.showErrorView(loadingLayout,
								SubjectDetailActivity.this,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										loadDetail();
									}
								});
					}
				});

	}

	private AppDetailItem toItem(AppInfo.AppLiteDetail detail) {
		// Every item carries the click position code and value read from the launch intent.
		return AppDetailItem.fromLiteDetail(detail, clickPosCode, clickPosValue, 1, 1);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The status bar height is applied only when the window gains focus, and only on API 19 or
		// later.
		if (hasFocus) {
			if (Build.VERSION.SDK_INT >= 19) {
				updateStatusBarHeight();
			}
		}
	}

	public void updateStatusBarHeight() {
		// Both views receive the same LayoutParams instance, so they share one height equal to
		// statusBarHeight.
		ViewGroup.LayoutParams layoutParams = statusBarView.getLayoutParams();
		layoutParams.height = statusBarHeight;
		statusBarView.setLayoutParams(layoutParams);
		statusBarBlack.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_title_icon2:
				onBackPressed();
				break;
			case R.id.tx_title_layout:
				onBackPressed();
				break;
		}
	}

	/**
	 * Tracks the list's total vertical scroll by summing each dy, since onScrolled reports only
	 * deltas, and maps it to an alpha across a 100-pixel window.
	 */
	public class ScrollAlphaListener extends RecyclerView.OnScrollListener {
		private int scrollY = 0;
		private float alpha = 0;
		private int startOffset = DimenUtil.dp2px(174f);// 开始渐变位置
		private int endOffset = DimenUtil.dp2px(50f);// 提前开始渐变的距离
		/**
		 * Looked up in the field initializer, so the listener has to be created after
		 * setContentView.
		 */
		public View bgView = findViewById(R.id.bg_view);

		public ScrollAlphaListener(@DimenRes int dimenId) {
			// The constructor replaces the 174dp default with the given dimension resource, passed
			// through dp2px.
			startOffset = DimenUtil.dp2px(ResourceUtils
					.getDimen(dimenId));// 开始渐变位置
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			scrollY += dy;
			// The fade starts endOffset pixels before startOffset and completes 100 pixels later:
			// with startOffset 300 and endOffset 150, a scrollY of 150 gives 0, 200 gives 0.5 and
			// 250 gives 1.
			alpha = (scrollY - startOffset + endOffset) / 100f;

			// Alpha is clamped to 0..1. The shadow is shown when fully opaque and hidden when fully
			// transparent; in between it keeps its last visibility.
			if (alpha > 1) {
				alpha = 1;
				shadowView.setVisibility(View.VISIBLE);
			} else if (alpha < 0) {
				alpha = 0;
				shadowView.setVisibility(View.GONE);
			}
			// 更换背景状态
			bgView.setAlpha(alpha);
			statusBarView.setAlpha(alpha);
			// The black overlay fades out exactly as the others fade in, so its alpha and theirs
			// always add up to 1.
			statusBarBlack.setAlpha(1 - alpha);
			titleView.setAlpha(alpha);
		}
	}

	public static void start(Context context, int subjectId, String title) {
		// The click is reported before the screen is launched.
		recordSubjectId(subjectId);
		Intent intent = new Intent(context, SubjectDetailActivity.class);
		intent.putExtra("id", subjectId);
		intent.putExtra("title", title);
		// A topic notification's tap calls this from TopicNotificationReceiver, not an Activity.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void start(Context context, int dataId, int clickPosCode) {
		// Uses the data id both as the topic id and as the click position value, and sets no title
		// extra.
		recordSubjectId(dataId);
		Intent intent = new Intent(context, SubjectDetailActivity.class);
		intent.putExtra("id", dataId);
		intent.putExtra("clickPosCode", clickPosCode);
		intent.putExtra("clickPosValue", dataId);
		context.startActivity(intent);
	}

	public static void start(Context context, String title, int subjectId,
			int clickPosCode, int clickPosValue) {
		// Passes every extra, so the caller can set the click position value apart from the topic
		// id.
		recordSubjectId(subjectId);
		Intent intent = new Intent(context, SubjectDetailActivity.class);
		intent.putExtra("id", subjectId);
		intent.putExtra("title", title);
		intent.putExtra("clickPosCode", clickPosCode);
		intent.putExtra("clickPosValue", clickPosValue);
		context.startActivity(intent);
	}

	public static void recordSubjectId(int SubjectId) {
		LogReporter.reportTopicClick(SubjectId);
	}

}
