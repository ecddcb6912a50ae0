package com.evredex.swappmarket.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.application.AppRuntime;

public class LoadingErrorViews {
    /*********************************
     * 显示加载动画 / 错误视图*
     *********************************/

    public static final int LOADING_VIEW_ID = R.id.loading_view;
    public static final int ERROR_VIEW_ID = R.id.error_view;

    /**
     * 显示加载动画
     */

    public static void showLoading(ViewGroup relativeLayout, Context context) {
        if (relativeLayout != null) {
            hideErrorView(relativeLayout);
            hideLoadingView(relativeLayout);

            // 加载view
            View loadingView = LayoutInflater.from(context).inflate(R.layout.layout_loading_view, null);

            // 实例化布局
            FrameLayout.LayoutParams layoutParams = new FrameLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // 设置其位置为整个屏幕的重心
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;

            // 加载动画
            SimpleDraweeView sdvLoading = (SimpleDraweeView) loadingView.findViewById(R.id.sdv_loading);
            ImageUtil.loadResourceAnimated(sdvLoading, R.mipmap.loading_fresco, true);

            relativeLayout.addView(loadingView, layoutParams);
            loadingView.setId(LOADING_VIEW_ID);
        }
    }

    /**
     * 返回网络是否可用，不可用时提示
     */
    public static boolean checkNetworkAvailable() {
        Boolean available = (AppRuntime.getDeviceInfo() != null && AppRuntime
                .getDeviceInfo().available);
        if (!available) {
            ToastUtils.showToast("无网络响应");
        }
        return available;
    }

    /**
     * 显示错误视图
     */
    public static void showErrorView(ViewGroup relativeLayout, Context context,
                                     final View.OnClickListener listener) {
        if (relativeLayout != null) {
            //隐藏loading页
            hideLoadingView(relativeLayout);
            //隐藏error页面
            hideErrorView(relativeLayout);

            // 实例化布局
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // 居中显示
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            View errorView = LayoutInflater.from(context).inflate(R.layout.layout_error_view, null);

            // 无网络
            ImageView imgNoNetwork = (ImageView) errorView.findViewById(R.id.iv_no_network);
            TextView txtEmpty = (TextView) errorView.findViewById(R.id.empty_txt);
            TextView txtRetry = (TextView) errorView.findViewById(R.id.txt_retry);

            // 根据网络情况设置不同的view和点击事件
            if (AppRuntime.getDeviceInfo() != null
                    && !AppRuntime.getDeviceInfo().available) {
                imgNoNetwork.setImageDrawable(context.getResources().getDrawable(R.mipmap.no_net_404));
                txtEmpty.setText(R.string.no_net);
            } else {
                imgNoNetwork.setImageDrawable(context.getResources().getDrawable(R.mipmap.server_error_404));
                txtEmpty.setText(R.string.server_err);
            }

            // 点击屏幕需要重新加载数据
            if (errorView != null && listener != null) {
                errorView.findViewById(R.id.llayout_error).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null
                                        && checkNetworkAvailable()) {
                                    listener.onClick(view);
                                }
                            }
                        });
            }

            // 点击按钮加载
            if (txtRetry != null) {
                txtRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null
                                && checkNetworkAvailable()) {
                            listener.onClick(view);
                        }
                    }
                });
            }
            relativeLayout.addView(errorView, layoutParams);
            errorView.setId(ERROR_VIEW_ID);
        }
    }

    /**
     * 显示管理中心错误视图
     */
    public static void showCenterErrorView(ViewGroup relativeLayout, Context context,
                                           final View.OnClickListener listener) {
        if (relativeLayout != null) {
            //隐藏loading页
            hideLoadingView(relativeLayout);
            //隐藏error页面
            hideErrorView(relativeLayout);

            // 实例化布局
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);

            // 居中显示
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            View errorView = LayoutInflater.from(context).inflate(R.layout.layout_manager_center_error_view, null);

            // 无网络
            ImageView imgNoNetwork = (ImageView) errorView.findViewById(R.id.iv_no_network);
            TextView txtEmpty = (TextView) errorView.findViewById(R.id.empty_txt);
            TextView txtRetry = (TextView) errorView.findViewById(R.id.txt_retry);

            // 根据网络情况设置不同的view和点击事件
            if (AppRuntime.getDeviceInfo() != null
                    && !AppRuntime.getDeviceInfo().available) {
                imgNoNetwork.setImageDrawable(context.getResources().getDrawable(R.mipmap.no_net_404));
                txtEmpty.setText(R.string.no_net);
            } else {
                imgNoNetwork.setImageDrawable(context.getResources().getDrawable(R.mipmap.server_error_404));
                txtEmpty.setText(R.string.server_err);
            }

            // 点击屏幕需要重新加载数据
            if (errorView != null && listener != null) {
                errorView.findViewById(R.id.llayout_error).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (listener != null
                                        && checkNetworkAvailable()) {
                                    listener.onClick(view);
                                }
                            }
                        });
            }

            // 点击按钮加载
            if (txtRetry != null) {
                txtRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null
                                && checkNetworkAvailable()) {
                            listener.onClick(view);
                        }
                    }
                });
            }
            relativeLayout.addView(errorView, layoutParams);
            errorView.setId(ERROR_VIEW_ID);
        }
    }

    /**
     * 隐藏loading页
     */
    public static void hideLoadingView(ViewGroup relativeLayout) {
        if (relativeLayout != null) {
            View view = relativeLayout.findViewById(LOADING_VIEW_ID);
            if (view != null) {
                view.setVisibility(View.GONE);
                relativeLayout.removeView(view);
            }
        }
    }

    /**
     * 隐藏错误页面
     */
    public static void hideErrorView(ViewGroup relativeLayout) {
        if (relativeLayout != null) {
            View view = relativeLayout.findViewById(ERROR_VIEW_ID);
            if (view != null) {
                view.setVisibility(View.GONE);
                relativeLayout.removeView(view);
            }
        }
    }

}
