/*
 * Fragment base that records the host context, and also the host as a BaseActivity when it is one.
 * It reports page start and end to EventLogger on resume and pause, and posts itself to AppRuntime
 * on destroy. It wraps LoadingErrorViews and LoadingDialog for loading and error states. An
 * integer type travels in the argument Bundle under TYPE_KEY: withType writes it and getType reads
 * it back.
 */
package com.evredex.swappmarket.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.evredex.swappmarket.analytics.EventLogger;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.ui.dialog.LoadingDialog;
import com.evredex.swappmarket.utils.LoadingErrorViews;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends Fragment {

    /**
     * FragmentTabAdapter writes each page's position under this same key.
     */
    public static final String TYPE_KEY = "TYPE";

    protected View rootView;
    protected Context context;
    protected BaseActivity activity;

    private LoadingDialog loadingDialog = new LoadingDialog();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // activity stays null when the host is not a BaseActivity.
        if (context instanceof BaseActivity)
            activity = (BaseActivity) context;
    }

    protected void adaptLayout(ViewGroup errorLayout) {
        // Both adaptLayout overloads use the application context, not the fragment's own context.
        LoadingErrorViews.showLoading(errorLayout, SWApplication.getAppContext());
    }

    protected void adaptLayout(ViewGroup errorLayout, View.OnClickListener listener) {
        LoadingErrorViews.showErrorView(errorLayout, SWApplication.getAppContext(), listener);
    }

    protected void clearLayoutSkin(ViewGroup layout) {
        LoadingErrorViews.hideErrorView(layout);
    }

    protected void applyLayoutSkin(ViewGroup layout) {
        LoadingErrorViews.hideLoadingView(layout);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The simple class name is the page name, so each subclass is logged separately; onPause
        // sends the matching onPageEnd.
        EventLogger.onPageStart(this.getClass().getSimpleName());
    }

    protected int getType() {
        // Returns -1 when there are no arguments or no TYPE entry.
        return getArguments() != null ? getArguments().getInt(TYPE_KEY, -1) : -1;
    }

    public BaseFragment withType(int type) {
        // Replaces the whole argument Bundle, so any other arguments set earlier are dropped.
        Bundle args = new Bundle();
        args.putInt(TYPE_KEY, type);
        setArguments(args);
        return this;
    }

    @Override
    public void onPause() {
        super.onPause();
        EventLogger.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppRuntime.postEvent(this);
    }

    protected View findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    protected void showLoading() {
        // getActivity returns null once the fragment is detached, and that null is what reaches
        // LoadingDialog.
        loadingDialog.showDialog(getActivity());
    }

    protected void showLoading(String message) {
        loadingDialog.showLoading(getActivity(), message);
    }

    protected void hideLoading() {
        loadingDialog.dismiss();
    }

}
