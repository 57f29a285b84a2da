package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 英语练习列表实体
 * Filled by ExerciseListResponse from exercise_list; the course* names hold other keys, see
 * each field.
 */
public class CourseInfo implements Serializable {
    /**
     * 练习ID (exercise_id)
     */
    private String exerciseId;

    /**
     * 老师姓名 (teacher_name)
     */
    private String courseName;

    /**
     * 布置时间 (exercise_time)
     */
    private String courseImg;

    /**
     * 练习状态 (exercise_state): 0 未开始, 1 继续, 2 已完成
     */
    private int courseLevel;

    /**
     * 书本ID (book_id)
     */
    private String bookId;

    /**
     * 单元ID (unit_id)
     */
    private String unitId;

    /**
     * 单元名称 (unit_name)
     */
    private String courseAudio;

    /**
     * 练习内容 (exercise_content)
     */
    private String courseTeacher;

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseImg() {
        return courseImg;
    }

    public void setCourseImg(String courseImg) {
        this.courseImg = courseImg;
    }

    public int getCourseLevel() {
        return courseLevel;
    }

    public void setCourseLevel(int courseLevel) {
        this.courseLevel = courseLevel;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getCourseAudio() {
        return courseAudio;
    }

    public void setCourseAudio(String courseAudio) {
        this.courseAudio = courseAudio;
    }

    public String getCourseTeacher() {
        return courseTeacher;
    }

    public void setCourseTeacher(String courseTeacher) {
        this.courseTeacher = courseTeacher;
    }
}
