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

    public String getSecond() {
        return second;
    }

    public String getThird() {
        return third;
    }
}
