package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.ImageOpenInfo;
import com.evredex.swappmarket.model.appinfo.ThemeItem;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.activity.SubjectDetailActivity;
import com.evredex.swappmarket.ui.holder.BannerNoticeHolder;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo2;

import java.util.List;

/**
 * Every row is a BannerNoticeHolder bound to a ThemeItem, so items must hold only ThemeItem
 * objects.
 */
public class SubjectAdapter extends BaseAdapter2 {

    /**
     * Counts how many image-less cells have been given a color. Taken modulo 4 to pick from
     * BG_COLORS.
     */
    private int colorIndex = 0;

    private int[] BG_COLORS = {R.mipmap.bg_subject_list_red, R.mipmap.bg_subject_list_yellow,
            R.mipmap.bg_subject_list_blue, R.mipmap.bg_subject_list_green};

    public SubjectAdapter(Context context, List<Object> list) {
        super(context, list);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerNoticeHolder(inflateItemView(parent, R.layout.item_must_instal_banner));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The first row hides its divider line. Other rows set it visible again because holders
        // are recycled.
        if (position == 0) {
            ((BannerNoticeHolder) holder).driverLine.setVisibility(View.GONE);
        } else {
            ((BannerNoticeHolder) holder).driverLine.setVisibility(View.VISIBLE);
        }
        bindSubject((BannerNoticeHolder) holder, (ThemeItem) items.get(position));
    }

    /**
     * 专题绑定数据广告
     *
     * @param holder  holder
     * @param item    item
     */
    private void bindSubject(final BannerNoticeHolder holder, ThemeItem item) {
        // 背景
        bindImageCell(holder.noImgLayout, holder.bannerBg, item.getImageInfo());

        // 标题
        holder.bannerTitle.setText(spaceOut(item.getTitle()));
        // 日期
        holder.date.setText(item.getDate());

        //  Content
        if(!"".equals(item.getContent())) {
            holder.content.setText(item.getContent());
            holder.content.setVisibility(View.VISIBLE);
        }else {
            holder.content.setVisibility(View.GONE);
        }

        // 图标显示
        List<AppInfo2.AppFoundThemeRes.AppFoundTheme.AppFoundThemeApp> appList = item.getApps();
        // Shows at most five icons. holder.appIcons must have a view for each of those indices.
        for (int i = 0; i < holder.appIcons.size(); i++) {
            if (i < appList.size() && i < 5) {
                ImageUtil.loadSmallImage(holder.appIcons.get(i), appList.get(i).getLogoUrl());
                holder.appIcons.get(i).setVisibility(View.VISIBLE);
            } else {
                holder.appIcons.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // A tap anywhere on the row opens the subject detail for this item's own id and title.
        setSubjectClick(holder.root, item.getId(), item.getTitle());

    }


    /**
     * Puts two spaces before every character, then deletes the first one, leaving one leading
     * space. For example, "AB" becomes "  A  B" and then " A  B". An empty title stays empty.
     */
    private String spaceOut(String str) {
        char[] chars = str.toCharArray();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < chars.length; i++) {
            sb.append("  " + chars[i]);
        }
        if (sb.length() != 0) {
            sb.delete(0, 1);
        }
        return sb.toString();
    }

    /**
     * 加载图文为一体的
     *
     * @param background 背景
     * @param image      图片
     * @param info       数据
     */
    private void bindImageCell(LinearLayout background, SimpleDraweeView image, final ImageOpenInfo info) {
        // Concatenating with "" turns a null URL into the text "null". Only a URL that is actually
        // empty shows the color block.
        String imageUrl = "" + info.getImageUrl();
        if ("".equals(imageUrl)) {
            background.setVisibility(View.VISIBLE);
            image.setVisibility(View.GONE);
            // The color is chosen once per background view and kept in its tag, so a recycled cell
            // keeps its color. The modulo keeps the index in 0..3; for example, the fifth colored
            // cell gets index 0 again.
            if (null == background.getTag()) {
                background.setTag(colorIndex % 4);
                colorIndex++;
            }
            background.setBackgroundResource(BG_COLORS[(int) background.getTag()]);
        } else {
            background.setVisibility(View.GONE);
            image.setVisibility(View.VISIBLE);
            ImageUtil.loadImageWithDefault(image, imageUrl, R.mipmap.ic_default__horizontal);
        }


        // SPECIAL open type opens a subject page. Any other type opens the app detail for
        // info.getAppId() with -1.
        if (info.getOpenType() == AppInfo.ImgOpenType.SPECIAL) {
            setSubjectClick(image, info.getHeight(), info.getDesc());
        } else {
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DetailActivity.startByAppId(context, info.getOpenValue(), -1);
                }
            });
        }
    }

    private void setSubjectClick(final View view, final int id, final String name) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubjectDetailActivity.start(context, name, id, ClickModule.FIND_SUBJECT.getCode(), id);
            }
        });
    }

}
