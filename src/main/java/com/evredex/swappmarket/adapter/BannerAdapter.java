/*
 * Shows an array of image URLs as a row of Fresco image cells in a RecyclerView. Each cell loads
 * its URL through ImageUtil and, when tapped, opens DetailBannerBrowseActivity with the whole
 * array and the tapped index. onCreateViewHolder inflates one layout per holder, and
 * onBindViewHolder hands off to bindBanner, which sets scaling, fade, padding and the click
 * handler. The item count comes from the array length, so a null array shows no cells.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.activity.DetailBannerBrowseActivity;
import com.evredex.swappmarket.utils.ImageUtil;

/**
 * <p>
 *     详情页图片适配器
 * </p>
 *
 */
public class BannerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private String[] imageUrls;// 图片地址

    public BannerAdapter(Context context, String[] imageUrls) {

        this.context = context;
        // The array is kept by reference; both getItemCount and the click intent read it as it is
        // at that moment.
        this.imageUrls = imageUrls;

    }

    /**
     * 创建ViewHolder
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflateView(parent, R.layout.item_detail_banner_item);
        return new BannerItemViewHolder(view);
    }

    /**
     * 绑定ViewHolder
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BannerItemViewHolder bannerHolder = (BannerItemViewHolder) holder;
        bindBanner(bannerHolder, position);
    }

    //绑定数据
    void bindBanner(BannerItemViewHolder holder, final int position) {

        // Scale type and fade are set on every bind. FOCUS_CROP fills the cell by cropping, and
        // the fade-in lasts 300 ms.
        holder.image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
        holder.image.getHierarchy().setFadeDuration(300);

        // With two or more images, each cell except the last gets 10 px of right padding as a gap.
        // For example, with 3 images positions 0 and 1 get the gap and position 2 gets none. A
        // single image keeps the layout's own padding.
        if(getItemCount() > 1) {
            if (position == getItemCount() - 1) {
                holder.rootView.setPadding(0, 0, 0, 0);
            } else {
                holder.rootView.setPadding(0, 0, 10, 0);
            }
        }

        // The listener captures this bind's position, so a recycled holder gets a new listener
        // carrying its new index.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DetailBannerBrowseActivity.class);
                // The browse screen receives the start index under "position" and the full URL
                // array under "imgUrls".
                intent.putExtra("position", position);
                intent.putExtra("imgUrls", imageUrls);
                context.startActivity(intent);
            }
        });

        ImageUtil.loadImage(holder.image, imageUrls[position]);

    }

    private View inflateView(ViewGroup parent, int laydout_id) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(laydout_id, parent, false);
    }

    @Override
    public int getItemCount() {
        return imageUrls == null ? 0 : imageUrls.length;
    }

    class BannerItemViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;
        View rootView;

        BannerItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // The view with id img must be a SimpleDraweeView in the layout, or this cast throws.
            image = (SimpleDraweeView) itemView.findViewById(R.id.img);
        }
    }

}
