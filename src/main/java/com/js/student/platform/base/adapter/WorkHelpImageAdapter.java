/*
 * Shows a grid of attached work-help images whose positions line up across the drawable items and
 * the parallel URL, type and name lists given to setImages. Type 6 rows load their picture from
 * the URL with Picasso and open it full size in a dialog on tap; rows of other types start a
 * background lookup of the file size on tap and then open WorkHelpDownloadActivity with the file's
 * details. setImages must run before the grid draws, as getView reads those lists and the click
 * handlers use the dialog it builds.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.js.student.platform.R;
import com.js.student.platform.base.activity.work.WorkHelpDownloadActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.view.CustomDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class WorkHelpImageAdapter extends BaseListAdapter<Drawable> {

    // 选择的图片的路径
    List<String> imageUrls;
    /**
     * Image view inside bigPicDialog, reused for every enlarged picture.
     */
    ImageView bigPicView;
    CustomDialog bigPicDialog;
    List<Integer> imageTypes;
    List<String> imageNames;

    public WorkHelpImageAdapter(Context context) {
        super(context);
    }

    private int selectedIndex = 0;


    /**
     * 刷新图片数据
     */
    public void setImages(List<Drawable> images, int selectedIndex, List<String> urls, List<Integer> types, List<String> imageNames) {
        // items, imageUrls, imageTypes and imageNames must be the same length, because getView and
        // downloadFile index them all by one position.
        this.items = images;
        this.selectedIndex = selectedIndex;
        imageUrls = urls;
        imageTypes = types;
        this.imageNames = imageNames;
        // A new dialog is built on each call, so a tap loads into the view of the latest dialog.
        bigPicDialog = new CustomDialog(context, true,
                R.layout.dialog_bigpic, R.style.myDialog);
        bigPicView = (ImageView) bigPicDialog.findViewById(R.id.iv_bigPic);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call; convertView is not reused.
        View view = inflater.inflate(R.layout.image_add_gridview_items, null);
        final ImageItemViewHolder holder = new ImageItemViewHolder(view);
        // Delete buttons are hidden in this grid.
        holder.deleteView.setVisibility(View.GONE);
        holder.pictureView.setImageDrawable(items.get(position));

        holder.pictureView.setTag(imageUrls.get(position));
        if (imageTypes.get(position) == 6) {
            // The tag was set to this URL just above, so this reduces to a non-empty URL check.
            if (holder.pictureView.getTag() != null && holder.pictureView.getTag().equals(imageUrls.get(position)) && !TextUtils.isEmpty(imageUrls.get(position))) {
                com.squareup.picasso.Picasso.with(context)
                        .load(imageUrls.get(position))
                        .placeholder(R.drawable.pic_small)
                        .error(R.drawable.pic_small)
                        .into(holder.pictureView);
            }
            holder.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped view's tag holds the URL; an empty or missing tag does nothing.
                    if (v.getTag() == null || TextUtils.isEmpty(v.getTag().toString())) {
                        return;
                    }
                    com.squareup.picasso.Picasso.with(context)
                            .load(v.getTag().toString())
                            .placeholder(R.drawable.pic_small)
                            .error(R.drawable.pic_small)
                            .into(bigPicView);

                    bigPicDialog.show();
                }
            });
        } else {
            holder.pictureView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageUrls.get(position) != null) {
                        // Runs off the UI thread because downloadFile opens a network connection.
                        new Thread() {
                            @Override
                            public void run() {
                                super.run();
                                downloadFile(imageUrls.get(position), position);
                            }
                        }.start();
                    }
                }
            });
        }

        return view;
    }

    /**
     * 设置路径回调
     */
    public void setPathListener(OnPathSelectedListener pathListener) {
        this.pathListener = pathListener;
    }

    OnPathSelectedListener pathListener;

    public interface OnPathSelectedListener {
        public void onPathSelected(String path);
    }

    static class ImageItemViewHolder {
        ImageView pictureView;
        ImageView deleteView;

        public ImageItemViewHolder(View view) {
            pictureView = (ImageView) view.findViewById(R.id.theme_picture);
            deleteView = (ImageView) view.findViewById(R.id.tv_deleteBtn);
        }
    }

    /**
     * Reading the content length connects to the URL; it is -1 when the server sends no length,
     * and stays 0 if building the URL or opening the connection throws, in which case no activity
     * starts. The size is passed on as a string.
     */
    public long downloadFile(String fileUrl, int position) {
        long l = 0;
        try {
            URL url = new URL(fileUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            l = conn.getContentLength();

            Intent toDownloadService = new Intent();
            toDownloadService.setClass(context, WorkHelpDownloadActivity.class);
            toDownloadService.putExtra(AppConstants.FILE_NAME_FROM_HELP, imageNames.get(position));
            toDownloadService.putExtra(AppConstants.FILE_TYPE_FROM_HELP, imageTypes.get(position));
            toDownloadService.putExtra(AppConstants.FILE_SIZE_FROM_HELP, String.valueOf(l + ""));
            toDownloadService.putExtra(AppConstants.FILE_PATH_FROM_HELP, imageUrls.get(position));

            context.startActivity(toDownloadService);

            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return l;
    }

    private OnPositionClickListener positionListener;

    public void setPositionListener(OnPositionClickListener positionListener) {
        this.positionListener = positionListener;
    }

    public interface OnPositionClickListener {
        void onPositionClick(int position);
    }

}
