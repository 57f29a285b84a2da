/*
 * Serializable holder for one recorded item: an id, a type, text content, a title, two file paths
 * and a float score, each set one by one through setters.
 */
package com.js.student.platform.base.bean;

import java.io.Serializable;

public class RecordItem implements Serializable {
    /**
     * type and score default to 0 and every string to null until its setter runs.
     */
    private int type;
    private String id, content, audioPath, recordPath, title;
    private float score;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * audioPath and recordPath are kept as given; nothing here checks that the files exist.
     */
    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public float getScore() {
        return score;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAudioPath() {
        return audioPath;
    }

    public void setRecordPath(String recordPath) {
        this.recordPath = recordPath;
    }

    public String getContent() {
        return content;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRecordPath() {
        return recordPath;
    }

    public String getTitle() {
        return title;
    }
}
