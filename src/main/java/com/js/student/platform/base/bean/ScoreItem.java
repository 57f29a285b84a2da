/*
 * Serializable record of one scored item: its index, name, answer, hint, duration, level, remote
 * url, local path and learnId, each read and written through a plain getter and setter.
 */
package com.js.student.platform.base.bean;

import java.io.Serializable;

/**
 * Every field is an int or a String, so Java serialization of this class needs no further
 * serializable types.
 */
public class ScoreItem implements Serializable {

    private int index;
    private String name;
    private String answer;
    private int duration;
    /**
     * level stays 0 until setLevel is called, matching the default of the other int fields.
     */
    private int level = 0;
    private String hint;
    private String url;
    private String localPath;
    private String learnId;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * url and localPath are independent fields; nothing here fills one from the other.
     */
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getLearnId() {
        return learnId;
    }

    public void setLearnId(String learnId) {
        this.learnId = learnId;
    }
}
