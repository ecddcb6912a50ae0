/*
 * Signals a configuration change on the bus; postConfigChange sends it with info null, and
 * MarketEventListener reacts to the type alone.
 */
package com.evredex.swappmarket.event;

import com.evredex.swmarket.greendao.UpgradeAppEntity;

/**
 * 配置改变事件
 */
public class ConfigChangeEvent {
    UpgradeAppEntity info;

    public ConfigChangeEvent() {
    }

    public ConfigChangeEvent(UpgradeAppEntity info) {
        this.info = info;
    }

    public UpgradeAppEntity getInfo() {
        return info;
    }

    public void setInfo(UpgradeAppEntity info) {
        this.info = info;
    }
}
