/*
 * Lists English practice modes still to be done, one ScoreItem per row. Each row shows its part
 * text (url), its mode name and an icon chosen from the item's level. For the dubbing mode it
 * checks the local StudentCacheDb for a dubbing record of the book whose id is in the item's hint,
 * and shows a progress view while no record exists. Each row is inflated once and reused through a
 * holder in the view tag, so every bind sets the progress view's visibility again.
 */
package com.js.student.platform.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.base.bean.ScoreItem;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.view.ProgressImageView;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EnglishChooseWaitAdapter extends BaseAdapter{
	
	/**
	 * Mode ids are matched against ScoreItem.getLevel() in getView to pick the row icon. Id 15
	 * also decides whether the dubbing progress view appears.
	 */
	public static final int MODE_FOLLOW_READ = 1;//1,跟读
	public static final int MODE_READ_ALOUD = 2;//2,朗读
	public static final int MODE_CHOOSE_READ = 3;//3,选合度
	public static final int MODE_LISTEN_CHOOSE = 4;//4,听语选
	public static final int MODE_LISTEN_ORIGINAL = 5;//5,听原音
	
	/**
	 * Ids 6 to 10 get the same icons as ids 1 to 5 in getView.
	 */
	public static final int MODE_FOLLOW_READ_ALT = 6;
	public static final int MODE_READ_ALOUD_ALT = 7;
	public static final int MODE_CHOOSE_READ_ALT = 8;
	public static final int MODE_LISTEN_CHOOSE_ALT = 9;
	public static final int MODE_LISTEN_ORIGINAL_ALT = 10;
	public static final int MODE_READ_TOGETHER = 11;
	public static final int MODE_TWO_PERSON_READ = 12;
	public static final int MODE_RECORD = 13;//13,录音
	public static final int MODE_FOLLOW_READ_BIS = 14;
	public static final int MODE_DUBBING = 15;//配音
	
	private Context context;
	private ArrayList<ScoreItem> items;
	private String userId;
	
	public EnglishChooseWaitAdapter(Context context,ArrayList<ScoreItem> items) {
		this.context = context;
		this.items = items;
		// A null list is replaced by an empty one so getCount and getView never see null.
		if (this.items == null) {
			this.items = new ArrayList<ScoreItem>();
		}
		// The user code is read once here; later changes to the stored code are not seen by this
		// adapter. It is the uuid DoEnglishChooseModeActivity keys its dubbing records by.
		userId = PreferenceConfig.getInstance(context).getUuid();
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
		
		ChooseWaitViewHolder viewHolder = null;
		
		if (convertView == null) {
			viewHolder = new ChooseWaitViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_english_mode_choose_wait, null);
			RelativeLayout rlRoot = (RelativeLayout) convertView
					.findViewById(R.id.item_english_mode_choose_wait_rl_root);
			// Screen adaptation runs only on a newly inflated row, not again when a row is reused.
			ScreenAdapter.adaptViewTreeDefault(rlRoot);
			viewHolder.partText = (TextView) convertView
					.findViewById(R.id.item_english_mode_choose_wait_tv_part);
			viewHolder.modeText = (TextView) convertView
					.findViewById(R.id.item_english_mode_choose_wait_tv_mode);
			viewHolder.iconView = (ImageView) convertView
					.findViewById(R.id.item_english_mode_choose_wait_iv_mode);
			viewHolder.progressView = (ProgressImageView) convertView.findViewById(R.id.piv_item_mode_progress);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ChooseWaitViewHolder)convertView.getTag();
		}
		String part = items.get(position).getUrl();
		String mode = items.get(position).getName();
		int modeId = items.get(position).getLevel();
		
		viewHolder.partText.setText(part);
		viewHolder.modeText.setText(mode);
		
		// The && checks the mode first, so the database lookup runs only for dubbing rows. A
		// dubbing row with no stored record for its book shows the progress view: level 15 with a
		// count of 0 shows it, and level 15 with a count of 2 hides it.
		if (modeId == MODE_DUBBING && !isBookLearned(items.get(position).getHint())) {
			viewHolder.progressView.setVisibility(View.VISIBLE);
		} else {
			// Every other case sets GONE explicitly, since a reused row may still show the view
			// from an earlier dubbing item.
			viewHolder.progressView.setVisibility(View.GONE);
		}
		
		// Picks the icon drawable by mode id, and several ids map to the same drawable. Any id
		// outside 1 to 15 hits default and leaves the background as it was.
		switch (modeId) {
		case MODE_FOLLOW_READ:
			viewHolder.iconView.setBackgroundResource(R.drawable.icon_english_choose_wait_gendu);
			break;
		case MODE_READ_ALOUD:
			viewHolder.iconView.setBackgroundResource(R.drawable.icon_english_choose_wait_langdu);
			break;
		case MODE_CHOOSE_READ:
			viewHolder.iconView.setBackgroundResource(R.drawable.icon_english_choose_wait_xuanhedu);
			break;
		case MODE_LISTEN_CHOOSE:
			viewHolder.iconView.setBackgroundResource(R.drawable.icon_english_choose_wait_tingyuxuan);
			break;
		case MODE_LISTEN_ORIGINAL:
			viewHolder.iconView.setBackgroundResource(R.drawable.icon_english_choose_wait_tingyuanyin);
			break;
		case MODE_FOLLOW_READ_ALT:
			viewHolder.iconView.setBackgroundResource(R.drawable.icon_english_choose_wait_gendu);
			break;
		case MODE_READ_ALOUD_ALT:
			viewHolder.iconView.setBackgroundResource(R.drawable.icon_english_choose_wait_langdu);
			break;
		case MODE_CHOOSE_READ_ALT:
			viewHolder.iconView.setBackgroundResource(R.drawable.icon_english_choose_wait_xuanhedu);
			break;
		case MODE_LISTEN_CHOOSE_ALT:
			viewHolder.iconView.setBackgroundResource(R.drawable.icon_english_choose_wait_tingyuxuan);
			break;
		case MODE_LISTEN_ORIGINAL_ALT:
			viewHolder.iconView.setBackgroundResource(R.drawable.icon_english_choose_wait_tingyuanyin);
			break;
		case MODE_READ_TOGETHER:
			viewHolder.iconView.setBackgroundResource(R.drawable.con_icon_yued);
			break;
		case MODE_TWO_PERSON_READ:
			viewHolder.iconView.setBackgroundResource(R.drawable.con_icon_erge);
			break;
		case MODE_RECORD:
			viewHolder.iconView.setBackgroundResource(R.drawable.record_button_normal);
			break;
		case MODE_FOLLOW_READ_BIS:
			viewHolder.iconView.setBackgroundResource(R.drawable.icon_english_choose_wait_gendu);
			break;
		case MODE_DUBBING:
			viewHolder.iconView.setBackgroundResource(R.drawable.con_icon_peiyin);
			break;
		default:
			break;
		}
		
		return convertView;
	}
	
	
	

	/**
	 * Swaps the list reference without notifying, so call notifyDataSetChanged afterwards to
	 * redraw.
	 */
	public void setItems(ArrayList<ScoreItem> items) {
		this.items = items;
	}


	/**
     * 判断该书本是否已有配音记录
     */
    private boolean isBookLearned(String lessonId) {
    	// Builds the query keys: the user uuid, the given id as book_id and an empty unit_id. The
    	// book counts as learned when countDubInfo returns more than zero records.
    	Map<String, String> params = new HashMap<String, String>();
        params.put(RequestKeys.SERVER_UUID, userId);
        params.put("book_id", lessonId);
        params.put("unit_id", "");
        return StudentCacheDb.countDubInfo(context, params) > 0;
    }

    /**
     * Child views are looked up once per inflated row and reused through the view tag.
     */
    class ChooseWaitViewHolder{
		TextView partText ;
		TextView modeText ;
		ImageView iconView ;
		ProgressImageView progressView;
	}
}
