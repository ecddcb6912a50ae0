/*
 * Bus event carrying one installed app, posted by EventPoster.postInstallApp; the no-arg
 * constructor leaves installApp null.
 */
package com.evredex.swappmarket.event;

import com.evredex.swappmarket.model.appinfo.InstallAppInfo;

public class InstallAppEvent {
    public InstallAppInfo installApp;

    public InstallAppEvent(InstallAppInfo installApp) {
        this.installApp = installApp;
    }

    public InstallAppEvent() {
    }

}
