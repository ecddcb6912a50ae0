/*
 * Holds an item view with no data to bind.
 */
package com.evredex.swappmarket.ui.detail.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class PlaceholderHolder extends RecyclerView.ViewHolder {

    public PlaceholderHolder(View itemView) {
        super(itemView);
    }
}
