/*
 * Adapter for the must-install list, a mixed list of plain objects in which each element's class
 * picks its row: a String is a section title, an AppSummary an app row, a PackageKey a banner
 * image and an AppTitleData a tip label. getItemViewType reads the dataList field, while binding
 * reads the base class's items, so both are expected to hold the list given to the constructor.
 * App and tip rows are filled by ListItemBinder; titles and banners are filled here.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.AppSummary;
import com.evredex.swappmarket.model.appinfo.AppTitleData;
import com.evredex.swappmarket.model.appinfo.PackageKey;
import com.evredex.swappmarket.ui.holder.AppItemHolder;
import com.evredex.swappmarket.ui.holder.TipHolder;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.ListItemBinder;

import java.util.List;

public class MustInstallAdapter extends BaseAdapter2 {
   private final int TYPE_NONE =-1;
   private final int TYPE_MUST_TITLE=2;
   private final int TYPE_APP =3;
   private final int TYPE_BANNER = 4;
    private final int TYPE_EXTRA = 5;
   private List<Object> dataList;

    public MustInstallAdapter(Context context, List<Object> dataList) {
        super(context, dataList);
        this.dataList=dataList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        switch(viewType) {

            case TYPE_MUST_TITLE:
                holder = new MustInstallTitleViewHolder(inflateItemView(parent,R.layout.item_must_instal_title));
                break;
            case TYPE_APP:
                holder = new AppItemHolder(inflateItemView(parent,R.layout.item_find_list_app));
                break;
            case TYPE_BANNER:
                holder = new BannerViewHolder(inflateItemView(parent,R.layout.item_must_only_banner));
                break;
            case TYPE_EXTRA:
                holder = new TipHolder(inflateItemView(parent, R.layout.item_find_title));
                break;
        }
        return holder;
    }
    @Override
    public int getItemViewType(int position) {
        // Any element of another class gives TYPE_NONE, which no case in onCreateViewHolder
        // handles, so the holder there stays null.
        Object item = dataList.get(position);
        if( item instanceof String){
            return TYPE_MUST_TITLE;
        }else if(item instanceof AppSummary){
            return TYPE_APP;
        }else if(item instanceof PackageKey){
            return TYPE_BANNER;
        }else if(item instanceof AppTitleData)
            return TYPE_EXTRA;
        return TYPE_NONE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Dispatch is by holder class, and each branch casts the element at the position to the
        // class that produced that holder type.
        if(viewHolder instanceof  MustInstallTitleViewHolder){
            bindTitle((MustInstallTitleViewHolder)viewHolder,position);
        } else if(viewHolder instanceof  AppItemHolder){
            ListItemBinder.bindAppItem((AppItemHolder)viewHolder, (AppSummary) items.get(position),context);
        }else if(viewHolder instanceof BannerViewHolder){
            bindBanner((BannerViewHolder)viewHolder,(PackageKey)items.get(position));
        }else if(viewHolder instanceof TipHolder){
            ListItemBinder.bindLabel((TipHolder)viewHolder,(AppTitleData)items.get(position),context);
        }
    }
    private void bindBanner(BannerViewHolder viewHolder,PackageKey packageKey){
        // The banner image is loaded from the PackageKey's key, with the horizontal default
        // drawable passed as the fallback.
        ImageUtil.loadImageWithDefault(viewHolder.bannerImage,packageKey.getKey(),R.mipmap.ic_default__horizontal);

    }

    private void bindTitle(MustInstallTitleViewHolder titleViewHolder,int position){
        String title= (String) items.get(position);
        titleViewHolder.titleView.setText(title);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder{
        private SimpleDraweeView bannerImage;
        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_banner_bg);
        }
    }

    class MustInstallTitleViewHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        public MustInstallTitleViewHolder(View itemView) {
            super(itemView);
            titleView= (TextView) itemView.findViewById(R.id.tv_must_instal_title);
        }
    }
}
