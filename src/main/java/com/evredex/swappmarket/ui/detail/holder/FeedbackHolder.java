/*
 * Footer row that opens the feedback screen. bind sets a click listener that passes the app's id,
 * version code and label to DetailFeedBackActivity. The null check runs at tap time, so a null
 * detail makes taps do nothing rather than failing during bind.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.activity.DetailFeedBackActivity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class FeedbackHolder extends RecyclerView.ViewHolder {

    private Context context;

    public AppInfo.AppDetailRes appDetail;
    public RelativeLayout footerLayout;

    public FeedbackHolder(View itemView, Context context, AppInfo.AppDetailRes appDetail) {
        super(itemView);

        this.context = context;
        this.appDetail = appDetail;
        footerLayout = (RelativeLayout) itemView.findViewById(R.id.rlayout_detail_footer);
    }

    public void bind() {
        // Each bind sets a new listener, replacing the one from the previous bind.
        footerLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (appDetail != null) {
                    DetailFeedBackActivity.start(context, appDetail.getApp().getId(), appDetail.getApp().getVersionCode(), appDetail.getApp().getLabel());
                }
            }
        });
    }
}
