package com.evredex.swappmarket.ui.dialog;

import com.evredex.swappmarket.base.MessageDialog;

/**
 * Told after a successful flow exchange.
 */
public class ExchangeSuccessDialog extends MessageDialog {

    public ExchangeSuccessDialog() {
        setTexts("兑换成功", "流量兑换成功，到账后将有短信通知，请注意查收", "知道了");
    }
}
