/*
 * Asks the user to confirm clearing the history, setting only a title and a message.
 */
package com.evredex.swappmarket.ui.dialog;

import com.evredex.swappmarket.base.MessageDialog;

public class ClearHistoryDialog extends MessageDialog {

    public ClearHistoryDialog() {
        setTexts("清空历史", "确认清空历史记录？");
    }
}
