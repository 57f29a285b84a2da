/*
 * Holds a group of SentenceInfo objects, identified by an int id and placed by an int index. Every
 * field is filled only through the setters.
 */
package com.js.student.platform.api.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class SentenceGroupInfo implements Serializable {
    private int groupId;
    /**
     * Defaults to 0 when unset; nothing here checks that indexes are unique or contiguous across
     * groups.
     */
    private int groupIndex;
    /**
     * 课文组标题.
     */
    private String groupTitle;

    /**
     * 句子列表.
     */
    private ArrayList<SentenceInfo> sentences;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(final int groupId) {
        this.groupId = groupId;
    }

    public int getGroupIndex() {
        return groupIndex;
    }

    public void setGroupIndex(final int groupIndex) {
        this.groupIndex = groupIndex;
    }

    public String getGroupTitle() {
        return groupTitle;
    }

    public void setGroupTitle(final String groupTitle) {
        this.groupTitle = groupTitle;
    }

    public ArrayList<SentenceInfo> getSentences() {
        return sentences;
    }

    /**
     * The list is stored as passed, so later changes the caller makes to it are visible through
     * getSentences.
     */
    public void setSentences(final ArrayList<SentenceInfo> sentences) {
        this.sentences = sentences;
    }
}
