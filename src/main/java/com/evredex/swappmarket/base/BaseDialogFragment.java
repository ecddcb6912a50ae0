/*
 * DialogFragment base that supplies a Dialog in the base_dialog style, a DialogCallback for show,
 * confirm and cancel events, and view helpers that route clicks to its own onClick. Subclasses
 * must assign rootView before calling findViewById or bindClickListener. showDialog fires onShow
 * and then shows the fragment, tagged with the class's simple name.
 */
package com.evredex.swappmarket.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.evredex.swappmarket.R;

public class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * A concrete class with empty methods, so callers override only the events they care about.
     */
    public static class DialogCallback {

        public void onConfirm() {
        }

        public void onCancel() {
        }

        public void onShow() {
        }
    }

    protected View rootView;
    public DialogCallback callback;

    protected Context context;

    @Override
    public void onAttach(Context context) {
        // Stored here because onCreateDialog runs after attach and builds its Dialog from this
        // field.
        this.context = context;
        super.onAttach(context);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(context, R.style.base_dialog);
    }

    protected Bundle getSafeArguments() {
        Bundle bundle = getArguments();
        // A missing Bundle yields a new empty one that is not attached until setArguments is
        // called, as MessageDialog does.
        return bundle == null ? new Bundle() : bundle;
    }

    public BaseDialogFragment setCallback(DialogCallback callback) {
        this.callback = callback;
        return this;
    }

    @Override
    public void onClick(View v) {
    }

    protected View findViewById(@IdRes int id) {
        return rootView.findViewById(id);
    }

    protected void bindClickListener(@IdRes int id) {
        // Throws NullPointerException if the id is not found under rootView.
        findViewById(id).setOnClickListener(this);
    }

    public void showDialog(FragmentManager fragmentManager) {
        if (fragmentManager != null) {
            // onShow fires before show is requested, so before the dialog actually appears.
            if (callback != null)
                callback.onShow();
            super.show(fragmentManager, this.getClass().getSimpleName());
        }
    }

    public void showDialog(ContextThemeWrapper context) {
        // Only FragmentActivity contexts lead to a show; any other context or null is silently
        // ignored.
        if (context != null && context instanceof FragmentActivity) {
            showDialog(((FragmentActivity) context).getSupportFragmentManager());
        }
    }
}
