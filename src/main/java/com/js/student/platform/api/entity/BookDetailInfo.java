package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 作业详情实体
 * Filled by WorkDetailResponse from result_data.work_detail; the book* names hold work fields,
 * see each field.
 */
public class BookDetailInfo implements Serializable {
    /**
     * 科目名称 (subject_name)
     */
    private String bookName;

    /**
     * 创建时间 (creat_time)
     */
    private String bookImg;

    /**
     * 截止时间 (end_time)
     */
    private String bookSubject;

    /**
     * 作业标题 (work_title)
     */
    private String bookVersion;

    /**
     * 答案公布类型 (answer_type)
     */
    private String bookAuthor;

    /**
     * 作业描述 (work_content)
     */
    private String bookCover;

    /**
     * 作业ID (work_id)
     */
    private String bookVolume;

    /**
     * 完成状态 (finish_status): 0 未开始, 1 进行中, 2 已完成
     */
    private int chapterCount;

    /**
     * 截止状态 (end_status): 1 已截止
     */
    private int unitCount;

    /**
     * 是否有报告 (has_report): 1 有
     */
    private int rank;

    /**
     * 是否有帮助 (has_help): 1 有
     */
    private int studyCount;

    /**
     * 星级作业状态 (star_status)
     */
    private int progress;

    /**
     * 口语作业状态 (spoken_status)
     */
    private int stars;

    /**
     * 预习作业状态 (prepare_status)
     */
    private int difficulty;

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

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookCover() {
        return bookCover;
    }

    public void setBookCover(String bookCover) {
        this.bookCover = bookCover;
    }

    public String getBookVolume() {
        return bookVolume;
    }

    public void setBookVolume(String bookVolume) {
        this.bookVolume = bookVolume;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public void setChapterCount(int chapterCount) {
        this.chapterCount = chapterCount;
    }

    public int getUnitCount() {
        return unitCount;
    }

    public void setUnitCount(int unitCount) {
        this.unitCount = unitCount;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getStudyCount() {
        return studyCount;
    }

    public void setStudyCount(int studyCount) {
        this.studyCount = studyCount;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getStars() {
        return stars;
    }

    public void setStars(int stars) {
        this.stars = stars;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }
}
