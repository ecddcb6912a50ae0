/*
 * Serializable wrapper around one string-to-string map, which stays null until setValues stores
 * the given reference.
 */
package com.evredex.swappmarket.model;

import java.io.Serializable;
import java.util.Map;

public class ExtraMap implements Serializable {
    private Map<String, String> values;

    public Map<String, String> getValues() {
        return values;
    }

    public void setValues(Map<String, String> values) {
        this.values = values;
    }
}
