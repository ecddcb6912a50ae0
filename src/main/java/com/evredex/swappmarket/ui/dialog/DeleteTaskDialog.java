/*
 * Asks the user to confirm deleting a task together with its installation package.
 */
package com.evredex.swappmarket.ui.dialog;

import com.evredex.swappmarket.base.MessageDialog;

public class DeleteTaskDialog extends MessageDialog {

    public DeleteTaskDialog() {
        setTexts("取消任务", "确认删除任务和安装包？");
    }
}
