/*
 * Holds one answer as an id, title, content, a list of FileList attachments and a checked flag.
 * Two constructors fill different subsets: one sets the id and files, the other sets the id, title
 * and content, and the rest stay null. No constructor sets checked, so it starts false until
 * setChecked runs.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerInfo implements Serializable {
    private boolean checked;
    private String answerId;
    private String answerTitle;
    private String answerContent;
    /**
     * The list is stored as passed, not copied, so the caller and this object share one list.
     */
    private ArrayList<FileList> fileLists;

    public AnswerInfo() {
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public AnswerInfo(String answerId, ArrayList<FileList> fileLists) {
        this.answerId = answerId;
        this.fileLists = fileLists;
    }

    public AnswerInfo(String answerId, String answerTitle, String answerContent) {
        this.answerId = answerId;
        this.answerTitle = answerTitle;
        this.answerContent = answerContent;
    }

    public String getAnswerTitle() {
        return answerTitle;
    }

    public void setAnswerTitle(String answerTitle) {
        this.answerTitle = answerTitle;
    }

    public String getAnswerContent() {
        return answerContent;
    }

    public void setAnswerContent(String answerContent) {
        this.answerContent = answerContent;
    }

    public String getAnswerId() {
        return answerId;
    }

    public void setAnswerId(String answerId) {
        this.answerId = answerId;
    }

    public ArrayList<FileList> getFileLists() {
        return fileLists;
    }

    public void setFileLists(ArrayList<FileList> fileLists) {
        this.fileLists = fileLists;
    }

    @Override
    public String toString() {
        // The output labels are fixed literals that differ from the field names. checked is left
        // out, and fileLists prints through each FileList's own toString.
        return "AnswerList{"
                + "mAnswerId='"
                + answerId
                + '\''
                + ", mAnswerTitle='"
                + answerTitle
                + '\''
                + ", mAnswerContent='"
                + answerContent
                + '\''
                + ", mFileLists="
                + fileLists
                + '}';
    }
}
