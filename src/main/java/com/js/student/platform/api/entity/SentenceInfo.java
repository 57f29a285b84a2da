/*
 * Holds one sentence with its id, its text, an int star rating, and start and end positions. The
 * positions are kept as Strings, so any numeric use of them needs parsing by the caller.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 句子信息.
 */
public class SentenceInfo implements Serializable {

    /**
     * 句子id.
     */
    private String sentenceId;

    /**
     * 句子内容.
     */
    private String text;

    /**
     * 句子评分
     */
    private int star;

    /**
     * 句子开始播放位置
     */
    private String startTime;

    /**
     * 句子结束播放位置
     */
    private String endTime;

    public String getSentenceId() {
        return sentenceId;
    }

    public void setSentenceId(final String sentenceId) {
        this.sentenceId = sentenceId;
    }

    public String getText() {
        return text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    public int getStar() {
        return star;
    }

    /**
     * Any int is accepted; no range is enforced on the rating.
     */
    public void setStar(final int star) {
        this.star = star;
    }

    /**
     * startTime and endTime are independent; nothing checks that the end comes after the start.
     */
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(final String endTime) {
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(final String startTime) {
        this.startTime = startTime;
    }
}
