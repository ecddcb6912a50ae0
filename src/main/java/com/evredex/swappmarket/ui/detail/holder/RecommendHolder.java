/*
 * Renders a recommendation section with a title, an optional more icon and up to three app slots.
 * The constructor caches each slot's views into parallel arrays indexed 0 to 2. bind fills slot i
 * from the container's i-th item. It builds a DownloadAppInfo for each item, which feeds both the
 * slot's download button and a click handler that opens DetailActivity. Slots beyond the item
 * count are hidden. A null or empty list hides the whole list container.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.swappmarket.report.ClickModule;
import com.evredex.swappmarket.ui.activity.DetailActivity;
import com.evredex.swappmarket.ui.widgets.circulbtn.CirculBtn;
import com.evredex.swappmarket.utils.FormatUtils;
import com.evredex.swappmarket.utils.ImageUtil;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class RecommendHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    public ImageView moreIcon;
    /**
     * itemLayouts and the four arrays below share the same slot index, 0 to 2.
     */
    public View[] itemLayouts;
    public LinearLayout listContainer;
    private Context context;

    public SimpleDraweeView[] appIcons = new SimpleDraweeView[3];
    public TextView[] appNames = new TextView[3];
    public TextView[] appDownloads = new TextView[3];
    public CirculBtn[] downloadButtons = new CirculBtn[3];

    public RecommendHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        titleView = (TextView) itemView.findViewById(R.id.txt_recommend_title);
        itemLayouts = new View[3];
        moreIcon = (ImageView) itemView.findViewById(R.id.ic_more);
        listContainer = (LinearLayout) itemView.findViewById(R.id.layout_list);
        itemLayouts[0] = itemView.findViewById(R.id.recommend_app_hor_bg_layout1);
        itemLayouts[1] = itemView.findViewById(R.id.recommend_app_hor_bg_layout2);
        itemLayouts[2] = itemView.findViewById(R.id.recommend_app_hor_bg_layout3);
        // Every slot layout has the same child ids, so each lookup is made inside that slot's own
        // layout to get distinct views.
        for (int i = 0; i < 3; i++) {
            View temp = itemLayouts[i];
            appIcons[i] = (SimpleDraweeView) temp.findViewById(R.id.sdv_app_icon);
            appNames[i] = (TextView) temp.findViewById(R.id.txt_app_name);
            appDownloads[i] = (TextView) temp.findViewById(R.id.txt_app_dnum);
            downloadButtons[i] = (CirculBtn) temp.findViewById(R.id.cpb_download);
        }
    }

    public void bind(AppInfo.AppContainer container) {
        //是否显示更多的icon
        moreIcon.setVisibility(container.getMore()? View.VISIBLE : View.GONE);
        titleView.setText(container.getTitle());
        // The list container is shown only when there is at least one item; otherwise the else
        // branch hides it.
        if (container.getItemList() != null && container.getItemList().size()>0) {
            listContainer.setVisibility(View.VISIBLE);
            // count is the smaller of the list size and 3. For example, 5 items give 3; 2 items
            // give 2, and slot 2 is then hidden below.
            final int count = container.getItemList().size() >= 3 ? 3 : container.getItemList().size();
            for (int i = 0; i < count; i++) {
                final AppInfo.AppContainer.AppItem item = container.getItem(i);
                // A new object is made per item. It is final so the click listener of this slot
                // captures its own item.
                final DownloadAppInfo downloadInfo = new DownloadAppInfo(item);

                //添加点击位置编码
                downloadInfo.setClickPosCode(ClickModule.FIND_RECOMMAND.getCode());
                // The positions are fixed at 1 and 2 whatever slot i is filled.
                downloadInfo.setClickPos1(1);
                downloadInfo.setClickPos2(2);

                ImageUtil.loadSmallImage(appIcons[i], item.getLogoUrl());
                appNames[i].setText(item.getAppName());
                // The label is the formatted download count, a downloads suffix, a space, then the
                // formatted size.
                appDownloads[i].setText(FormatUtils.formatCount(item.getCntDownload()) + "次下载"
                + " " + FormatUtils.formatCount(item.getSize()));
                downloadButtons[i].bind(downloadInfo);
                // Shown again explicitly, because an earlier bind with fewer items may have hidden
                // this slot.
                itemLayouts[i].setVisibility(View.VISIBLE);
                itemLayouts[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the detail page for this slot's item, using the DownloadAppInfo
                        // captured in this loop pass.
                        DetailActivity.startByBaseInfo(context, downloadInfo);
                    }
                });
            }
            // Filled slots are set VISIBLE above; the remaining slots are hidden here.
            if ( count < 3) {
                for (int i = count; i < 3; i++) {
                    itemLayouts[i].setVisibility(View.GONE);
                }
            }
        } else {
            listContainer.setVisibility(View.GONE);
        }
    }
}
