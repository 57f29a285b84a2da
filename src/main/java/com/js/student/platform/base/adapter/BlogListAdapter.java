/*
 * Binds ChapterInfo2 blog entries to rows showing the author avatar, name, class, formatted time,
 * title and an unread marker. getView inflates a row once and caches its child views in a
 * BlogViewHolder stored as the view tag. On every call it then rewrites each field from the blog
 * at that position. Each optional field is hidden when its value is blank and shown again
 * otherwise, because reused rows keep the state of the blog they showed before.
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

import com.js.student.platform.R;
import com.js.student.platform.api.entity.ChapterInfo2;
import com.js.student.platform.base.view.CircleImageView;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

/**
 * Lists ChapterInfo2 blogs; the blog title is shown as the content text.
 */
public class BlogListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ChapterInfo2> blogs;
	/**
	 * The shared ImageLoader singleton, passed to CommonUtils.displayImage for each avatar.
	 */
	private com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public BlogListAdapter(Context context, ArrayList<ChapterInfo2> blogs) {
		this.context = context;
		this.blogs = blogs;
		// A null list becomes an empty one so getCount never dereferences null.
		if (this.blogs == null) {
			this.blogs = new ArrayList<ChapterInfo2>();
		}
	}

	@Override
	public int getCount() {
		return blogs.size();
	}

	@Override
	public Object getItem(int position) {
		return blogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BlogViewHolder viewHolder = null;

		if (convertView == null) {
			viewHolder = new BlogViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_act_blog_list_lv, null);
			viewHolder.rootLayout = (LinearLayout) convertView
					.findViewById(R.id.item_blog_list_ll_root);
			// 适配屏幕
			ScreenAdapter.adaptViewTreeDefault(viewHolder.rootLayout);
			viewHolder.avatar = (CircleImageView) convertView
					.findViewById(R.id.item_blog_list_civ_head_img);
			viewHolder.redDot = (ImageView) convertView
					.findViewById(R.id.item_blog_list_iv_red_pot);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.item_blog_list_tv_name);
			viewHolder.classText = (TextView) convertView
					.findViewById(R.id.item_blog_list_tv_class);
			viewHolder.timeText = (TextView) convertView
					.findViewById(R.id.item_blog_list_tv_time);
			viewHolder.contentText = (TextView) convertView
					.findViewById(R.id.item_blog_list_tv_content);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (BlogViewHolder) convertView.getTag();
		}

		ChapterInfo2 blog = blogs.get(position);

		CommonUtils.displayImage(blog.getAuthorAvatar(), viewHolder.avatar,
				imageLoader, R.drawable.me_toux_small);
		// A blank or null author falls back to the fixed 班级博客 label, so the name line always has
		// text.
		String name = blog.getBlogAuthor();
		if (CommonUtils.isBlankOrNull(name)) {
			name = "班级博客";
		}
		viewHolder.nameText.setText(name);

		String classInfo = blog.getAuthorClass();
		if (CommonUtils.isBlankOrNull(classInfo)) {
			// INVISIBLE keeps the class text's space in the layout, unlike the GONE used for the
			// time and content fields.
			viewHolder.classText.setVisibility(View.INVISIBLE);
		} else {
			viewHolder.classText.setVisibility(View.VISIBLE);
			// The class is wrapped in brackets, so "Class 2" is shown as "(Class 2)".
			classInfo = "(" + classInfo + ")";
			viewHolder.classText.setText(classInfo);
		}

		// The time string comes from DateUtils.formatDateTimeMinute. A blank or null result hides
		// the time text instead of showing an empty field.
		String timeStr = DateUtils
				.formatDateTimeMinute(blog.getBlogTime());
		if (CommonUtils.isBlankOrNull(timeStr)) {
			viewHolder.timeText.setVisibility(View.GONE);
		} else {
			viewHolder.timeText.setVisibility(View.VISIBLE);
			viewHolder.timeText.setText(timeStr);
		}

		String content = blog.getBlogTitle();
		if (CommonUtils.isBlankOrNull(content)) {
			viewHolder.contentText.setVisibility(View.GONE);
		} else {
			viewHolder.contentText.setVisibility(View.VISIBLE);
			viewHolder.contentText.setText(content);
		}

		// Only readStatus 0 shows the red dot; any other value hides it.
		if (blog.getReadStatus() == 0) {
			viewHolder.redDot.setVisibility(View.VISIBLE);
		} else {
			viewHolder.redDot.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged, so the caller must notify
	 * for the list to redraw.
	 */
	public void setBlogs(ArrayList<ChapterInfo2> blogs) {
		this.blogs = blogs;
	}

	/**
	 * Child views are looked up once per inflated row. rootLayout is only used for the screen
	 * adaptation done at inflation.
	 */
	class BlogViewHolder {
		LinearLayout rootLayout;
		CircleImageView avatar;
		ImageView redDot;
		TextView nameText;
		TextView classText;
		TextView timeText;
		TextView contentText;
	}
}
