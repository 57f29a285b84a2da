package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 家长绑定实体
 * Filled by ParentListResponse from parent_list; the exercise* names hold parent fields, see
 * each field.
 */
public class ExerciseInfo implements Serializable {
    /**
     * 家长ID (parent_id)
     */
    private String exerciseId;

    /**
     * 家长姓名 (parent_name)
     */
    private String exerciseName;

    /**
     * 家长电话 (parent_phone)
     */
    private String exerciseType;

    /**
     * 身份 (identity)
     */
    private String exerciseContent;

    /**
     * 绑定状态 (binding_status): 0 未绑定
     */
    private int exerciseScore;

    /**
     * 头像 (avatar)
     */
    private String exerciseAnswer;

    public String getExerciseId() {
        return exerciseId;
    }

    public void setExerciseId(String exerciseId) {
        this.exerciseId = exerciseId;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public String getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(String exerciseType) {
        this.exerciseType = exerciseType;
    }

    public String getExerciseContent() {
        return exerciseContent;
    }

    public void setExerciseContent(String exerciseContent) {
        this.exerciseContent = exerciseContent;
    }

    public int getExerciseScore() {
        return exerciseScore;
    }

    public void setExerciseScore(int exerciseScore) {
        this.exerciseScore = exerciseScore;
    }

    public String getExerciseAnswer() {
        return exerciseAnswer;
    }

    public void setExerciseAnswer(String exerciseAnswer) {
        this.exerciseAnswer = exerciseAnswer;
    }
}
