package com.evredex.swappmarket.ui.dialog;

import com.evredex.swappmarket.base.MessageDialog;

/**
 * Told when a flow exchange fails because the stock is used up.
 */
public class ExchangeFailDialog extends MessageDialog {

    public ExchangeFailDialog() {
        setTexts("兑换失败", "流量库存不足，请稍后再来兑换", "知道了");
    }
}
