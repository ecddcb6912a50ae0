/*
 * Click handler that hands every UpgradeAppEntity in its list to DownloadUtils.downloadAll with
 * the application context, then posts a config-change event.
 */
package com.evredex.swappmarket.ui.listener;

import android.content.Context;
import android.view.View;

import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.download.DownloadUtils;
import com.evredex.swappmarket.event.EventPoster;
import com.evredex.swmarket.greendao.UpgradeAppEntity;

import java.util.List;

public class ListActionClickListener implements View.OnClickListener {

    List<UpgradeAppEntity> items;

    /**
     * Taken from the application at construction, so no activity is held by the listener.
     */
    Context context = SWApplication.getAppContext();

    public ListActionClickListener(List<UpgradeAppEntity> items) {
        this.items = items;
    }

    @Override
    public void onClick(View v) {

        DownloadUtils.downloadAll(items, context);

        EventPoster.postConfigChange();
    }
}
