/*
 * Shows a dialog holding one text value and a finish button that closes it. withContent puts the
 * text into the fragment arguments. onCreateView reads the text back, inflates the layout and
 * fills the text view; if no arguments were set, the default "0M" is shown instead.
 */
package com.evredex.swappmarket.ui.dialog;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.base.BaseDialogFragment;

public class BindFlowDialog extends BaseDialogFragment {
    final String contentKey = "CONTENT";

    private String content = "0M";
    private TextView contentText;

    public BindFlowDialog() {

    }

    /**
     * Replaces any earlier arguments with a bundle holding only this text. It returns this, so it
     * can be chained right after the constructor.
     */
    public BindFlowDialog withContent(String content) {
        Bundle bundle = new Bundle();
        bundle.putString(contentKey, content);
        setArguments(bundle);
        return this;
    }

    @Override
    public
    @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = getActivity().getLayoutInflater().inflate(R.layout.dialog_bindnphone_flow, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // If a bundle exists but lacks the key, getString returns null, and that null replaces
            // the "0M" default.
            content = bundle.getString(contentKey);
        }
        // Runs after rootView is assigned, so the views it looks up come from the freshly inflated
        // layout.
        initViews();
        return rootView;
    }

    private void initViews() {
        contentText = (TextView) findViewById(R.id.dialog_bind_flow);
        contentText.setText(content);
        bindClickListener(R.id.bindnphone_flow_finish);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bindnphone_flow_finish:
                this.dismiss();
                break;
        }
    }
}
