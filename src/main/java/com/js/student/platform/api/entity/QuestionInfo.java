package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 学习项实体
 * Filled by LearnListResponse and UnitDetailResponse from learn_list; see each field for the key.
 */
public class QuestionInfo implements Serializable {
    /**
     * 学习标题 (learn_title)
     */
    private String questionId;

    /**
     * 星级 (learn_star)
     */
    private int questionIndex;

    /**
     * 学习类型 (learn_type)
     */
    private int score;

    /**
     * 书本ID (book_id, LearnListResponse)
     */
    private String analysis;

    /**
     * 单元ID (unit_id, LearnListResponse)
     */
    private String unitId;

    /**
     * 类型图标 (learn_type_img, UnitDetailResponse)
     */
    private String answer;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getQuestionIndex() {
        return questionIndex;
    }

    public void setQuestionIndex(int questionIndex) {
        this.questionIndex = questionIndex;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public String getAnalysis() {
        return analysis;
    }

    public void setAnalysis(String analysis) {
        this.analysis = analysis;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }
}
