/*
 * Pairs a display name with a String id, with no checks or defaults, for places that need only
 * those two values.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;

public class NameIdInfo implements Serializable {
    private String name;
    private String id;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(final String id) {
        this.id = id;
    }
}
