/*
 * Holds one English exercise assignment as plain mutable fields that are set one by one and
 * returned unchanged. exerciseState carries a code in the range 0 to 2, but nothing enforces the
 * range. An unset state reads 0, which is 未开始.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 英语练习列表实体
 * Filled by ExerciseListResponse from exercise_list.
 */
public class CourseInfo implements Serializable {
    /**
     * 练习ID (exercise_id)
     */
    private String exerciseId;

    /**
     * 老师姓名 (teacher_name)
     */
    private String teacherName;

    /**
     * 布置时间 (exercise_time)
     */
    private String exerciseTime;

    /**
     * 练习状态 (exercise_state): 0 未开始, 1 继续, 2 已完成
     */
    private int exerciseState;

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
    private String unitName;

    /**
     * 练习内容 (exercise_content)
     */
    private String exerciseContent;

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getExerciseTime() {
        return exerciseTime;
    }

    public void setExerciseTime(String exerciseTime) {
        this.exerciseTime = exerciseTime;
    }

    public int getExerciseState() {
        return exerciseState;
    }

    /**
     * No range check: 1 is stored as 继续, and 7 is stored as well even though it matches no listed
     * state.
     */
    public void setExerciseState(int exerciseState) {
        this.exerciseState = exerciseState;
    }

    public String getBookId() {
        return bookId;
    }

    /**
     * bookId and unitId are stored independently, and nothing here ensures that the unit belongs
     * to the book.
     */
    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getExerciseContent() {
        return exerciseContent;
    }

    /**
     * The content text is kept exactly as received, with no trimming or escaping.
     */
    public void setExerciseContent(String exerciseContent) {
        this.exerciseContent = exerciseContent;
    }
}
