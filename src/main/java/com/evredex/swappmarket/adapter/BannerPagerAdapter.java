package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.activity.DetailBannerBrowseActivity;
import com.evredex.swappmarket.utils.ImageUtil;

public class BannerPagerAdapter extends PagerAdapter {
    /**
     * 上下文
     */
    private Context context;
    /**
     * 广告图url
     */
    private String[] imageUrls;
    /**
     * 布局
     */
    private LayoutInflater inflater;

    public BannerPagerAdapter(Context context, String[] imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null URL array yields zero pages instead of failing.
        return imageUrls == null ? 0 : imageUrls.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        // Inflated with no parent, so the layout root must be a SimpleDraweeView. It is attached
        // to the container by hand below.
        SimpleDraweeView image = (SimpleDraweeView) inflater.inflate(R.layout.item_detail_browse_banner, null);
        ImageUtil.loadImage(image, imageUrls[position]);
        image.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER); // 自定义scale属性

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping a page closes the browser only when the adapter is hosted by
                // DetailBannerBrowseActivity; elsewhere the tap does nothing.
                if (context instanceof DetailBannerBrowseActivity) {
                    ((DetailBannerBrowseActivity) context).finish();
                }
            }
        });
        // The page must be in the container before it is returned. destroyItem removes this same
        // view.
        container.addView(image);
        return image;
    }
}
