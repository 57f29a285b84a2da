/*
 * Pairs a question id with the answer given to it. Both are plain strings, null by default, and
 * are set through setters with no checks.
 */
package com.js.student.platform.base.bean;

public class SaveSecurityItem {

    private String questionId;
    private String answer;

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String strQuestionId) {
        this.questionId = strQuestionId;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String strAnswer) {
        this.answer = strAnswer;
    }

    @Override
    public String toString() {
        // Log output uses the label SaveSecurityList and the keys written below, not the field
        // names.
        return "SaveSecurityList{" +
                "mStrQuestionId='" + questionId + '\'' +
                ", mStrAnswer='" + answer + '\'' +
                '}';
    }
}
