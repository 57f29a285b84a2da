/*
 * Holds two Boolean objects in public fields that callers read and overwrite directly; either may
 * be null.
 */
package com.js.student.platform.base.bean;

public class BooleanPair {
    public Boolean first, second;

    public BooleanPair(Boolean f, Boolean s) {
        this.first = f;
        this.second = s;
    }
}
