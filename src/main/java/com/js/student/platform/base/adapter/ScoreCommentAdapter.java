/*
 * Lists ClassScoreInfo rows with a score, comment, time and teacher name, and opens one shared
 * popup with the comment details when a row's comment area is tapped. The constructor inflates the
 * popup once and keeps its three text views in fields; each row's click listener refills them from
 * its own item and shows the popup through PopupUtils with this adapter as dismiss listener.
 * onDismiss then calls PopupUtils.dismissAndRestore on the same context. Both calls cast the
 * context to Activity, so it must be one.
 */
package com.js.student.platform.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.ClassScoreInfo;
import com.js.student.platform.base.utils.PopupUtils;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class ScoreCommentAdapter extends BaseAdapter implements PopupWindow.OnDismissListener {
	/**
	 * Must be non-null: getCount reads its size directly.
	 */
	ArrayList<ClassScoreInfo> comments;
	private Context context;

	@Override
	public Object getItem(int position) {
		return getComment(position);
	}


	public ScoreCommentAdapter(ArrayList<ClassScoreInfo> comments, Context context) {
		this.comments = comments;
		this.context = context;
		// One popup view serves every row; building it here means a click only refills text
		// instead of inflating.
		popupView = LayoutInflater.from(context).inflate(R.layout.pop_score_comment, null);
		// 根据手机分辨率，调整数值
		ScreenAdapter.adaptViewTreeDefault((LinearLayout) popupView.findViewById(R.id.ll_root));
		commentText = (TextView)popupView.findViewById(R.id.tv_pop_comment);
		timeText = (TextView)popupView.findViewById(R.id.tv_pop_time);
		teacherText = (TextView)popupView.findViewById(R.id.tv_pop_teacher);

	}

	@Override
	public int getCount() {
		return comments.size();
	}

	public ClassScoreInfo getComment(int position) {
		return comments.get(position);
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_english_class_score, null);
			// 控件初始化
			holder.rootLayout = (LinearLayout) convertView
					.findViewById(R.id.ll_root);
			holder.commentBackground = (RelativeLayout) convertView
					.findViewById(R.id.rl_comment_bg);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_yd);
			holder.scoreText =  (TextView) convertView
					.findViewById(R.id.tv_score);
			holder.commentTextView = (TextView) convertView
					.findViewById(R.id.tv_comment);
			holder.timeTextView = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.teacherTextView = (TextView) convertView
					.findViewById(R.id.tv_teacher);
			// 视图调整
			ScreenAdapter.adaptViewTreeDefault(holder.rootLayout);
			// 设置标签
			convertView.setTag(holder);
		} else {
			holder = (ScoreViewHolder) convertView.getTag();
		}
		// 数据绑定
		String scoreStr  = getComment(position).getStudentScore();
		// A score that parses below zero shows a fixed replacement string; otherwise 分 is
		// appended, so "85", parsed as non-negative, shows as "85分".
		if(CommonUtils.parseIntSafe(scoreStr) < 0){
			scoreStr = "\u2014\u2014";
		}else {
			scoreStr += "分";
		}
		holder.scoreText.setText(scoreStr);
		holder.commentTextView.setText(getComment(position).getCommentContent());
		holder.timeTextView.setText(getComment(position).getCreatTime());
		holder.teacherTextView.setText(getComment(position).getTeacherName());


		// A new listener is set on every bind, replacing the one left by the row this view showed
		// before, so a tap uses the current position.
		holder.commentBackground.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commentText.setText(getComment(position).getCommentContent());
				timeText.setText(getComment(position).getCreatTime());
				teacherText.setText(getComment(position).getTeacherName());
				// The popup is anchored to the tapped comment area, and this adapter receives its
				// dismiss callback.
				PopupUtils.showPopupWithActivity((Activity) context, popupView,v, true, ScoreCommentAdapter.this, true, true);
			}
		});


		return convertView;
	}



	class ScoreViewHolder {
		private LinearLayout rootLayout;
		private RelativeLayout commentBackground;
		private ImageView icon;
		private TextView scoreText;
		private TextView commentTextView;
		private TextView timeTextView;
		private TextView teacherTextView;
	}



	/**
	 * Shared by all rows; each click overwrites the text the previous click set.
	 */
	private TextView commentText;
	private TextView timeText;
	private TextView teacherText;
	private View popupView;
	@Override
	public void onDismiss() {
		PopupUtils.dismissAndRestore((Activity) context);
	}
}
