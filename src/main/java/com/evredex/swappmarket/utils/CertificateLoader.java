package com.evredex.swappmarket.utils;

import android.content.Context;

import com.evredex.swappmarket.R;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

public class CertificateLoader {

    public static X509Certificate[] certificateChain;
    public static PrivateKey privateKey;

    public static String PASSWORD = "changeit";//KeyStore默认密码

    public static void loadCertificates(Context context) throws Exception {

        if(privateKey == null || certificateChain == null) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
            try (InputStream in = context.getResources().openRawResource(R.raw.cacerts)) {
                keyStore.load(in, PASSWORD.toCharArray());
            }
            Enumeration<String> aliases = keyStore.aliases();

            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                PrivateKey key = (PrivateKey)keyStore.getKey(alias, PASSWORD.toCharArray());
                if(key != null) {
                    privateKey = key;
                    Certificate[] certificateChain0 = keyStore.getCertificateChain(alias);
                    certificateChain = new X509Certificate[certificateChain0.length];
                    for (int i = 0; i < certificateChain.length; i++) {
                        certificateChain[i] = (X509Certificate) certificateChain0[i];
                    }
                }
            }
        }
    }

}
