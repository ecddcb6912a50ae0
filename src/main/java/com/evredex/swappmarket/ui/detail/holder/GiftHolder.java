/*
 * Shows one gift bag in the app detail list: title, content, and a receive button whose text and
 * background depend on whether the gift was received. It also links to the gift detail, the gift
 * collection and the receive request. giftList is static, so all holders share one list, and each
 * constructor call replaces it with the list built from its own detail. bind copies the bound
 * gift's received flag onto entries with the same name, keeping the shared list in step with the
 * row. The receive tap casts the context to BaseActivity, and the more tap casts it to Activity.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.base.BaseActivity;
import com.evredex.swappmarket.model.appinfo.AppGiftBag;
import com.evredex.swappmarket.ui.activity.GiftCollActivity;
import com.evredex.swappmarket.ui.activity.GiftDeatilActivity;
import com.evredex.swappmarket.utils.GiftGetUtils;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

import java.util.ArrayList;

public class GiftHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;
    private AppGiftBag gift;
    /**
     * Static and shared by every GiftHolder; the detail passed to the most recently constructed
     * holder decides its contents.
     */
    static ArrayList<AppGiftBag> giftList;

    public View dividerView;

    public View downloadView;
    public TextView titleText;
    public TextView descText;
    public TextView moreText;
    public TextView receiveText;
    public RelativeLayout gifLayout;

    public GiftHolder(View itemView, Context context, AppInfo.AppDetailRes appDetail) {
        super(itemView);

        this.context = context;

        dividerView = itemView.findViewById(R.id.layout_div_bar);
        downloadView = itemView.findViewById(R.id.cpb_download);
        titleText = (TextView) itemView.findViewById(R.id.txt_present_title);
        descText = (TextView) itemView.findViewById(R.id.txt_present_desc);
        moreText = (TextView) itemView.findViewById(R.id.txt_more_present);
        receiveText = (TextView) itemView.findViewById(R.id.txt_receive_present);
        gifLayout = (RelativeLayout) itemView.findViewById(R.id.rlayout_item_detail_gif);

        giftList = AppGiftBag.buildList(appDetail);

    }

    /**
     * Copies this gift's received state onto every list entry with the same getGiftName(). List
     * entries must have a non-null giftName for equals.
     */
    public void bind(GiftItemData data) {
        this.gift =data.gift;
        //判断是否已领取该礼包
        if (giftList != null) {
            for (AppGiftBag g :
                    giftList) {
                if (g.getGiftName().equals(gift.getGiftName())) {
                    g.setHasGet(gift.getHasGet());
                }
            }
        }

        // visible alone controls the divider, while the more link needs both visible and
        // canShowMore.
        if (data.visible) {
            dividerView.setVisibility(View.VISIBLE);
        } else {
            dividerView.setVisibility(View.GONE);
        }

        if (data.visible && data.canShowMore) {
            moreText.setVisibility(View.VISIBLE);
        } else {
            moreText.setVisibility(View.GONE);
        }

        moreText.setOnClickListener(this);

        titleText.setText(gift.getGiftName());

        descText.setText(gift.getContent());

        receiveText.setText(data.getButtonText());
        // A received gift gets the open-style background; any other state gets the download-style
        // one.
        if (gift.getHasGet() != true) {
            receiveText.setBackgroundResource(R.drawable.btn_download_state_selector);
        } else {
            receiveText.setBackgroundResource(R.drawable.btn_open_state_selector);
        }

        // The anonymous listeners read the gift field when tapped, so they act on the gift from
        // the latest bind.
        downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftDeatilActivity.start(context, gift.getGiftId());

            }
        });
        // A tap anywhere on the row opens the same gift detail as the download view.
        gifLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftDeatilActivity.start(context, gift.getGiftId());
            }
        });
        receiveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GiftGetUtils.requestGiftById((BaseActivity) context, gift.getGiftId(), gift.getPackageName());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.txt_more_present) {
            // Opens the collection only when the shared list exists, passing gift.getId() rather
            // than getGiftId().
            if (giftList != null) {
                GiftCollActivity.start((Activity) context, gift.getId());
            }

        }
    }

    public static class GiftItemData {

        boolean canShowMore;
        boolean visible;
        AppGiftBag gift;


        public GiftItemData(AppGiftBag gift, boolean canShowMore, boolean visible) {
            this.canShowMore = canShowMore;
            this.visible = visible;
            this.gift = gift;

        }

        /**
         * Later checks override earlier ones. It starts with the receive string, an available
         * count of -1 gives "已领完", and a received gift overrides both; received with count -1
         * yields the received string.
         */
        public String getButtonText() {
            String buttonText = SWApplication.getAppContext().getResources().getString(R.string.btn_receiver_present);
            buttonText = gift.getAvailableCount() == -1 ? "已领完" : buttonText;
            buttonText = gift.getHasGet() == true ? SWApplication.getAppContext().getResources().getString(R.string.btn_has_receiver_present) : buttonText;
            return buttonText;
        }
    }
}
