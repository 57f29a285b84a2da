/*
 * Holds a named, described group of ExerciseItemInfo entries. The items field is declared after
 * the accessors that use it, which Java allows for fields.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ExerciseGroupInfo implements Serializable {
    private String groupName;
    private String groupDesc;

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(final String groupName) {
        this.groupName = groupName;
    }

    public String getGroupDesc() {
        return groupDesc;
    }

    public void setGroupDesc(final String groupDesc) {
        this.groupDesc = groupDesc;
    }

    public ArrayList<ExerciseItemInfo> getItems() {
        return items;
    }

    public void setItems(final ArrayList<ExerciseItemInfo> items) {
        this.items = items;
    }

    /**
     * Null until setItems runs, and the getter returns this exact list.
     */
    private ArrayList<ExerciseItemInfo> items;
}
