/*
 * Carries the outcome of an app detail request over the event bus. It holds a success flag and the
 * detail message, which EventPoster.postAppDetail sets together through the two-argument
 * constructor.
 */
package com.evredex.swappmarket.event;

import com.evredex.yukusoft.assist.proto.msg.client.AppInfo;

public class AppDetailEvent {

    public boolean success = false;

    public AppInfo.AppDetail detail;

    /**
     * Leaves detail null, so only the success flag is set.
     */
    public AppDetailEvent(boolean success) {
        this.success = success;
    }

    public AppDetailEvent(boolean success, AppInfo.AppDetail detail) {
        this.success = success;
        this.detail = detail;
    }

    public void setSuccess(boolean isSuccess) {
        this.success = isSuccess;
    }

    public void setDetail(AppInfo.AppDetail detail) {
        this.detail = detail;
    }

    public AppInfo.AppDetail getDetail() {
        return detail;
    }

    public boolean getSuccess() {
        return this.success;
    }

}
