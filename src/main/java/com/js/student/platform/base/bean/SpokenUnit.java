/*
 * Groups SpokenSection entries under a unit with a type id, title and score, all held as strings
 * and set either by the four-argument constructor or by setters.
 */
package com.js.student.platform.base.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 功    能：    口语录音Unit
 */
public class SpokenUnit implements Serializable {

    private String typeId;
    private String unitTitle;
    private String unitScore;
    /**
     * Null after the no-argument constructor until setDetails runs; the four-argument constructor
     * stores the caller's own list, so later changes to that list show here.
     */
    private ArrayList<SpokenSection> details;

    public SpokenUnit() {
    }

    public SpokenUnit(String strTypeId, String strUnitTitle, String strUnitScore,ArrayList<SpokenSection> unitDetailList) {
        this.typeId = strTypeId;
        this.unitTitle = strUnitTitle;
        this.unitScore = strUnitScore;
        this.details = unitDetailList;
    }

    public String getTypeId() {
        return typeId;
    }

    public void setTypeId(String strTypeId) {
        this.typeId = strTypeId;
    }

    public String getUnitTitle() {
        return unitTitle;
    }

    public void setUnitTitle(String strUnitTitle) {
        this.unitTitle = strUnitTitle;
    }

    public String getUnitScore() {
        return unitScore;
    }

    public void setUnitScore(String strUnitScore) {
        this.unitScore = strUnitScore;
    }

    public ArrayList<SpokenSection> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<SpokenSection> unitDetailList) {
        this.details = unitDetailList;
    }

    @Override
    public String toString() {
        // Each section prints through SpokenSection.toString, so one call logs the whole unit down
        // to its words.
        return "SpokenListUnit{" +
                "mStrTypeId='" + typeId + '\'' +
                ", mStrUnitTitle='" + unitTitle + '\'' +
                ", mStrUnitScore='" + unitScore + '\'' +
                ", mUnitDetailList=" + details +
                '}';
    }
}
