/*
 * Wraps a row view for which no child views are looked up or cached.
 */
package com.evredex.swappmarket.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyHolder extends RecyclerView.ViewHolder {
    public EmptyHolder(View root) {
        super(root);
    }
}
