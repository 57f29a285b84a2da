/*
 * Names a work type and holds its list of WorkTypeUnit entries; SessionData keeps a list of these
 * as its groups.
 */
package com.js.student.platform.base.bean;

import java.util.List;

/**
 * 名    称：    作业类型
 */
public class WorkType {

    private String typeName;
    private List<WorkTypeUnit> units;

    public WorkType() {
    }

    public WorkType(String typeName, List<WorkTypeUnit> units) {
        this.typeName = typeName;
        // The list is stored by reference, so the caller's later changes to it show here.
        this.units = units;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<WorkTypeUnit> getUnits() {
        return units;
    }

    public void setUnits(List<WorkTypeUnit> units) {
        this.units = units;
    }

    @Override
    public String toString() {
        // Units print through WorkTypeUnit.toString, under the key mStrUnitTitle.
        return "WorkTypeList{" +
                "mStrTypeName='" + typeName + '\'' +
                ", mStrUnitTitle=" + units +
                '}';
    }
}
