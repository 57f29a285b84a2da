/*
 * Fills a ListView score table for one chapter. Row 0 is a summary row titled "总分", and rows 1 to
 * n show the lessons at index position-1. When there are no lessons the list shows no rows at all,
 * not even the summary row. Each lesson row's text is chosen from its progress, sortOrder,
 * duration and url, in that order of checks. The summary shows a percent only when some lesson has
 * both sortOrder 1 and progress 1.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.ChapterInfo;
import com.js.student.platform.api.entity.LessonInfo;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class PrepareWorkScoreAdapter extends BaseAdapter {

    private Context context;

    private ChapterInfo work;

    /**
     * This is the chapter's own lesson list, or a new empty list when work or its lessons are
     * null. Because of that, getCount never meets null. Row 0, which reads work directly, exists
     * only when this list is non-empty.
     */
    private ArrayList<LessonInfo> answers;

    public PrepareWorkScoreAdapter(Context context, ChapterInfo work) {
        this.context = context;
        this.work = work;
        if(work != null && work.getLessons() != null){
            answers = work.getLessons();
        }else{
            answers = new ArrayList<LessonInfo>();
        }
    }

    @Override
    public int getCount() {
        // The count is lessons plus one for the summary row, e.g. 3 lessons give 4 rows. 0 stays
        // 0, so no lone summary row appears.
        return (answers.size() == 0) ? answers.size() : answers.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the ChapterInfo at position 0 and a LessonInfo elsewhere, so callers must check
        // the type.
        return position == 0 ? work : answers.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScoreViewHolder holder;
        if (convertView == null) {
            holder = new ScoreViewHolder();
            // New views get a holder stored in their tag. findViewById and ScreenAdapter therefore
            // run once per view, not on every reuse.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_prepare_work_score, null);
            holder.root = (LinearLayout) convertView.findViewById(R.id.item_prepare_work_score_root);
            ScreenAdapter.adaptViewTreeDefault(holder.root);
            holder.score = (TextView) convertView.findViewById(R.id.item_prepare_work_score);
            holder.title = (TextView) convertView.findViewById(R.id.item_prepare_work_text);
            holder.uncorrect = (ImageView) convertView.findViewById(R.id.item_prepare_work_uncorrect);
            convertView.setTag(holder);
        } else {
            holder = (ScoreViewHolder) convertView.getTag();
        }

        if (position == 0) {
            String score = work.getChapterName();
            // A lesson with sortOrder 1 is required, and then one with sortOrder 1 and progress 1.
            // For example, lessons (sortOrder 1, progress 0) and (sortOrder 0, progress 1) still
            // show "--".
            if(hasCorrectAnswer()){
                boolean flag = false;
                for(int i=0;i<answers.size();i++){
                    int sortOrder = answers.get(i).getSortOrder();
                    int progress = answers.get(i).getProgress();
                    if (sortOrder == 1 && progress==1) {
                        flag = true;
                    }
                }

                if (flag) {
                    holder.score.setText(CommonUtils.formatPercent(score));
                } else {
                    holder.score.setText("--");
                }
            }else{
                holder.score.setText("--");
            }

            holder.title.setText("总分");
            // The marker is hidden explicitly because a recycled view may still show it from a
            // lesson row.
            holder.uncorrect.setVisibility(View.GONE);
        } else {
            holder.title.setText(answers.get(position - 1).getDesc());
            String score = answers.get(position - 1).getUrl();
            // The formatted url is shown first, and the branches below may overwrite it. For
            // example, progress 1, sortOrder 2, duration 0 and a non-empty url keeps the formatted
            // url and shows the uncorrect marker. The same values with progress 0 show "未交"
            // instead.
            holder.score.setText(CommonUtils.formatPercent(score));
            if (answers.get(position - 1).getProgress() == 0) {
                holder.score.setText("未交");
                holder.uncorrect.setVisibility(View.GONE);
            } else if (answers.get(position - 1).getSortOrder() == 0) {
                holder.score.setText("0道题");
                holder.uncorrect.setVisibility(View.GONE);
            } else if ((answers.get(position - 1).getDuration()) == 0 && TextUtils.isEmpty(answers.get(position - 1).getUrl())) {
                holder.score.setText("无");
                holder.uncorrect.setVisibility(View.VISIBLE);
            } else {
                if((answers.get(position - 1).getDuration()) == 0){//已交，未批改
                    holder.uncorrect.setVisibility(View.VISIBLE);
                }else{
                    holder.uncorrect.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    private class ScoreViewHolder {
        private LinearLayout root;
        private ImageView uncorrect;
        private TextView title;
        private TextView score;
    }

    /**
     * Scans work's lessons and stops at the first one with sortOrder 1.
     */
    private boolean hasCorrectAnswer(){
        boolean flag = false;
        for (int i = 0; i < work.getLessons().size(); i++) {
            if(work.getLessons().get(i).getSortOrder() == 1){
                flag = true;
                break;
            }
        }
        return flag;
    }

}
