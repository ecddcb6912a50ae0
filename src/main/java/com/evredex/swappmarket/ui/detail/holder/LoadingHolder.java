/*
 * Placeholder row shown while the detail data loads. load fills the basic app info through
 * AppInfoHolder from the callback object, disables that block's download button and starts the
 * spinner. startLoading spins a rotating icon with a loading label. stopLoading stops the spin and
 * switches the label to a reload prompt. Tapping the dimmed background or the close button
 * finishes the hosting Activity.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class LoadingHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private RelativeLayout baseLayout;
    private RelativeLayout errorLayout;
    private ImageView loadIcon;
    private TextView retryText;
    private ImageButton closeButton;
    private Animation rotateAnim;
    private Context context;
    private View shallowView;

    private AppBaseInfo loadCallback;
    private AppInfo.AppDetailRes detail;
    private AppInfoHolder baseBinder;


    /**
     * context must be an Activity, because onClick casts it to finish the screen.
     */
    public LoadingHolder(View itemView, Context context, AppInfo.AppDetailRes detail, AppBaseInfo loadCallback) {
        super(itemView);
        this.context = context;
        this.detail = detail;
        this.loadCallback = loadCallback;
        baseLayout = (RelativeLayout) itemView.findViewById(R.id.layout_base_detail);
        // AppInfoHolder is built on the inner base layout, not on the whole row.
        baseBinder = new AppInfoHolder(baseLayout);
        errorLayout = (RelativeLayout) itemView.findViewById(R.id.rlayout_load_error);
        loadIcon = (ImageView) itemView.findViewById(R.id.iv_load);
        retryText = (TextView) itemView.findViewById(R.id.txt_retry);
        closeButton = (ImageButton) itemView.findViewById(R.id.ibtn_close);
        shallowView = itemView.findViewById(R.id.view_shallow);
        // Loaded once here and reused by each startLoading call.
        rotateAnim = AnimationUtils.loadAnimation(context, R.anim.reload_rotate);
    }

    /**
     * Click listeners are attached here rather than in the constructor, so the close controls do
     * nothing until load runs.
     */
    public void load() {
        closeButton.setOnClickListener(this);
        shallowView.setOnClickListener(this);
        baseBinder.bindBaseInfo(loadCallback);
        // Disables the download button that bindBaseInfo has just set up.
        baseBinder.downloadBtn.setButtonEnabled(false);
        startLoading();
    }

    public void startLoading() {
        loadIcon.startAnimation(rotateAnim);
        retryText.setText("加载中...");
    }

    public void stopLoading() {
        // clearAnimation stops the rotation started in startLoading.
        loadIcon.clearAnimation();
        retryText.setText("重新加载");
    }

    @Override
    public void onClick(View v) {
        // The background view and the close button both close the screen; clicks on any other view
        // are ignored.
        if (v.getId() == R.id.view_shallow || v.getId() == R.id.ibtn_close) {
            ((Activity) context).finish();
        }
    }
}
