/*
 * Binds one comment row in a list. bind copies the author's avatar, nickname, relative time and
 * text from an AppComment into the row's views. It also tags the whole row and the show-all text
 * with the comment's stats object and makes both clickable. onClick then opens CommentActivity
 * with the tapped view, passing false for a row tap and true for a show-all tap. The context given
 * to the constructor is cast to Activity on click, so it must be an Activity.
 */
package com.evredex.swappmarket.ui.detail.comment;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.model.appinfo.AppComment;
import com.evredex.swappmarket.ui.activity.CommentActivity;
import com.evredex.swappmarket.utils.DateUtils;
import com.evredex.swappmarket.utils.ImageUtil;

public class CommentItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public RelativeLayout rootLayout;
    public SimpleDraweeView headImage;
    public TextView nickText;
    public TextView timeText;
    public ImageView likeIcon;
    public TextView contentText;
    public TextView showAllText;
    public Context context;

    public CommentItemHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;

        rootLayout = (RelativeLayout) itemView.findViewById(R.id.rlayout_item_comment);
        headImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_comment_head);
        nickText = (TextView) itemView.findViewById(R.id.txt_user_nick);
        timeText = (TextView) itemView.findViewById(R.id.txt_time);
        likeIcon = (ImageView) itemView.findViewById(R.id.ic_like);
        contentText = (TextView) itemView.findViewById(R.id.txt_comment);
        showAllText = (TextView) itemView.findViewById(R.id.txt_show_all);
    }

    public void bind(AppComment appComment) {
        // The show-all link appears only when the comment is both liked and hot. Either condition
        // being false hides it with GONE, so it takes no space. Both branches set visibility
        // because a recycled row may still show the previous comment's state.
        if (appComment.liked && appComment.isHot()) {
            showAllText.setVisibility(View.VISIBLE);
        } else {
            showAllText.setVisibility(View.GONE);
        }

        ImageUtil.loadUserHead(headImage, appComment.comment.getHead());
        nickText.setText(appComment.comment.getNickName());
        timeText.setText(DateUtils.formatRelativeTime(appComment.comment.getTime()));
        contentText.setText(appComment.comment.getContent());
        // Long comments are cut to three lines and end with an ellipsis.
        contentText.setMaxLines(3);
        contentText.setEllipsize(TextUtils.TruncateAt.END);

        appComment.bindLikeIcon(likeIcon);

        // Tags are reset on every bind so a recycled row carries the current comment's stats
        // rather than the previous one's.
        rootLayout.setTag(appComment.stats);
        showAllText.setTag(appComment.stats);

        rootLayout.setOnClickListener(this);
        showAllText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.rlayout_item_comment) {
            // This cast throws ClassCastException if the holder was built with a Context that is
            // not an Activity.
            CommentActivity.start((Activity) context, false, v);

        } else if (v.getId() == R.id.txt_show_all) {
            CommentActivity.start((Activity) context, true, v);
        }
    }
}
