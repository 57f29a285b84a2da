/*
 * Shows a blog's attached files as a list of names, one KeyValueInfo per row, with the key as the
 * shown text. Each row is inflated once and then reused through a holder kept in the view tag.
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
import com.js.student.platform.api.entity.KeyValueInfo;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class BlogFileAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<KeyValueInfo> files;


	public BlogFileAdapter(Context context, ArrayList<KeyValueInfo> files) {
		this.context = context;
		this.files = files;
		// A null list is replaced by an empty one so getCount and getView need no null checks.
		if (this.files == null) {
			this.files = new ArrayList<KeyValueInfo>();
		}
	}
	
	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		FileViewHolder viewHolder = null;
		
		// A new row is inflated and screen-adapted only here. A reused row takes the holder stored
		// in its tag, so the adaptation is not repeated.
		if (convertView == null) {
			viewHolder = new FileViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_blog_detail_file_list, null);
			RelativeLayout rlRoot = (RelativeLayout) convertView
					.findViewById(R.id.item_blog_detail_file_list_ll_root);
			ScreenAdapter.adaptViewTreeDefault(rlRoot);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.item_blog_detail_file_list_tv_name);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (FileViewHolder)convertView.getTag();
		}
		
		String name = files.get(position).getKey();
		String fileUrl = files.get(position).getValue();
		viewHolder.nameText.setText(name);
		
		return convertView;
	}
	
	/**
	 * Caches the name TextView so findViewById runs once per inflated row.
	 */
	class FileViewHolder{
		TextView nameText;
	}
}
