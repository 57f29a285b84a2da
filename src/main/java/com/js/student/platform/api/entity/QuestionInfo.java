/*
 * Holds one learning item filled by either of two parsers. The fields tagged with the other parser
 * stay null unless something sets them: from UnitDetailResponse, bookId and unitId are null, and
 * from LearnListResponse, learnTypeImg is null.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 学习项实体
 * Filled by LearnListResponse and UnitDetailResponse from learn_list; see each field for the key.
 */
public class QuestionInfo implements Serializable {
    /**
     * 学习标题 (learn_title)
     */
    private String learnTitle;

    /**
     * 星级 (learn_star)
     */
    private int learnStar;

    /**
     * 学习类型 (learn_type)
     */
    private int learnType;

    /**
     * 书本ID (book_id, LearnListResponse)
     */
    private String bookId;

    /**
     * 单元ID (unit_id, LearnListResponse)
     */
    private String unitId;

    /**
     * 类型图标 (learn_type_img, UnitDetailResponse)
     */
    private String learnTypeImg;

    public String getLearnTitle() {
        return learnTitle;
    }

    public void setLearnTitle(String learnTitle) {
        this.learnTitle = learnTitle;
    }

    public int getLearnStar() {
        return learnStar;
    }

    /**
     * Any int is accepted, and nothing here checks it against a star scale.
     */
    public void setLearnStar(int learnStar) {
        this.learnStar = learnStar;
    }

    public int getLearnType() {
        return learnType;
    }

    /**
     * This class defines no code values for the type, so any int is kept.
     */
    public void setLearnType(int learnType) {
        this.learnType = learnType;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getLearnTypeImg() {
        return learnTypeImg;
    }

    public void setLearnTypeImg(String learnTypeImg) {
        this.learnTypeImg = learnTypeImg;
    }
}
