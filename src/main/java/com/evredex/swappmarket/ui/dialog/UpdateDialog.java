/*
 * Shows an update prompt built as an AlertDialog with a custom layout. newInstance stores the
 * version name and update text as arguments. onCreateDialog reads them, inflates the layout, binds
 * the views and click handlers, fills the texts and loads the header image. onCreateView then
 * makes the window background transparent. Close dismisses the dialog; the update button calls the
 * listener and dismisses only when a listener is set.
 */
package com.evredex.swappmarket.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evredex.swappmarket.R;
import com.evredex.swappmarket.utils.ImageUtil;

@Deprecated
public class UpdateDialog extends DialogFragment implements View.OnClickListener {
    UpdateListener listener;
    private ImageButton closeButton;
    private TextView versionText;
    private TextView updateCountText;
    private SimpleDraweeView headerImage;
    private LinearLayout updateContentLayout;
    private Button updateButton;

    private String newVersionName;
    private String updateContent;

    /**
     * The listener lives only in this field, unlike the texts kept in arguments. A dialog
     * recreated by the framework has no listener until this is called again.
     */
    public void setListener(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Keeping the texts in arguments lets them survive recreation, since onCreateDialog reads them
     * back from the bundle each time.
     */
    public static UpdateDialog newInstance(String newVersionName, String updateContent) {
        UpdateDialog dialog = new UpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putString("newVersionName", newVersionName);
        bundle.putString("updateContent", updateContent);
        dialog.setArguments(bundle);
        return dialog;
    }

    /**
     * Does nothing until initViews has bound the view, so calls made before the dialog is created
     * are silently dropped.
     */
    public void setVersionText(String text) {
        if (versionText != null) {
            versionText.setText(text);
        }
    }

    public void setUpdateCount(String count) {
        if (updateCountText != null) {
            updateCountText.setText(count);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Needs the arguments that newInstance sets. On an instance built with the bare
        // constructor, getArguments returns null and this line throws a NullPointerException.
        newVersionName = getArguments().getString("newVersionName");
        updateContent = getArguments().getString("updateContent");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_update, null);
        initViews(view);
        loadHeaderImage();
        builder.setView(view);
        return builder.create();
    }

    private void initViews(View view) {
        closeButton = (ImageButton) view.findViewById(R.id.ibtn_close);
        versionText = (TextView) view.findViewById(R.id.txt_version_code);
        updateCountText = (TextView) view.findViewById(R.id.txt_update_count);
        headerImage = (SimpleDraweeView) view.findViewById(R.id.sdv_update_head_bg);
        updateContentLayout = (LinearLayout) view.findViewById(R.id.llayout_update_content);
        updateButton = (Button) view.findViewById(R.id.btn_update);

        closeButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);

        // The update content string is written into the update-count view, and the version name
        // gets a fixed label prefix.
        setUpdateCount(updateContent);
        setVersionText("版本号:" + newVersionName);
    }

    private void loadHeaderImage() {
        ImageUtil.loadResourceImage(headerImage, R.mipmap.bg_dialog_update);
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The dialog already exists at this point because onCreateDialog has run. Clearing its
        // window background lets the layout's own background show at the edges.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void setTextIfNotEmpty(TextView v, String text) {
        if (text != null && !text.isEmpty()) {
            v.setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_close:
                dismiss();
                break;
            case R.id.btn_update:
                // dismiss sits inside the null check, so with no listener the update button leaves
                // the dialog open.
                if (listener != null) {
                    listener.onUpdate();
                    dismiss();
                }
                break;
        }
    }

    /**
     * Implemented by the caller to start the update when the update button is pressed.
     */
    public interface UpdateListener {
        void onUpdate();
    }
}
