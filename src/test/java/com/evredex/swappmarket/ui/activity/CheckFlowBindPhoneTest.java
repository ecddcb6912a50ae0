package com.evredex.swappmarket.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.evredex.swappmarket.R;
import com.evredex.swappmarket.testing.MarketHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Users;

/** Binding a phone on the check-in screen with the SMS code the server sends. */
@RunWith(RobolectricTestRunner.class)
public class CheckFlowBindPhoneTest {

    @Test
    public void smsCodeFillsTheBoxAndBindsThePhone() throws Exception {
        Robolectric.setupContentProvider(SmsInboxProvider.class, "sms");
        Users.Flow flow = CheckFlowScreens.signIn("xiaoming");
        Activity screen = CheckFlowScreens.openFromSideMenu();
        assertTrue(screen instanceof CheckFlowActivity);

        String phone = "13812345678";
        ((EditText) screen.findViewById(R.id.dialog_phone_et)).setText(phone);
        screen.findViewById(R.id.dialog_confirm_code_btn).performClick();
        MarketHost.await("the SMS code", () -> MarketHost.server().flow().smsCode(phone) != null, 30);
        String code = MarketHost.server().flow().smsCode(phone);

        // The phone receives the SMS; its SMS app stores it in the inbox.
        ContentValues sms = new ContentValues();
        sms.put("address", "1069000000000");
        sms.put("body", "【SW应用市场】您的验证码是" + code + "，5分钟内有效。");
        sms.put("read", 0);
        sms.put("date", System.currentTimeMillis());
        screen.getContentResolver().insert(Uri.parse("content://sms/inbox"), sms);
        EditText codeBox = screen.findViewById(R.id.dialog_code_et);
        MarketHost.await("the code box filled", () -> code.equals(codeBox.getText().toString()), 30);

        screen.findViewById(R.id.dialog_confirm_btn).performClick();
        MarketHost.await("the bound phone shown", () -> phone.equals(((TextView) screen.findViewById(R.id.txt_copyphone)).getText().toString()), 30);
        synchronized (flow) {
            assertEquals(phone, flow.phone);
        }
    }

    @Test
    public void aWrongCodeIsRefused() throws Exception {
        Users.Flow flow = CheckFlowScreens.signIn("xiaohong");
        Activity screen = CheckFlowScreens.openFromSideMenu();
        String phone = "13912345678";
        ((EditText) screen.findViewById(R.id.dialog_phone_et)).setText(phone);
        screen.findViewById(R.id.dialog_confirm_code_btn).performClick();
        MarketHost.await("the SMS code", () -> MarketHost.server().flow().smsCode(phone) != null, 30);
        String code = MarketHost.server().flow().smsCode(phone);

        ((EditText) screen.findViewById(R.id.dialog_code_et)).setText(code.equals("0000") ? "1111" : "0000");
        screen.findViewById(R.id.dialog_confirm_btn).performClick();
        TextView message = screen.findViewById(R.id.txt_bind_phone_remind);
        MarketHost.await("the refusal", () -> "验证码错误".equals(message.getText().toString()), 30);
        synchronized (flow) {
            assertEquals("", flow.phone);
        }
    }
}
