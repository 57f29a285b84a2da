/*
 * Binds a list of CourseInfo exercises to rows of an English homework list. Each row shows the
 * exercise time formatted to the minute, the teacher name, the unit name and the content, with
 * blank or null strings shown as empty text. It also shows a sign whose label and background
 * follow the exercise state code. Rows keep their views in a holder stored in the tag, so a
 * recycled row skips inflation and scaling. A null list is replaced by an empty one, so the count
 * reads zero instead of throwing.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.CourseInfo;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

/**
 * 作用：英语作业页面的列表适配器
 */

public class EnglishWorkAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is stored without a copy, so getView always reads its current entries.
     */
    private ArrayList<CourseInfo> items;

    /**
     * These codes are matched against getExerciseState() in getView. Each code picks the sign label
     * and its background.
     */
    private static final int STATUS_UNSTARTED = 0;          // 未开始作业
    private static final int STATUS_CONTINUE = 1;           // 继续作业
    @SuppressWarnings("WeakerAccess")
    public static final int STATUS_COMPLETED = 2;           // 已完成

    public EnglishWorkAdapter(Context context, ArrayList<CourseInfo> items) {
        this.context = context;
        this.items = items;

        // With a null list, getCount returns 0 and the list shows no rows.
        if (items == null) {
            this.items = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so it changes when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EnglishWorkViewHolder holder;
        // A holder is built only when a row is first inflated. It caches every TextView, so later
        // binds avoid the findViewById calls and the ScreenAdapter pass.
        if (convertView == null) {
            holder = new EnglishWorkViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_english_work_list_item, null);
            holder.root = (LinearLayout) convertView.findViewById(R.id.item_eng_work_list_ll_root);
            ScreenAdapter.adaptViewTreeDefault(holder.root);
            holder.timeView = (TextView) convertView.findViewById(R.id.item_eng_work_list_tv_time);
            holder.teacherView = (TextView) convertView.findViewById(R.id.item_eng_work_list_tv_teacher_name);
            holder.signView = (TextView) convertView.findViewById(R.id.item_eng_work_list_tv_sign);
            holder.titleView = (TextView) convertView.findViewById(R.id.item_eng_work_list_tv_work_title);
            holder.contentView = (TextView) convertView.findViewById(R.id.item_eng_work_list_tv_content);
            convertView.setTag(holder);
        } else {
            // In a recycled row every field is overwritten below, so no text from the previous
            // entry stays visible.
            holder = (EnglishWorkViewHolder) convertView.getTag();
        }

        // 设置数据
        String time = DateUtils.formatDateTimeMinute(items.get(position).getExerciseTime());
        holder.timeView.setText(time);

        String teachName = items.get(position).getTeacherName();
        // Blank or null names become "", so a name of only spaces, for example, shows as an empty
        // field.
        teachName = CommonUtils.isBlankOrNull(teachName) ? "" : teachName;
        holder.teacherView.setText(teachName);

        String status;
        // Every branch sets both the label and the background, so a recycled row never keeps the
        // previous entry's look. For example, state 1 gives "继续练习" with the continue background.
        switch (items.get(position).getExerciseState()) {
            case STATUS_UNSTARTED:
                status = "去练习";
                holder.signView.setBackgroundResource(R.drawable.english_work_list_unstart);
                break;
            case STATUS_CONTINUE:
                status = "继续练习";
                holder.signView.setBackgroundResource(R.drawable.english_work_list_continue);
                break;
            case STATUS_COMPLETED:
                status = "已练习";
                holder.signView.setBackgroundResource(R.drawable.english_work_list_complete);
                break;
            // Any other code, for example 3, shows the generic label "练习" with the completed
            // background.
            default:
                status = "练习";
                holder.signView.setBackgroundResource(R.drawable.english_work_list_complete);
        }

        // The label is applied once after the switch, and every branch, including the default, has
        // assigned status.
        holder.signView.setText(status);

        String title = items.get(position).getUnitName();
        // Blank titles are shown as "" for the same reason as the teacher name.
        title = CommonUtils.isBlankOrNull(title) ? "" : title;
        holder.titleView.setText(title);

        String content = items.get(position).getExerciseContent();
        content = CommonUtils.isBlankOrNull(content) ? "" : content;
        holder.contentView.setText(content);

        return convertView;
    }

    /**
     * Inner holder whose fields are filled once, when the row is inflated, and read back from the
     * view tag after that.
     */
    class EnglishWorkViewHolder {
        LinearLayout root;
        TextView timeView;
        TextView teacherView;
        TextView signView;
        TextView titleView;
        TextView contentView;
    }
}
