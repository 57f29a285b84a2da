/*
 * Describes one entry of a category by id, name and an integer type, with plain accessors and no
 * checks on any value.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class CategoryItemInfo implements Serializable {
    private String itemId;
    /**
     * Defaults to 0 when never set; the code defines no allowed range.
     */
    private int itemType;
    private String itemName;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(final String itemId) {
        this.itemId = itemId;
    }

    public int getItemType() {
        return itemType;
    }

    public void setItemType(final int itemType) {
        this.itemType = itemType;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(final String itemName) {
        this.itemName = itemName;
    }
}
