/*
 * Checks hostnames for HTTPS connections by logging each host and passing the decision to the
 * platform's default verifier.
 */
package com.evredex.swappmarket.network;

import com.evredex.swappmarket.utils.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * 使用系统默认的域名校验..
 */

public class AcceptAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        Logger.logInfoWithTag("RestUtilImpl", "Verifying certificate for " + hostname);
        // The result is exactly the default verifier's verdict for this host and session.
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
