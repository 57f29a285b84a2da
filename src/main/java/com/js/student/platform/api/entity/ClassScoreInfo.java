package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 课堂评分实体, filled by ClassScoreResponse from class_score_list.
 * Also a 做题缓存记录: saved by StarPreCache into doStarPreData: classScoreId goes to server_uuid, creatTime to
 * workid, commentContent to typeid and teacherName to starpredata.
 */
public class ClassScoreInfo implements Serializable {
    private String classScoreId;

    private String creatTime;

    private String studentScore;

    private String commentContent;

    private String teacherName;

    public ClassScoreInfo(String classScoreId, String creatTime, String studentScore, String commentContent, String teacherName) {
        this.classScoreId = classScoreId;
        this.creatTime = creatTime;
        this.studentScore = studentScore;
        this.commentContent = commentContent;
        this.teacherName = teacherName;
    }

    public String getClassScoreId() {
        return classScoreId;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public String getStudentScore() {
        return studentScore;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getTeacherName() {
        return teacherName;
    }
}
