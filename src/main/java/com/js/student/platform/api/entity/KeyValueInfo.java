package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 键值对实体
 * As a blog attachment, key holds file_name and value holds file_path.
 */
public class KeyValueInfo implements Serializable {
    private String key;

    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
