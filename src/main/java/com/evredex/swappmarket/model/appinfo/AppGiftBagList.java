/*
 * Holds the given list of gift app items as passed in, and size2 returns that list's size.
 */
package com.evredex.swappmarket.model.appinfo;

import java.util.List;

public class AppGiftBagList {

    private List<GiftAppItem> items;

    public AppGiftBagList(List<GiftAppItem> items) {
        this.items = items;
    }

    public List<GiftAppItem> getItems() {
        return items;
    }

    public int size2() {
        return getItems().size();
    }

}
