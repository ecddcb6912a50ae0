/*
 * Shows one full-screen welcome image chosen by a resource id from the arguments. Only on the page
 * whose image is bg_welcome_p3 does a tap finish the welcome flow in the host WelcomeActivity.
 */
package com.evredex.swappmarket.ui.game;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseFragment;
import com.evredex.swappmarket.ui.activity.WelcomeActivity;
import com.evredex.swappmarket.utils.ImageUtil;

/**
 * 欢迎界面的图片
 */

public class WelcomePageFragment extends BaseFragment{

    private int bgResId;

    private View rootView4;

    /**
     * Bundle key under which the image resource id is stored.
     */
    private final String ARG_BG_RES = "BG_REC";

    /**
     * Stores the id in a new argument bundle and returns this so the call can be chained after the
     * constructor; it replaces any earlier arguments.
     */
    public WelcomePageFragment withBgResId(int resId) {
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_BG_RES,resId);
        setArguments(bundle);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Unlike the lazy fragments, this inflates on every call and reads the argument each time;
        // without arguments bgResId stays 0.
        rootView4 = inflater.inflate(R.layout.fragment_welcome, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bgResId = bundle.getInt(ARG_BG_RES);
        }
        initView();
        return rootView4;
    }

    private void initView() {
        SimpleDraweeView sdv = (SimpleDraweeView) rootView4.findViewById(R.id.sdv_welcome);
        // Only the image with this resource id gets a tap handler, and the host must then be a
        // WelcomeActivity for the cast to succeed.
        if (bgResId == R.mipmap.bg_welcome_p3) {
            sdv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((WelcomeActivity) context).finishWelcome();
                }
            });
        }
        ImageUtil.loadResourceImage(sdv, bgResId);

    }



}
