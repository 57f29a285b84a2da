/*
 * Stores a recommendation entry as three strings, an image, a type and an id, and prints them with
 * labels in toString.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class RecommendInfo implements Serializable {
    // 黑板报推荐图
    private String image;
    /**
     * A String, not a numeric code; nothing here limits its values.
     */
    private String type;
    private String id;

    public String getImage() {
        return image;
    }

    public void setImage(final String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(final String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // The labels in the output are fixed literals with an m prefix, not the field names.
        return "RecommendInfo{"
                + "mStrRecommendImage='"
                + image
                + '\''
                + ", mStrRecommendType='"
                + type
                + '\''
                + ", mStrRecommendId='"
                + id
                + '\''
                + '}';
    }
}
