/*
 * Wraps one string key, set at construction and never changed afterwards.
 */
package com.evredex.swappmarket.model.appinfo;

public class PackageKey {
    private String key;

    public PackageKey(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
