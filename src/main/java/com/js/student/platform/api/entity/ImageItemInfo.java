package com.js.student.platform.api.entity;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * 首页动态实体
 * Filled by PersonalHomeResponse from dynamic_list; the names hold other keys, see each field.
 */
public class ImageItemInfo implements Serializable {
    /**
     * 动态时间 (dynamic_time)
     */
    private String id;

    /**
     * 动态内容 (dynamic_content)
     */
    private String name;

    /**
     * 动态图标 (dynamic_icon)
     */
    private String url;

    /**
     * 动态标题 (dynamic_title)
     */
    private String imgUrl;

    /**
     * 动态图片 (dynamic_image, optional)
     */
    private String desc;

    /**
     * 数量 (dynamic_count)
     */
    private int width;

    /**
     * 动态类型 (dynamic_type)
     */
    private int height;

    /**
     * 书名 (book_name, optional)
     */
    private String tag;

    /**
     * 列表整理时的标记, set by HomeFragment
     */
    private boolean checked;

    /**
     * 已加载的图片; Bitmap is not Serializable, so it is left out
     */
    private transient Bitmap bitmap;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
