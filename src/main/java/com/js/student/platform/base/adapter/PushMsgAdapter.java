/*
 * Lists push messages stored as ResourceInfo entries. Each row shows a subject label, a title, a
 * time, a summary and a read marker. The fields fill these views under other names: resourceId
 * becomes the title, url the time, title the summary, and coverUrl the label text. The sort value
 * controls the read marker, and the type picks the label's background and text.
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
import com.js.student.platform.api.entity.ResourceInfo;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

/**
 * 推送消息列表适配器
 */

public class PushMsgAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<ResourceInfo> messages;

    public PushMsgAdapter(Context context, ArrayList<ResourceInfo> messages) {
        this.context = context;
        this.messages = messages;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    /**
     * Returns the position itself rather than the entry, and getItemId returns 0 for every row.
     * The message therefore has to be read from the list by that position.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PushMsgViewHolder holder;
        if (convertView == null) {
            holder = new PushMsgViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_push_msg, null);
            holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.item_push_ll_root);
            ScreenAdapter.adaptViewTreeDefault(holder.rootLayout);
            holder.subjectLabel = (TextView)convertView.findViewById(R.id.item_push_tv_sj);
            holder.titleView = (TextView)convertView.findViewById(R.id.item_push_tv_title);
            holder.timeView = (TextView)convertView.findViewById(R.id.item_push_tv_time);
            holder.summaryView = (TextView)convertView.findViewById(R.id.item_push_tv_simplemsg);
            holder.readFlag = (ImageView)convertView.findViewById(R.id.item_push_iv_isread);
            convertView.setTag(holder);
        } else {
            holder = (PushMsgViewHolder)convertView.getTag();
        }
        holder.titleView.setText(messages.get(position).getResourceId());
        holder.timeView.setText(messages.get(position).getUrl());
        holder.summaryView.setText(messages.get(position).getTitle());
        //标签
        if (messages.get(position).getSort() == 0) {
            // A sort value of 0 shows the marker. Any other value hides it but keeps its space, so
            // the row layout doesn't shift.
            holder.readFlag.setVisibility(View.VISIBLE);
        } else {
            holder.readFlag.setVisibility(View.INVISIBLE);
        }
        // Types 5 and 6 share one background with an empty label. Type 7 uses the other background
        // with a fixed one-character label. Every other type shows coverUrl as the label text.
        // Each branch sets both background and text, so a reused row keeps nothing from its
        // previous entry.
        switch (messages.get(position).getType()) {
            case 5:
            case 6:
                holder.subjectLabel.setBackgroundResource(R.drawable.new_jiechu);
                holder.subjectLabel.setText("");
                break;
            case 7:
                holder.subjectLabel.setBackgroundResource(R.drawable.new_no);
                holder.subjectLabel.setText("英");
                break;
            default:
                holder.subjectLabel.setBackgroundResource(R.drawable.new_no);
                holder.subjectLabel.setText(messages.get(position).getCoverUrl());
                break;
        }
        return convertView;
    }

    /**
     * Swaps in a new list without redrawing, so the new messages show only after
     * notifyDataSetChanged.
     */
    public void setMessages(ArrayList<ResourceInfo> messages) {
        this.messages = messages;
    }

    private static class PushMsgViewHolder {
        private LinearLayout rootLayout;
        private TextView subjectLabel;
        private TextView titleView;
        private TextView timeView;
        private TextView summaryView;
        private ImageView readFlag;
    }
}
