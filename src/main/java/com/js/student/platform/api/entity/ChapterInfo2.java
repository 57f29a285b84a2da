/*
 * Holds one row of a blog list as plain mutable fields, each set separately and returned
 * unchanged. readStatus is an int code where only 0 has a stated meaning, and an unset field also
 * reads 0, so an unfilled row looks unread. blogUrl is optional and stays null when not set.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 博客列表实体
 * Filled by BlogListResponse from blog_list.
 */
public class ChapterInfo2 implements Serializable {
    /**
     * 发表时间 (blog_time)
     */
    private String blogTime;

    /**
     * 标题 (blog_title)
     */
    private String blogTitle;

    /**
     * 作者 (blog_author)
     */
    private String blogAuthor;

    /**
     * 作者头像 (author_avatar)
     */
    private String authorAvatar;

    /**
     * 作者班级 (author_class)
     */
    private String authorClass;

    /**
     * 博客ID (blog_id)
     */
    private String blogId;

    /**
     * 是否已读 (is_read): 0 未读
     */
    private int readStatus;

    /**
     * 博客地址 (blog_url, optional)
     */
    private String blogUrl;

    public String getBlogTime() {
        return blogTime;
    }

    public void setBlogTime(String blogTime) {
        this.blogTime = blogTime;
    }

    public String getBlogTitle() {
        return blogTitle;
    }

    public void setBlogTitle(String blogTitle) {
        this.blogTitle = blogTitle;
    }

    public String getBlogAuthor() {
        return blogAuthor;
    }

    public void setBlogAuthor(String blogAuthor) {
        this.blogAuthor = blogAuthor;
    }

    public String getAuthorAvatar() {
        return authorAvatar;
    }

    public void setAuthorAvatar(String authorAvatar) {
        this.authorAvatar = authorAvatar;
    }

    public String getAuthorClass() {
        return authorClass;
    }

    public void setAuthorClass(String authorClass) {
        this.authorClass = authorClass;
    }

    /**
     * The id is a String, so compare it with equals.
     */
    public String getBlogId() {
        return blogId;
    }

    public void setBlogId(String blogId) {
        this.blogId = blogId;
    }

    public int getReadStatus() {
        return readStatus;
    }

    /**
     * A value such as 1, set after the post is opened, changes only this object; nothing here
     * reports it anywhere else.
     */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    /**
     * Returns null whenever the optional value was not set, so check for null before using it.
     */
    public String getBlogUrl() {
        return blogUrl;
    }

    public void setBlogUrl(String blogUrl) {
        this.blogUrl = blogUrl;
    }
}
