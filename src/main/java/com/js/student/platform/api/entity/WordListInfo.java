/*
 * Holds one word entry as five strings filled by setters; fields that are not set stay null.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 单词实体
 * Filled by ResourceDetailResponse and WordListResponse from word_list.
 */
public class WordListInfo implements Serializable {
    private String word;

    private String wordId;

    private String wordStar;

    private String wordAudio;

    private String wordImg;

    public String getWord() {
        return word;
    }

    public void setWord(String word) {
        this.word = word;
    }

    public String getWordId() {
        return wordId;
    }

    public void setWordId(String wordId) {
        this.wordId = wordId;
    }

    /**
     * wordStar has a setter but no getter, so the star value can be stored but not read through
     * this class.
     */
    public void setWordStar(String wordStar) {
        this.wordStar = wordStar;
    }

    public String getWordAudio() {
        return wordAudio;
    }

    public void setWordAudio(String wordAudio) {
        this.wordAudio = wordAudio;
    }

    /**
     * wordImg and wordAudio are stored as received; no URL check or path building happens here.
     */
    public String getWordImg() {
        return wordImg;
    }

    public void setWordImg(String wordImg) {
        this.wordImg = wordImg;
    }
}
