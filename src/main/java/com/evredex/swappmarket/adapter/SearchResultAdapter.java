/*
 * Shows search results as a flat list of mixed items: optional no-result header rows (LabelCount),
 * app rows (AppInfo.AppLiteDetail) and a feedback tip row (AppTitleData). replaceItems and
 * appendItems fill searchItems and, for every app, build a DownloadAppInfo stored by package name
 * in itemsByPackage. AppHolder looks that object up when binding, so the download button and the
 * detail click share it. getItemViewType maps each item class to a row type, and only app rows are
 * bound after creation. The needsHeader flag, set by resetHeader, and the tipAdded flag decide
 * where the header and tip go on each append.
 */
package com.evredex.swappmarket.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseAdapter2;
import com.evredex.swappmarket.model.appinfo.AppTitleData;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.model.appinfo.LabelCount;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.activity.SwFeedbackActivity;
import com.evredex.swappmarket.ui.common.SearchController;
import com.evredex.swappmarket.ui.listener.OpenDetailClickListener;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.CollectionUtil;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.swappmarket.utils.ToastUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchResultAdapter extends BaseAdapter2{
    final int TYPE_EMPTY_HEADER = 1;//无结果提示头
    final int TYPE_APP = 2;//app项
    final int TYPE_TIP = 3;//反馈提示项

    final ArrayList<Object> searchItems = new ArrayList<>();
    /**
     * Filled in appendItems for each app and read in AppHolder.bind; a repeated package name keeps
     * the last DownloadAppInfo built.
     */
    final HashMap<String, DownloadAppInfo> itemsByPackage = new HashMap<>();
    boolean tipAdded;//反馈提示项已添加
    boolean needsHeader;//需要添加无结果提示头
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((BaseViewHolder) holder, position);
    }
    
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public SearchResultAdapter(Context context){
        super(context);
    }

    public BaseViewHolder createHolder(ViewGroup parent,int viewType){
        BaseViewHolder holder = null;
        switch(viewType){
            case TYPE_EMPTY_HEADER:
                holder = new EmptyHeaderHolder(inflateItemView(parent,R.layout.search_empty_header));
                break;
            case TYPE_APP:
                holder = new AppHolder(inflateItemView(parent,R.layout.item_search_app));
                break;
            case TYPE_TIP:
                holder = new TipHolder(inflateItemView(parent,R.layout.item_search_tip));
                break;
            default:
                break;
        }

        return holder;
    }

    /**
     * Only app rows bind per position; header and tip rows are fixed once created.
     */
    public void bindHolder(BaseViewHolder holder, int position){
        if(holder instanceof AppHolder){
            holder.bind(position);
        }
    }

    class EmptyHeaderHolder extends BaseViewHolder {

        public EmptyHeaderHolder(View itemView) {
            super(itemView);
        }

    }



    class TipHolder extends BaseViewHolder{

        public TipHolder(View itemView) {
            super(itemView);
            TextView tipView = (TextView) findViewById(R.id.tip);
            tipView.setText("不满意搜索结果?告诉我们>>");
            findViewById(R.id.tip).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Feedback is tied to the last keyword SearchController recorded. With none, a
                    // toast asks for a keyword instead.
                    String lastKeyword = SearchController.getLastKeyword();
                    if(!TextUtils.isEmpty(lastKeyword)) {
                        SwFeedbackActivity.start(context, lastKeyword);
                    }else{
                        ToastUtils.showToast("请输入搜索关键字！");
                    }
                }
            });
        }

    }

    @Override
    public int getItemViewType(int position) {
        // getItem returns null out of range, which matches no class check and falls through to 0.
        Object item = getItem(position);

        if(item instanceof LabelCount){
            return TYPE_EMPTY_HEADER;
        }

        if(item instanceof AppTitleData){
            return TYPE_TIP;
        }

        if(item instanceof AppInfo.AppLiteDetail){
            return TYPE_APP;
        }

        return 0;
    }

    class AppHolder extends BaseViewHolder{
        View itemRoot;
        SimpleDraweeView icon;
        TextView nameView;
        TextView hintView;//包括下载量和文件大小
        CirculBtn downloadButton;
        TextView introView;
        TextView speedView;

        public AppHolder(View itemView) {
            super(itemView);
            itemRoot = itemView;
            icon = (SimpleDraweeView) findViewById(R.id.app_photo);
            nameView = (TextView) findViewById(R.id.app_name);
            hintView = (TextView) findViewById(R.id.app_hint);
            downloadButton = (CirculBtn) findViewById(R.id.app_download_btn);
            introView = (TextView) findViewById(R.id.app_introduce);
            speedView = (TextView) findViewById(R.id.app_download_speed);
        }

        @Override
        public void bind(int position) {
            AppInfo.AppLiteDetail data = (AppInfo.AppLiteDetail) getItem(position);

            if(data != null) {
                // The DownloadAppInfo comes from itemsByPackage rather than the list item, so the
                // download button and the detail click both use the object prepared in
                // appendItems.
                DownloadAppInfo downloadAppInfo = itemsByPackage.get(data.getPackageName());
                downloadButton.bind(downloadAppInfo);
                downloadButton.setSpeedTextView(speedView);
                ImageUtil.loadSmallImage(icon, data.getLogoUrl());
                nameView.setText(data.getLabel());
                introView.setText(data.getIntro());
                String downCount = FormatUtils.formatCount(data.getCntDown());
                String fileSize = FormatUtils.formatFileSize((long) data.getApkSize());
                // Download count and file size share one hint line: the count, the 次下载 suffix, a
                // bar and the size.
                String hint = String.format("%s次下载  |  %s", downCount, fileSize);
                hintView.setText(hint);
                itemRoot.setOnClickListener(new OpenDetailClickListener(context,downloadAppInfo));

            }
        }

    }

    @Override
    public int getItemCount() {
        return searchItems.size();
    }

    @Override
    public Object getItem(int position) {
        if(position >= 0 && position < searchItems.size()){
            return searchItems.get(position);
        }

        return null;
    }

    /**
     * Resets the list, the map and tipAdded so the next append places a fresh tip; needsHeader is
     * left as it is.
     */
    public void replaceItems(List<AppInfo.AppLiteDetail> items){
        searchItems.clear();
        itemsByPackage.clear();
        tipAdded = false;
        appendItems(items);
    }

    public void appendItems(List<AppInfo.AppLiteDetail> items){
        if(CollectionUtil.isNotEmpty(items)){

            // While needsHeader is set, each non-empty append begins with a header item.
            if(needsHeader) {
                searchItems.add(new LabelCount(null));
            }
            searchItems.addAll(items);
            if(!tipAdded){
                // The tip goes after the ninth app when more than nine items exist. With a header
                // and 15 apps the list has 16 items, so the tip is inserted at 10, right after
                // apps 1 to 9 at positions 1 to 9; without a header the same 15 apps put it at 9.
                // With fewer items it is appended at the end, so 5 apps put it at 5.
                if(searchItems.size() > 9){
                    searchItems.add(needsHeader ? 10 : 9,new AppTitleData());
                }else{
                    searchItems.add(new AppTitleData());
                }
                tipAdded = true;
            }
            //生成map
            for(AppInfo.AppLiteDetail item : items){
                DownloadAppInfo downloadAppInfo = DownloadAppInfo.fromLiteDetail(item);
                // Each result gets ClickModule.SEARCH's code through setCreatedTime and click
                // position 1 before it is stored.
                downloadAppInfo.setCreatedTime(ClickModule.SEARCH.getCode());
                downloadAppInfo.setClickPos1(1);
                itemsByPackage.put(item.getPackageName(), downloadAppInfo);
            }

        }
        // Notifies even when items is null or empty, so the view refreshes after a replace with no
        // results.
        notifyDataSetChanged();
    }

    public void resetHeader(){
        needsHeader = true;
    }

    /**
     * Empties only the visible list. itemsByPackage and tipAdded are kept, so a later appendItems
     * adds no new tip until replaceItems resets it.
     */
    public void clearItems(){
        searchItems.clear();
        notifyDataSetChanged();
    }

}
