/*
 * Feeds an expandable answer sheet from a map whose keys are group positions and whose string
 * lists are the child rows of each group. Group and child rows are each inflated once, scaled
 * through ScreenAdapter, and keep their TextView in the view tag so that recycled rows skip the
 * lookup. Groups 0 and 1 get fixed titles, and each child row shows the string at its group and
 * child index.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.util.ScreenAdapter;

import java.util.List;
import java.util.Map;

public class AnswerSheetAdapter extends BaseExpandableListAdapter {

    // 作答数据
    private Context context;
    /**
     * Keys are read as group positions, so the map needs keys 0 to size()-1. A missing key makes
     * get return null, and the count and child lookups then throw a NullPointerException.
     */
    private Map<Integer, List<String>> answers;

    public AnswerSheetAdapter(Context context, Map<Integer, List<String>> answers) {
        this.context = context;
        this.answers = answers;
    }

    @Override
    public int getGroupCount() {
        // The count is the number of entries, not the highest key. For keys {0, 1} this gives 2
        // groups.
        return answers.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return answers.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return answers.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return answers.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The child id is the child index alone, so the same id repeats in every group and is
        // unique only within its group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView titleView;
        // On first use the row is inflated and scaled, and its title TextView is cached in the
        // tag. Later binds of the recycled row read the TextView from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_answer_sheet_title, null);
            ScreenAdapter.adaptViewTreeDefault((RelativeLayout) convertView.findViewById(R.id.item_answer_sheet_title_root));
            titleView = (TextView) convertView.findViewById(R.id.item_answer_sheet_title_tv);
            convertView.setTag(titleView);
        } else {
            titleView = (TextView) convertView.getTag();
        }

        // Only positions 0 and 1 set a title. Any other group keeps the layout's text on a fresh
        // view, or the title it last showed on a recycled one.
        if (groupPosition == 0) {
            titleView.setText("已完成");
        } else if (groupPosition == 1) {
            titleView.setText("未完成");
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        TextView titleView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_answer_sheet_child, null);
            ScreenAdapter.adaptViewTreeDefault((RelativeLayout) convertView.findViewById(R.id.item_answer_sheet_child_root));
            titleView = (TextView) convertView.findViewById(R.id.item_answer_sheet_child_tv);
            convertView.setTag(titleView);
        } else {
            titleView = (TextView) convertView.getTag();
        }

        // Calls get(groupPosition) again on each bind, so the shown string follows the map's
        // current contents.
        titleView.setText(answers.get(groupPosition).get(childPosition));

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
