/*
 * Holds a result as correct and total counts plus a grade and a comment string. It computes
 * nothing, so no ratio or grade is derived from the counts here.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class ScoreInfo implements Serializable {
    private int correctCount;
    /**
     * Both counts default to 0, so callers that divide correctCount by totalCount must handle the
     * 0 case themselves.
     */
    private int totalCount;
    private String grade;
    private String comment;

    public int getCorrectCount() {
        return correctCount;
    }

    public void setCorrectCount(final int correctCount) {
        this.correctCount = correctCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(final int totalCount) {
        this.totalCount = totalCount;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(final String grade) {
        this.grade = grade;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }
}
