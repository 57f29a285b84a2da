/*
 * Holds one titled group of learning items: a list of QuestionInfo plus a group title, id and
 * type. bookName and index have no source in the parsed data, so they stay null and 0 unless a
 * caller sets them.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 学习分组实体
 * Filled by LearnListResponse and UnitDetailResponse from data_list.
 */
public class ExamResultInfo implements Serializable {
    /**
     * 分组标题 (data_title)
     */
    private String dataTitle;

    /**
     * 学习ID (learn_id)
     */
    private String learnId;

    /**
     * 分组类型 (data_type)
     */
    private int dataType;

    /**
     * 学习项列表 (learn_list)
     */
    private ArrayList<QuestionInfo> questionList;

    /**
     * 书本名称, no parser fills it
     */
    private String bookName;

    /**
     * 序号, no parser fills it
     */
    private int index;

    public String getDataTitle() {
        return dataTitle;
    }

    public void setDataTitle(String dataTitle) {
        this.dataTitle = dataTitle;
    }

    public String getLearnId() {
        return learnId;
    }

    public void setLearnId(String learnId) {
        this.learnId = learnId;
    }

    public int getDataType() {
        return dataType;
    }

    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    /**
     * Returns the stored list itself, not a copy, and it is null until set; changes made through
     * it change this group.
     */
    public ArrayList<QuestionInfo> getQuestionList() {
        return questionList;
    }

    public void setQuestionList(ArrayList<QuestionInfo> questionList) {
        this.questionList = questionList;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public int getIndex() {
        return index;
    }

    /**
     * No bounds check is made, and the default 0 is the same value an explicit index of 0 would
     * give.
     */
    public void setIndex(int index) {
        this.index = index;
    }
}
