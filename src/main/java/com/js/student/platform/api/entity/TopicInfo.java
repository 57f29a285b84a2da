/*
 * Describes one question with an id, a title, content, exactly four option strings (A to D), an
 * analysis text and an integer type. It is a serializable holder whose fields are set and read one
 * by one. It has no constructor arguments, so every String starts null and topicType starts 0.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class TopicInfo implements Serializable {
    /**
     * 试题ID
     */
    private String topicId;
    /**
     * 题目Title
     */
    private String topicTitle;

    /**
     * 题目内容
     */
    private String topicContent;


    /**
     * 选项A
     */
    private String optionA;

    /**
     * 选项B
     */
    private String optionB;

    /**
     * 选项C
     */
    private String optionC;

    /**
     * 选项D
     */
    private String optionD;

    /**
     * 试题解析
     */
    private String topicAnalysis;

    /**
     * 题目类型
     */
    private int topicType;

    /**
     * topicId is a String, so ids are compared as text rather than numerically.
     */
    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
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

    /**
     * Options are four separate fields rather than a list. A question with more than four choices
     * cannot be represented, and one with fewer leaves some options null.
     */
    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = optionA;
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = optionB;
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = optionC;
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = optionD;
    }

    public String getTopicAnalysis() {
        return topicAnalysis;
    }

    public void setTopicAnalysis(String topicAnalysis) {
        this.topicAnalysis = topicAnalysis;
    }

    public int getTopicType() {
        return topicType;
    }

    /**
     * Any int is accepted. This class gives no meaning to particular values.
     */
    public void setTopicType(int topicType) {
        this.topicType = topicType;
    }
}
