/*
 * Holds one row of the city list; itemType decides which fields the adapter shows: 0 uses name and
 * sortLetter, 1 uses headTitle and hotCities, 2 uses locatedCity.
 */
package com.evredex.swappmarket.ui.widgets.headListView;

import java.util.ArrayList;
import java.util.List;

/**
 * city实体类
 */
public class CityItem {
    private String name = " "; //名称

    /**
     * Defaults to a single space so the adapter's charAt(0) on every item's letter finds a
     * character, even for rows that never set it; an empty string would make that call throw.
     */
    private String sortLetter = " ";  //标头

    private String headTitle; //区域名称

    private List<String> hotCities = new ArrayList<>(); //热点城市列表

    /**
     * For values other than 0, 1 and 2 the adapter builds no view.
     */
    private int itemType = 0; //条目类型：0城市，1热点城市，2定位城市

    private String locatedCity; //定位城市

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSortLetter() {
        return sortLetter;
    }

    public void setSortLetter(String sortLetter) {
        this.sortLetter = sortLetter;
    }

    public String getHeadTitle() {
        return headTitle;
    }

    public void setHeadTitle(String headTitle) {
        this.headTitle = headTitle;
    }

    public List<String> getHotCities() {
        return hotCities;
    }

    public void setHotCities(List<String> hotCities) {
        this.hotCities = hotCities;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }

    public String getLocatedCity() {
        return locatedCity;
    }

    public void setLocatedCity(String locatedCity) {
        this.locatedCity = locatedCity;
    }
}
