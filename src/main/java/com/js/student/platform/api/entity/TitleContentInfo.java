package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 标题与内容
 * As a version type, title holds version_type_id and content holds version_type_name.
 */
public class TitleContentInfo implements Serializable {
    private String title;

    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
