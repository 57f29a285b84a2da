/*
 * Holds one question with its id, title and content, an expanded flag, and three AnswerInfo lists
 * named answerLists, successAnswerList and myAnswerList. The full constructor fills everything
 * except expanded.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class QuestionList implements Serializable {

    /**
     * Not part of the constructor or toString, so every new instance starts with it false until
     * setExpanded runs.
     */
    private boolean expanded;
    private String questionId;
    private String questionTitle;
    private String questionContent;
    /**
     * All three lists are stored as passed, so one AnswerInfo list can be shared by several
     * holders, and a change made through one shows in all of them.
     */
    private ArrayList<AnswerInfo> answerLists;
    private ArrayList<AnswerInfo> successAnswerList;
    private ArrayList<AnswerInfo> myAnswerList;

    public QuestionList() {
    }

    /**
     * Any list argument may be null; nothing here checks it or replaces it with an empty list.
     */
    public QuestionList(String questionId, String questionTitle, String questionContent, ArrayList<AnswerInfo> answerLists, ArrayList<AnswerInfo> successAnswerList, ArrayList<AnswerInfo> myAnswerList) {
        this.questionId = questionId;
        this.questionTitle = questionTitle;
        this.questionContent = questionContent;
        this.answerLists = answerLists;
        this.successAnswerList = successAnswerList;
        this.myAnswerList = myAnswerList;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public ArrayList<AnswerInfo> getAnswerLists() {
        return answerLists;
    }

    public void setAnswerLists(ArrayList<AnswerInfo> answerLists) {
        this.answerLists = answerLists;
    }

    public ArrayList<AnswerInfo> getSuccessAnswerList() {
        return successAnswerList;
    }

    public void setSuccessAnswerList(ArrayList<AnswerInfo> successAnswerList) {
        this.successAnswerList = successAnswerList;
    }

    public ArrayList<AnswerInfo> getMyAnswerList() {
        return myAnswerList;
    }

    public void setMyAnswerList(ArrayList<AnswerInfo> myAnswerList) {
        this.myAnswerList = myAnswerList;
    }

    @Override
    public String toString() {
        // Printing a question prints each AnswerInfo in all three lists and, through them, every
        // FileList, so the text grows with the answers and attachments.
        return "QuestionList{"
                + "mQuestionId='"
                + questionId
                + '\''
                + ", mQuestionTitle='"
                + questionTitle
                + '\''
                + ", mQuestionContent='"
                + questionContent
                + '\''
                + ", mAnswerLists="
                + answerLists
                + ", mSuccessAnswerList="
                + successAnswerList
                + ", mMyAnswerList="
                + myAnswerList
                + '}';
    }
}
