/*
 * Mutable setting entry with a key, a display name, an int type and a string value, each with its
 * own getter and setter.
 */
package com.evredex.swappmarket.model.appinfo;

public class SettingItem {
    private String key, name;
    private int type;
    private String value;

    /**
     * Takes name before key, the reverse of the field declaration, so passing the two strings the
     * other way round swaps them without any error.
     */
    public SettingItem(String name, String key, int type, String value) {
        this.key = key;
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
