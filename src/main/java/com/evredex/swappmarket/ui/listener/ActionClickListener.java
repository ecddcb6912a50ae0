/*
 * Click handler that runs a search on the given SearchController with the fixed key it was built
 * with.
 */
package com.evredex.swappmarket.ui.listener;

import android.view.View;

import com.evredex.swappmarket.ui.common.SearchController;

public class ActionClickListener implements View.OnClickListener{

    SearchController handler;
    String key;

    public ActionClickListener(String s,SearchController handler) {
        this.key = s;
        this.handler = handler;
    }

    @Override
    public void onClick(View v) {
        handler.search(key);
    }
}
