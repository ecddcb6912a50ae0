/*
 * Confirm-style dialog fragment whose title, content, button text and optional icon travel in the
 * argument Bundle. The builders setTexts and setIcon merge into the existing arguments and return
 * this for chaining, and onCreateView reads the values back into the base_dialog layout. Tapping
 * the backdrop or the cancel button dismisses the dialog and reports cancel; the confirm button
 * dismisses it and reports confirm, both to the subclass hooks and to the DialogCallback.
 */
package com.evredex.swappmarket.base;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredex.swappmarket.R;

public class MessageDialog extends BaseDialogFragment {

    private final String titleKey = "TITLE";
    private final String contentKey = "CONTENT";
    private final String buttonKey = "BUTTON";
    private final String iconKey = "ICON";

    /**
     * Android recreates fragments through a public no-argument constructor, which is why the
     * values live in arguments and not in constructor parameters.
     */
    public MessageDialog() {
    }

    public MessageDialog setTexts(@NonNull String title, @NonNull String content) {
        // The two-argument form sets an empty button label.
        return this.setTexts(title, content, "");
    }

    public MessageDialog setTexts(@NonNull String title, @NonNull String content, @NonNull String button) {
        // Reuses the existing arguments, so an icon set earlier with setIcon is kept.
        Bundle bundle = getSafeArguments();
        bundle.putString(titleKey, title);
        bundle.putString(contentKey, content);
        bundle.putString(buttonKey, button);
        super.setArguments(bundle);
        return this;
    }

    public MessageDialog setIcon(@DrawableRes int drawable) {
        Bundle bundle = getSafeArguments();
        bundle.putInt(iconKey, drawable);
        super.setArguments(bundle);
        return this;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent through the activity's inflater and assigned to rootView first,
        // because bindClickListener and findViewById read it; a tap anywhere on the outer layout
        // counts as cancel.
        rootView = getActivity().getLayoutInflater().inflate(R.layout.base_dialog, null);
        bindClickListener(R.id.base_dialog_layout);
        Bundle bundle = getArguments();
        // Without arguments only the outer layout gets a listener; the cancel and confirm buttons
        // get none and the layout's own texts stay.
        if (bundle != null) {
            bindClickListener(R.id.dialog_cancel);
            bindClickListener(R.id.dialog_confirm_btn);
            ((TextView) findViewById(R.id.dialog_title)).setText(bundle.getString(titleKey, ""));
            ((TextView) findViewById(R.id.dialog_content)).setText(bundle.getString(contentKey, ""));
            ((TextView) findViewById(R.id.dialog_confirm_btn)).setText(bundle.getString(buttonKey, ""));
            // The -1 default and the positive check mean an icon is shown only when setIcon stored
            // a positive resource id.
            int icon = bundle.getInt(iconKey, -1);
            if (icon > 0)
                ((ImageView) findViewById(R.id.dialog_icon)).setImageResource(icon);
        }
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_dialog_layout:
            // On cancel the callback runs before the onCancelClick hook; on confirm the order is
            // reversed, with onConfirmClick before callback.onConfirm.
            case R.id.dialog_cancel:
                dismiss();
                if (callback != null)
                    callback.onCancel();
                onCancelClick();
                break;
            case R.id.dialog_confirm_btn:
                dismiss();
                onConfirmClick();
                if (callback != null)
                    callback.onConfirm();
                break;
        }
    }

    /**
     * Empty hooks that subclasses override.
     */
    public void onConfirmClick() {

    }

    public void onCancelClick() {

    }
}
