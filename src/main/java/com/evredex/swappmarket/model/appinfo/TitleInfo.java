/*
 * Serializable triple of title, subtitle and url in public mutable fields, which the constructor
 * takes in that order.
 */
package com.evredex.swappmarket.model.appinfo;

import java.io.Serializable;

public class TitleInfo implements Serializable {

    public String title;
    public String subtitle;
    public String url;

    public TitleInfo(String title, String subtitle, String url) {
        this.subtitle = subtitle;
        this.title = title;
        this.url = url;
    }
}
