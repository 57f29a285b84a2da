/*
 * Binds a list of TaskInfo entries to list rows showing the author's avatar, name and class, a
 * formatted time, an unread dot, and the book's cover and name. Rows are recycled through a view
 * holder stored as the view tag, and each bind sets the content or visibility of every view, so
 * nothing visible carries over from a previous row. A null list given to the constructor becomes
 * an empty one.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.entity.TaskInfo;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.view.CircleImageView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class ReadListAdapter extends BaseAdapter {

	private Context context = null;

	private ArrayList<TaskInfo> items;

	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Holds one row's views, looked up once when the row is inflated.
	 */
	class ReadListViewHolder {
		LinearLayout root;
		CircleImageView headImage;
		TextView nameText;
		TextView classText;
		TextView timeText;
		ImageView redDot;
		ImageView bookImage;
		TextView bookNameText;
	}

	public ReadListAdapter(Context context, ArrayList<TaskInfo> items) {

		this.context = context;
		this.items = items;
		if (this.items == null) {
			this.items = new ArrayList<TaskInfo>();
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

		ReadListViewHolder holder = null;
		if (convertView == null) {
			holder = new ReadListViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_read_list_lv, null);

			holder.root = (LinearLayout) convertView.findViewById(R.id.item_read_list_ll_root);
			// Scales the row's view tree once, at inflation, not on every bind.
			ScreenAdapter.adaptViewTreeDefault(holder.root);
			holder.headImage = (CircleImageView) convertView.findViewById(R.id.item_read_list_civ_head_img);
			holder.nameText = (TextView) convertView.findViewById(R.id.item_read_list_tv_name);
			holder.redDot = (ImageView) convertView.findViewById(R.id.item_read_list_iv_red_pot);
			holder.classText = (TextView) convertView.findViewById(R.id.item_read_list_tv_class);
			holder.timeText = (TextView) convertView.findViewById(R.id.item_read_list_tv_time);
			holder.bookImage = (ImageView) convertView.findViewById(R.id.item_read_list_rl_book_img_bg);
			holder.bookNameText = (TextView) convertView.findViewById(R.id.item_read_list_tv_book_name);

			convertView.setTag(holder);
		} else {
			holder = (ReadListViewHolder) convertView.getTag();
		}
		
		TaskInfo itemData = items.get(position);

		CommonUtils.displayImage(itemData.getAuthorAvatar(), holder.headImage, imageLoader, R.drawable.me_toux_small);
		String name = itemData.getBookAuthor();
		// A blank or null author falls back to a fixed label; the book name below uses the same
		// label.
		if(CommonUtils.isBlankOrNull(name))
			name = "品读悦享";
		holder.nameText.setText(name);
		String classT = itemData.getAuthorClass();
		// A missing class hides the text but keeps its space with INVISIBLE, while a blank time
		// below is removed from the layout with GONE.
		if(CommonUtils.isBlankOrNull(classT)){
			holder.classText.setVisibility(View.INVISIBLE);
		}else{
			holder.classText.setVisibility(View.VISIBLE);
			holder.classText.setText("("+classT+")");
		}
		String time = DateUtils.formatDateTimeMinute(itemData.getBookTime());
		if(CommonUtils.isBlankOrNull(time)){
			holder.timeText.setVisibility(View.GONE);
		}else{
			holder.timeText.setVisibility(View.VISIBLE);
			holder.timeText.setText(time);
		}
		
		// The red dot marks entries whose read status is 0.
		if(itemData.getReadStatus() == 0){
			holder.redDot.setVisibility(View.VISIBLE);
		}else{
			holder.redDot.setVisibility(View.GONE);
		}
		CommonUtils.displayImage(itemData.getBookImage(), holder.bookImage, imageLoader, R.drawable.home_pindu_img);
		String bookName = itemData.getBookName();
		if(CommonUtils.isBlankOrNull(bookName))
			bookName = "品读悦享";
		holder.bookNameText.setText(bookName);

		return convertView;
	}

	/**
	 * Replaces the list without refreshing, so callers must call notifyDataSetChanged; a null list
	 * is stored as given, not replaced as in the constructor.
	 */
	public void setItems(ArrayList<TaskInfo> items) {
		this.items = items;
	}
}
