/*
 * Holds one home-page activity item: server-supplied text and numbers, plus two pieces of
 * view-side state, checked and bitmap. During serialization the transient bitmap is skipped, so a
 * deserialized copy has bitmap null while checked keeps its value. An unset dynamicCount or
 * dynamicType reads 0, and the optional strings read null.
 */
package com.js.student.platform.api.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 首页动态实体
 * Filled by PersonalHomeResponse from dynamic_list.
 */
public class ImageItemInfo implements Serializable {
    /**
     * 动态时间 (dynamic_time)
     */
    private String dynamicTime;

    /**
     * 动态内容 (dynamic_content)
     */
    private String dynamicContent;

    /**
     * 动态图标 (dynamic_icon)
     */
    private String dynamicIcon;

    /**
     * 动态标题 (dynamic_title)
     */
    private String dynamicTitle;

    /**
     * 动态图片 (dynamic_image, optional)
     */
    private String dynamicImage;

    /**
     * 数量 (dynamic_count)
     */
    private int dynamicCount;

    /**
     * 动态类型 (dynamic_type)
     */
    private int dynamicType;

    /**
     * 书名 (book_name, optional)
     */
    private String bookName;

    /**
     * 列表整理时的标记, set by HomeFragment
     */
    private boolean checked;

    /**
     * 已加载的图片; Bitmap is not Serializable, so it is left out
     */
    private transient Bitmap bitmap;

    public String getDynamicTime() {
        return dynamicTime;
    }

    public void setDynamicTime(String dynamicTime) {
        this.dynamicTime = dynamicTime;
    }

    public String getDynamicContent() {
        return dynamicContent;
    }

    public void setDynamicContent(String dynamicContent) {
        this.dynamicContent = dynamicContent;
    }

    public String getDynamicIcon() {
        return dynamicIcon;
    }

    public void setDynamicIcon(String dynamicIcon) {
        this.dynamicIcon = dynamicIcon;
    }

    public String getDynamicTitle() {
        return dynamicTitle;
    }

    public void setDynamicTitle(String dynamicTitle) {
        this.dynamicTitle = dynamicTitle;
    }

    public String getDynamicImage() {
        return dynamicImage;
    }

    public void setDynamicImage(String dynamicImage) {
        this.dynamicImage = dynamicImage;
    }

    public int getDynamicCount() {
        return dynamicCount;
    }

    public void setDynamicCount(int dynamicCount) {
        // A count is stored without any sign check, so a negative value is kept as is.
        this.dynamicCount = dynamicCount;
    }

    public int getDynamicType() {
        return dynamicType;
    }

    public void setDynamicType(int dynamicType) {
        this.dynamicType = dynamicType;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Unlike bitmap, this flag survives serialization because it is a normal field.
     */
    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returns null until setBitmap runs and after deserialization, so callers must handle null.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Keeps the given reference only; the bitmap is not copied, scaled or recycled here.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
