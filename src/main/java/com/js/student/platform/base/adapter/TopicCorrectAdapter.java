/*
 * Lists strings in a ListView, each with a checked flag. toggle flips one row's flag and redraws
 * the list. getView shows each flag as the selected state plus a white or gray text colour.
 * getSelectedText joins the checked items in row order, each followed by a comma.
 */
package com.js.student.platform.base.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TopicCorrectAdapter extends BaseAdapter {

    private Context context;

    private ArrayList<String> items;

    /**
     * Keys 0 to size-1 are filled in the constructor. Lookups are unboxed, so positions outside
     * that range fail.
     */
    private Map<Integer, Boolean> checked;

    /**
     * Shared by all getView calls and reassigned on each one, so it only refers to the current row
     * during a call.
     */
    private TopicViewHolder holder;

    public TopicCorrectAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
        checked = new HashMap<Integer, Boolean>();
        for (int i = 0; i < items.size(); i++) {
            checked.put(i, false);
        }
    }

    public void toggle(int position) {
        Boolean flag = !checked.get(position);
        checked.put(position, flag);
        notifyDataSetChanged();
    }

    /**
     * For example, items [a, b, c] with b and c checked give "b,c,", keeping the trailing comma.
     * With nothing checked the result is "".
     */
    public String getSelectedText() {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < checked.size(); i++) {
            if (checked.get(i)) {
                result.append(items.get(i)).append(",");
            }
        }
        return result.toString();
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
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new TopicViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_topic_correct, null);
            ViewGroup root = (ViewGroup) convertView.findViewById(R.id.item_topic_correct_root);
            ScreenAdapter.adaptViewTreeDefault(root);
            holder.text = (TextView) root.findViewById(R.id.item_topic_correct_tv);
            convertView.setTag(holder);
        } else {
            holder = (TopicViewHolder) convertView.getTag();
        }
        holder.text.setText(items.get(position));
        // Both colour branches set a value, so a recycled view never keeps the previous row's
        // colour.
        holder.text.setSelected(checked.get(position));
        if (checked.get(position)) {
            holder.text.setTextColor(context.getResources().getColor(R.color.color_white));
        } else {
            holder.text.setTextColor(context.getResources().getColor(R.color.color_7e7e7e));
        }
        return convertView;
    }

    class TopicViewHolder {
        TextView text;
    }
}
