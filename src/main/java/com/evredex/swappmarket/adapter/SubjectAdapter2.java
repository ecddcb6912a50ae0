/*
 * Shows a subject page as a list in which DetailHeader elements render as a header and
 * AppDetailItem elements render as app rows. The header shows a banner or placeholder, a date, a
 * description and a divider; the app rows are filled by ListItemBinder. getItemViewType and
 * onCreateViewHolder share the type codes, and onBindViewHolder dispatches on the holder's class.
 * Binding a header that has a banner also calls into SubjectDetailActivity, so the adapter's
 * context must be that activity.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.AppDetailItem;
import com.evredex.swappmarket.model.appinfo.DetailHeader;
import com.evredex.swappmarket.ui.activity.SubjectDetailActivity;
import com.evredex.swappmarket.ui.holder.AppItemHolder;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.ListItemBinder;

import java.util.List;

public class SubjectAdapter2 extends BaseAdapter2 {

    private final int viewTypeNone = -1;
    private final int viewTypeSubject = 1;
    private final int viewTypeApp = 2;

    public SubjectAdapter2(Context context, List<Object> items) {
        super(context, items);
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof DetailHeader) {
            return viewTypeSubject;
        } else if (item instanceof AppDetailItem) {
            return viewTypeApp;
        } else {
            return viewTypeNone;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case viewTypeSubject:
                vh = new SubjectHolder(inflateItemView(parent, R.layout.item_subject_detail));
                break;
            case viewTypeApp:
                vh = new AppItemHolder(inflateItemView(parent, R.layout.item_find_list_app));
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof AppItemHolder) {
            ListItemBinder.bindSimpleAppItem((AppItemHolder) holder, (AppDetailItem) items.get(position), context);
        }
        if (holder instanceof SubjectHolder) {
            bindSubject((SubjectHolder) holder, (DetailHeader) items.get(position));
        }
    }

    /**
     * 绑定专题
     */
    private void bindSubject(SubjectHolder holder, DetailHeader item) {
        // 有bannerURl
        if (!item.getBannerUrl().toString().isEmpty()) {
            // A non-empty banner URL loads the image with a horizontal default and then asks the
            // activity to set up its layout factory; the cast requires a SubjectDetailActivity
            // context.
            ImageUtil.loadImageWithDefault(holder.banner, item.getBannerUrl(), R.mipmap.ic_default__horizontal);
            ((SubjectDetailActivity) context).initLayoutFactory();
            holder.banner.setVisibility(View.VISIBLE);
            holder.placeholderView.setVisibility(View.GONE);
        } else {// 没有bannerURl
            // Without a banner the placeholder becomes INVISIBLE rather than GONE, so it still
            // occupies space where the banner would be.
            holder.banner.setVisibility(View.GONE);
            holder.placeholderView.setVisibility(View.INVISIBLE);
            fixHeightForOldSdk(holder.placeholderView);
        }
        // 加载专题日期
        setTextOrHide(holder.dateView, item.getDate());
        // 加载专题描述
        setTextOrHide(holder.contentView, item.getContent());
        // 隐藏底部分割线
        if (item.isDividerHidden()) {
            // Both branches set visibility because a recycled header may come from an item with
            // the opposite divider setting.
            holder.dividerView.setVisibility(View.GONE);
        } else {
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置Text的值
     * 如果为空，隐藏TextView
     */
    private void setTextOrHide(TextView view, String text) {
        // An empty string hides the view; otherwise the view is set back to VISIBLE, since a
        // recycled holder may have been hidden earlier.
        if (text.isEmpty()) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(text);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 4.4以下的版本固定高度
     */
    private void fixHeightForOldSdk(View heightView) {
        // Below API 19 the placeholder gets a fixed height of 43 dp. The tag marks a view that has
        // already been adjusted, so later binds of the same recycled view skip the layout change;
        // the empty string only serves as a non-null marker.
        if (heightView.getTag() == null && Build.VERSION.SDK_INT < 19) { // 存放一个标识位置，用来判断当前屏幕是否已经适配
            ViewGroup.LayoutParams layoutParams = heightView.getLayoutParams();
            layoutParams.height = DimenUtil.dpToPx(43.0F);
            heightView.setLayoutParams(layoutParams);
            heightView.setTag("");
        }
    }

    class SubjectHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView banner;
        TextView dateView, contentView;
        View dividerView, placeholderView;

        public SubjectHolder(View itemView) {
            super(itemView);
            banner = (SimpleDraweeView) itemView.findViewById(R.id.sdv_banner_bg);
            dateView = (TextView) itemView.findViewById(R.id.txt_date);
            contentView = (TextView) itemView.findViewById(R.id.txt_content);
            placeholderView = itemView.findViewById(R.id.zhanwei_view);
            dividerView = itemView.findViewById(R.id.driver_line);
        }
    }
}
