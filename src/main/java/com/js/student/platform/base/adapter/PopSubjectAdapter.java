/*
 * Shows a pop-up list of subjects as one line of text per entry, taken from each MenuInfo's menu
 * name. The adapter keeps the list it is given, so its size and contents are read on every call.
 * Rows are reused through a holder stored in the view tag.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

/**
 * 科目弹窗List数据适配器
 */

public class PopSubjectAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<MenuInfo> subjects;

    public PopSubjectAdapter(Context context, ArrayList<MenuInfo> subjects) {
        this.context = context;
        this.subjects = subjects;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopSubjectViewHolder holder;
        // The root is scaled by ScreenAdapter only when a row is first inflated. A reused row goes
        // straight to setting the text.
        if (convertView == null) {
            holder = new PopSubjectViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_pop_subject, null);
            RelativeLayout rootLayout = (RelativeLayout)convertView.findViewById(R.id.item_pop_subject_root);
            ScreenAdapter.adaptViewTreeDefault(rootLayout);
            holder.subjectView = (TextView)convertView.findViewById(R.id.item_subject_pop_tv);
            convertView.setTag(holder);
        } else {
            holder = (PopSubjectViewHolder)convertView.getTag();
        }
        // Only the text changes on each bind, so a reused row shows the new entry's name with
        // nothing else to reset.
        holder.subjectView.setText(subjects.get(position).getMenuName());
        return convertView;
    }

    class PopSubjectViewHolder {
        TextView subjectView;
    }
}
