/*
 * Drives a verification-code button as a CountDownTimer. Each tick disables the button, gives it
 * the grey style and shows the remaining whole seconds. onFinish restores the idle text and
 * re-enables the button only when there is no phone field or the trimmed field holds 11
 * characters. When a LoginFormController is given, it receives the remaining seconds on each tick
 * and 0 at the end. Every constructor except the first chains to the one-argument form, which
 * gives 61 s at 1 s steps. The caller still has to call start(), inherited from CountDownTimer.
 */
package com.evredex.swappmarket.utils;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.ui.common.LoginFormController;

/**
 * 验证码自动倒计时
 */
public class CodeCountDownTimer extends CountDownTimer {

    /**
     * The first tick sees slightly less than 61000 ms left, and integer division turns that into
     * "60s" rather than "59s".
     */
    public static final int COUNTDOWN_MILLIS = 61000;

    private int idleTextRes;        // 空闲时提示语资源
    private TextView button;        // 承载时钟的按钮
    /**
     * The colour fields stay 0 unless a colour constructor sets them, and the > 0 checks then skip
     * applying a colour.
     */
    private int finishTextColor;    // 闲置字体颜色
    private int tickTextColor;      // 倒计时字体颜色
    private EditText inputField; //手机号输入框
    private LoginFormController listener;//登录框监听




    /**
     * onTick and onFinish call listener, and onFinish also reads inputField, when set. Only the
     * five-argument constructor sets both.
     */
    public CodeCountDownTimer(long millisInFuture, long countDownInterval, TextView button, int idleTextRes) {
        // Custom duration and interval. The colours, phone field and listener stay unset, so
        // onFinish always takes the enabled branch.
        super(millisInFuture, countDownInterval);
        this.button = button;
        this.idleTextRes = idleTextRes;
    }

    public CodeCountDownTimer(TextView button, int idleTextRes) {
        super(COUNTDOWN_MILLIS, 1000);
        this.button = button;
        this.idleTextRes = idleTextRes;
    }

    public CodeCountDownTimer(TextView button) {
        super(COUNTDOWN_MILLIS, 1000);
        this.button = button;
        // Falls back to the default get-code prompt as idle text.
        this.idleTextRes = R.string.getMsgCode_validate;
    }


    public CodeCountDownTimer(TextView button, int finishColor, int tickColor) {
        this(button);
        this.finishTextColor = finishColor;
        this.tickTextColor = tickColor;
    }

    public CodeCountDownTimer(TextView button, int finishColor, int tickColor, EditText inputField) {
        this(button);
        this.inputField = inputField;
        this.finishTextColor = finishColor;
        this.tickTextColor = tickColor;

    }

    public CodeCountDownTimer(TextView button, int finishColor, int tickColor, EditText inputField,LoginFormController listener) {
        this(button);
        this.inputField = inputField;
        this.finishTextColor = finishColor;
        this.tickTextColor = tickColor;
        this.listener = listener;

    }

    @Override
    public void onFinish() {
        if (finishTextColor > 0) {
            button.setTextColor(finishTextColor);
        }
        // The button becomes active again when there is no phone field or the trimmed field holds
        // exactly 11 chars. Otherwise it stays disabled in the grey style.
        if(inputField != null && !(inputField.getText().toString().trim().length()==11)){
            button.setText(idleTextRes);
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.bg_get_code_selector);
            button.setTextColor(Color.parseColor("#666666"));
        }else{
            button.setText(idleTextRes);
            button.setEnabled(true);
            button.setBackgroundResource(R.drawable.bg_get_code_confirm_selector);
            button.setTextColor(tickTextColor);
        }
        if (listener != null) {
            // 0 tells the listener that the countdown is over.
            listener.setEnabled(0);
        }


    }

    @Override
    public void onTick(long millisUntilFinished) {
        if(tickTextColor > 0){
            button.setTextColor(tickTextColor);
        }
        button.setEnabled(false);
        button.setText(idleTextRes);
        button.setBackgroundResource(R.drawable.bg_get_code_selector);
        button.setTextColor(Color.parseColor("#666666"));
        // Whole seconds by integer division, for example 45300 ms left shows "45s".
        button.setText(millisUntilFinished / 1000 + "s");
        if (listener != null) {
            // The cast binds before the division, so 45300 becomes 45300 / 1000 = 45.
            listener.setEnabled((int)millisUntilFinished/1000);
        }


    }


}
