/*
 * Fills list view holders from app market models: it loads icons and banners, sets labels, sizes
 * and counts, and attaches click listeners. Clicks go through two private helpers. One opens the
 * subject screen by numeric id, and the other opens the detail screen for an app info object.
 * Binders that attach clicks replace the view's listener, so a recycled holder does not keep the
 * previous item's target.
 */
package com.evredex.swappmarket.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.adapter.AppListAdapter2;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.model.appinfo.AppDetailItem;
import com.evredex.swappmarket.model.appinfo.AppSummary;
import com.evredex.swappmarket.model.appinfo.AppTitleData;
import com.evredex.swappmarket.model.appinfo.CategoryResult;
import com.evredex.swappmarket.model.appinfo.DriverTitleData;
import com.evredex.swappmarket.model.appinfo.ImageOpenInfo;
import com.evredex.swappmarket.model.appinfo.SectionList;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.activity.SubjectDetailActivity;
import com.evredex.swappmarket.ui.holder.AppItemHolder;
import com.evredex.swappmarket.ui.holder.AppListHolder;
import com.evredex.swappmarket.ui.holder.BannerHolder;
import com.evredex.swappmarket.ui.holder.BgAppListHolder;
import com.evredex.swappmarket.ui.holder.MustInstallTitleHolder;
import com.evredex.swappmarket.ui.holder.NestedListHolder;
import com.evredex.swappmarket.ui.holder.TipHolder;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

/**
 * 数据类型绑定工具类
 */

public class ListItemBinder {

	/**
	 * 绑定一条banner数据
	 */
	public static void bindBanner(BannerHolder bannerHolder, final ImageOpenInfo info, final Context context) {
		//放图
		ImageUtil.loadImageWithDefault(bannerHolder.bannerBg, info.getImageUrl(), R.mipmap.ic_default__horizontal);
		// SPECIAL opens the subject screen with the open value as the subject id; every other open
		// type treats the open value as an app id for the detail screen.
		if (info.getOpenType() == AppInfo.ImgOpenType.SPECIAL) {
			//专题类型
			setSubjectClick(bannerHolder.bannerBg, context, info.getOpenValue(), info.getWidth(), info.getHeight(), info.getDesc());
		} else {
			//应用类型
			bannerHolder.bannerBg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DetailActivity.startByAppId(context, info.getOpenValue(), -1);
				}
			});
		}
	}

	/**
	 * 绑定一条标签数据
	 */
	public static void bindLabel(TipHolder holder, AppTitleData data, Context context) {
		int color;
		// A color string that fails to parse falls back to 0, a fully transparent color, so the
		// bind still finishes.
		try {
			color = Color.parseColor(data.getColor());
		} catch (Exception e) {
			e.printStackTrace();
			color = 0;
		}
		setRoundedBackground(holder.tip, data.getTip(), color);
		holder.title.setText(data.getTitle());
		//带副标题
		if (data.getSecondTitle().isEmpty()) {
			holder.secondTitle.setVisibility(View.GONE);
		} else {
			holder.secondTitle.setVisibility(View.VISIBLE);
			holder.secondTitle.setText(data.getSecondTitle());
		}
		// The numeric subject id is turned into text here and parsed back to an int when the view
		// is clicked.
		setSubjectClick(holder.tipLayout, context, "" + data.getSubjectId(), data.getHeight(), data.getWidth(), data.getTitle());
	}

	/**
	 * 设置专题跳转
	 * @param v 要绑定监听器的view
	 * @param sid 专题id
	 * @param desc 传入的标题
	 */
	private static void setSubjectClick(final View v, final Context context, final String sid, final int h, final int w, final String desc) {
		// sid is parsed only on click, so it must hold a decimal integer. h, w and desc are passed
		// through unchanged.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SubjectDetailActivity.start(context, desc, Integer.parseInt(sid), h, w);
			}
		});
	}

	/**
	 * 绑定一列三个简介
	 */
	public static void bindTripleItems(BgAppListHolder holder, CategoryResult result, final Context context) {
		// Always walks three slots, so each holder list needs at least three entries. Slots past
		// the result size are hidden, so a reused row shows no stale app.
		for (int i = 0; i < 3; i++) {
			if (i < result.getCategories().size()) {
				final AppSummary app = result.getCategories().get(i);
				ImageUtil.loadSmallImage(holder.icons.get(i), app.getIconUrl());
				try {
					// The value from getAppName is parsed as a color; if parsing fails, the slot
					// uses the colorPrimary resource.
					holder.layouts.get(i).setBackgroundColor(Color.parseColor(app.getAppName()));
				} catch (Exception e) {
					holder.layouts.get(i).setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
					e.printStackTrace();
				}
				holder.names.get(i).setText(app.getName());
				holder.idInfos.get(i).setText(app.getPackageLabel());
				setDetailClick(holder.layouts.get(i), context, app);
				holder.downloadButtons.get(i).bind(app);
				holder.layouts.get(i).setVisibility(View.VISIBLE);
			} else {
				holder.layouts.get(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 绑定一列三个简介
	 */
	public static void bindTripleDetails(AppListHolder holder, SectionList list, final Context context) {
		for (int i = 0; i < 3; i++) {
			if (i < list.getSections().size()) {
				final AppSummary app = list.getSections().get(i);
				ImageUtil.loadSmallImage(holder.icons.get(i), app.getIconUrl());
				holder.names.get(i).setText(app.getName());
				// Builds one line: the getAppId value through formatCount, then the formatted
				// size, each led by spaces.
				String s = "      " + FormatUtils.formatCount(app.getAppId()) + "";
				String s2 = "   " + FormatUtils.formatFileSize(app.getAppSize());
				holder.dnums.get(i).setText(s + s2);
				// Set visible explicitly because the else branch may have hidden this slot on an
				// earlier bind.
				holder.views.get(i).setVisibility(View.VISIBLE);
				setDetailClick(holder.views.get(i), context, app);
				holder.downloadButtons.get(i).bind(app);
			}
			else {
				holder.views.get(i).setVisibility(View.GONE);
			}
		}
	}

	public static void bindHorizontalList(NestedListHolder holder, SectionList list, Context context) {
		// A null tag marks a RecyclerView that is not set up yet. The first bind sets a non-null
		// tag, so later binds keep the existing layout manager and adapter. They only refill
		// holder.items and notify the adapter that was built from that list.
		if (holder.recyclerView.getTag() == null) {
			holder.items.clear();
			holder.items.addAll(list.getSections());
			holder.adapter = new AppListAdapter2(context, holder.items);
			// Horizontal, so the section scrolls sideways inside the outer list.
			LinearLayoutManager manager = new LinearLayoutManager(context);
			manager.setOrientation(LinearLayoutManager.HORIZONTAL);
			holder.recyclerView.setLayoutManager(manager);
			holder.recyclerView.setAdapter(holder.adapter);
			holder.recyclerView.setTag("");
		}
		else {
			holder.items.clear();
			holder.items.addAll(list.getSections());
			holder.adapter.notifyDataSetChanged();
		}
	}

	public static void bindAppItem(AppItemHolder holder, AppSummary app, Context context) {
		ImageUtil.loadSmallImage(holder.icon, app.getIconUrl());
		holder.name.setText(app.getName());
		holder.dnum.setText(FormatUtils.formatCount(app.getAppId()) + "");
		holder.size.setText(FormatUtils.formatFileSize(app.getAppSize()));
		holder.introduce.setText(app.getPackageLabel());
		// The holder's speed view is handed to the button together with the app.
		holder.downloadButton.bindWithSpeed(app, holder.downSpeed);
		setDetailClick(holder.parentLayout, context, app);
	}

	public static void bindSimpleAppItem(AppItemHolder holder, AppDetailItem item, Context context) {
		ImageUtil.loadSmallImage(holder.icon, item.getIconUrl());
		holder.name.setText(item.getName());
		holder.dnum.setText(FormatUtils.formatCount(item.getAppId()) + "");
		holder.size.setText(FormatUtils.formatFileSize(item.getAppSize()));
		holder.downloadButton.bindWithSpeed(item, holder.downSpeed);
		holder.introduce.setText(item.getIntro());
		// AppDetailItem goes to the same detail helper as AppSummary; both are passed as
		// AppBaseInfo.
		setDetailClick(holder.parentLayout, context, item);
	}

	public static void bindTextItem(MustInstallTitleHolder holder, DriverTitleData titleData, Context context) {
		holder.title.setText(titleData.getTitle());
	}

	/**
	 * 设置desc作为title的按钮，带圆角cornerRadius
	 */
	private static void setRoundedBackground(TextView view, String desc, int color) {
		// 9 dp is converted to pixels, so the rounding looks the same size at any screen density.
		int cornerRadius = DimenUtil.dp2px(9.0F);
		GradientDrawable drawable = new GradientDrawable();
		drawable.setColor(color);
		drawable.setCornerRadius(cornerRadius);
		// setBackground exists from API 16 on; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		}
		else {
			view.setBackgroundDrawable(drawable);
		}
		view.setText(desc);
	}

	/**
	 * 设置详情页跳转
	 */
	private static void setDetailClick(View v, final Context context, final AppBaseInfo info) {
		// The listener captures info, so a click opens the item most recently bound to this view.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DetailActivity.startByBaseInfo(context, info);
			}
		});
	}

}
