/*
 * Lists a ModuleInfo's scores with a synthetic total row placed at position 0, so every position p
 * above 0 maps to item p - 1. Rows reuse the same score layout as the sentence detail list, with
 * the icon always hidden.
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
import com.js.student.platform.api.entity.ModuleInfo;
import com.js.student.platform.util.ScreenAdapter;

/**
 * 第一行显示总分，其余行显示各条目得分
 */
public class ScoreSummaryAdapter extends BaseAdapter {

    private ModuleInfo summary;

    private Context context;

    public ScoreSummaryAdapter(ModuleInfo summary, Context context) {
        super();
        this.context = context;
        this.summary = summary;
    }

    @Override
    public int getCount() {
        // One extra row is added for the total. Three items give a count of 4, covering positions
        // 0 to 3.
        return summary.getItems().size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Shifts by one to skip the total row, so position 1 returns item 0.
        return summary.getItems().get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the same shift, which gives the total row id -1.
        return position - 1;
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
        // Every bind hides the icon, because no row in this list shows it.
        viewHolder.uncorrectView.setVisibility(View.GONE);

        if (position == 0) {
            viewHolder.textView.setText("总分");
            // For the total row, the module name is shown as the score with the 分 suffix. An empty
            // name shows 无.
            if (TextUtils.isEmpty(summary.getModuleName())) {
                viewHolder.scoreView.setText("无");
            } else {
                viewHolder.scoreView.setText(summary.getModuleName() + "分");
            }
        } else {
            // Item rows take the score from getItemName and the label from getItemId. An item name
            // of 85 makes the cell read 85分.
            String score = summary.getItems().get(position - 1).getItemName();
            if (TextUtils.isEmpty(score)) {
                viewHolder.scoreView.setText("无");
            } else {
                viewHolder.scoreView.setText(score + "分");
            }

            String scoreText = summary.getItems().get(position - 1).getItemId();
            // An empty label is cleared explicitly so that a view recycled from the total row does
            // not keep its 总分 text.
            if (TextUtils.isEmpty(scoreText)) {
                viewHolder.textView.setText("");
            } else {
                viewHolder.textView.setText(scoreText);
            }
        }

        return convertView;
    }

    class ViewHolder {
        private TextView scoreView, textView;

        private ImageView uncorrectView;

        private LinearLayout rootView;
    }

}
