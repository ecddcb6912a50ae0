/*
 * Sends the launch log at most once per process, using a static flag that all instances share.
 */
package com.evredex.swappmarket.report;

import com.evredex.yukusoft.assist.proto.msg.client.Common;

/**
 * 客户端启动向服务器传递日志
 */

public class StartupLog extends BaseLog {

    public static boolean startupSent = false;

    public void sendOnce() {
        if (!startupSent) {
            Common.PhoneCaptureReq request = newRequestBuilder()
                    .setOperType(OPER_LAUNCH + "")
                    .build();
            upload(request);
            // Set as soon as the upload is queued, whatever the server later answers.
            startupSent = true;
        }
    }

}
