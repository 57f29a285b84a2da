/*
 * Groups LessonInfo objects under a chapter id and name, one level above lessons. The fields start
 * null and are filled only through the setters.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ChapterInfo implements Serializable {
    private String chapterId;
    private String chapterName;
    /**
     * Stored by reference, and getLessons returns that same list, so callers that modify it modify
     * this chapter.
     */
    private ArrayList<LessonInfo> lessons;

    public String getChapterId() {
        return chapterId;
    }

     public void setChapterId(final String chapterId) {
        this.chapterId = chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

     public void setChapterName(final String chapterName) {
        this.chapterName = chapterName;
    }

    public ArrayList<LessonInfo> getLessons() {
        return lessons;
    }

     public void setLessons(final ArrayList<LessonInfo> lessons) {
        this.lessons = lessons;
    }
}
