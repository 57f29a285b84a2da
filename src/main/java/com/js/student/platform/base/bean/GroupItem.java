/*
 * Groups a named list of LessonInfo2 entries; the list is stored and returned by reference, not
 * copied.
 */
package com.js.student.platform.base.bean;

import com.js.student.platform.api.entity.LessonInfo2;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization of this object also needs the list class and each LessonInfo2 in it to be
 * serializable.
 */
public class GroupItem implements Serializable {

    private String name;
    private List<LessonInfo2> items;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<LessonInfo2> getItems() {
        return items;
    }

    public void setItems(List<LessonInfo2> items) {
        this.items = items;
    }
}
