/*
 * Video preview row. bind loads the background image and tags both the play icon and the
 * surrounding layout with the TitleInfo. onClick passes the tapped view, which carries that tag,
 * to DetailVideoActivity.start. The boolean argument is true for the play icon and false for the
 * layout.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.model.appinfo.TitleInfo;
import com.evredex.swappmarket.ui.activity.DetailVideoActivity;
import com.evredex.swappmarket.utils.ImageUtil;

public class VideoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public SimpleDraweeView videoBg;
    public ImageView playIcon;
    public LinearLayout videoLayout;
    private Context context;

    /**
     * context must be an Activity, because onClick casts it.
     */
    public VideoHolder(View itemView, Context context) {
        super(itemView);
        this.context = context;
        videoBg = (SimpleDraweeView) itemView.findViewById(R.id.sdv_video_bg);
        playIcon = (ImageView) itemView.findViewById(R.id.iv_video_icon);
        videoLayout = (LinearLayout) itemView.findViewById(R.id.llayout_video);
    }

    public void bind(TitleInfo titleInfo) {
        // The subtitle field is the value passed as the background image source.
        ImageUtil.loadImage(videoBg, titleInfo.subtitle);
        //通过setTag把视频信息随点击的View传给Activity
        playIcon.setTag(titleInfo);
        videoLayout.setTag(titleInfo);
        playIcon.setOnClickListener(this);
        videoLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two targets differ only in the flag: true for the icon, false for the layout. Any
        // other id does nothing.
        if (v.getId() == R.id.iv_video_icon) {
            DetailVideoActivity.start((Activity) context, true, v);
        } else if (v.getId() == R.id.llayout_video) {
            DetailVideoActivity.start((Activity) context, false, v);
        }
    }
}
