/*
 * Serializable holder for one recorded spoken section: its title, score, id, an audio path, a
 * record path, a raw words-data string and a list of SpokenWord entries. SpokenUnit keeps a list
 * of these, so units, sections and words form a three-level tree that toString prints all the way
 * down.
 */
package com.js.student.platform.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功    能：    口语录音Section
 */
public class SpokenSection implements Serializable {

    private String title;
    /**
     * The score is kept as a String; no parsing or range check happens here.
     */
    private String score;
    private String spokenId;
    private String audioPath;
    /**
     * wordsData and words are set independently; changing one does not rebuild the other.
     */
    private String wordsData;
    private String recordPath;
    private ArrayList<SpokenWord> words;

    public SpokenSection() {
    }

    /**
     * Sets every field except spokenId, which stays null until setSpokenId is called; the list is
     * stored by reference, not copied.
     */
    public SpokenSection(String strTitle, String strScore, String strAudioPath, String strWordsData, String strRecordPath, ArrayList<SpokenWord> listWords) {
        this.title = strTitle;
        this.score = strScore;
        this.audioPath = strAudioPath;
        this.wordsData = strWordsData;
        this.recordPath = strRecordPath;
        this.words = listWords;
    }

    public String getSpokenId() {
        return spokenId;
    }

    public void setSpokenId(String strSpokenId) {
        this.spokenId = strSpokenId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String strTitle) {
        this.title = strTitle;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String strScore) {
        this.score = strScore;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String strAudioPath) {
        this.audioPath = strAudioPath;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public void setRecordPath(String strRecordPath) {
        this.recordPath = strRecordPath;
    }

    public String getWordsData() {
        return wordsData;
    }

    public void setWordsData(String strWordsData) {
        this.wordsData = strWordsData;
    }

    public ArrayList<SpokenWord> getWords() {
        return words;
    }

    public void setWords(ArrayList<SpokenWord> listWords) {
        this.words = listWords;
    }

    @Override
    public String toString() {
        // Log output uses the label SpokenListSection and the keys written below, which differ
        // from the field names.
        return "SpokenListSection{" +
                "mStrSpokenId='" + spokenId + '\'' +
                ", mStrSpokenTitle='" + title + '\'' +
                ", mStrSpokenScore='" + score + '\'' +
                ", mStrAudioPath='" + audioPath + '\'' +
                ", mStrWordsData='" + wordsData + '\'' +
                ", mStrRecordPath='" + recordPath + '\'' +
                ", mListWords=" + words +
                '}';
    }

}
