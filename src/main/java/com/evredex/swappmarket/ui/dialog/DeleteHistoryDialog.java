package com.evredex.swappmarket.ui.dialog;

import com.evredex.swappmarket.base.MessageDialog;

/**
 * Confirms deleting one download-history entry; the caller's callback does the deleting.
 */
public class DeleteHistoryDialog extends MessageDialog {

    public DeleteHistoryDialog() {
        setTexts("删除记录", "确认删除这条历史记录？", "删除");
    }
}
