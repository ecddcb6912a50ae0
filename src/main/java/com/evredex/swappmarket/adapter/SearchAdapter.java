/*
 * Shows search suggestions in a RecyclerView as at most one app row followed by keyword rows.
 * updateSearchResult rebuilds the shared list from a SearchTipRes. getItemViewType picks a holder
 * type from each item's class. Each holder then binds from the same list, and keyword rows color
 * the first highlightLength characters. Tapping a keyword row sends that keyword back to the
 * SearchController given to setKeyListener, while the app row opens the detail model kept in
 * detailInfo.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.ui.listener.OpenDetailClickListener;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.ResourceUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter2<RecyclerView.ViewHolder> {

	/**
	 * Both constants have constant initializers, which lets them serve as case labels in
	 * onCreateViewHolder.
	 */
	private final int viewTypeApp = 1;
	private final int viewTypeKey = 2;

	/**
	 * Download model built from the response's app entry and shared by AppViewHolder for its
	 * button and click target; it is null when the last OK response had no app.
	 */
	private DownloadAppInfo detailInfo;
	/**
	 * Number of leading characters to color in each suggestion, taken from the length of the typed
	 * keyword.
	 */
	private int highlightLength;
	private SearchController listener;
	private final ArrayList<Object> list = new ArrayList<>();

	public SearchAdapter(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		// Any other viewType leaves holder null.
		switch (viewType) {
			case viewTypeApp:
				holder = new AppViewHolder(inflateItemView(parent, R.layout.item_searching_app));
				break;
			case viewTypeKey:
				holder = new SearchKeyViewHolder(inflateItemView(parent, R.layout.item_searching_key));
				break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		if (holder instanceof AppViewHolder) {
			((AppViewHolder) holder).bind(position);

		} else if (holder instanceof SearchKeyViewHolder) {
			((SearchKeyViewHolder) holder).bind(position);
		}

	}

	@Override
	public int getItemViewType(int position) {
		Object object = getItem(position);
		// Everything that is not an AppLiteDetail, including the null returned for an out-of-range
		// position, is treated as a keyword row.
		return (object instanceof AppInfo.AppLiteDetail) ? viewTypeApp : viewTypeKey;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions yield null instead of throwing.
		return (position >= 0 && position < list.size()) ? list.get(position) : null;
	}

	/**
	 * The list becomes the optional app entry first, then the tip entries. A null or non-OK
	 * response leaves it empty with highlight 0. Both branches refresh the view through
	 * setHighlightLength, and the OK branch also refreshes it directly.
	 */
	public void updateSearchResult(String keyword, AppInfo.SearchTipRes res) {
		list.clear();
		
		if (res != null && res.getCode() == AppInfo.SearchTipRes.Code.OK) {
			if (res.getApp() != null) {
				list.add(res.getApp());
				detailInfo = DownloadAppInfo.fromLiteDetail(res.getApp());
				// Downloads started from this row are tagged with the SEARCH module code and
				// position 1.
				detailInfo.setClickPosCode(ClickModule.SEARCH.getCode());
				detailInfo.setClickPos1(1);
			} else {
				detailInfo = null;
			}
			list.addAll(res.getTipList());

			int length = 0;
			if (keyword != null) {
				length = keyword.length();
			}

			setHighlightLength(length);
			notifyDataSetChanged();
		} else {
			list.clear();
			setHighlightLength(0);
		}
	}

	public void clearResults() {
		// A null response takes the non-OK branch, so the list empties and the highlight resets to
		// 0.
		updateSearchResult(null, null);
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	public void setHighlightLength(int length) {
		highlightLength = length;
		notifyDataSetChanged();
	}

	public void setKeyListener(SearchController listener) {
		this.listener = listener;
	}

	class SearchKeyViewHolder extends RecyclerView.ViewHolder {
		TextView subtitleView;
		View rootView;

		public SearchKeyViewHolder(View itemView) {
			super(itemView);
			subtitleView = (TextView) itemView.findViewById(R.id.searching_subtitle);
			rootView = itemView;
		}

		void bind(int position) {
			// Every non-app item is cast to String, so the tip list must hold strings.
			String keyword = (String) getItem(position);

			if (keyword != null) {
				int length = keyword.length();

				SpannableStringBuilder builder = new SpannableStringBuilder(keyword);
				// The span end is capped at the suggestion length. Typed text of length 3 on
				// "weather" (7) colors 0..3, while typed text of length 10 colors all 7
				// characters.
				if (highlightLength <= length)
					length = highlightLength;

				builder.setSpan(new ForegroundColorSpan(ResourceUtils.getColor(R.color.searching_light)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				subtitleView.setText(builder);
				// The click relies on a controller already set through setKeyListener, which
				// receives this row's keyword.
				rootView.setOnClickListener(new KeywordClickListener(keyword));
			}
		}
	}

	class AppViewHolder extends BaseAdapter2.BaseViewHolder {
		SimpleDraweeView logoView;
		TextView nameView;
		TextView hintView;
		CirculBtn downloadButton;
		View itemView;

		public AppViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			logoView = (SimpleDraweeView) findViewById(R.id.app_photo);
			nameView = (TextView) findViewById(R.id.app_name);
			hintView = (TextView) findViewById(R.id.app_hint);
			downloadButton = (CirculBtn) findViewById(R.id.app_download_btn);
		}

		@Override
		public void bind(int position) {
			AppInfo.AppLiteDetail info = (AppInfo.AppLiteDetail) getItem(position);
			if (info != null) {
				if (null != detailInfo) {
					downloadButton.bind(detailInfo);
				}

				ImageUtil.loadSmallImage(logoView, info.getLogoUrl());
				nameView.setText(info.getLabel());
				// The hint shows the formatted download count and the APK size formatted as a file
				// size.
				String hints = String.format("%s次下载  |  %s", FormatUtils.formatCount(info.getCntDown()), FormatUtils.formatFileSize((long) info.getApkSize()));
				hintView.setText(hints);
				itemView.setOnClickListener(new OpenDetailClickListener(context, detailInfo));
				itemView.setVisibility(View.VISIBLE);

			} else {
				// A missing item hides the row instead of leaving earlier content visible.
				itemView.setVisibility(View.GONE);
			}

		}
	}

	/**
	 * Captures the keyword for each row, so a click searches for exactly the suggestion shown.
	 */
	class KeywordClickListener implements View.OnClickListener {
		String keyword;

		public KeywordClickListener(String keyword) {
			this.keyword = keyword;
		}

		@Override
		public void onClick(View v) {
			listener.search(keyword);
		}
	}

}
