/*
 * Share row with six platform icons. One click listener dispatches by view id to the matching
 * ShareHelper method, passing the Activity and the detail response. All view lookups and listener
 * setup happen in the constructor, and only when detail is non-null. With a null detail the view
 * fields stay null and updateTitle does nothing. updateTitle writes a title built from the app
 * label.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.utils.ShareHelper;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class ShareHolder extends RecyclerView.ViewHolder {

    public TextView titleView;
    /**
     * One listener is shared by all six icons; the clicked view's id selects the target.
     */
    public View.OnClickListener shareListener;
    public Context context;
    public ImageView wxButton;
    public ImageView circleButton;
    public ImageView qqButton;
    public ImageView qzoneButton;
    public ImageView sinaButton;
    public ImageView moreButton;

    AppInfo.AppDetailRes detail;

    /**
     * context must be an Activity, because every share call casts it.
     */
    public ShareHolder(View itemView, final Context context, final AppInfo.AppDetailRes detail) {
        super(itemView);
        this.context = context;
        this.detail = detail;
        // Without detail there is nothing to share, so no views are looked up and no listeners are
        // set.
        if (detail != null) {
            shareListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An id not listed below falls through with no action.
                    switch (v.getId()) {
                        case R.id.iv_share_wx:
                            ShareHelper.getInstance().shareToWeixin((Activity) context, detail);
                            break;
                        case R.id.iv_share_circle:
                            ShareHelper.getInstance().shareToWeixinCircle((Activity) context, detail);
                            break;
                        case R.id.iv_share_qq:
                            ShareHelper.getInstance().shareToQq((Activity) context, detail);
                            break;
                        case R.id.iv_share_qzone:
                            ShareHelper.getInstance().shareToQzone((Activity) context, detail);
                            break;
                        case R.id.iv_share_sina:
                            ShareHelper.getInstance().shareToSina((Activity) context, detail);
                            break;
                        case R.id.iv_share_more:
                            ShareHelper.getInstance().shareBySystem((Activity) context, detail);
                            break;
                    }
                }
            };
            titleView = (TextView) itemView.findViewById(R.id.txt_share_title);
            wxButton = (ImageView) itemView.findViewById(R.id.iv_share_wx);
            circleButton = (ImageView) itemView.findViewById(R.id.iv_share_circle);
            qqButton = (ImageView) itemView.findViewById(R.id.iv_share_qq);
            qzoneButton = (ImageView) itemView.findViewById(R.id.iv_share_qzone);
            sinaButton = (ImageView) itemView.findViewById(R.id.iv_share_sina);
            moreButton = (ImageView) itemView.findViewById(R.id.iv_share_more);
            wxButton.setOnClickListener(shareListener);
            circleButton.setOnClickListener(shareListener);
            qqButton.setOnClickListener(shareListener);
            qzoneButton.setOnClickListener(shareListener);
            sinaButton.setOnClickListener(shareListener);
            moreButton.setOnClickListener(shareListener);
        }
    }

    /**
     * Uses the same null check as the constructor, so titleView has been looked up whenever this
     * branch runs.
     */
    public void updateTitle() {
        if (detail != null) {
            // Puts the app label in quotes inside the share prompt.
            titleView.setText("分享'" + detail.getApp().getLabel() + "'至：");
        }
    }

}
