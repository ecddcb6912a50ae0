/*
 * Serves a fixed array of image views to a pager over an effectively endless range of positions,
 * mapping each position to an array slot by remainder so swiping wraps around; views are added to
 * the container once and stay there.
 */
package com.evredex.swappmarket.ui.widgets.cycleview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * cycle banner适配器
 */

public class CycleAdapter extends PagerAdapter {

    ImageView[] views;

    public CycleAdapter(ImageView[] views){
        this.views = views;
    }
    @Override
    public int getCount() {
        // Integer.MAX_VALUE pages let the pager scroll far in both directions, with content
        // repeating every views.length positions.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {

        try {
            // Position 7 with 3 views picks views[1]. addView throws when the view already has a
            // parent, which happens on revisits because destroyItem leaves views attached; the
            // catch skips that case and the same view is returned.
            container.addView(views[position%views.length], 0);
        }catch (Exception e){
        }
        return views[position%views.length];
    }
}
