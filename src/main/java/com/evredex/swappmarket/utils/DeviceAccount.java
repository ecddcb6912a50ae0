package com.evredex.swappmarket.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * Default login account guessed from the device: the SIM's own phone number, when the system
 * knows it and the app may read it.
 */
public class DeviceAccount {

    private final Context context;

    public DeviceAccount(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The phone number without a leading "+86"; "" when unknown or not permitted.
     */
    public String getAccount() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (TextUtils.isEmpty(number)) {
                return "";
            }
            number = number.replace(" ", "");
            if (number.startsWith("+86")) {
                number = number.substring(3);
            }
            return number;
        } catch (SecurityException e) {
            return "";
        }
    }
}
