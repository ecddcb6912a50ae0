/*
 * Header row of the comment section. bind sets the title to include the comment count and tags the
 * row with a stats object built from the app detail and owner. A tap then opens CommentActivity
 * with the row as the source view and the flag set to true. With a null detail nothing is bound
 * and no click listener is set.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.model.appinfo.AppComment;
import com.evredex.swappmarket.ui.activity.CommentActivity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class CommentEntryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;

    private AppInfo.AppDetailRes appDetail;
    private AppBaseInfo owner;

    public RelativeLayout rootLayout;
    public TextView titleText;

    public CommentEntryHolder(View itemView, Context context, AppInfo.AppDetailRes appDetail, AppBaseInfo owner) {
        super(itemView);

        this.context = context;
        this.appDetail = appDetail;
        this.owner = owner;
        
        rootLayout = (RelativeLayout) itemView.findViewById(R.id.rlayout_comment);
        titleText = (TextView) itemView.findViewById(R.id.txt_comment_title);
    }

    public void bind() {
        if (appDetail != null) {
            // With zero comments the title keeps its layout or earlier text; with 12 it reads
            // "用户评论(12)".
            if (appDetail.getApp().getCntComment() > 0) {
                titleText.setText("用户评论(" + appDetail.getApp().getCntComment() + ")");
            }

            rootLayout.setTag(new AppComment().buildStats(appDetail.getApp(), owner));
            rootLayout.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlayout_comment) {
            // Throws ClassCastException if the constructor's context is not an Activity.
            CommentActivity.start((Activity) context, true, v);
        }
    }
}
