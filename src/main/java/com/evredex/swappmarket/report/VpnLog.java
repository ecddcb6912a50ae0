/*
 * Reports a VPN connection attempt: success is sent as result 0, and failure as 1 with the given
 * reason.
 */
package com.evredex.swappmarket.report;

import com.evredex.yukusoft.assist.proto.msg.client.Common;

/**
 * 向服务器上报VPN连接的日志
 */

public class VpnLog extends BaseLog {

    public void sendVpn(boolean isSuccess, String failReason) {
        setOperResult( isSuccess ? 0 : 1);
        setFailReason(failReason);
        Common.PhoneCaptureReq request = newRequestBuilder()
                .setOperType(OPER_VPN + "")
                .build();
        upload(request);
    }
}
