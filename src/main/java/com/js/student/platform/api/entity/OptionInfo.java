/*
 * Holds one answer option as an id, some text and a list of image strings. MainTopicResultInfo
 * counts an option as filled when its trimmed text is not blank or its image list is not empty.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class OptionInfo implements Serializable {

    private String optionId;
    private String optionText;
    /**
     * May be null, since the completion count checks for null before reading the size. The list is
     * shared with whoever passed it in.
     */
    private ArrayList<String> optionImages;

    public OptionInfo() {
    }

    public OptionInfo(String optionId, String optionText, ArrayList<String> optionImages) {
        this.optionId = optionId;
        this.optionText = optionText;
        this.optionImages = optionImages;
    }

    public ArrayList<String> getOptionImages() {
        return optionImages;
    }

    public void setOptionImages(final ArrayList<String> optionImages) {
        this.optionImages = optionImages;
    }

    public String getOptionId() {
        return optionId;
    }

    public void setOptionId(final String optionId) {
        this.optionId = optionId;
    }

    public String getOptionText() {
        return optionText;
    }

    public void setOptionText(final String optionText) {
        this.optionText = optionText;
    }
}
