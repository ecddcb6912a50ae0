package com.evredex.swappmarket.ui.dialog;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseDialogFragment;
import com.evredex.swappmarket.utils.DimenUtil;

/**
 * Bottom sheet that asks where a photo comes from: camera, album or cancel. The listener decides
 * what happens and dismisses the dialog; without a listener a choice only dismisses it.
 */
public class UploadHeadDialog extends BaseDialogFragment {

    private static final int ID_CAMERA = 1;
    private static final int ID_ALBUM = 2;
    private static final int ID_CANCEL = 3;

    private UploadHeadListener listener;

    public UploadHeadDialog() {
    }

    public void setCallback(UploadHeadListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the dialog.
     */
    public void setFragmentManager(FragmentManager fragmentManager) {
        showDialog(fragmentManager);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(getResources().getColor(R.color.bg_white));
        layout.addView(createItem("拍照", ID_CAMERA));
        layout.addView(createDivider(1));
        layout.addView(createItem("从相册选择", ID_ALBUM));
        layout.addView(createDivider(DimenUtil.dp2px(6.0F)));
        layout.addView(createItem(getString(R.string.lay_cancel), ID_CANCEL));
        rootView = layout;
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private View createItem(String text, int id) {
        TextView item = new TextView(getActivity());
        item.setId(id);
        item.setText(text);
        item.setGravity(Gravity.CENTER);
        item.setTextSize(16);
        item.setTextColor(getResources().getColor(R.color.text_color_grey3));
        item.setBackgroundColor(getResources().getColor(R.color.bg_white));
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtil.dp2px(50.0F)));
        item.setOnClickListener(this);
        return item;
    }

    private View createDivider(int height) {
        View divider = new View(getActivity());
        divider.setBackgroundColor(Color.parseColor("#FFEEEEEE"));
        divider.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        return divider;
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            dismiss();
            return;
        }
        // Both names of each choice are called; a listener overrides one of them.
        switch (v.getId()) {
            case ID_CAMERA:
                listener.onCameraSelected();
                listener.onTakePhoto();
                break;
            case ID_ALBUM:
                listener.onAlbumSelected();
                listener.onPickFromGallery();
                break;
            case ID_CANCEL:
                listener.onCloseSelected();
                listener.onCancel();
                break;
        }
    }

    /**
     * Choice callbacks, each a no-op here. Every choice has two names (camera: onCameraSelected /
     * onTakePhoto, album: onAlbumSelected / onPickFromGallery, cancel: onCloseSelected / onCancel)
     * and both are called.
     */
    public static class UploadHeadListener {

        public void onCameraSelected() {
        }

        public void onAlbumSelected() {
        }

        public void onCloseSelected() {
        }

        public void onTakePhoto() {
        }

        public void onPickFromGallery() {
        }

        public void onCancel() {
        }
    }
}
