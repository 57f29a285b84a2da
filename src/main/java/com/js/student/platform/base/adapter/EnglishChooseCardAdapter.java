/*
 * Binds a grid of word cards, each with a front showing the word and a back showing the word's
 * image and a star group. getView reuses a CardViewHolder kept as the view tag, fills the word and
 * image from the WordListInfo at that position, shows stars only on cards whose word matches the
 * word given to the constructor, and turns every card back to its front. The camera distance set
 * on each card scales with screen density and sets the perspective if the card is rotated in 3D.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.entity.WordListInfo;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

/**
 * 单词选择卡片适配器
 */
public class EnglishChooseCardAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<WordListInfo> items;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Compared with each item's word to decide which cards show their star group; nothing
	 * reassigns it after construction.
	 */
	private String selectedWord;


	public EnglishChooseCardAdapter(Context context, ArrayList<WordListInfo> items,
			String requierdWords) {
		this.context = context;
		this.items = items;
		selectedWord = requierdWords;
		// A null list becomes an empty one, so the adapter reports zero cards.
		if (items == null)
			this.items = new ArrayList<WordListInfo>();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		CardViewHolder holder;
		if (convertView == null) {
			holder = new CardViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_english_choose_gv_card, null);
			// 视图调整
			ScreenAdapter.adaptViewTreeDefault((LinearLayout) convertView
					.findViewById(R.id.item_english_choose_rl_card_root));
			
			holder.cardLayout = (RelativeLayout) convertView
					.findViewById(R.id.item_english_choose_rl_card);
			holder.wordText = (TypeFaceTextView) convertView
					.findViewById(R.id.item_english_choose_front_tv_word);
			holder.starLayout = (LinearLayout) convertView
					.findViewById(R.id.item_english_choose_back_ll_star_group);
			holder.wordImage = (ImageView) convertView
					.findViewById(R.id.item_english_choose_back_iv_word_img);
			holder.frontLayout = (LinearLayout) convertView
					.findViewById(R.id.item_english_choose_card_front);
			holder.backLayout = (LinearLayout) convertView
					.findViewById(R.id.item_english_choose_card_back);
			
			convertView.setTag(holder);
		} else {
			holder = (CardViewHolder) convertView.getTag();
		}

		String word = items.get(position).getWord();
		holder.wordText.setText(word);
		// Requested on every bind, recycled views included, so the image follows the card's
		// current position.
		CommonUtils.displayImageSized(items.get(position)
				.getWordImg(), holder.wordImage, 
				imageLoader, R.drawable.english_unit_rect_loading,
				R.drawable.english_unit_rect_loadfail);
		
		// Every card whose word matches selectedWord shows stars, so two items with the same word
		// both show them.
		if(CommonUtils.isEqualSafe(word, selectedWord)){
			holder.starLayout.setVisibility(View.VISIBLE);
		}else {
			holder.starLayout.setVisibility(View.GONE);
		}

		// The back is INVISIBLE, so it keeps its layout space; resetting on each bind makes a
		// recycled card that was left on its back start on the front again.
		holder.frontLayout.setVisibility(View.VISIBLE);
		holder.backLayout.setVisibility(View.INVISIBLE);
		// Recomputed on each bind; at density 2.0 the distance is 10000 × 2.0 = 20000, so
		// perspective stays alike across screen densities.
		applyCameraDistance(holder.cardLayout);

		return convertView;
	}

	/**
	 * 按屏幕密度设置卡片的相机距离
	 * */
	private void applyCameraDistance(RelativeLayout cardLayout) {
		// 屏幕密度
		float density = context.getResources().getDisplayMetrics().density;
		// 计算相机距离
		float cameraDistance = 10000 * density;
		// 设置相机距离
		cardLayout.setCameraDistance(cameraDistance);
	}

	class CardViewHolder {
		private RelativeLayout cardLayout;
		private TypeFaceTextView wordText;
		private ImageView wordImage;
		private LinearLayout starLayout;
		private LinearLayout frontLayout, backLayout;
	}
}
