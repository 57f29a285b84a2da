/*
 * Groups CategoryItemInfo entries under a category id and name. The item list is held by
 * reference, so edits made through getItems change this object's list.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CategoryInfo implements Serializable {
    private String categoryId;
    private String categoryName;
    /**
     * Null until setItems is called; no default empty list is created.
     */
    private ArrayList<CategoryItemInfo> items;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(final String categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(final String categoryName) {
        this.categoryName = categoryName;
    }

    public ArrayList<CategoryItemInfo> getItems() {
        return items;
    }

    public void setItems(final ArrayList<CategoryItemInfo> items) {
        this.items = items;
    }
}
