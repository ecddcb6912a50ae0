/*
 * Watches for SMS inbox changes and copies a 4-digit code from the newest unread message from one
 * fixed sender into an EditText. Once registered as a content observer, each change triggers
 * onChange, which runs the query and passes the message body to extractCode.
 */
package com.evredex.swappmarket.utils;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Desc:收件箱监听器
 */
public class SmsCodeObserver extends ContentObserver {
    private Activity activity = null;
    public static final String SMS_INBOX_URI = "content://sms/inbox";
    private String code = "";
    private EditText codeView = null;

    public SmsCodeObserver(Activity activity, Handler handler, EditText codeView) {
        super(handler);
        this.activity = activity;
        this.codeView = codeView;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // Only unread messages (read=0) from the one sender address are selected, newest first by
        // date, so the first row is the most recent match.
        Cursor cursor = activity.managedQuery(Uri.parse(SMS_INBOX_URI), new String[] {
                "_id", "address", "body", "read" }, "address=? and read=?",new String[]{"1069000000000","0"}, "date desc");
        if (null == cursor) {
            return;
        }
        //获第一条短信内容
        cursor.moveToFirst();
        if (cursor.moveToFirst()) {
            String body = cursor.getString(cursor.getColumnIndex("body"));
            code = extractCode(body,4);
            codeView.setText(code);
        }
    }

    /**
     * 用于从短信内容中提取验证码
     *
     * @param s eg: jsdklf;djsl 【1234】,sdfcsf 正则使用说明：\d{4} 匹配四位数字
     * @param count 验证码的位数
     * @return string eg: 1234，未找到时为null
     */
    public static String extractCode(String s ,int count) {

        // The lookarounds reject a match inside a longer digit run: with count 4, "code 12345 or
        // 5678" yields "5678", since 12345 has five digits.
        Pattern pattern = Pattern.compile("(?<![0-9])([0-9]{"+count+"})(?![0-9])");//正则表达式，取count位数字
        Matcher matcher = pattern.matcher(s);

        String s1 = null;
        // 查找符合规则的子串
        if (matcher.find()) {
            System.out.println(matcher.group());
            Logger.logError("-----------------" + matcher.group());
            // 获取 count 位数字
            s1 = matcher.group(0);
        }
        // Null when no run of exactly count digits is found.
        return s1;

    }


}
