/*
 * Feeds an ExpandableListView of assignments grouped by date. Each GroupItem becomes a header
 * whose name is parsed into day, month and weekday labels. Its items become child rows showing
 * title, subject, content, a closed label, a progress badge and a grade image. Group and child
 * rows use different layouts but share one ViewHolder class, and each fills only its own fields.
 * Ids are plain positions and hasStableIds is false, so after setGroups the list rebinds by
 * position once notifyDataSetChanged is called.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.util.ScreenAdapter;
import com.js.student.platform.base.bean.GroupItem;
import com.js.student.platform.base.utils.DateUtils;

import java.text.ParseException;
import java.util.List;

/**
 * 作业列表adapter
 * 
 */
public class WorkAdapter extends BaseExpandableListAdapter {

    private Context context;

    /**
     * Only a reference to the group list is kept, and every count and lookup reads it live.
     * Changes to it appear only after notifyDataSetChanged.
     */
    private List<GroupItem> groups;

    public WorkAdapter(Context context, List<GroupItem> groups) {
        super();
        this.context = context;
        this.groups = groups;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the group's item list. A group with an empty list still shows
        // its date header, just with no children.
        return groups.get(groupPosition).getItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getItems().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are bare positions, so child ids repeat across groups: every group's first child has
        // id 0. That is acceptable because hasStableIds returns false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // The holder made here fills only the date fields and the group root. The child fields
        // stay null.
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_fragment_work_group, null);

            viewHolder.groupRoot = (RelativeLayout) convertView
                    .findViewById(R.id.item_fragment_work_group_root);

            // Screen adaptation runs only when the header is inflated, never on recycled headers.
            ScreenAdapter.adaptViewTreeDefault(viewHolder.groupRoot);

            viewHolder.dayView = (TextView) convertView
                    .findViewById(R.id.fragment_work_group_day);
            viewHolder.monthView = (TextView) convertView
                    .findViewById(R.id.fragment_work_group_month);
            viewHolder.weekView = (TextView) convertView
                    .findViewById(R.id.fragment_work_group_week);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The group name is a date string, and DateUtils derives the day, month and weekday labels
        // from it. If parsing fails, the trace is printed and the labels are cleared, so a recycled
        // row never shows another group's date.
        String time = groups.get(groupPosition).getName();
        try {
            viewHolder.dayView.setText(DateUtils.getDayLabel(time));
            viewHolder.monthView.setText(DateUtils.getMonthOfDate(time));
            viewHolder.weekView.setText(DateUtils.getWeekdayName(time));
        } catch (ParseException e) {
            e.printStackTrace();
            viewHolder.dayView.setText("");
            viewHolder.monthView.setText("");
            viewHolder.weekView.setText("");
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        // Child rows inflate their own layout and reuse the shared ViewHolder type, filling only
        // the title, state, subject, type and grade views.
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_fragment_work_list, null);

            viewHolder = new ViewHolder();

            viewHolder.childRoot = (RelativeLayout) convertView
                    .findViewById(R.id.item_fragment_work_list_root);
            ScreenAdapter.adaptViewTreeDefault(viewHolder.childRoot);

            viewHolder.titleView = (TextView) convertView
                    .findViewById(R.id.fragment_work_list_tv_title);

            viewHolder.stateEndView = (TextView) convertView
                    .findViewById(R.id.fragment_work_tv_state_end);

            viewHolder.subjectView = (TextView) convertView
                    .findViewById(R.id.fragment_work_tv_subject);

            viewHolder.stateDoView = (TextView) convertView
                    .findViewById(R.id.fragment_work_tv_state_do);

            viewHolder.workTypeView = (TextView) convertView
                    .findViewById(R.id.fragment_work_tv_work_type);

            viewHolder.gradeView = (ImageView) convertView
                    .findViewById(R.id.fragment_work_img_state_grade);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // getEndStatus drives the closed label, getFinishStatus the progress badge and getGrade
        // the grade image.
        int endState = groups.get(groupPosition).getItems().get(childPosition)
                .getEndStatus();
        int doState = groups.get(groupPosition).getItems().get(childPosition)
                .getFinishStatus();
        int grade = groups.get(groupPosition).getItems().get(childPosition)
                .getGrade();
        String subject = groups.get(groupPosition).getItems().get(childPosition)
                .getSubjectName();
        String title = groups.get(groupPosition).getItems().get(childPosition)
                .getWorkTitle();
        String workType = groups.get(groupPosition).getItems()
                .get(childPosition).getWorkContent();

        // Only endState 1 shows the closed label, and its text is set each time it appears. 0 and
        // any other value hide it.
        switch (endState) {
        case 0:
            viewHolder.stateEndView.setVisibility(View.GONE);
            break;
        case 1:
            viewHolder.stateEndView.setText(R.string.work_closed);
            viewHolder.stateEndView.setVisibility(View.VISIBLE);
            break;
        default:
            viewHolder.stateEndView.setVisibility(View.GONE);
            break;
        }

        // doState 0, 1 and 2 show the badge with the unstarted, in-progress or done background
        // respectively. Any other value hides it.
        switch (doState) {
        case 0:
            viewHolder.stateDoView.setVisibility(View.VISIBLE);
            viewHolder.stateDoView.setBackgroundResource(R.drawable.work_list_unstart);
            break;
        case 1:
            viewHolder.stateDoView.setVisibility(View.VISIBLE);
            viewHolder.stateDoView.setBackgroundResource(R.drawable.work_list_doing);
            break;
        case 2:
            viewHolder.stateDoView.setVisibility(View.VISIBLE);
            viewHolder.stateDoView.setBackgroundResource(R.drawable.work_list_done);
            break;
        default:
            viewHolder.stateDoView.setVisibility(View.GONE);
            break;
        }

        // Grades 1, 2 and 3 each show the grade image with their own drawable, so grade 2 shows it
        // with the second one. 0 or any other value hides the image.
        switch (grade) {
        case 1:
            viewHolder.gradeView.setVisibility(View.VISIBLE);
            viewHolder.gradeView.setBackgroundResource(R.drawable.a);
            break;
        case 2:
            viewHolder.gradeView.setVisibility(View.VISIBLE);
            viewHolder.gradeView.setBackgroundResource(R.drawable.b);
            break;
        case 3:
            viewHolder.gradeView.setVisibility(View.VISIBLE);
            viewHolder.gradeView.setBackgroundResource(R.drawable.c);
            break;
        default:
            viewHolder.gradeView.setVisibility(View.GONE);
            break;
        }

        // An empty subject, content or title falls back to a string resource, so no text view is
        // left blank and recycled rows never keep old text.
        if (!TextUtils.isEmpty(subject)) {
            viewHolder.subjectView.setText(subject);
        } else {
            viewHolder.subjectView.setText(R.string.work_subject);
        }

        if (!TextUtils.isEmpty(workType)) {
            viewHolder.workTypeView.setText(workType);
        } else {
            viewHolder.workTypeView.setText(R.string.work_content);
        }

        if (!TextUtils.isEmpty(title)) {
            viewHolder.titleView.setText(title);
        } else {
            viewHolder.titleView.setText(R.string.work_title);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Returning true lets the list report clicks on child rows.
        return true;
    }

    /**
     * One holder class serves both row kinds. A group holder leaves the child fields null and a
     * child holder leaves the date fields null, so a holder may be read only by the method that
     * created it.
     */
    class ViewHolder {
        private TextView dayView, monthView, weekView;

        private TextView titleView, stateEndView, subjectView, stateDoView,
                workTypeView;

        private ImageView gradeView;

        /**
         * These root layouts are kept only to run screen adaptation at inflation.
         */
        private RelativeLayout groupRoot, childRoot;
    }

    /**
     * Replaces the group list without notifying. Call notifyDataSetChanged afterwards to redraw.
     */
    public void setGroups(List<GroupItem> groups) {
        this.groups = groups;
    }

}
