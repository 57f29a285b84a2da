/*
 * Stores a phone number, email address and name as plain strings with no format checks; all three
 * start null.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 学生联系方式实体
 */
public class ContactInfo implements Serializable {
    /**
     * Kept as a String, so formatting such as leading zeros or separators is kept exactly as
     * given.
     */
    private String phone;
    private String email;
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(final String email) {
        this.email = email;
    }
}
