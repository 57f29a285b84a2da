/*
 * Supplies a list or grid with one row per IntTripleInfo, each showing a task icon, a task name
 * and a state label. getView inflates item_gv_daily_task only when no recycled view is given,
 * keeps the row's widgets in a DailyTaskViewHolder stored as the view's tag, and rebinds all four
 * widgets from the item at that position. getStartIndex chooses the completion icon and state
 * text, and getCount chooses the type icon and name.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.IntTripleInfo;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class DailyTaskAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<IntTripleInfo> dailyTasks;

	
	public DailyTaskAdapter(Context context, ArrayList<IntTripleInfo> dailyTasks) {
		this.context = context;
		this.dailyTasks = dailyTasks;
		// Replacing null with an empty list lets getCount, getItem and getView run without null
		// checks, and the adapter then reports zero rows; a non-null list is kept as the same
		// object the caller passed.
		if(dailyTasks == null)
			this.dailyTasks = new ArrayList<IntTripleInfo>();
	}

	@Override
	public int getCount() {
		return dailyTasks.size();
	}

	@Override
	public Object getItem(int position) {
		return dailyTasks.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id follows the slot rather than the task when the list
		// changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		DailyTaskViewHolder holder;
		if(convertView == null){
			holder = new DailyTaskViewHolder();
			// Inflated with a null parent, and the screen adjustment below runs only here, once
			// per newly inflated view rather than on every bind.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gv_daily_task, null);
			//视图调整
			ScreenAdapter.adaptViewTreeDefault((RelativeLayout) 
					convertView.findViewById(R.id.rl_item_gv_daily_task_root));
			// 控件初始化
			holder.completeIcon = (ImageView) convertView.findViewById(R.id.iv_item_gv_daily_task_complete);
			holder.typeIcon = (ImageView) convertView.findViewById(R.id.iv_item_gv_daily_task_type_img);
			holder.typeName = (TypeFaceTextView) convertView.findViewById(R.id.tv_item_gv_daily_task_type_name);
			holder.typeState = (TypeFaceTextView) convertView.findViewById(R.id.tv_item_gv_daily_task_type_state);
			// 设置标签
			convertView.setTag(holder);
		}else{
			// A recycled view carries the holder set when this adapter inflated it, so the tag
			// cast holds.
			holder = (DailyTaskViewHolder) convertView.getTag();
		}
		//数据绑定
		IntTripleInfo dailyTaskModel = dailyTasks.get(position);
		// 是否完成
		if(dailyTaskModel.getStartIndex() == 1){
			// Only a start index of exactly 1 counts as done; 0, 2 or any other value takes the
			// else branch. Both branches set the icon visibility and the label, so a recycled row
			// never keeps the previous item's state.
			holder.completeIcon.setVisibility(View.VISIBLE);
			holder.typeState.setText("继续练习");
		}else {
			holder.completeIcon.setVisibility(View.GONE);
			holder.typeState.setText("去完成");
		}
		// 学习类型
		switch (dailyTaskModel.getCount()) {
		// getCount acts as a type code from 1 to 16; for example 7 gives the reading-aloud icon
		// with 全文朗读. Some codes share a name (3 and 8, 4 and 9, 5 and 10), and every case sets
		// both icon and name.
		case 1:// 单词跟读
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_word_repeat);
			holder.typeName.setText("单词跟读");
			break;
		case 2:// 单词朗读
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_reading_aloud);
			holder.typeName.setText("单词朗读");
			break;
		case 3:// 选与读
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_choose_read);
			holder.typeName.setText("选与读");
			break;

		case 4:// 听与选
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_default);
			holder.typeName.setText("听与选");
			break;
		case 5:// 听原音
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_default);
			holder.typeName.setText("听原音");
			break;
		case 6:// 句子跟读
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_word_repeat);
			holder.typeName.setText("句子跟读");
			break;
			
		case 7://全文朗读
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_reading_aloud);
			holder.typeName.setText("全文朗读");
			break;
			
		case 8://选与读
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_choose_read);
			holder.typeName.setText("选与读");
			break;
			
		case 9: // 听与选
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_default);
			holder.typeName.setText("听与选");
			break;
		case 10://听原音
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_default);
			holder.typeName.setText("听原音");
			break;
			
		case 11://绘本阅读
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_picture_books);
			holder.typeName.setText("绘本阅读");
			break;
			
		case 12://听英文歌
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_song);
			holder.typeName.setText("听英文歌");
			break;
			
		case 13://观看视频
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_video);
			holder.typeName.setText("观看视频");
			break;
			
		case 14://绘本跟读
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_default);
			holder.typeName.setText("绘本跟读");
			break;
			
		case 15://视频配音
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_default);
			holder.typeName.setText("视频配音");
			break;
			
		case 16://句子阅读
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_default);
			holder.typeName.setText("句子阅读");
			break;
			
		// Codes outside 1 to 16, including 0 and negatives, get the default icon and the generic
		// 每日任务 name.
		default:
			holder.typeIcon.setBackgroundResource(R.drawable.icon_daily_task_default);
			holder.typeName.setText("每日任务");
			break;
		}
		
		
		
		return convertView;
	}
	
	
	/**
	 * Holds the four widgets looked up once per inflated row, so binds skip findViewById.
	 */
	class DailyTaskViewHolder{
		ImageView typeIcon, completeIcon;
		TypeFaceTextView typeName;
		TypeFaceTextView typeState;
	}
}
