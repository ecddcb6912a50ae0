/*
 * Shows a vertical list of topics fetched from the server, under a title bar whose cart/download
 * indicator follows app events. onCreate runs three steps in a fixed order: initRecycler registers
 * for events and creates the adapter and loading layout, initTitleBar wires the buttons and
 * indicator, and initLayoutFactory sends the FIND_THEME request that fills the list. Results are
 * appended to items, the list handed to the adapter, and the adapter is then notified. Each
 * AppMatch event received while registered refreshes the title-bar indicator.
 */
package com.evredex.swappmarket.ui.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.SubjectAdapter;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.event.AppMatch;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swappmarket.model.appinfo.ImageOpenInfo;
import com.evredex.swappmarket.model.appinfo.ThemeItem;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.ui.common.ManagerCenterHelper;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.utils.LoadingAnimator;
import com.evredex.swappmarket.utils.WindowUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

/**
 * 专题界面
 */
public class SubjectActivity extends BaseActivity {
	private TextView circleView;
	private ImageView titleProgress;
	private ImageView titleIcon3;

	/**
	 * Built in initRecycler over items; bindThemes calls notifyDataSetChanged on it after each
	 * batch of themes.
	 */
	private SubjectAdapter adapter;

	private List<Object> items = new ArrayList<>();

	private RelativeLayout loadingLayout;

	/**
	 * Drives the title-bar indicator: refreshed at startup and on each AppMatch event, with its
	 * animation on titleProgress stopped in onDestroy.
	 */
	private LoadingAnimator progressHelper = new LoadingAnimator();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_subject);
		// initRecycler must run before initLayoutFactory, because it assigns loadingLayout and
		// adapter, which the request and its callbacks use.
		initRecycler();
		initTitleBar();
		initLayoutFactory();
	}

	/**
	 * 设置列表
	 */
	private void initRecycler() {
		WindowUtils.setTransparentStatusBar(this);
		// Registration is what lets onDownloadProcessEvent receive AppMatch events for this
		// activity.
		EventPoster.register(this);

		RecyclerView rv = (RecyclerView) findViewById(R.id.rv);
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		rv.setLayoutManager(llm);
		adapter = new SubjectAdapter(this, items);
		rv.setAdapter(adapter);
		rv.setFocusable(false);

		loadingLayout = (RelativeLayout) findViewById(R.id.rlayout_loading);
	}

	/**
	 * 设置标题
	 */
	private void initTitleBar() {
		circleView = (TextView) findViewById(R.id.circleview);
		titleProgress = (ImageView) findViewById(R.id.title_progress);
		titleIcon3 = (ImageView) findViewById(R.id.img_title_icon3);

		findViewById(R.id.img_title_icon1).setOnClickListener(this);
		findViewById(R.id.img_title_icon2).setOnClickListener(this);
		findViewById(R.id.img_title_icon3).setOnClickListener(this);
		findViewById(R.id.down_layout).setOnClickListener(this);
		// Sets the indicator's first state so it is shown before any AppMatch event arrives.
		progressHelper.refreshCartState(circleView, titleProgress,
				titleIcon3);

		// 设置标题
		TextView title = (TextView) findViewById(R.id.tx_title_layout);
		title.setOnClickListener(this);
		title.setText("专题");
	}

	/**
	 * 加载专题列表
	 */
	protected void initLayoutFactory() {
		// applyFontStyle is applied to loadingLayout before the request; on success
		// applyLayoutStyle is applied to it, and on failure a listener is attached that reruns
		// this method.
		applyFontStyle(loadingLayout);
		AppRuntime.getInstance().subscribe(getTaskId(),
				ApiCode.FIND_THEME.getApiCode(), null,
				AppInfo2.AppFoundThemeRes.class, new Action1<AppInfo2.AppFoundThemeRes>() {
					@Override
					public void call(AppInfo2.AppFoundThemeRes res) {
						bindThemes(res);
						applyLayoutStyle(loadingLayout);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {
						// A tap calls initLayoutFactory again and sends a fresh FIND_THEME
						// request; items only grow on success, so failed attempts add nothing.
						applyFontStyleWithListener(loadingLayout,
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										initLayoutFactory();
									}
								});
					}
				});

	}
	/**
	 * Converts each theme in the response, in server order, into a ThemeItem wrapping an
	 * ImageOpenInfo for its banner, appends them to items without clearing it, and notifies the
	 * adapter once at the end, so a response with zero themes still causes one refresh.
	 */
	private void bindThemes(AppInfo2.AppFoundThemeRes res) {
		for (int i = 0; i < res.getThemeListCount(); i++) {
			AppInfo2.AppFoundThemeRes.AppFoundTheme themeRes = res.getThemeList(i);
			AppInfo.ImgOpenItem openItem = themeRes.getOpenItem();
			// The open item's url, type and value go into the banner info together with the
			// theme's own id and title.
			ImageOpenInfo imageOpenInfo = new ImageOpenInfo(
					openItem.getImgUrl(), openItem.getOpenType(),
					openItem.getOpenValue(), -1, themeRes.getId(),
					themeRes.getTitle());
			ThemeItem item = new ThemeItem(themeRes.getId(),
					themeRes.getTitle(), themeRes.getIntro(),
 themeRes.getShowDate(), imageOpenInfo, themeRes
							.getAppListList());
			items.add(item);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 处理事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The back icon and the title both close the screen; the download layout and the third
		// icon both open the manager center.
		switch (v.getId()) {
			case R.id.img_title_icon2:
				onBackPressed();
				break;
			case R.id.tx_title_layout:
				onBackPressed();
				break;
			// 搜索
			case R.id.img_title_icon1:
				SearchController.startSearch(this);
				break;
			case R.id.down_layout:
				ManagerCenterHelper.openManagerCenterTracked(this);
				break;
			case R.id.img_title_icon3:
				ManagerCenterHelper.openManagerCenterTracked(this);
				break;
		}
	}

	/**
	 * 监听app变化
	 */
	@Subscribe(threadMode = ThreadMode.MainThread, priority = 99)
	public void onDownloadProcessEvent(AppMatch event) {
		progressHelper.refreshCartState(circleView, titleProgress,
 titleIcon3);
	}

	@Override
	protected void onDestroy() {
		// The title progress animation is stopped before the base class runs its own teardown.
		progressHelper.stopAnimation(titleProgress);
		super.onDestroy();
	}
}
