/*
 * Groups SectionItemInfo entries under a section id and name; all three fields start null.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SectionInfo implements Serializable {
    private String sectionId;
    private String sectionName;
    /**
     * Stored and returned by reference, so a list passed to setItems is shared, not copied, and
     * edits made through getItems show up here.
     */
    private ArrayList<SectionItemInfo> items;

    public String getSectionId() {
        return sectionId;
    }

    public void setSectionId(final String sectionId) {
        this.sectionId = sectionId;
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(final String sectionName) {
        this.sectionName = sectionName;
    }

    public ArrayList<SectionItemInfo> getItems() {
        return items;
    }

    public void setItems(final ArrayList<SectionItemInfo> items) {
        this.items = items;
    }
}
