/*
 * Describes one section entry by id, name and url, each a String stored as given with no
 * validation.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class SectionItemInfo implements Serializable {
    private String itemId;
    private String itemName;
    /**
     * Stays null if never set, because no constructor fills it.
     */
    private String itemUrl;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(final String itemId) {
        this.itemId = itemId;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(final String itemName) {
        this.itemName = itemName;
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(final String itemUrl) {
        this.itemUrl = itemUrl;
    }
}
