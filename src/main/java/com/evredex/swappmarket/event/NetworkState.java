/*
 * Sticky bus event describing connectivity; its setters maintain a changed flag that
 * isGprsConnected depends on.
 */
package com.evredex.swappmarket.event;

/**
 * 网络状态事件
 */
public class NetworkState {

    public boolean available = false;
    public boolean gprs = false;

    public boolean fourG = false;
    public boolean wifi = false;

    /**
     * Set by turning wifi or 4G on and cleared by turning GPRS on; turning any of them off leaves
     * it as it was.
     */
    public boolean changed = false;

    public NetworkType networkType;

    public enum NetworkType {
        TYPE_NONE, TYPE_MOBILE, TYPE_2G, TYPE_3G, TYPE_4G, WIFI
    }

    public boolean isGprsConnected() {
        // Example: setGprs(true) then setWifi(true) makes this false, even though gprs is still
        // true.
        return gprs && !changed;
    }

    public void setWifi(boolean isWifi) {
        wifi = isWifi;
        if (isWifi) {
            changed = true;
        }
    }

    public void setFourG(boolean isFourG) {
        fourG = isFourG;
        if (isFourG) {
            changed = true;
        }
    }


    public void setGprs(boolean isGprs) {
        gprs = isGprs;
        if (isGprs) {
            changed = false;
        }
    }

    @Override
    public String toString() {
        return "wifi :" + wifi + ",isAvailable :" + available + "," + "isGprs :" + gprs + ",is4G :" + fourG;
    }
}
