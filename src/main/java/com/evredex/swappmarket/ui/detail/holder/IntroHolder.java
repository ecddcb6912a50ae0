/*
 * Shows an intro text in a list row, either collapsed to four lines with an ellipsis at the end or
 * expanded to its full length. Tapping the text flips the check box. The check box's change
 * listener is the one place that switches the layout between the two states and records which one
 * is current. bind reapplies that recorded state when the holder is bound again.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.evredex.swappmarket.R;

public class IntroHolder extends RecyclerView.ViewHolder {

    public TextView introView;
    public CheckBox extendCheck;
    /**
     * Line limit used whenever the text is collapsed.
     */
    public final int maxLines = 4;
    /**
     * Starts false, so the text is collapsed at first. Only the check box listener changes it, and
     * it lives as long as this holder object.
     */
    private boolean expanded;

    public IntroHolder(View itemView) {
        super(itemView);
        introView = (TextView) itemView.findViewById(R.id.txt_intro);
        extendCheck = (CheckBox) itemView.findViewById(R.id.chb_extend_intro);
    }

    /**
     * Sets the text, then applies the collapsed or expanded layout from the stored flag. It
     * attaches fresh listeners on each call, which replace the ones from an earlier bind.
     */
    public void bind(IntroText introText) {
        introView.setText(introText.text);
        if (!expanded) {
            // valueOf("END") resolves to TruncateAt.END, so the cut text ends with an ellipsis.
            introView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
            introView.setMaxLines(maxLines);
        } else {
            introView.setEllipsize(null);
            // Integer.MAX_VALUE acts as no line limit, so the full text is shown.
            introView.setMaxLines(Integer.MAX_VALUE);
        }
        introView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tap only toggles the check box; the layout change happens in the check box
                // listener below.
                if (extendCheck.isChecked()) {
                    extendCheck.setChecked(false);
                } else {
                    extendCheck.setChecked(true);
                }
            }
        });
        extendCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    introView.setEllipsize(null);
                    introView.setMaxLines(Integer.MAX_VALUE);
                    expanded = true;
                } else {
                    introView.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
                    introView.setMaxLines(maxLines);
                    expanded = false;
                }
            }
        });
    }

    /**
     * Wraps the string that bind shows; the field is read directly by bind.
     */
    public static class IntroText {
        String text;

        public IntroText(String text) {
            this.text = text;
        }
    }

}
