package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 博客列表实体
 * Filled by BlogListResponse from blog_list; the chapter* names hold other keys, see each
 * field.
 */
public class ChapterInfo2 implements Serializable {
    /**
     * 发表时间 (blog_time)
     */
    private String chapterId;

    /**
     * 标题 (blog_title)
     */
    private String chapterName;

    /**
     * 作者 (blog_author)
     */
    private String chapterImg;

    /**
     * 作者头像 (author_avatar)
     */
    private String chapterDesc;

    /**
     * 作者班级 (author_class)
     */
    private String chapterUrl;

    /**
     * 博客ID (blog_id)
     */
    private String chapterAudio;

    /**
     * 是否已读 (is_read): 0 未读
     */
    private int chapterIndex;

    /**
     * 博客地址 (blog_url, optional)
     */
    private String chapterNote;

    public String getChapterId() {
        return chapterId;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getChapterImg() {
        return chapterImg;
    }

    public void setChapterImg(String chapterImg) {
        this.chapterImg = chapterImg;
    }

    public String getChapterDesc() {
        return chapterDesc;
    }

    public void setChapterDesc(String chapterDesc) {
        this.chapterDesc = chapterDesc;
    }

    public String getChapterUrl() {
        return chapterUrl;
    }

    public void setChapterUrl(String chapterUrl) {
        this.chapterUrl = chapterUrl;
    }

    public String getChapterAudio() {
        return chapterAudio;
    }

    public void setChapterAudio(String chapterAudio) {
        this.chapterAudio = chapterAudio;
    }

    public int getChapterIndex() {
        return chapterIndex;
    }

    public void setChapterIndex(int chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public String getChapterNote() {
        return chapterNote;
    }

    public void setChapterNote(String chapterNote) {
        this.chapterNote = chapterNote;
    }
}
