package com.evredex.swappmarket.ui.dialog;

import com.evredex.swappmarket.base.MessageDialog;

/**
 * Confirms clearing the whole search history; the caller's callback does the clearing.
 */
public class ClearAllHistoryDialog extends MessageDialog {

    public ClearAllHistoryDialog() {
        setTexts("清除搜索历史", "确认清除全部搜索历史？", "清除");
    }
}
