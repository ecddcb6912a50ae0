/*
 * Click handler that opens the detail screen for one AppBaseInfo by passing it and the stored
 * context to DetailActivity.startByBaseInfo.
 */
package com.evredex.swappmarket.ui.listener;

import android.content.Context;
import android.view.View;

import com.evredex.swappmarket.base.AppBaseInfo;
import com.evredex.swappmarket.ui.activity.DetailActivity;

public class OpenDetailClickListener implements View.OnClickListener {


    private AppBaseInfo item;
    private Context context;

    public OpenDetailClickListener(Context context, AppBaseInfo item) {
        this.item = item;
        this.context = context;
    }


    @Override
    public void onClick(View v) {
        DetailActivity.startByBaseInfo(context,item);
    }
}
