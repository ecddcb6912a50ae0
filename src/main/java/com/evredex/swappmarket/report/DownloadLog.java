/*
 * Builds a download log from an app and an operation type; sendLog copies the app's id, package,
 * version and click-position fields into the common request and uploads it.
 */
package com.evredex.swappmarket.report;

import com.evredex.swappmarket.model.appinfo.DownloadAppInfo;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

public class DownloadLog extends BaseLog {
    private DownloadAppInfo appInfo;
    private int operType;

    /**
     * Leaves operResult at 0 and failReason null, which newRequestBuilder sends as "0" and an
     * empty string.
     */
    public DownloadLog(DownloadAppInfo appInfo, int operType) {
        this.appInfo = appInfo;
        this.operType = operType;
    }

    public DownloadLog(DownloadAppInfo appInfo, int operType, int operResult, String failReason) {
        this.appInfo = appInfo;
        this.operType = operType;
        this.setOperResult(operResult);
        this.setFailReason(failReason);
    }

    public void sendLog() {
        // appInfo and its boxed id must both be non-null, because intValue is called on the id;
        // the numeric fields are sent as decimal strings.
        Common.PhoneCaptureReq request = newRequestBuilder()
                .setAppId(appInfo.getId().intValue())
                .setAppPackage(appInfo.getPackageName())
                .setAppVersion(appInfo.getVersionCode() + "")
                .setOperType(operType + "")
                .setClickBoard(appInfo.getClickPosCode())
                .setClickValue(appInfo.getClickPosValue() + "")
                .setClickPos1(appInfo.getClickPos1() + "")
                .setClickPos2(appInfo.getClickPos2() + "")
                .build();
        upload(request);
    }


}
