/*
 * Describes one exercise with display text, an icon, a url, a path, a status, a level and a score.
 * It defines integer constants for question types and for six status values. The constructor gives
 * each new item status STATE_ONE, level 1 and score 0.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class ExerciseItemInfo implements Serializable {

    /**
     * The type constants are 0 for TYPE_JUDGE, 1 for TYPE_SINGLE and 2 for TYPE_MULTI. The status
     * constants are a separate series from 1 to 6.
     */
    public static final int TYPE_SINGLE = 1;
    /**
     * 多选.
     */
    public static final int TYPE_MULTI = 2;
    /**
     * 判断.
     */
    public static final int TYPE_JUDGE = 0;

    /**
     * 未做状态.
     */
    public static final int STATE_ONE = 1;
    /**
     * 回答正确状态.
     */
    public static final int STATE_TWO = 2;
    /**
     * 回答错误状态.
     */
    public static final int STATE_THREE = 3;
    /**
     * 重新回答状态.
     */
    public static final int STATE_FOUR = 4;
    /**
     * 答题中状态.
     */
    public static final int STATE_FIVE = 5;
    /**
     * 未完成状态.
     */
    public static final int STATE_SIX = 6;

    private String name;
    private String summary;
    private String icon;
    private String url;
    /**
     * setStatus accepts any int; nothing checks that it is one of the STATE_ constants.
     */
    private int status;
    private int level;
    private String path;
    private int score;

    public ExerciseItemInfo() {
        status = STATE_ONE;
        // level takes the value of TYPE_SINGLE, which is 1. Nothing else in the class ties level
        // to the TYPE_ constants.
        level = TYPE_SINGLE;
        score = 0;
    }

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(final String summary) {
        this.summary = summary;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(final String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(final String url) {
        this.url = url;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(final int status) {
        this.status = status;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(final int level) {
        this.level = level;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getScore() {
        return score;
    }

    public void setScore(final int score) {
        this.score = score;
    }
}
