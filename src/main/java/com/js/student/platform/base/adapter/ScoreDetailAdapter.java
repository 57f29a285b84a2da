/*
 * Shows one ListView row per sentence of a SentenceGroupInfo: the formatted score, a label and an
 * icon flag. Rows are recycled through a ViewHolder, and each bind rewrites every field, so no
 * value carries over from another row.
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
import com.js.student.platform.api.entity.SentenceGroupInfo;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

public class ScoreDetailAdapter extends BaseAdapter {

    private SentenceGroupInfo detail;

    private Context context;

    public ScoreDetailAdapter(SentenceGroupInfo detail, Context context) {
        super();
        this.detail = detail;
        this.context = context;
    }

    @Override
    public int getCount() {
        // The count reads the live sentence list, so a change in its size takes effect on the next
        // notifyDataSetChanged.
        return detail.getSentences().size();
    }

    @Override
    public Object getItem(int position) {
        return detail.getSentences().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_prepare_work_score, null);

            viewHolder.rootView = (LinearLayout) convertView
                    .findViewById(R.id.item_prepare_work_score_root);
            ScreenAdapter.adaptViewTreeDefault(viewHolder.rootView);

            viewHolder.scoreView = (TextView) convertView
                    .findViewById(R.id.item_prepare_work_score);
            viewHolder.textView = (TextView) convertView
                    .findViewById(R.id.item_prepare_work_text);
            viewHolder.uncorrectView = (ImageView) convertView
                    .findViewById(R.id.item_prepare_work_uncorrect);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The value from getText is used as the score. Empty or null shows 无, and anything else
        // goes through CommonUtils.formatPercent.
        String score = detail.getSentences().get(position).getText();
        if (TextUtils.isEmpty(score)) {
            viewHolder.scoreView.setText("无");
        } else {
            viewHolder.scoreView.setText(CommonUtils.formatPercent(score));
        }

        // getSentenceId supplies the row label. An empty value is set to an explicit blank so a
        // recycled row drops its old text.
        String scoreText = detail.getSentences().get(position).getSentenceId();
        if (TextUtils.isEmpty(scoreText)) {
            viewHolder.textView.setText("");
        } else {
            viewHolder.textView.setText(scoreText);

        }

        int star = detail.getSentences().get(position).getStar();
        // Star 0 shows the uncorrect icon, while 1 and any other value hide it. Only an exact 0
        // marks the sentence, and every bind sets the visibility, so recycled rows never keep a
        // stale icon.
        switch (star) {
        case 0:
            viewHolder.uncorrectView.setVisibility(View.VISIBLE);
            break;
        case 1:
            viewHolder.uncorrectView.setVisibility(View.GONE);
            break;
        default:
            viewHolder.uncorrectView.setVisibility(View.GONE);
            break;
        }

        return convertView;
    }

    /**
     * Holds a row's views, found once at inflation. rootView is used only to run screen adaptation
     * on that first inflation.
     */
    class ViewHolder {
        private TextView scoreView, textView;

        private ImageView uncorrectView;

        private LinearLayout rootView;
    }

}
