/*
 * A serializable record of four free-form strings (name, value, type, remark), each set and read
 * through its own accessor with no validation.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class ItemInfo2 implements Serializable {

    private String name;

    private String value;

    private String type;

    private String remark;


    /**
     * Leaves all four fields null until their setters are called.
     */
    public ItemInfo2() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
