/*
 * Asks whether to download over mobile data. Confirming forwards to the inherited callback, but
 * only when one is set.
 */
package com.evredex.swappmarket.ui.dialog;

import com.evredex.swappmarket.base.MessageDialog;

public class DataWarningDialog extends MessageDialog {
    public DataWarningDialog(){
        setTexts("温馨提示", "确定使用流量下载吗？","确定");
    }

    @Override
    public void onConfirmClick() {
        if (callback!=null){
            callback.onConfirm();
        }
    }
}
