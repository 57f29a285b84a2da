/*
 * Shows one small icon per lesson of a ChapterInfo in a RecyclerView. Each lesson's id picks an
 * icon family, and its progress picks the coloured or the gray variant. onCreateViewHolder and
 * onBindViewHolder only delegate to createHolder and setIcon. Both getItemCount and setIcon read
 * work.getLessons() afresh on every call, so they always reflect the current list.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.ChapterInfo;
import com.js.student.platform.util.ScreenAdapter;

public class PrepareWorkIconAdapter extends RecyclerView.Adapter<PrepareWorkIconAdapter.IconViewHolder> {

    private Context context;

    /**
     * Held by reference and never null-checked here, so work and its lesson list must exist before
     * the RecyclerView first asks for the item count.
     */
    private ChapterInfo work;

    public PrepareWorkIconAdapter(Context context, ChapterInfo work) {
        this.context = context;
        this.work = work;
    }

    @Override
    public IconViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(IconViewHolder holder, int position) {
        setIcon(holder, position);
    }

    @Override
    public int getItemCount() {
        return work.getLessons().size();
    }

    /**
     * Views are looked up once per holder. ScreenAdapter scales the row's view tree here, at
     * creation, so scaling is not repeated on each bind.
     */
    class IconViewHolder extends RecyclerView.ViewHolder {
        ImageView sign;
        LinearLayout root;

        public IconViewHolder(View itemView) {
            super(itemView);
            sign = (ImageView) itemView.findViewById(R.id.item_work_report_prepare_sign);
            root = (LinearLayout) itemView.findViewById(R.id.item_prepar_work_small_icon_root);
            ScreenAdapter.adaptViewTreeDefault(root);
        }
    }

    public IconViewHolder createHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the layout_ attributes on the item root are not resolved
        // against the RecyclerView.
        return new IconViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_prepare_work_rv_small_icon, null));
    }

    /**
     * Ids 1 to 7 each map to a drawable pair. progress 1 gives the coloured icon, and any other
     * value gives gray. For example, lessonId 4 with progress 0 shows pdf_small_gray, and lessonId
     * 9 with progress 1 falls to default and shows other_small.
     */
    public void setIcon(IconViewHolder holder, int position) {
        //progress=1代表已交
        int lessonId = work.getLessons().get(position).getLessonId();
        int progress = work.getLessons().get(position).getProgress();
        switch (lessonId) {
            case 1:
                if(progress == 1){
                    // The icon is set as the background, not the image, so it is stretched to the
                    // ImageView's bounds.
                    holder.sign.setBackgroundResource(R.drawable.word_small);
                }else{
                    holder.sign.setBackgroundResource(R.drawable.word_small_gray);
                }
                break;
            case 2:
                if(progress == 1){
                    holder.sign.setBackgroundResource(R.drawable.ppt_small);
                }else{
                    holder.sign.setBackgroundResource(R.drawable.ppt_small_gray);
                }
                break;
            case 3:
                if(progress == 1){
                    holder.sign.setBackgroundResource(R.drawable.exl_small);
                }else{
                    holder.sign.setBackgroundResource(R.drawable.exl_small_gray);
                }
                break;
            case 4:
                if(progress == 1){
                    holder.sign.setBackgroundResource(R.drawable.pdf_small);
                }else{
                    holder.sign.setBackgroundResource(R.drawable.pdf_small_gray);
                }
                break;
            case 5:
                if(progress == 1){
                    holder.sign.setBackgroundResource(R.drawable.vid_small);
                }else{
                    holder.sign.setBackgroundResource(R.drawable.vid_small_gray);
                }
                break;
            case 6:
                if(progress == 1){
                    holder.sign.setBackgroundResource(R.drawable.pic_small);
                }else{
                    holder.sign.setBackgroundResource(R.drawable.pic_small_gray);
                }
                break;
            case 7:
                if(progress == 1){
                    holder.sign.setBackgroundResource(R.drawable.other_small);
                }else{
                    holder.sign.setBackgroundResource(R.drawable.other_small_gray);
                }
                break;
            // Unknown ids reuse the id-7 pair, so every lesson gets some icon.
            default:
                if(progress == 1){
                    holder.sign.setBackgroundResource(R.drawable.other_small);
                }else{
                    holder.sign.setBackgroundResource(R.drawable.other_small_gray);
                }
                break;
        }
    }

}
