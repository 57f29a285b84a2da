/*
 * Describes one topic: a title, content, id, answer state, float score and maximum score, a sort
 * index, a remark, an int topic type and its QuestionList entries. The full constructor sets
 * everything except remark and topicType, which stay null and 0 until their setters run.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class TopicListInfo implements Serializable {
    private String topicTitle;
    private String topicContent;
    private String topicId;
    /**
     * Any int is stored; the values it can take are not defined in this class.
     */
    private int answerState;
    /**
     * score and maxScore are independent floats, and both default to 0. Nothing here keeps score
     * within maxScore or computes a ratio, so callers that divide by maxScore must handle 0.
     */
    private float score;
    private float maxScore;
    private int sortIndex;
    private String remark;
    private int topicType;
    /**
     * Stored by reference from the constructor or the setter, so the caller's list and this topic
     * share the same QuestionList objects.
     */
    private ArrayList<QuestionList> questionLists;

    public TopicListInfo() {
    }

    public TopicListInfo(String topicTitle, String topicContent, String topicId, int answerState, float score, float maxScore, int sortIndex, ArrayList<QuestionList> questionLists) {
        this.topicTitle = topicTitle;
        this.topicContent = topicContent;
        this.topicId = topicId;
        this.answerState = answerState;
        this.score = score;
        this.maxScore = maxScore;
        this.sortIndex = sortIndex;
        this.questionLists = questionLists;
    }

    public String getTopicTitle() {
        return topicTitle;
    }

    public void setTopicTitle(String topicTitle) {
        this.topicTitle = topicTitle;
    }

    public String getTopicContent() {
        return topicContent;
    }

    public void setTopicContent(String topicContent) {
        this.topicContent = topicContent;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public int getAnswerState() {
        return answerState;
    }

    public void setAnswerState(int answerState) {
        this.answerState = answerState;
    }

    public float getScore() {
        return score;
    }

    public void setScore(final float score) {
        this.score = score;
    }

    public float getMaxScore() {
        return maxScore;
    }

    public void setMaxScore(final float maxScore) {
        this.maxScore = maxScore;
    }

    public int getSortIndex() {
        return sortIndex;
    }

    public void setSortIndex(int sortIndex) {
        this.sortIndex = sortIndex;
    }

    public ArrayList<QuestionList> getQuestionLists() {
        return questionLists;
    }

    public void setQuestionLists(ArrayList<QuestionList> questionLists) {
        this.questionLists = questionLists;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(final String remark) {
        this.remark = remark;
    }

    public int getTopicType() {
        return topicType;
    }

    public void setTopicType(final int topicType) {
        this.topicType = topicType;
    }

    @Override
    public String toString() {
        // Only the title, content, id, answer state and topic type are printed. The score,
        // sortIndex, remark and question lists are left out, so logging a topic does not walk its
        // nested questions.
        return "TopicListInfo{"
                + "mTopicTitle='"
                + topicTitle
                + '\''
                + ", mTopicContent='"
                + topicContent
                + '\''
                + ", mTopicId='"
                + topicId
                + '\''
                + ", mTopicAnswerState="
                + answerState
                + ", mTopicType="
                + topicType
                + '}';
    }
}
