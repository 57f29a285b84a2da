/*
 * Describes one unit of a work type: an index, a type id, a title, a commit state and a progress
 * status. The last two are kept as strings and are set either by one of two constructors or by
 * setters.
 */
package com.js.student.platform.base.bean;

public class WorkTypeUnit {

    /**
     * Neither constructor sets this; it stays 0 until setIndex is called.
     */
    private int index;
    private String typeId;
    private String typeTitle;
    /**
     * Held as a string, so callers compare text values rather than booleans.
     */
    private String isCommit;
    private String progressStatus;

    public WorkTypeUnit() {
    }

    /**
     * Leaves progressStatus null; the four-argument form sets it as well.
     */
    public WorkTypeUnit(String strTypeId, String strTypeTitle, String strIsCommit) {
        this.typeId = strTypeId;
        this.typeTitle = strTypeTitle;
        this.isCommit = strIsCommit;
    }

    public WorkTypeUnit(String strTypeId, String strTypeTitle, String strIsCommit, String strProgressStatus) {
        this.typeId = strTypeId;
        this.typeTitle = strTypeTitle;
        this.isCommit = strIsCommit;
        this.progressStatus = strProgressStatus;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String strTypeId) {
        this.typeId = strTypeId;
    }

    public String getTypeTitle() {
        return typeTitle;
    }

    public void setTypeTitle(String strTypeTitle) {
        this.typeTitle = strTypeTitle;
    }

    public String getIsCommit() {
        return isCommit;
    }

    public void setIsCommit(String strIsCommit) {
        this.isCommit = strIsCommit;
    }

    public String getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(String strProgressStatus) {
        this.progressStatus = strProgressStatus;
    }

    @Override
    public String toString() {
        // index is left out of the printed form.
        return "WorkTypeUnit{" +
                "mStrTypeId='" + typeId + '\'' +
                ", mStrTypeTitle='" + typeTitle + '\'' +
                ", mStrIsCommit='" + isCommit + '\'' +
                ", mStrProgressStatus='" + progressStatus + '\'' +
                '}';
    }
}
