/*
 * Holds one entry of an English book list as plain mutable fields set one by one after
 * construction. When an optional field's setter is never called, strings stay null and ints stay
 * 0, so a missing learn_type can't be told apart from a real 0.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 英语书本实体
 * Filled by BookListResponse2 from book_list.
 */
public class BookListInfo implements Serializable {
    /**
     * The identifier is a String, so compare it with equals.
     */
    private String bookId;

    private String bookName;

    /**
     * The image location is stored as given; no URL check is made.
     */
    private String bookImg;

    /**
     * book_subject (optional)
     */
    private String bookSubject;

    private String bookVersion;

    /**
     * book_volume (optional)
     */
    private String bookVolume;

    /**
     * 目录级别 (catalog_level)
     */
    private int catalog;

    /**
     * 新目录级别 (catalog_new_level)
     */
    private int bookLevel;

    /**
     * 学习类型 (learn_type, optional)
     */
    private int bookType;

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookImg() {
        return bookImg;
    }

    public void setBookImg(String bookImg) {
        this.bookImg = bookImg;
    }

    public String getBookSubject() {
        return bookSubject;
    }

    public void setBookSubject(String bookSubject) {
        this.bookSubject = bookSubject;
    }

    public String getBookVersion() {
        return bookVersion;
    }

    public void setBookVersion(String bookVersion) {
        this.bookVersion = bookVersion;
    }

    public String getBookVolume() {
        return bookVolume;
    }

    public void setBookVolume(String bookVolume) {
        this.bookVolume = bookVolume;
    }

    public int getCatalog() {
        return catalog;
    }

    /**
     * Any int is stored unchecked; for example, a negative level is kept as is.
     */
    public void setCatalog(int catalog) {
        this.catalog = catalog;
    }

    public int getBookLevel() {
        return bookLevel;
    }

    /**
     * This value is independent of catalog, so setting one never changes the other.
     */
    public void setBookLevel(int bookLevel) {
        this.bookLevel = bookLevel;
    }

    public int getBookType() {
        return bookType;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }
}
