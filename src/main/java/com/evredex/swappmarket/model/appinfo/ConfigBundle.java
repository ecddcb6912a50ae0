/*
 * Serializable configuration value carrying a ratio, weight, label, enabled flag and level, plus
 * an optional map of FlowWeekInfo extras and a list of setting items. Every field has a setter,
 * and extras and items stay null until set.
 */
package com.evredex.swappmarket.model.appinfo;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ConfigBundle implements Serializable {

    private Double ratio;
    private String label;
    private Boolean enabled;
    private int level;
    private Double weight;
    private Map<String, FlowWeekInfo> extras;
    private List<SettingItem> items;

    /**
     * The argument order is ratio, level, label, enabled, weight, which differs from the field
     * order; the boxed ratio, enabled and weight may be null.
     */
    public ConfigBundle(Double ratio, int level, String label, Boolean enabled, Double weight) {
        this.ratio = ratio;
        this.label = label;
        this.enabled = enabled;
        this.level = level;
        this.weight = weight;
    }

    public void setRatio(Double ratio) {
        this.ratio = ratio;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Double getRatio() {
        return ratio;
    }

    public String getLabel() {
        return label;
    }

    /**
     * Returns the boxed flag, so a null enabled throws NullPointerException when unboxed in a
     * boolean test.
     */
    public Boolean isEnabled() {
        return enabled;
    }

    public int getLevel() {
        return level;
    }

    public Double getWeight() {
        return weight;
    }

    public Map<String, FlowWeekInfo> getExtras() {
        return extras;
    }

    public void setExtras(Map<String, FlowWeekInfo> extras) {
        this.extras = extras;
    }

    public List<SettingItem> getItems() {
        return items;
    }

    public void setItems(List<SettingItem> items) {
        this.items = items;
    }
}
