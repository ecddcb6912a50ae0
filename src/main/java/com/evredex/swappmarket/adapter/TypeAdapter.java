/*
 * Lists app categories: String elements get a title row, and AppInfo.CategoryItem elements get a
 * row with an icon, a name and up to six sub-category tags. Each category holder builds its tag
 * views once and owns one TypeClickListener. Every bind refreshes that listener's id, name and
 * arrays, and each view's tag tells the listener which sub-category was tapped. A tap opens
 * TypeDetailActivity with the category data and the typeId given to the constructor.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.ui.activity.TypeDetailActivity;
import com.evredex.swappmarket.ui.widgets.FlowLayout;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.DimenUtil;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.SystemUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class TypeAdapter extends BaseAdapter2 {

    private final int viewTypeNone = -1;
    private final int viewTypeTitle = 1;
    private final int viewTypeCategory = 3;

    /**
     * Passed unchanged to every TypeDetailActivity launch from this adapter.
     */
    private int typeId;

    public TypeAdapter(Context context, List<Object> data, int typeId) {
        super(context, data);
        this.typeId = typeId;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = items.get(position);
        if (item instanceof String) {
            return viewTypeTitle;
        } else if (item instanceof AppInfo.CategoryItem) {
            return viewTypeCategory;
        } else {
            return viewTypeNone;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        switch (viewType) {
            case viewTypeTitle:
                vh = new TypeTitleHolder(inflateItemView(parent, R.layout.item_find_type_layout));
                break;
            case viewTypeCategory:
                vh = new TypeHolder(inflateItemView(parent, R.layout.item_apptype));
                break;
        }
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TypeTitleHolder) {
            bindTitle((TypeTitleHolder) holder, position);
        }
        if (holder instanceof TypeHolder) {
            bindCategory((TypeHolder) holder, position);
        }
    }

    private void bindTitle(TypeTitleHolder holder, int position) {
    }

    private void bindCategory(TypeHolder holder, int position) {
        AppInfo.CategoryItem item = (AppInfo.CategoryItem) items.get(position);
        // Tag views beyond count are hidden but keep their space. With 4 sub-categories, views 0
        // to 3 show names and views 4 and 5 are INVISIBLE; a category with more than six
        // sub-categories shows only the first six.
        int count = item.getSubCategoryCount();
        for (int i = 0; i < holder.subViews.size(); i++) {
            TextView view = holder.subViews.get(i);
            if (i < count) {
                view.setText(item.getSubCategory(i).getName());
                // The index stored as the tag is what the listener later passes as the selected
                // sub-category.
                view.setTag(i);
                view.setOnClickListener(holder.clickListener);
                view.setVisibility(View.VISIBLE);
            } else {
                view.setVisibility(View.INVISIBLE);
            }
        }
        // The arrays cover all count sub-categories, including any beyond the six visible tags.
        String[] subnames = new String[count];
        int[] subIds = new int[count];
        for (int i = 0; i < count; i++) {
            subnames[i] = item.getSubCategory(i).getName();
            subIds[i] = item.getSubCategory(i).getId();
        }
        // One listener serves all tags and the title of this holder, so resetting it here points
        // every click in the row at the newly bound category.
        holder.clickListener.setCategoryId(item.getId());
        holder.clickListener.setSubIds(subIds);
        holder.clickListener.setSubNames(subnames);
        holder.clickListener.setCategoryName(item.getName());
        holder.titleView.setText(item.getName());
        ImageUtil.loadSmallImage(holder.icon, item.getIconUrl());
    }

    /**
     * 添加子标签
     */
    private void addSubTags(List<TextView> subViews, FlowLayout flowLayout) {
        //计算宽度
        int width = (DeviceInfo.getScreenWidth(context) - DimenUtil.dpToPx(97.0F)) / 3;
        // Each tag gets a third of the screen width left after 97 dp is taken off. If 97 dp is 291
        // px on a 1080 px screen, each tag is (1080 - 291) / 3 = 263 px wide.
        int height = DimenUtil.dpToPx(36.0F);
        int margin = DimenUtil.dpToPx(14.0F);
        ViewGroup.MarginLayoutParams params1 = new ViewGroup.MarginLayoutParams(width, height);
        params1.setMargins(0, margin, 0, 0);
        ViewGroup.MarginLayoutParams params2 = new ViewGroup.MarginLayoutParams(width, height);
        params2.setMargins(0, 0, 0, margin);
        // Six tags are created; the first three share a 14 dp top margin and the last three a 14
        // dp bottom margin.
        for (int j = 0; j < 6; j++) {
            TextView text_sub = new TextView(context);
            if (j < 3) {
                flowLayout.addView(text_sub, params1);
            } else {
                flowLayout.addView(text_sub, params2);
            }
            text_sub.setGravity(Gravity.CENTER);
            text_sub.setTextColor(context.getResources().getColor(R.color.text_color_grey3));
            text_sub.setTextSize(13);
            text_sub.setBackgroundResource(R.drawable.item_find_click_grey_state_selector);
            SystemUtils.applyTypeface(text_sub);

            // subViews keeps the insertion order, so index j matches the j-th tag added to the
            // flow layout and the sub-category index set at bind.
            subViews.add(text_sub);
        }
    }

    class TypeTitleHolder extends RecyclerView.ViewHolder {
        public TypeTitleHolder(View itemView) {
            super(itemView);
        }
    }

    class TypeHolder extends RecyclerView.ViewHolder {
        TypeClickListener clickListener;
        TextView titleView;
        SimpleDraweeView icon;
        List<TextView> subViews;
        LinearLayout titleLayout;

        public TypeHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_item_title);
            titleLayout = (LinearLayout) itemView.findViewById(R.id.llayout_item_title);
            icon = (SimpleDraweeView) itemView.findViewById(R.id.sdv_item_icon);
            subViews = new ArrayList<>();
            // Tag views are built once, when the holder is created; later binds change only their
            // text, tag and visibility.
            addSubTags(subViews, (FlowLayout) itemView.findViewById(R.id.type_flow));
            clickListener = new TypeClickListener();
            for (int i = 0; i < subViews.size(); i++) {
                subViews.get(i).setOnClickListener(clickListener);
            }
            // A tag of -1 is what the listener passes as the sub-category index when the category
            // title itself is tapped.
            titleLayout.setTag(-1);
            titleLayout.setOnClickListener(clickListener);
        }
    }

    /**
     * 标签点击监听
     */
    class TypeClickListener implements View.OnClickListener {
        /**
         * The listener's fields are filled by bindCategory before any click, and each bind
         * replaces the arrays with new ones.
         */
        private int categoryId;
        private int[] subIds;
        private String[] subNames;
        private String categoryName;

        @Override
        public void onClick(View v) {
            // The tapped view's Integer tag, either a sub-category index or -1 for the title, is
            // unboxed and sent along with the stored category data and typeId.
            TypeDetailActivity.start(context, categoryId,
                    (int) v.getTag(), subIds, subNames, categoryName, typeId, 2);
        }

        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }

        public void setSubNames(String[] subnames) {
            this.subNames = subnames;
        }

        public void setSubIds(int[] subIds) {
            this.subIds = subIds;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }
    }
}
