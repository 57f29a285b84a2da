/*
 * Holds one point of a score chart: a date label and two float scores. Unset scores read 0.0f, the
 * same as a real zero score.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 成绩曲线的一个点
 * Filled by GradeChartResponse.
 */
public class ScoreRatioInfo implements Serializable {
    /**
     * 日期 (creat_time)
     */
    private String label;

    /**
     * 个人成绩 (student_score)
     */
    private float score;

    /**
     * 班级平均分 (average_score)
     */
    private float averageScore;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        // Because it is a float, a decimal such as 89.95 is held only approximately, which matters
        // if scores are compared for equality.
        this.score = score;
    }

    public float getAverageScore() {
        return averageScore;
    }

    public void setAverageScore(float averageScore) {
        this.averageScore = averageScore;
    }
}
