/*
 * Lists title/content pairs as choices, showing each content string. The one whose title equals
 * the stored selected id gets a chosen background and a check icon. The content of that marked row
 * is remembered as a side effect of drawing it.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.TitleContentInfo;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class EnglishChooseBookAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<TitleContentInfo> items;
	private String selectedId;
	private String selectedText;
	
	public EnglishChooseBookAdapter(Context context,ArrayList<TitleContentInfo> items,String selectedId){
		this.context = context;
		this.items = items;
		this.selectedId = selectedId;
		
		// A null list becomes an empty one, so getCount returns 0 rather than failing.
		if(this.items == null){
			this.items = new ArrayList<TitleContentInfo>();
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
		ChooseBookHolder holder = null;
		if(convertView == null){
			holder = new ChooseBookHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_dialog_english_start_choose_book, null);
			//屏幕适配
			LinearLayout llRoot = (LinearLayout) convertView.findViewById(R.id.ll_item_dialog_english_start_choose_book_root);
			ScreenAdapter.adaptViewTreeDefault(llRoot);
			
			holder.itemBg = (RelativeLayout)convertView.findViewById(R.id.rl_item_dialog_english_start_choose_bg);
			holder.nameText = (TextView)convertView.findViewById(R.id.tv_english_start_choose_name);
			holder.checkIcon = (ImageView)convertView.findViewById(R.id.iv_english_start_choose);
			convertView.setTag(holder);
		}else{
			holder = (ChooseBookHolder) convertView.getTag();
		}
		
		String content = this.items.get(position).getContent();
		// Blank content is shown as an empty string, and is remembered that way if selected.
		if(CommonUtils.isBlankOrNull(content)){
			content = "";
		}
		
		holder.nameText.setText(content);
		String title = this.items.get(position).getTitle();
		// Titles serve as the ids compared against selectedId.
		if(CommonUtils.isEqualSafe(title, selectedId)){
			holder.itemBg.setBackgroundResource(R.drawable.english_start_dialog_choose_bg);
			holder.checkIcon.setVisibility(ImageView.VISIBLE);
			// Set only when the matching row is bound. Before that getSelectedText returns null,
			// and after setSelectedId it keeps the earlier text until the new match is drawn.
			selectedText = content;
		}else{
			holder.itemBg.setBackgroundResource(R.drawable.english_start_dialog_unchoose_bg);
			holder.checkIcon.setVisibility(ImageView.GONE);
		}
		return convertView;
	}
	
	
	/**
	 * Does not redraw; rows pick up the new id when next bound.
	 */
	public void setSelectedId(String id){
		selectedId = id;
	}
	
	public String getSelectedId(){
		return selectedId;	
	} 
	

	public String getSelectedText(){
		return selectedText;
	}
	
	class ChooseBookHolder{
		RelativeLayout itemBg;
		TextView nameText;
		ImageView checkIcon;
	}
	
	
	
}
