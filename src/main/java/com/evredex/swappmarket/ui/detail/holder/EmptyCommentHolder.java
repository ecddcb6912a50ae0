/*
 * Placeholder shown when an app has no comments. bind tags the empty icon with stats built from
 * the app detail and owner and makes it clickable. A tap opens CommentActivity with the icon as
 * source view and the flag set to true. With a null detail the icon gets no tag and no listener.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.model.appinfo.AppComment;
import com.evredex.swappmarket.ui.activity.CommentActivity;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class EmptyCommentHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private Context context;

    private AppInfo.AppDetailRes appDetail;
    private AppBaseInfo owner;

    public ImageView emptyIcon;

    public EmptyCommentHolder(View itemView, Context context, AppInfo.AppDetailRes appDetail, AppBaseInfo owner) {
        super(itemView);

        this.context = context;
        this.appDetail = appDetail;
        this.owner = owner;

        emptyIcon = (ImageView) itemView.findViewById(R.id.iv_empty_comment);
    }

    public void bind() {
        if (appDetail != null) {
            emptyIcon.setTag(new AppComment().buildStats(appDetail.getApp(), owner));
            emptyIcon.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_empty_comment) {
            // Throws ClassCastException if the holder's context is not an Activity.
            CommentActivity.start((Activity) context, true, v);
        }
    }
}
