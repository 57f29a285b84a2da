/*
 * Holds one row of a reading list as plain mutable fields, each stored and returned unchanged.
 * Unset strings read null and readStatus reads 0. The optional bookImage may stay null even in a
 * filled object.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 阅读列表实体
 * Filled by BookListResponse from book_list.
 */
public class TaskInfo implements Serializable {
    /**
     * 发表时间 (book_time)
     */
    private String bookTime;

    /**
     * 书名 (book_name)
     */
    private String bookName;

    /**
     * 封面图片 (book_image, optional)
     */
    private String bookImage;

    /**
     * 作者 (book_author)
     */
    private String bookAuthor;

    /**
     * 作者头像 (author_avatar)
     */
    private String authorAvatar;

    /**
     * 作者班级 (author_class)
     */
    private String authorClass;

    /**
     * 书本ID (book_id)
     */
    private String bookId;

    /**
     * 是否已读 (is_read)
     */
    private int readStatus;

    public String getBookTime() {
        return bookTime;
    }

    public void setBookTime(String bookTime) {
        this.bookTime = bookTime;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    /**
     * Returns null when no cover was set, so check for null before loading it.
     */
    public String getBookImage() {
        return bookImage;
    }

    public void setBookImage(String bookImage) {
        this.bookImage = bookImage;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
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
    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public int getReadStatus() {
        return readStatus;
    }

    /**
     * This class defines no code values for readStatus, so any int is stored and it is up to the
     * caller to interpret it.
     */
    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }
}
