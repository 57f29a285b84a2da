/*
 * Lists learning modes from QuestionInfo items, with each row showing a mode icon and either a
 * star rating or a lock. getView reuses a cached holder, calls bindModeIcon to load the icon with
 * a placeholder chosen by mode type, then sets the stars and lock from the item's star value. Both
 * the icon and the stars are set again on every bind, since rows are recycled.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.entity.QuestionInfo;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class SelectModeAdapter extends BaseAdapter {
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<QuestionInfo> items;

	public SelectModeAdapter(Context context, ArrayList<QuestionInfo> items) {
		this.context = context;
		this.items = items;
		// A null list is swapped for an empty one, so getCount returns 0.
		if (this.items == null)
			this.items = new ArrayList<QuestionInfo>();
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

		SelectModeHolder holder;
		// Only a newly inflated row runs the findViewById lookups. A recycled row gets its holder
		// from the tag.
		if (convertView == null) {
			holder = new SelectModeHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_english_select_mode_child_rv, null);
			// 适配屏幕
			ScreenAdapter.adaptViewTreeDefault((LinearLayout) convertView.findViewById(R.id.item_select_mode_child_ll_root));
			holder.modeIcon = (ImageView) convertView.findViewById(R.id.item_select_mode_child_iv_mode_name);
			holder.starGroup = (LinearLayout) convertView.findViewById(R.id.item_select_mode_child_ll_star_group);
			holder.star1 = (ImageView) convertView.findViewById(R.id.item_select_mode_child_iv_star1);
			holder.star2 = (ImageView) convertView.findViewById(R.id.item_select_mode_child_iv_star2);
			holder.star3 = (ImageView) convertView.findViewById(R.id.item_select_mode_child_iv_star3);
			holder.star4 = (ImageView) convertView.findViewById(R.id.item_select_mode_child_iv_star4);
			holder.star5 = (ImageView) convertView.findViewById(R.id.item_select_mode_child_iv_star5);
			holder.lockIcon = (ImageView) convertView.findViewById(R.id.item_select_mode_child_iv_lock);
			convertView.setTag(holder);
		} else {
			holder = (SelectModeHolder) convertView.getTag();
		}

		// mode icon
		bindModeIcon(holder, position);

		// star level
		int level = items.get(position).getLearnStar();
		// getLearnStar is read as the star count. Every case sets all five stars and both
		// visibilities, because a recycled row may still show another row's level.
		switch (level) {
			// Level 0 only hides the star group and shows the lock. The stars keep whatever
			// drawables they had, but they are not visible.
			case 0:
				holder.starGroup.setVisibility(View.GONE);
				holder.lockIcon.setVisibility(View.VISIBLE);
				break;
			case 1:
				holder.starGroup.setVisibility(View.VISIBLE);
				holder.lockIcon.setVisibility(View.GONE);
				holder.star1.setBackgroundResource(R.drawable.english_mode_star);
				holder.star2.setBackgroundResource(R.drawable.english_mode_star_gray);
				holder.star3.setBackgroundResource(R.drawable.english_mode_star_gray);
				holder.star4.setBackgroundResource(R.drawable.english_mode_star_gray);
				holder.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
				break;
			case 2:
				holder.starGroup.setVisibility(View.VISIBLE);
				holder.lockIcon.setVisibility(View.GONE);
				holder.star1.setBackgroundResource(R.drawable.english_mode_star);
				holder.star2.setBackgroundResource(R.drawable.english_mode_star);
				holder.star3.setBackgroundResource(R.drawable.english_mode_star_gray);
				holder.star4.setBackgroundResource(R.drawable.english_mode_star_gray);
				holder.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
				break;
			// Worked case: level 3 fills star1 to star3 and leaves star4 and star5 gray.
			case 3:
				holder.starGroup.setVisibility(View.VISIBLE);
				holder.lockIcon.setVisibility(View.GONE);
				holder.star1.setBackgroundResource(R.drawable.english_mode_star);
				holder.star2.setBackgroundResource(R.drawable.english_mode_star);
				holder.star3.setBackgroundResource(R.drawable.english_mode_star);
				holder.star4.setBackgroundResource(R.drawable.english_mode_star_gray);
				holder.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
				break;
			case 4:
				holder.starGroup.setVisibility(View.VISIBLE);
				holder.lockIcon.setVisibility(View.GONE);
				holder.star1.setBackgroundResource(R.drawable.english_mode_star);
				holder.star2.setBackgroundResource(R.drawable.english_mode_star);
				holder.star3.setBackgroundResource(R.drawable.english_mode_star);
				holder.star4.setBackgroundResource(R.drawable.english_mode_star);
				holder.star5.setBackgroundResource(R.drawable.english_mode_star_gray);
				break;
			case 5:
				holder.starGroup.setVisibility(View.VISIBLE);
				holder.lockIcon.setVisibility(View.GONE);
				holder.star1.setBackgroundResource(R.drawable.english_mode_star);
				holder.star2.setBackgroundResource(R.drawable.english_mode_star);
				holder.star3.setBackgroundResource(R.drawable.english_mode_star);
				holder.star4.setBackgroundResource(R.drawable.english_mode_star);
				holder.star5.setBackgroundResource(R.drawable.english_mode_star);
				break;
			// Any value outside 0 to 5, for example -1 or 6, is shown the same way as level 0,
			// with the lock visible and the stars hidden.
			default:
				holder.starGroup.setVisibility(View.GONE);
				holder.lockIcon.setVisibility(View.VISIBLE);
				break;
		}

		return convertView;
	}

	/**
	 * getLearnType is read as the mode type and getLearnTypeImg as the icon URL. The type picks
	 * only the placeholder drawable handed to displayImage.
	 */
	private void bindModeIcon(SelectModeHolder holder, int position) {
		int type = items.get(position).getLearnType();
		String modeIconUrl = items.get(position).getLearnTypeImg();
		// Several types share a placeholder, for example 1, 6 and 14 all use the repeat drawable.
		// A type that matches no case, such as 0 or 17, makes no displayImage call.
		switch (type) {
			case 1:
			case 6:
			case 14:
				CommonUtils
					.displayImage(modeIconUrl, holder.modeIcon, imageLoader, R.drawable.english_mode_repeat);
				break;
			case 2:
			case 7:
				CommonUtils.displayImage(modeIconUrl, holder.modeIcon, imageLoader, R.drawable.english_mode_read);
				break;
			case 3:
			case 8:
				CommonUtils.displayImage(modeIconUrl, holder.modeIcon, imageLoader,
					R.drawable.english_mode_selectandread);
				break;
			case 4:
			case 9:
				CommonUtils.displayImage(modeIconUrl, holder.modeIcon, imageLoader,
					R.drawable.english_mode_listenandselect);
				break;
			case 5:
			case 10:
				CommonUtils.displayImage(modeIconUrl, holder.modeIcon, imageLoader, R.drawable.english_mode_original);
				break;
			case 11:
			case 16:
				CommonUtils
					.displayImage(modeIconUrl, holder.modeIcon, imageLoader, R.drawable.english_mode_read_only);
				break;
			case 12:
				CommonUtils.displayImage(modeIconUrl, holder.modeIcon, imageLoader, R.drawable.english_mode_song);
				break;
			case 13:
				CommonUtils.displayImage(modeIconUrl, holder.modeIcon, imageLoader, R.drawable.english_mode_watch);
				break;
			case 15:
				CommonUtils.displayImage(modeIconUrl, holder.modeIcon, imageLoader, R.drawable.english_mode_dub);
				break;
		}
	}

	/**
	 * Holds the icon, the five star views, their group and the lock icon for one row.
	 */
	private class SelectModeHolder {
		ImageView modeIcon;
		LinearLayout starGroup;
		ImageView star1;
		ImageView star2;
		ImageView star3;
		ImageView star4;
		ImageView star5;
		ImageView lockIcon;
	}

}
