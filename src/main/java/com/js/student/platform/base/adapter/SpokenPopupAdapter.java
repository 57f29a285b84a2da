/*
 * Feeds an expandable popup list whose groups are work types and whose children are their units.
 * Each header shows the type name, and each child shows the unit title plus a status text, colors
 * and background chosen from the unit's commit and progress flags and from locally cached work
 * times. In group 0 the first three children form a chain: binding a child writes a status index
 * into its unit object, and the next child reads the index left on the previous one. Child clicks
 * go to an optional listener with their positions.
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
import com.js.student.platform.base.bean.WorkTime;
import com.js.student.platform.base.bean.WorkType;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.cache.dispatch.StarPreCache;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.List;

public class SpokenPopupAdapter extends BaseExpandableListAdapter {


    /**
     * Unit objects inside these groups are written to by getChildView through setIndex, so they
     * carry state from one bind to the next.
     */
    private List<WorkType> groups;
    private String classId;
    private String userId;
    private String sessionKey;
    private Context context;
    private OnChildClickListener listener;
    /**
     * Read only in the group 1 branch, where true forces the 进行中 status.
     */
    private boolean inProgress = false;

    public SpokenPopupAdapter(Context context, List<WorkType> groups, String classId, String userId) {
        this.context = context;
        this.groups = groups;
        this.classId = classId;
        this.userId = userId;
    }

    /**
     * Same as the four-argument constructor, but can mark group 1 as in progress from the start.
     */
    public SpokenPopupAdapter(Context context, List<WorkType> groups, String classId, String userId, boolean inProgress) {
        this.context = context;
        this.groups = groups;
        this.classId = classId;
        this.userId = userId;
        this.inProgress = inProgress;
    }

    public void setListener(OnChildClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    /**
     * Requires every group to have a unit list, since its size is read directly.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getUnits().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getUnits().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain child positions, so children of different groups share ids.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView tv;
        // Headers cache only their title TextView as the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_item_do_spoken_title, null);
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.pop_item_do_spoken_title_root);
            ScreenAdapter.adaptViewTreeDefault(rl);
            tv = (TextView) convertView.findViewById(R.id.do_spoken_popup_title);
            convertView.setTag(tv);
        } else {
            tv = (TextView) convertView.getTag();
        }
        tv.setText(groups.get(groupPosition).getTypeName());
        return convertView;
    }


    /**
     * 判断某个单元是否已有缓存的作业时间
     */
    public boolean isSubmitted(Context context, String userId, String classId, String unitId) {
        // True when unitId is non-empty and the work time cached for this user, class and unit is
        // anything other than the empty string; a null result also yields true.
        if (!TextUtils.isEmpty(unitId) && !"".equals(StarPreCache.loadStarPreWorkTime(context, userId, classId, unitId)))
            return true;
        else return false;

    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
        // Computed on every bind from the unit's type id; the group 0 and other-group branches use
        // it, while group 1 relies on a database query instead.
        boolean unitSubmitted = isSubmitted(context, userId, classId, groups.get(groupPosition).getUnits().get(childPosition).getTypeId());
        SpokenChildHolder holder;
        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            holder = new SpokenChildHolder();

            convertView = inflater.inflate(R.layout.pop_item_do_spoken_child, null);
            holder.root = (RelativeLayout) convertView.findViewById(R.id.pop_item_do_spoken_child_root);
            ScreenAdapter.adaptViewTreeDefault(holder.root);
            holder.name = (TextView) convertView.findViewById(R.id.pop_item_do_spoken_child_tv);
            holder.background = (ImageView) convertView.findViewById(R.id.pop_item_do_spoken_child_overbg);
            holder.status = (TextView) convertView.findViewById(R.id.pop_item_do_spoken_child_over);
            convertView.setTag(holder);
        } else {
            holder = (SpokenChildHolder) convertView.getTag();

        }
        // Children 0, 1 and 2 are handled one by one, and a later child reads the index the
        // previous child stored while it was bound, so that earlier child must already have been
        // bound. Children past position 2 match no case and only get their title and listener
        // below.
        if (groupPosition == 0) {
            switch (childPosition) {
                case 0:
                    // Not committed: the row is not clickable and shows 进行中 with index 2 when a
                    // cached time exists, else 未开始 with index 1.
                    if (groups.get(groupPosition).getUnits().get(childPosition).getIsCommit().equals("0")) {
                        holder.background.setImageResource(R.drawable.work_unupload_bg);
                        holder.status.setTextColor(context.getResources().getColor(R.color.color_00b7ee));
                        holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                        holder.root.setClickable(false);
                        if (unitSubmitted) {
                            holder.status.setText("进行中");
                            groups.get(groupPosition).getUnits().get(childPosition).setIndex(2);
                        } else {
                            holder.status.setText("未开始");
                            groups.get(groupPosition).getUnits().get(childPosition).setIndex(1);
                        }

                    } else {
                        // Committed rows use the hasupload background with red status text, show
                        // 已提交 and store index 4.
                        holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                        holder.root.setClickable(false);
                        holder.background.setImageResource(R.drawable.work_hasupload_bg);
                        holder.status.setTextColor(context.getResources().getColor(R.color.color_ff5b5b));
                        holder.status.setText("已提交");
                        groups.get(groupPosition).getUnits().get(childPosition).setIndex(4);
                    }
                    break;
                case 1:
                    // If unit 0 holds index 1 or 2, which case 0 stores only while it is
                    // uncommitted, this row is forced to 未开始, clickable, with index 1, whatever
                    // its own flags say. Example: unit 0 uncommitted with no cached time stores 1,
                    // so unit 1 shows 未开始 even if it was committed.
                    if (groups.get(0).getUnits().get(0).getIndex() == 1 || groups.get(0).getUnits().get(0).getIndex() == 2) {
                        holder.background.setImageResource(R.drawable.work_unupload_bg);
                        holder.status.setTextColor(context.getResources().getColor(R.color.color_00b7ee));
                        holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                        holder.root.setClickable(true);
                        holder.status.setText("未开始");
                        groups.get(groupPosition).getUnits().get(childPosition).setIndex(1);
                    } else {
                        // When unit 0 holds any other index, such as 4 after being submitted, a
                        // progress status of "0" greys this row as 未进阶, clickable, with index 3.
                        // Any other status falls back to the commit and cached-time rules used for
                        // child 0.
                        if (groups.get(groupPosition).getUnits().get(childPosition).getProgressStatus().equals("0")) {
                            holder.root.setClickable(true);
                            holder.name.setTextColor(context.getResources().getColor(R.color.color_a8a8a8));
                            holder.background.setImageResource(R.drawable.work_unupload_bg);
                            holder.status.setTextColor(context.getResources().getColor(R.color.color_a8a8a8));
                            holder.status.setText("未进阶");
                            groups.get(groupPosition).getUnits().get(childPosition).setIndex(3);
                        } else {
                            // Progressed but uncommitted: same look and index choice as child 0's
                            // uncommitted case, including the cached-time check.
                            if (groups.get(groupPosition).getUnits().get(childPosition).getIsCommit().equals("0")) {
                                holder.background.setImageResource(R.drawable.work_unupload_bg);
                                holder.status.setTextColor(context.getResources().getColor(R.color.color_00b7ee));
                                holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                                holder.root.setClickable(false);
                                if (unitSubmitted) {
                                    holder.status.setText("进行中");
                                    groups.get(groupPosition).getUnits().get(childPosition).setIndex(2);
                                } else {
                                    holder.status.setText("未开始");
                                    groups.get(groupPosition).getUnits().get(childPosition).setIndex(1);
                                }

                            } else {
                                holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                                holder.root.setClickable(false);
                                holder.background.setImageResource(R.drawable.work_hasupload_bg);
                                holder.status.setTextColor(context.getResources().getColor(R.color.color_ff5b5b));
                                holder.status.setText("已提交");
                                groups.get(groupPosition).getUnits().get(childPosition).setIndex(4);
                            }

                        }
                    }

                    break;
                case 2:

                    // Same pattern keyed on unit 1's index: index 1 or 2 forces 未开始, while index 3
                    // or 4 lets this unit's own progress status and commit flag decide. Example:
                    // unit 1 shown as 未进阶 stores 3, so this row is judged on its own flags.
                    if (groups.get(0).getUnits().get(1).getIndex() == 1 || groups.get(0).getUnits().get(1).getIndex() == 2) {
                        holder.background.setImageResource(R.drawable.work_unupload_bg);
                        holder.status.setTextColor(context.getResources().getColor(R.color.color_00b7ee));
                        holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                        holder.root.setClickable(true);
                        holder.status.setText("未开始");
                        groups.get(groupPosition).getUnits().get(childPosition).setIndex(1);
                    } else {
                        if (groups.get(groupPosition).getUnits().get(childPosition).getProgressStatus().equals("0")) {
                            holder.root.setClickable(true);
                            holder.name.setTextColor(context.getResources().getColor(R.color.color_a8a8a8));
                            holder.background.setImageResource(R.drawable.work_unupload_bg);
                            holder.status.setTextColor(context.getResources().getColor(R.color.color_a8a8a8));
                            holder.status.setText("未进阶");
                            groups.get(groupPosition).getUnits().get(childPosition).setIndex(3);
                        } else {
                            if (groups.get(groupPosition).getUnits().get(childPosition).getIsCommit().equals("0")) {
                                holder.background.setImageResource(R.drawable.work_unupload_bg);
                                holder.status.setTextColor(context.getResources().getColor(R.color.color_00b7ee));
                                holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                                holder.root.setClickable(false);
                                if (unitSubmitted) {
                                    holder.status.setText("进行中");
                                } else {
                                    holder.status.setText("未开始");
                                }

                            } else {
                                holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                                holder.root.setClickable(false);
                                holder.background.setImageResource(R.drawable.work_hasupload_bg);
                                holder.status.setTextColor(context.getResources().getColor(R.color.color_ff5b5b));
                                holder.status.setText("已提交");
                                groups.get(groupPosition).getUnits().get(childPosition).setIndex(4);
                            }

                        }
                    }
                    break;
            }

        } else if (groupPosition == 1) {
            // Group 1 ignores the per-unit cache and asks the database for this user and class's
            // work times, passing the argument "2".
            ArrayList<WorkTime> times = StudentCacheDb.queryWorkTimes(context, userId, classId, "2");
            if (groups.get(groupPosition).getUnits().get(childPosition).getIsCommit().equals("0")) {
                // && binds tighter than ||, so this reads as (non-empty times) or inProgress, and
                // either one alone yields 进行中.
                if (times != null && times.size() > 0 || inProgress) {
                    holder.status.setText("进行中");
                } else {
                    holder.status.setText("未开始");
                }
                holder.background.setImageResource(R.drawable.work_unupload_bg);
                holder.status.setTextColor(context.getResources().getColor(R.color.color_00b7ee));
                holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                holder.root.setClickable(false);
            } else {
                holder.background.setImageResource(R.drawable.work_hasupload_bg);
                holder.status.setTextColor(context.getResources().getColor(R.color.color_ff5b5b));
                holder.status.setText("已提交");
                holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                holder.root.setClickable(false);
            }

        } else {

            // Every other group uses only the unit's commit flag and its own cached time, and
            // stores no index.
            if (groups.get(groupPosition).getUnits().get(childPosition).getIsCommit().equals("0")) {
                if (unitSubmitted) {
                    holder.status.setText("进行中");
                } else {
                    holder.status.setText("未开始");
                }
                holder.background.setImageResource(R.drawable.work_unupload_bg);
                holder.status.setTextColor(context.getResources().getColor(R.color.color_00b7ee));
                holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                holder.root.setClickable(false);
            } else {
                holder.background.setImageResource(R.drawable.work_hasupload_bg);
                holder.status.setTextColor(context.getResources().getColor(R.color.color_ff5b5b));
                holder.status.setText("已提交");
                holder.name.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                holder.root.setClickable(false);
            }
        }
        // Set after the status branches, so every bound child gets its title, including group 0
        // children past position 2.
        holder.name.setText(groups.get(groupPosition).getUnits().get(childPosition).getTypeTitle());
        // A new listener on each bind captures the current positions, so a recycled row never
        // reports the row it showed before.
        convertView.setOnClickListener(new ChildClickListener(groupPosition, childPosition));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Cached through the row's tag so recycled child rows skip the view lookups.
     */
    class SpokenChildHolder {
        RelativeLayout root;
        TextView name;
        ImageView background;
        TextView status;
    }

    /**
     * Holds the positions fixed at bind time and forwards them to the adapter's listener.
     */
    class ChildClickListener implements View.OnClickListener {
        private int groupIndex;
        private int childIndex;

        public ChildClickListener(int groupIndex, int childIndex) {
            this.groupIndex = groupIndex;
            this.childIndex = childIndex;
        }

        @Override
        public void onClick(View v) {
            // With no listener set, clicks are ignored.
            if (listener != null) {
                listener.onChildClick(groupIndex, childIndex);
            }
        }
    }

    /**
     * Callback receiving the group and child positions of a clicked child row.
     */
    public interface OnChildClickListener {
        void onChildClick(int groupPosition, int childPosition);
    }

    /**
     * Only affects the cache and database lookups made in later binds; no redraw is requested.
     */
    public void updateIds(String classId, String userId) {
        this.classId = classId;
        this.userId = userId;
    }
}
