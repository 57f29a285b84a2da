/*
 * Holds one sub topic: an id, an int type and its OptionInfo list, which MainTopicResultInfo reads
 * when it recounts completion. A type of 11 makes the sub topic count only once under a type-12
 * main topic.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SubTopicInfo implements Serializable {

    /**
     * Not set by either constructor and not changed by MainTopicResultInfo's recount, so it stays
     * false until setComplete is called.
     */
    private boolean complete;
    private String subTopicId;
    private int subTopicType;
    /**
     * Package-private, so classes in this package can read or replace the list without going
     * through the setter.
     */
    ArrayList<OptionInfo> items;

    public SubTopicInfo() {
    }

    public SubTopicInfo(String subTopicId, int subTopicType, ArrayList<OptionInfo> items) {
        this.subTopicId = subTopicId;
        this.subTopicType = subTopicType;
        this.items = items;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(final boolean complete) {
        this.complete = complete;
    }

    public int getSubTopicType() {
        return subTopicType;
    }

    public void setSubTopicType(final int subTopicType) {
        this.subTopicType = subTopicType;
    }

    public String getSubTopicId() {
        return subTopicId;
    }

    public void setSubTopicId(String subTopicId) {
        this.subTopicId = subTopicId;
    }

    public ArrayList<OptionInfo> getItems() {
        return items;
    }

    public void setItems(ArrayList<OptionInfo> items) {
        this.items = items;
    }
}
