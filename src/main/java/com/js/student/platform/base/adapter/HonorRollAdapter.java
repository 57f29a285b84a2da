/*
 * Binds a list of ItemInfo2 ranking entries to rows, drawing positions 0 to 2 with a medal layout
 * and every later position as a numbered row. Each row inflates one layout that holds both groups,
 * and the code shows one group and hides the other, so a recycled view can serve either style.
 * Views are looked up once and cached in a holder stored as the row's tag. From each item, getType
 * is used as the avatar URL, getValue as the name and getRemark as the score, while getName is
 * compared with the current user id to colour that user's numbered row.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.entity.ItemInfo2;
import com.js.student.platform.base.view.CircleImageView;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.base.view.TypeStrokeTextView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class HonorRollAdapter extends BaseAdapter{

	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<ItemInfo2> items;
	/**
	 * Compared with each item's getName through isEqualSafe, but only in the numbered branch, so a
	 * top-three entry for this user gets no highlight background.
	 */
	private String currentUserId;

	public HonorRollAdapter(Context context, ArrayList<ItemInfo2> items, String currentUserId) {
		this.context = context;
		this.currentUserId = currentUserId;
		this.items = items;
		// A null list becomes an empty one, so getCount returns 0 instead of throwing.
		if (this.items == null)
			this.items = new ArrayList<ItemInfo2>();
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
		HonorRollHolder holder;
		// A null convertView means a new row, which is inflated and given a holder. Otherwise the
		// holder cached in the tag is reused, and every field below must be set again.
		if (convertView == null) {
			holder = new HonorRollHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_honor_roll_list, null);
			
			// 适配屏幕
			ScreenAdapter.adaptViewTreeDefault((RelativeLayout) convertView.findViewById(R.id.rl_item_honor_roll_root));
			holder.rankOneGroup = (RelativeLayout) convertView.findViewById(R.id.rl_item_honor_roll_rank1_group);
			holder.rankTwoGroup = (RelativeLayout) convertView.findViewById(R.id.rl_item_honor_roll_rank2_group);
			holder.rankOneMedal = (ImageView) convertView.findViewById(R.id.iv_item_honor_roll_rank1);
			holder.rankTwoNumber = (TypeStrokeTextView) convertView.findViewById(R.id.tv_item_honor_roll_rank2);
			holder.rankOneAvatar = (CircleImageView) convertView.findViewById(R.id.iv_item_honor_roll_rank1_avatar);
			holder.rankTwoAvatar = (CircleImageView) convertView.findViewById(R.id.iv_item_honor_roll_rank2_avatar);
			holder.rankOneName = (TypeStrokeTextView) convertView.findViewById(R.id.tv_item_honor_roll_rank1_name);
			holder.rankTwoName = (TypeFaceTextView) convertView.findViewById(R.id.tv_item_honor_roll_rank2_name);
			holder.rankOneScore = (TypeStrokeTextView) convertView.findViewById(R.id.tv_item_honor_roll_rank1_score);
			holder.rankTwoScore = (TypeFaceTextView) convertView.findViewById(R.id.tv_item_honor_roll_rank2_score);
			convertView.setTag(holder);
		} else {
			holder = (HonorRollHolder) convertView.getTag();
		}
		
		// The position alone picks the medal, for example position 1 gets the second-place
		// drawable. The medal is set before bindTopRank, which fills the avatar, name and score
		// shared by all three cases.
		if (position == 0) {
			holder.rankOneMedal.setBackgroundResource(R.drawable.english_honor_roll_first);
			bindTopRank(items.get(position), holder);
		} else if (position == 1) {
			holder.rankOneMedal.setBackgroundResource(R.drawable.english_honor_roll_second);
			bindTopRank(items.get(position), holder);
		} else if (position == 2) {
			holder.rankOneMedal.setBackgroundResource(R.drawable.english_honor_roll_third);
			bindTopRank(items.get(position), holder);
		} else {
			
			holder.rankTwoGroup.setVisibility(View.VISIBLE);
			holder.rankOneGroup.setVisibility(View.GONE);
			
			// rank
			String rankText = "" + (position + 1);
			// The rank shown is one-based, so position 3 displays "4".
			holder.rankTwoNumber.setText(rankText);
			
			// avatar
			CommonUtils.displayImage(items.get(position).getType(), holder.rankTwoAvatar, imageLoader, R.drawable.icon_default_header);
			
			// name
			String name = items.get(position).getValue();
			// A blank or null name is written as an empty string rather than skipped, so a
			// recycled row does not keep the previous row's text.
			if (CommonUtils.isBlankOrNull(name)) {
				name = "";
			}
			holder.rankTwoName.setText(name);
			
			// score
			String score = items.get(position).getRemark();
			if (CommonUtils.isBlankOrNull(score)) {
				score = "";
			}
			holder.rankTwoScore.setText(score);
			
			// 设置当前用户行背景色
			if (CommonUtils.isEqualSafe(items.get(position).getName(), currentUserId)){
				// Both branches set a background, because a reused row may still carry the
				// highlight from another user's row.
				holder.rankTwoGroup.setBackgroundResource(R.color.color_f9f0cd);
			}else {
				holder.rankTwoGroup.setBackgroundResource(R.color.transparent);
			}
		}
		
		return convertView;
	}

	/**
	 * Shows the medal group and hides the numbered group, then fills the avatar, name and score
	 * from the item, writing empty text for blank values.
	 */
	private void bindTopRank(ItemInfo2 item, HonorRollHolder holder) {
		
		holder.rankTwoGroup.setVisibility(View.GONE);
		holder.rankOneGroup.setVisibility(View.VISIBLE);
		
		// avatar
		String imageUrl = item.getType();
		// With no URL, any load still pending on this recycled avatar is cancelled so it cannot
		// later overwrite the default. The image is cleared and the default header is set as the
		// background.
		if (CommonUtils.isBlankOrNull(imageUrl)){
			imageLoader.cancelDisplayTask(holder.rankOneAvatar);
			holder.rankOneAvatar.setImageDrawable(null);
			holder.rankOneAvatar.setBackgroundResource(R.drawable.icon_default_header);
		}else {
			CommonUtils.displayImage(imageUrl, holder.rankOneAvatar, imageLoader, R.drawable.icon_default_header);
		}
		
		// name
		String name = item.getValue();
		if (CommonUtils.isBlankOrNull(name)) {
			name = "";
		}
		holder.rankOneName.setText(name);
		
		// score
		String score = item.getRemark();
		if (CommonUtils.isBlankOrNull(score)){
			score = "";
		}
		holder.rankOneScore.setText(score);
		
	}

	/**
	 * Caches both groups' views so findViewById runs only when a row is first inflated.
	 */
	private class HonorRollHolder {
		RelativeLayout rankOneGroup;
		RelativeLayout rankTwoGroup;
		ImageView rankOneMedal;
		TypeStrokeTextView rankTwoNumber;
		CircleImageView rankOneAvatar;
		CircleImageView rankTwoAvatar;
		TypeFaceTextView rankTwoName;
		TypeStrokeTextView rankOneName;
		TypeFaceTextView rankTwoScore;
		TypeStrokeTextView rankOneScore;
	}
}
