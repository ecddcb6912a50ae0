/*
 * Caches the one title TextView of its row, looked up once in the constructor so that rebinding
 * only sets text.
 */
package com.evredex.swappmarket.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evredex.swappmarket.R;

public class MustInstallTitleHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public MustInstallTitleHolder(View root) {
        super(root);
        title = (TextView) root.findViewById(R.id.txt_must_instal_title);
    }
}
