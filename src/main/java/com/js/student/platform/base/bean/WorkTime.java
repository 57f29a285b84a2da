/*
 * Holds the start and end time of a work as two strings, stored as given with no parsing or
 * ordering check.
 */
package com.js.student.platform.base.bean;

import java.io.Serializable;

/**
 * 功    能：   作业的时间
 */
public class WorkTime implements Serializable {

    private String startTime;
    private String endTime;

    /**
     * This is the only constructor, so every instance is built with both values, either of which
     * may still be null.
     */
    public WorkTime(String strStartTime, String strEndTime) {
        this.startTime = strStartTime;
        this.endTime = strEndTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String strStartTime) {
        this.startTime = strStartTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String strEndTime) {
        this.endTime = strEndTime;
    }

    @Override
    public String toString() {
        return "WorkTime{" +
                "mStrStartTime='" + startTime + '\'' +
                ", mStrEndTime='" + endTime + '\'' +
                '}';
    }
}
