/*
 * Holds one serializable answer entry: a file reference, an integer answer type, text content and
 * an extra string. Every field is plain mutable state behind a getter and a setter.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class FileList implements Serializable {
    /**
     * 答案地址
     */
    private String answerFile;
    /**
     * 答案类型
     */
    private int answerType;
    private String answerContent;
    /**
     * answerExtra is left out of the three-argument constructor and of toString. It is only filled
     * through setAnswerExtra.
     */
    private String answerExtra;




    public FileList() {
    }

    /**
     * Sets three of the four fields and leaves answerExtra null until setAnswerExtra is called.
     */
    public FileList
            (final String answerFile, final int answerType
                    , final String answerContent
            ) {
        this.answerFile = answerFile;
        this.answerType = answerType;
        this.answerContent = answerContent;
    }

    public String getAnswerFile() {
        return this.answerFile;
    }

    public void setAnswerFile(final String answerFile) {
        this.answerFile = answerFile;
    }

    public int getAnswerType() {
        return this.answerType;
    }

    public void setAnswerType(final int answerType) {
        this.answerType = answerType;
    }

    public String getAnswerContent() {
        return this.answerContent;
    }

    public void setAnswerContent(final String answerContent) {
        this.answerContent = answerContent;
    }

    public String getAnswerExtra() {
        return answerExtra;
    }

    public void setAnswerExtra(String answerExtra) {
        this.answerExtra = answerExtra;
    }

    @Override
    public String toString() {
        // The labels carry an "m" prefix that the field names lack, and answerExtra is not
        // printed.
        return "FileList{" +
                "mAnswerFile='" + answerFile + '\'' +
                ", mAnswerType=" + answerType +
                ", mAnswerContent='" + answerContent + '\'' +
                '}';
    }
}
