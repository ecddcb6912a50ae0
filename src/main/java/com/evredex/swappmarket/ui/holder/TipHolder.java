/*
 * Caches a tip row's views, each looked up once by id: the tip text and its enclosing layout, a
 * main title and a second title, and a divider.
 */
package com.evredex.swappmarket.ui.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evredex.swappmarket.R;

public class TipHolder extends RecyclerView.ViewHolder {
    public TextView tip;
    public View driver;
    public LinearLayout tipLayout;
    public TextView title;
    public TextView secondTitle;
    public TipHolder(View root) {
        super(root);
        tipLayout= (LinearLayout) root.findViewById(R.id.llayout_tip);
        tip = (TextView) root.findViewById(R.id.txt_tip);
        title = (TextView) root.findViewById(R.id.txt_title);
        secondTitle = (TextView) root.findViewById(R.id.txt_second_title);
        // Unlike the others, the divider is kept uncast, so any view type under that id works.
        driver = root.findViewById(R.id.tip_driver);
    }
}
