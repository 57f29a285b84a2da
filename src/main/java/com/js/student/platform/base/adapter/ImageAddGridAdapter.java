/*
 * Shows a grid of drawable resource images, each with an optional delete button and, for some
 * images, a tap that opens a full-size picture dialog. setData must run before the grid draws,
 * because it supplies the items and tags that getView reads and builds the dialog the tap handler
 * loads into. The tag string of each cell decides its tap behavior. A tap on a delete button
 * passes that cell's position to the listener so the caller can change its list.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.js.student.platform.R;
import com.js.student.platform.base.view.CustomDialog;

import java.io.File;
import java.util.List;

public class ImageAddGridAdapter extends BaseListAdapter<Integer> {
    /**
     * Cells at positions below this count show the delete button. With 3, positions 0 to 2 show it
     * and the rest hide it.
     */
    private int deletableCount = 0;
    private OnDeleteListener deleteListener;
    CustomDialog bigPicDialog;
    ImageView bigPicView;
    List<String> tags;

    public ImageAddGridAdapter(Context context) {
        super(context);
    }

    public interface OnDeleteListener {
        void onDelete(int position);
    }

    /**
     * Keeps the given list, builds a new big-picture dialog on every call, and then redraws the
     * grid.
     */
    public void setData(List<Integer> items, List<String> tags, int deletableCount) {
        this.items = items;
        this.deletableCount = deletableCount;
        this.tags = tags;
        bigPicDialog = new CustomDialog(context, true, R.layout.dialog_bigpic, R.style.myDialog);
        bigPicView = (ImageView) bigPicDialog.findViewById(R.id.iv_bigPic);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.image_add_gridview_items, null);
        final GridItemHolder holder = new GridItemHolder(convertView);
        holder.themeImage.setImageResource(items.get(position));
        // A cell without a matching tag gets "1". Its first character isn't "0", so the cell gets
        // no tap handler.
        if (tags.size() > position) {
            holder.themeImage.setTag(tags.get(position));
        } else {
            holder.themeImage.setTag("1");
        }
        if (position < deletableCount) {
            holder.deleteButton.setVisibility(View.VISIBLE);
        } else {
            holder.deleteButton.setVisibility(View.GONE);
        }
        // A tag starting with "0" carries a file path after that first character. The tap loads
        // the file at that path into the dialog, with the small placeholder shown while loading or
        // on failure.
        if ("0".equals(holder.themeImage.getTag().toString().substring(0, 1))) {
            holder.themeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    com.squareup.picasso.Picasso.with(context).load(new File(v.getTag().toString().substring(1, v.getTag().toString().length()))).placeholder(R.drawable.pic_small).error(R.drawable.pic_small).into(bigPicView);
                    bigPicDialog.show();
                }
            });
        }
        // The position is stored on the button, so the click code reads it back from the tapped
        // view.
        holder.deleteButton.setTag(position);
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null) {
                    deleteListener.onDelete((int) v.getTag());
                }
            }
        });
        return convertView;
    }

    public void setOnDeleteListener(OnDeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    static class GridItemHolder {
        ImageView themeImage;
        ImageView deleteButton;

        public GridItemHolder(View convertView) {
            themeImage = (ImageView) convertView.findViewById(R.id.theme_picture);
            deleteButton = (ImageView) convertView.findViewById(R.id.tv_deleteBtn);
        }
    }
}
