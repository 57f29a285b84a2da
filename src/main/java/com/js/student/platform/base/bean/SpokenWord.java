/*
 * Pairs a word with its score, both as strings, forming the leaf level under SpokenSection.
 */
package com.js.student.platform.base.bean;

import java.io.Serializable;

/**
 * 功    能：    口语录音Word
 */
public class SpokenWord implements Serializable {

    private String word;
    /**
     * Held as a String, so a score of 85 arrives as "85" and any numeric use needs parsing by the
     * caller.
     */
    private String wordScore;

    public SpokenWord() {
    }

    public SpokenWord(String strWord, String strWordScore) {
        this.word = strWord;
        this.wordScore = strWordScore;
    }

    public String getWord() {
        return word;
    }

    public void setWord(String strWord) {
        this.word = strWord;
    }

    public String getWordScore() {
        return wordScore;
    }

    public void setWordScore(String strWordScore) {
        this.wordScore = strWordScore;
    }

    @Override
    public String toString() {
        return "SpokenListWord{" +
                "mStrWord='" + word + '\'' +
                ", mStrWordScore='" + wordScore + '\'' +
                '}';
    }
}
