/*
 * Models one main question: its texts, id, sort order, integer flags and the list of its
 * sub-questions (TopicListInfo). It is serializable and fully mutable. Values arrive either
 * through the eight-argument constructor or through setters. Fields the constructor skips must be
 * set separately.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class MainTopicList implements Serializable {

    /**
     * sortOrder is a String, so any ordering done on it is textual unless the caller parses it.
     */
    private String sortOrder;

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    /**
     * 题目额外信息
     */
    private String mainTopicExtra;

    private String mainTopicSubtitle;

    private String mainTopicNote;

    /**
     * 题目名称
     */
    private String mainTopicTitle;

    /**
     * 题目介绍
     */
    private String mainTopicContent;

    /**
     * 主题目ID
     */
    private String mainTopicId;

    /**
     * 是否收藏
     */
    private int isCollection;


    /**
     * 主题目类型
     */
    private int mainTopicType;


    /**
     * 作答状态
     */
    private int mainTopicAnswerState;


    /**
     * 分析
     */
    private String mainTopicAnalysis;

    /**
     * 子题LIST
     */
    private ArrayList<TopicListInfo> topicLists;


    /**
     * Leaves every String and the sub-question list null, and every int field 0.
     */
    public MainTopicList() {
    }

    /**
     * Sets the eight core fields. sortOrder, mainTopicExtra, mainTopicSubtitle and mainTopicNote
     * stay null and must be set through their setters.
     */
    public MainTopicList(final String mainTopicTitle,
                         final String mainTopicContent, final String mainTopicId,
                         final int isCollection, final int mainTopicType,
                         final int mainTopicAnswerState, final String mainTopicAnalysis,
                         final ArrayList<TopicListInfo> topicLists) {
        this.mainTopicTitle = mainTopicTitle;
        this.mainTopicContent = mainTopicContent;
        this.mainTopicId = mainTopicId;
        this.isCollection = isCollection;
        this.mainTopicType = mainTopicType;
        this.mainTopicAnswerState = mainTopicAnswerState;
        this.mainTopicAnalysis = mainTopicAnalysis;
        // The list reference is stored as passed, not copied. Later changes the caller makes to
        // that ArrayList show up in this object, and a null argument leaves topicLists null.
        this.topicLists = topicLists;
    }

    public String getMainTopicExtra() {
        return mainTopicExtra;
    }

    public void setMainTopicExtra(final String mainTopicExtra) {
        this.mainTopicExtra = mainTopicExtra;
    }

    public String getMainTopicSubtitle() {
        return mainTopicSubtitle;
    }

    public void setMainTopicSubtitle(final String mainTopicSubtitle) {
        this.mainTopicSubtitle = mainTopicSubtitle;
    }

    public String getMainTopicNote() {
        return mainTopicNote;
    }

    public void setMainTopicNote(final String mainTopicNote) {
        this.mainTopicNote = mainTopicNote;
    }

    public String getMainTopicTitle() {
        return this.mainTopicTitle;
    }

    public void setMainTopicTitle(final String mainTopicTitle) {
        this.mainTopicTitle = mainTopicTitle;
    }

    public String getMainTopicContent() {
        return this.mainTopicContent;
    }

    public void setMainTopicContent(final String mainTopicContent) {
        this.mainTopicContent = mainTopicContent;
    }

    public String getMainTopicId() {
        return this.mainTopicId;
    }

    public void setMainTopicId(final String mainTopicId) {
        this.mainTopicId = mainTopicId;
    }

    public int getIsCollection() {
        return this.isCollection;
    }

    public void setIsCollection(final int isCollection) {
        this.isCollection = isCollection;
    }

    public int getMainTopicType() {
        return this.mainTopicType;
    }

    public void setMainTopicType(final int mainTopicType) {
        this.mainTopicType = mainTopicType;
    }

    public int getMainTopicAnswerState() {
        return this.mainTopicAnswerState;
    }

    public void setMainTopicAnswerState(final int mainTopicAnswerState) {
        this.mainTopicAnswerState = mainTopicAnswerState;
    }

    public String getMainTopicAnalysis() {
        return this.mainTopicAnalysis;
    }

    public void setMainTopicAnalysis(final String mainTopicAnalysis) {
        this.mainTopicAnalysis = mainTopicAnalysis;
    }

    /**
     * Returns the stored list itself, so adding or removing items changes this object's
     * sub-questions. The result is null when nothing was set.
     */
    public ArrayList<TopicListInfo> getTopicLists() {
        return this.topicLists;
    }

    /**
     * Replaces the reference without copying. The same list instance can end up shared between
     * objects.
     */
    public void setTopicLists(final ArrayList<TopicListInfo> topicLists) {
        this.topicLists = topicLists;
    }

    @Override
    public String toString() {
        // Appending topicLists calls ArrayList.toString, which prints each TopicListInfo through
        // its own toString. sortOrder, extra, subtitle and note are not included.
        return "MainTopicList{" +
                "mMainTopicTitle='" + this.mainTopicTitle + '\'' +
                ", mMainTopicContent='" + this.mainTopicContent + '\'' +
                ", mMainTopicId='" + this.mainTopicId + '\'' +
                ", mIsCollection=" + this.isCollection +
                ", mMainTopicType=" + this.mainTopicType +
                ", mMainTopicAnswerState=" + this.mainTopicAnswerState +
                ", mMainTopicAnalysis='" + this.mainTopicAnalysis + '\'' +
                ", mTopicLists=" + this.topicLists +
                '}';
    }
}
