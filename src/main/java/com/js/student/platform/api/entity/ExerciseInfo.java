/*
 * Holds one parent entry linked to the student as plain mutable fields, each stored and returned
 * unchanged. bindingStatus is an int whose unset value, 0, is the same as the 未绑定 code, so an
 * unfilled entry reads as not bound.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 家长绑定实体
 * Filled by ParentListResponse from parent_list.
 */
public class ExerciseInfo implements Serializable {
    /**
     * 家长ID (parent_id)
     */
    private String parentId;

    /**
     * 家长姓名 (parent_name)
     */
    private String parentName;

    /**
     * 家长电话 (parent_phone)
     */
    private String parentPhone;

    /**
     * 身份 (identity)
     */
    private String identity;

    /**
     * 绑定状态 (binding_status): 0 未绑定
     */
    private int bindingStatus;

    /**
     * 头像 (avatar)
     */
    private String avatar;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    /**
     * The phone number is kept as a String, so leading zeros or a plus sign survive unchanged.
     */
    public String getParentPhone() {
        return parentPhone;
    }

    public void setParentPhone(String parentPhone) {
        this.parentPhone = parentPhone;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getBindingStatus() {
        return bindingStatus;
    }

    public void setBindingStatus(int bindingStatus) {
        // Any int is stored; only 0 has a defined meaning here.
        this.bindingStatus = bindingStatus;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
