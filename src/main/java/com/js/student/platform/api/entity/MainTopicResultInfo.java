/*
 * Tracks how far a main topic has been answered, using two flags whose setters keep them
 * consistent: half is true only when complete is also true. Setting the sub topics counts their
 * filled options under a rule chosen by mainTopicType, then sets both flags. mainTopicType must
 * therefore be set before setSubTopics, or the count uses the wrong rule.
 */
package com.js.student.platform.api.entity;

import com.js.student.platform.util.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;

public class MainTopicResultInfo implements Serializable {

    private int id;
    private int mainTopicType;
    private String mainTopicId;
    private boolean complete;
    private boolean half;
    private ArrayList<SubTopicInfo> subTopics;

    public MainTopicResultInfo() {
    }

    /**
     * Assigns every field directly without calling the setters, so no recount happens and the
     * half-implies-complete rule is not applied to the flags passed in.
     */
    public MainTopicResultInfo(int id, int mainTopicType, String mainTopicId, boolean complete, boolean half, ArrayList<SubTopicInfo> subTopics) {
        this.id = id;
        this.mainTopicType = mainTopicType;
        this.mainTopicId = mainTopicId;
        this.complete = complete;
        this.half = half;
        this.subTopics = subTopics;
    }

    public int getId() {
        return id;
    }

    public void setId(final int id) {
        this.id = id;
    }

    public int getMainTopicType() {
        return mainTopicType;
    }

    public void setMainTopicType(final int mainTopicType) {
        this.mainTopicType = mainTopicType;
    }

    public String getMainTopicId() {
        return mainTopicId;
    }

    public void setMainTopicId(String mainTopicId) {
        this.mainTopicId = mainTopicId;
    }

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        // Clearing complete first clears half. setHalf(false) does not call back here, so there is
        // no loop. Setting complete to true leaves half as it was.
        if (!complete) {
            setHalf(false);
        }
        this.complete = complete;
    }

    public boolean isHalf() {
        return half;
    }

    public void setHalf(boolean half) {
        // Setting half first sets complete. setComplete(true) never calls setHalf, so the two
        // setters recurse into each other at most once.
        if (half) {
            setComplete(true);
        }
        this.half = half;
    }

    public ArrayList<SubTopicInfo> getSubTopics() {
        return subTopics;
    }

    public void setSubTopics(ArrayList<SubTopicInfo> subTopics) {
        // The recount runs on the new list before the list is stored. The list must not be null,
        // because the recount calls list.size() on it.
        updateCompletion(subTopics);
        this.subTopics = subTopics;
    }

    private void updateCompletion(ArrayList<SubTopicInfo> list) {
        int completeCount = 0;
        int totalCount = 0;
        for (int i = 0; i < list.size(); i++) {
            // Type 11 counts each non-empty sub topic once; type 12 does so for its type-11 sub topics.
            boolean countedOnce = false;
            // Example for type 11: sub topics with 2, 0 and 3 options give a total of 2, because
            // the empty one falls to the else branch and adds 0. If only the first has a filled
            // option, completeCount is 1 and the topic is marked half done.
            if (mainTopicType == 11 && list.get(i).getItems().size() > 0) {
                totalCount++;
                countedOnce = true;
            } else if (mainTopicType == 12 && list.get(i).getSubTopicType() == 11
                    && list.get(i).getItems().size() > 0) {
                totalCount++;
                countedOnce = true;
            } else {
                totalCount += list.get(i).getItems().size();
            }
            ArrayList<OptionInfo> itemList = list.get(i).getItems();
            for (int j = 0; j < itemList.size(); j++) {
                OptionInfo item = itemList.get(j);
                String text = item.getOptionText();
                if ((text != null && !CommonUtils.isBlankOrNull(text.trim())) || (item.getOptionImages() != null && item.getOptionImages().size() > 0)) {
                    completeCount++;
                    // Stopping at the first filled option keeps each once-counted sub topic at 1.
                    // completeCount therefore never exceeds totalCount, and one of the three
                    // branches below always applies.
                    if (countedOnce) {
                        break;
                    }
                }
            }
        }
        // Example for other types: two sub topics of 3 options each give a total of 6. With 6
        // filled, complete is set; with 4 filled, complete and half are set; with 0 filled, both
        // are cleared. An empty list gives 0 of 0 and is marked complete.
        if (totalCount == completeCount) {
            setComplete(true);
            setHalf(false);
        } else if (completeCount < totalCount && completeCount != 0) {
            setComplete(true);
            setHalf(true);
        } else if (completeCount == 0) {
            setComplete(false);
            setHalf(false);
        }
    }

    @Override
    public String toString() {
        return "TMainTopicResultInfo{" + "mainTopicId='" + mainTopicId + '\'' + ", mainTopicType=" + mainTopicType + ", isComplete=" + complete
                + ", isHalf=" + half + '}';
    }

}
