/*
 * Shows a grid of images that Picasso loads from the string items. Tapping a cell opens a dialog
 * with the same image at full size. The constructor builds the dialog once and every tap reuses
 * it, loading the cell's tag string into it before showing it.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.js.student.platform.R;
import com.js.student.platform.base.view.CustomDialog;

public class ImagePreviewAdapter extends BaseListAdapter<String> {
    /**
     * Holds whichever cell image getView bound last, and is overwritten on every call.
     */
    ImageView itemImage;
    Bitmap cachedBitmap;
    CustomDialog bigPicDialog;
    ImageView bigPicView;

    public ImagePreviewAdapter(Context context) {
        super(context);
        bigPicDialog = new CustomDialog(context, true, R.layout.dialog_bigpic, R.style.myDialog);
        bigPicView = (ImageView) bigPicDialog.findViewById(R.id.iv_bigPic);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.image_add_gridview_items, null);
        itemImage = (ImageView) convertView.findViewById(R.id.theme_picture);
        itemImage.setTag(items.get(position));
        // An empty item string skips loading, which leaves the layout's own image in the cell.
        if (itemImage.getTag() != null && itemImage.getTag().equals(items.get(position))
                && !TextUtils.isEmpty(items.get(position))) {
            com.squareup.picasso.Picasso.with(context).load(items.get(position)).placeholder(R.drawable.pic_small).error(R.drawable.pic_small).into(itemImage);
        }
        itemImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                com.squareup.picasso.Picasso.with(context).load(v.getTag().toString()).placeholder(R.drawable.pic_small).error(R.drawable.pic_small).into(bigPicView);
                bigPicDialog.show();
            }
        });
        return convertView;
    }
}
