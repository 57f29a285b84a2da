/*
 * Holds one page of daily tasks: a list of IntTripleInfo plus a total score. totalScore is set on
 * its own and is never computed from the list.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 每日任务页
 */
public class PointListInfo implements Serializable {
    private ArrayList<IntTripleInfo> pointList;

    private int totalScore;

    /**
     * Returns the stored list itself, not a copy, and it is null until set.
     */
    public ArrayList<IntTripleInfo> getPointList() {
        return pointList;
    }

    public void setPointList(ArrayList<IntTripleInfo> pointList) {
        this.pointList = pointList;
    }

    public int getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(int totalScore) {
        this.totalScore = totalScore;
    }
}
