package com.js.student.platform.api.entity;

import java.io.Serializable;

/**
 * 三个字符串
 * As spoken work cache: first = server uuid, second = work id, third = spoken data JSON.
 */
public class TripleStringInfo implements Serializable {
    private String first;

    private String second;

    private String third;

    public TripleStringInfo(String first, String second, String third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public String getFirst() {
        return first;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public String getSecond() {
        return second;
    }

    public void setSecond(String second) {
        this.second = second;
    }

    public String getThird() {
        return third;
    }

    public void setThird(String third) {
        this.third = third;
    }
}
