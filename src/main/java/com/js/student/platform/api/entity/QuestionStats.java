/*
 * Carries a question's title and content together with three independent counters for correct,
 * wrong and blank results. All of them are mutable through setters.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class QuestionStats implements Serializable {
// ------------------------------ FIELDS ------------------------------

    private String title;
    /**
     * The counters below start at 0. No method here derives a total or a rate from them.
     */
    private String content;
    /**
     * 正确次数
     */
    private int correctCount = 0;
    /**
     * 错误次数
     */
    private int wrongCount = 0;
    /**
     * 空缺次数
     */
    private int blankCount = 0;

// ------------------------ GETTERS AND SETTERS ------------------------

    public String getTitle() {
        return this.title;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(final String content) {
        this.content = content;
    }

    public int getCorrectCount() {
        return correctCount;
    }

    /**
     * Overwrites the count rather than incrementing it, and any int is accepted, including
     * negative values.
     */
    public void setCorrectCount(final int correctCount) {
        this.correctCount = correctCount;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(final int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public int getBlankCount() {
        return blankCount;
    }

    public void setBlankCount(final int blankCount) {
        this.blankCount = blankCount;
    }
}
