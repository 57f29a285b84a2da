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
    private String examId;

    /**
     * 学习ID (learn_id)
     */
    private String examName;

    /**
     * 分组类型 (data_type)
     */
    private int questionCount;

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

    public String getExamId() {
        return examId;
    }

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public int getQuestionCount() {
        return questionCount;
    }

    public void setQuestionCount(int questionCount) {
        this.questionCount = questionCount;
    }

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

    public void setIndex(int index) {
        this.index = index;
    }
}
