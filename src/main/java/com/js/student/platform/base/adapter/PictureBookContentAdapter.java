/*
 * Lists picture-book entries as single lines of text, styled by each entry's level. An entry with
 * status 1 shows its name, and any other status shows its summary. Rows at levels 0 and 1 are grey
 * and dark, and text that doesn't fit ends in an ellipsis. A level 2 row is orange; when its text
 * is wider than a scaled limit, the row is widened and scrolls as a marquee instead. Rows are
 * recycled through a holder kept in the view tag.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.ExerciseItemInfo;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

/**
 * 绘本目录列表适配器
 */

public class PictureBookContentAdapter extends BaseAdapter {
    private int position;
    private ArrayList<ExerciseItemInfo> items;
    private Context context;

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    public PictureBookContentAdapter(ArrayList<ExerciseItemInfo>  items, Context context) {
        position = 0;
        this.items = items;
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns the entry at that position; ArrayList throws IndexOutOfBoundsException for positions
     * outside the list.
     */
    public ExerciseItemInfo getItemAt(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PictureBookViewHolder holder;
        // Inflating and ScreenAdapter scaling run only for a new row. After that the row is reused
        // through its tag.
        if (convertView == null) {
            holder = new PictureBookViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_picture_book_content, null);
            holder.rootLayout = (LinearLayout)convertView.findViewById(R.id.ll_root);
            ScreenAdapter.adaptViewTreeDefault(holder.rootLayout);
            holder.contentView = (TextView)convertView.findViewById(R.id.tv_content);
            convertView.setTag(holder);
        } else {
            holder = (PictureBookViewHolder)convertView.getTag();
        }
        if (getItemAt(position).getStatus() == 1) {
            holder.contentView.setText(getItemAt(position).getName());
        } else {
            holder.contentView.setText(getItemAt(position).getSummary());
        }
        // Levels 0 and 1 never set a width themselves, so this line is what keeps them at full
        // width after the view has served a widened level 2 entry.
        holder.contentView.getLayoutParams().width = LinearLayout.LayoutParams.MATCH_PARENT;
        switch (getItemAt(position).getLevel()) {
            // Levels 0 and 1 differ only in color. Both stop any marquee a recycled row was
            // running by turning off selection and horizontal scrolling.
            case 0:
                holder.contentView.setTextColor(context.getResources().getColor(R.color.color_969696));
                //删除滚动
                holder.contentView.setSingleLine(true);
                holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                holder.contentView.setHorizontallyScrolling(false);
                holder.contentView.setSelected(false);
                break;
            case 1:
                holder.contentView.setTextColor(context.getResources().getColor(R.color.color_1a1a1a));
                //删除滚动
                holder.contentView.setSingleLine(true);
                holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                holder.contentView.setHorizontallyScrolling(false);
                holder.contentView.setSelected(false);
                break;
            case 2:
                holder.contentView.setTextColor(context.getResources().getColor(R.color.darkorange));
                //内容滚动
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)holder.contentView.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                holder.contentView.measure(layoutParams.width, layoutParams.height);
                int width = holder.contentView.getMeasuredWidth();
                // The limit is 660 times the screen width factor, rounded to the nearest pixel.
                // With a factor of 1.5, 990 + 0.5 truncates to 990, so text measured wider than
                // 990 pixels switches to a marquee.
                int maxWidth = (int)(ScreenAdapter.getWidthScale() * 660f + 0.5);
                if (width > maxWidth) {
                    // Ten pixels wider than the limit. This width is reset to match parent when
                    // the view is reused.
                    layoutParams.width = maxWidth + 10;
                    holder.contentView.setSingleLine(true);
                    //不换行
                    holder.contentView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    // A marquee only moves while the TextView is selected. Horizontal scrolling
                    // lets the text run past the view's width.
                    holder.contentView.setHorizontallyScrolling(true);
                    holder.contentView.setSelected(true);
                } else {
                    //不换行
                    holder.contentView.setSingleLine(true);
                    holder.contentView.setEllipsize(TextUtils.TruncateAt.END);
                    holder.contentView.setHorizontallyScrolling(false);
                    holder.contentView.setSelected(false);
                }
                break;
        }
        return convertView;
    }

    private static class PictureBookViewHolder {
        private LinearLayout rootLayout;
        private TextView contentView;
    }
}
