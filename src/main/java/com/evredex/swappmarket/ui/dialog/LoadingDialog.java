package com.evredex.swappmarket.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ContextThemeWrapper;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseDialogFragment;
import com.evredex.swappmarket.utils.DimenUtil;

/**
 * Modal progress dialog with an optional message. One instance can be shown and dismissed
 * repeatedly; show and dismiss calls that do not match the current state are ignored.
 */
public class LoadingDialog extends BaseDialogFragment {

    private static final String MESSAGE_KEY = "MESSAGE";

    private boolean shown;
    private TextView messageText;

    public LoadingDialog() {
    }

    /**
     * Dialog-style constructor; the host is taken again when the fragment is attached.
     */
    public LoadingDialog(Context context) {
        this.context = context;
    }

    public void showLoading(ContextThemeWrapper context, String message) {
        if (shown) {
            if (messageText != null) {
                messageText.setText(message);
            }
            return;
        }
        Bundle bundle = getSafeArguments();
        bundle.putString(MESSAGE_KEY, message);
        if (!isAdded()) {
            setArguments(bundle);
        }
        showDialog(context);
    }

    @Override
    public void showDialog(FragmentManager fragmentManager) {
        if (shown || fragmentManager == null) {
            return;
        }
        shown = true;
        try {
            super.showDialog(fragmentManager);
        } catch (IllegalStateException e) {
            // The host has already saved its state; the dialog is not shown.
            shown = false;
        }
    }

    @Override
    public void dismiss() {
        if (!shown) {
            return;
        }
        shown = false;
        if (getFragmentManager() != null) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        shown = false;
        super.onDismiss(dialog);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().setCanceledOnTouchOutside(false);

        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = DimenUtil.dp2px(20.0F);
        layout.setPadding(padding, padding, padding, padding);
        layout.setMinimumWidth(DimenUtil.dp2px(120.0F));
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(DimenUtil.dp2px(6.0F));
        layout.setBackgroundDrawable(background);

        ProgressBar progressBar = new ProgressBar(getActivity());
        layout.addView(progressBar, new LinearLayout.LayoutParams(DimenUtil.dp2px(40.0F), DimenUtil.dp2px(40.0F)));

        messageText = new TextView(getActivity());
        messageText.setTextColor(getResources().getColor(R.color.text_color_grey6));
        messageText.setTextSize(14);
        String message = getSafeArguments().getString(MESSAGE_KEY);
        messageText.setText(message == null || message.isEmpty() ? getString(R.string.l2_loading) : message);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textParams.topMargin = DimenUtil.dp2px(12.0F);
        layout.addView(messageText, textParams);

        rootView = layout;
        return rootView;
    }
}
