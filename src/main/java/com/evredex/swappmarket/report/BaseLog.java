/*
 * Base for the report logs. Subclasses take the request from newRequestBuilder, which already
 * holds device, version, channel and result fields, add their own fields and pass it to upload.
 * upload sends it asynchronously through AppRuntime under the log-data API code. It then logs
 * whether the server answered OK, labelling the entry with describeOperType.
 */
package com.evredex.swappmarket.report;

import com.google.protobuf.InvalidProtocolBufferException;
import com.evredex.swappmarket.application.AppRuntime;
import com.evredex.swappmarket.application.SWApplication;
import com.evredex.swappmarket.network.api.ApiCode;
import com.evredex.swappmarket.utils.DeviceInfo;
import com.evredex.swappmarket.utils.Logger;
import com.evredex.swappmarket.utils.PackageUtils;
import com.evredex.yukusoft.assist.proto.msg.client.Common;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseLog {
    /**
     * 0 reports success and RESULT_FAILED (1) reports failure; set it before newRequestBuilder,
     * because the builder copies it at that moment.
     */
    public int operResult = 0;
    public String failReason;

    /**
     * Keeps only the most recent upload's call, so cancel reaches that call alone.
     */
    private Call<byte[]> call = null;

    /**
     * The operation codes travel as decimal strings, so OPER_VPN is sent as "6", which
     * describeOperType maps back to its label.
     */
    public static final int OPER_NONE = 0;
    public static final int OPER_LAUNCH = 1;
    public static final int OPER_DOWNLOAD = 2;
    public static final int OPER_DOWNLOAD_RESULT = 3;
    public static final int OPER_INSTALL = 4;
    public static final int OPER_INSTALL_RESULT = 5;
    public static final int OPER_VPN = 6;
    public static final int OPER_TOPIC_CLICK = 7;
    public static final int RESULT_FAILED = 1;

    public void upload(Common.PhoneCaptureReq request) {
        call = AppRuntime.getInstance().request(ApiCode.LOG_DATA.getApiCode(), request);

        Logger.logDebug("日志上传参数 ： "+request.toString());

        call.enqueue(new Callback<byte[]>() {
            @Override
            public void onResponse(Call<byte[]> call, Response<byte[]> response) {
                try {
                    // An empty body logs nothing, and a body that fails to parse prints a stack
                    // trace instead of a result.
                    if (response.body() != null) {
                        Common.PhoneCaptureRes res = Common.PhoneCaptureRes.parseFrom(response.body());
                        if (res.getCode() == Common.PhoneCaptureRes.Code.OK) {
                            Logger.logDebug(describeOperType(request.getOperType()) + "操作类型日志，上传成功");
                        } else {
                            Logger.logError(describeOperType(request.getOperType()) + "操作类型日志，上传失败" + res.getMsg());
                        }
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<byte[]> call, Throwable t) {
                Logger.logError(describeOperType(request.getOperType()) + "操作类型日志，上传失败" + t.toString());
            }
        });
    }

    public BaseLog setOperResult(int operResult) {
        this.operResult = operResult;
        return this;
    }

    public BaseLog setFailReason(String failReason) {
        this.failReason = failReason;
        return this;
    }

    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    /**
     * Values are read when the builder is created, so setOperResult and setFailReason must come
     * first; a null failReason is sent as an empty string and operResult 1 as "1".
     */
    public Common.PhoneCaptureReq.Builder newRequestBuilder() {
        return com.evredex.yukusoft.assist.proto.msg.client.Common.PhoneCaptureReq.newBuilder()
                .setLat(AppRuntime.getInstance().getWidthRatio())
                .setLon(AppRuntime.getInstance().getHeightRatio())
                .setVersion(PackageUtils.getVersionName(SWApplication.getAppContext().getPackageName(), SWApplication.getAppContext()))
                .setChannel(AppRuntime.getChannelId())
                .setDeviceVender(DeviceInfo.getBrand())
                .setDeviceModel(DeviceInfo.getModel())
                .setDeviceNumber(DeviceInfo.getAndroidId(SWApplication.getAppContext()))
                .setOperResult(operResult + "")
                .setOperFalueReason(failReason == null ? "" : failReason);
    }

    /**
     * Matches the string forms of the operation codes; any other value, including "0" for
     * OPER_NONE, gets the unknown label.
     */
    public String describeOperType(String operType) {
        String result;
        switch (operType) {
            case "1":
                result = "程序启动";
                break;
            case "2":
                result = "下载app";
                break;
            case "3":
                result = "下载app的结果";
                break;
            case "4":
                result = "安装app";
                break;
            case "5":
                result = "安装app的结果";
                break;
            case "6":
                result = "开启VPN";
                break;
            case "7":
                result = "点击专题";
                break;
            default:
                result = "未知";
                break;
        }
        return result;
    }
}
