/*
 * Lists completed English practice items from ScoreItem objects, showing a title, a mode name and
 * a count in each row. Each row is inflated once and then reused through a holder in the view tag.
 * setItems swaps the list without notifying, so the caller must call notifyDataSetChanged.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.bean.ScoreItem;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class EnglishChooseCompleteAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<ScoreItem> items;
	
	public EnglishChooseCompleteAdapter(Context context,ArrayList<ScoreItem> items) {
		this.context = context;
		this.items = items;
		// A null list is replaced by an empty one so the other methods need no null checks.
		if (this.items == null) {
			this.items = new ArrayList<ScoreItem>();
		}
	}
	
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ChooseCompleteViewHolder viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new ChooseCompleteViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_english_mode_choose_complete, null);
			RelativeLayout rlRoot = (RelativeLayout) convertView
					.findViewById(R.id.item_english_mode_choose_rl_root);
			ScreenAdapter.adaptViewTreeDefault(rlRoot);
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.item_english_mode_choose_tv_title);
			viewHolder.modeText = (TextView) convertView
					.findViewById(R.id.item_english_mode_choose_tv_mode);
			viewHolder.countText = (TextView) convertView
					.findViewById(R.id.item_english_mode_choose_tv_count);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ChooseCompleteViewHolder)convertView.getTag();
		}
		// ScoreItem fields are reused here: url holds the title, name holds the mode and duration
		// holds the count. Null or blank title and mode values are shown as empty strings.
		String title = items.get(position).getUrl();
		String mode = items.get(position).getName();
		int count = items.get(position).getDuration();
		
		if (CommonUtils.isBlankOrNull(title)) {
			title = "";
		}
		if (CommonUtils.isBlankOrNull(mode)) {
			mode = "";
		}
		
		viewHolder.titleText.setText(title);
		viewHolder.modeText.setText(mode);
		// Appending an empty string turns the int into its decimal text, so 12 becomes "12".
		// Passing the bare int to setText would be read as a string resource id.
		viewHolder.countText.setText(count + "");
		
		return convertView;
	}
	
	
	

	public void setItems(ArrayList<ScoreItem> items) {
		this.items = items;
	}




	class ChooseCompleteViewHolder{
		TextView titleText;
		TextView modeText;
		TextView countText;
	}
}
