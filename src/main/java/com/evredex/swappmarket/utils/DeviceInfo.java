package com.evredex.swappmarket.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Rect;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

public class DeviceInfo {
    private static int statusBarHeight;

    /**
     * 获取当前手机系统版本号
     * @return 系统版本号
     */
    public static String getSystemVersion(){
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * 获取手机型号
     * @return 手机型号
     */
    public static String getModel(){
        return android.os.Build.MODEL;
    }

    /**
     * 获取手机品牌
     * @return 手机品牌
     */
    public static String getBrand(){
        return android.os.Build.BRAND;
    }

    /**
     * SDK的版本等级
     * @return
     */
    public static int getSdkInt(){
        return android.os.Build.VERSION.SDK_INT;
    }

    /**
     * 手机设备号, (得到是Android ID，可作为设备的唯一标识)
     * @return
     */
    public static String getAndroidId(Context context){
        return  android.os.Build.VERSION.SDK_INT >= 8
                ? Settings.Secure.getString(
                context.getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID)
                : "devideId works for android 2.2 and above";
    }

    /**
     * 获取屏幕宽度， 单位pix
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context){
        WindowManager windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getScreenHeight(Context context){
        WindowManager windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 手机设备号， (GSM手机的IMEI 和 CDMA手机的 MEID. Availability: Only when the application calls getPhoneState() permission.)
     * 还可以通过TelephonyManager获取SimSerialNumber和subscriberId
     * @param context
     * @return
     */
    public static final String getDeviceId3(Context context)
    {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }
    private String findSignatureString(Context context){
        List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);
        for(PackageInfo pkg : packageInfos){
            if(pkg.packageName.equals(context.getPackageName())){
                return pkg.signatures[0].toCharsString();
            }
        }
        return null;
    }
    public void printSignature(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            byte[] cert = signatures[0].toByteArray();
            printCertificateInfo(cert);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
    public void printCertificateInfo(byte[] cert) {
        try {
            CertificateFactory certFactory = CertificateFactory
                    .getInstance("X.509");
            X509Certificate x509Cert = (X509Certificate) certFactory
                    .generateCertificate(new ByteArrayInputStream(cert));
            String pubKey = x509Cert.getPublicKey().toString();
            String signNumber = x509Cert.getSerialNumber().toString();
            System.out.println("pubKey:" + pubKey);
            System.out.println("signNumber:" + signNumber);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取状态栏高度 ,如果有缓存，则使用
     */

    public static int getStatusBarHeight(Activity activity) {
        if (statusBarHeight != 0)
            return statusBarHeight;
        Rect rect = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        statusBarHeight = rect.top;
        if (statusBarHeight == 0) {
            try {
                Class<?> clas = Class.forName("com.android.internal.R$dimen");
                Object obje = clas.newInstance();
                String height = clas.getField("status_bar_height").get(obje)
                        .toString();
                statusBarHeight = activity.getResources()
                        .getDimensionPixelSize(Integer.parseInt(height));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return statusBarHeight;
    }
}
