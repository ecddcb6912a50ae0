package com.evredex.swappmarket.network;

import com.evredex.swappmarket.utils.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

/**
 * 给所有的域名全部给过..
 */

public class AcceptAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        Logger.logInfoWithTag("RestUtilImpl", "Approving certificate for " + hostname);
        return true;
    }
}
