/*
 * Holds three independent ints set after construction. Despite the names, nothing requires
 * startIndex to be at most endIndex or ties count to either one, and all three read 0 until set.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 每日任务实体
 * Filled by TaskTypeListResponse: startIndex = finish_state, endIndex = book_type, count =
 * learn_type.
 */
public class IntTripleInfo implements Serializable {
    private int startIndex;

    private int endIndex;

    private int count;

    public int getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setEndIndex(int endIndex) {
        this.endIndex = endIndex;
    }

    public int getCount() {
        return count;
    }

    /**
     * Stored unchecked, so zero or negative values are kept as they are.
     */
    public void setCount(int count) {
        this.count = count;
    }
}
