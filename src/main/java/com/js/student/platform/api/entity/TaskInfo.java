package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 阅读列表实体
 * Filled by BookListResponse from book_list; the task* names hold other keys, see each field.
 */
public class TaskInfo implements Serializable {
    /**
     * 发表时间 (book_time)
     */
    private String taskId;

    /**
     * 书名 (book_name)
     */
    private String taskName;

    /**
     * 封面图片 (book_image, optional)
     */
    private String taskType;

    /**
     * 作者 (book_author)
     */
    private String taskContent;

    /**
     * 作者头像 (author_avatar)
     */
    private String taskStartTime;

    /**
     * 作者班级 (author_class)
     */
    private String taskEndTime;

    /**
     * 书本ID (book_id)
     */
    private String taskStatus;

    /**
     * 是否已读 (is_read)
     */
    private int taskScore;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public String getTaskStartTime() {
        return taskStartTime;
    }

    public void setTaskStartTime(String taskStartTime) {
        this.taskStartTime = taskStartTime;
    }

    public String getTaskEndTime() {
        return taskEndTime;
    }

    public void setTaskEndTime(String taskEndTime) {
        this.taskEndTime = taskEndTime;
    }

    public String getTaskStatus() {
        return taskStatus;
    }

    public void setTaskStatus(String taskStatus) {
        this.taskStatus = taskStatus;
    }

    public int getTaskScore() {
        return taskScore;
    }

    public void setTaskScore(int taskScore) {
        this.taskScore = taskScore;
    }
}
