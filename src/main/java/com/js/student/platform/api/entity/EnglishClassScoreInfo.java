package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 课堂评分实体
 * Filled by ClassScoreResponse from class_score_list.
 */
public class EnglishClassScoreInfo implements Serializable {
    private String classScoreId;

    private String commentContent;

    private String creatTime;

    private String studentScore;

    private String teacherName;

    public String getClassScoreId() {
        return classScoreId;
    }

    public void setClassScoreId(String classScoreId) {
        this.classScoreId = classScoreId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public void setCommentContent(String commentContent) {
        this.commentContent = commentContent;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public String getStudentScore() {
        return studentScore;
    }

    public void setStudentScore(String studentScore) {
        this.studentScore = studentScore;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }
}
