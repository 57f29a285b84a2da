/*
 * Shows the rows of a "more" pop-up list. Each row has an icon, set as a background from the
 * entry's resource id, and a text label. Rows are built once, scaled by ScreenAdapter, and reused
 * through a holder kept in the view tag. getItem and getItemAt both return the entry at the
 * position.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.PopMoreInfo;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

/**
 * 更多弹窗List适配器
 */

public class PopMoreAdapter extends BaseAdapter {
    private ArrayList<PopMoreInfo> items;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public PopMoreAdapter(ArrayList<PopMoreInfo> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Reads the caller's list directly, not a copy, so positions outside it throw
     * IndexOutOfBoundsException.
     */
    public PopMoreInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PopMoreViewHolder holder;
        // Inflating, scaling and looking up child views happen only for new rows. A recycled row
        // only gets its icon and text set again.
        if (convertView == null) {
            holder = new PopMoreViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.pop_more_item, null);
            holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.ll_root);
            holder.iconView = (ImageView)convertView.findViewById(R.id.iv_pop_item);
            holder.labelView = (TextView)convertView.findViewById(R.id.tv_pop_item);
            ScreenAdapter.adaptViewTreeDefault(holder.rootLayout);
            convertView.setTag(holder);
        } else {
            holder = (PopMoreViewHolder)convertView.getTag();
        }
        holder.iconView.setBackgroundResource(getItemAt(position).getIconBg());
        holder.labelView.setText(getItemAt(position).getText());
        return convertView;
    }

    class PopMoreViewHolder {
        private LinearLayout rootLayout;
        private ImageView iconView;
        private TextView labelView;
    }
}
