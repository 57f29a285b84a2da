/*
 * Shows one picture-book section: a picture, a list of its sentences and a link that switches
 * every sentence between two display states. The section arrives through the fragment arguments,
 * and initView reads it, binds the views and builds the list adapter before any click or highlight
 * can touch them. Playback code drives highlighting through the public methods, which post
 * messages to highlightHandler. The handler turns a playback time into the sentence that has
 * begun, using start times parsed from each item's icon text. Both paths change fields on the
 * shared sentences list and then refresh the adapter.
 */
package com.js.student.platform.base.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.entity.ExerciseGroupInfo;
import com.js.student.platform.api.entity.ExerciseItemInfo;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.adapter.PictureBookContentAdapter;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;

public class PictureBookSectionFragment extends BaseFragment {
	/**
	 * These codes go into each item's status for translation mode and into its level for
	 * highlighting; 0 is also written as a level.
	 */
	private static final int STATE_DEFAULT = 1;
	private static final int STATE_ACTIVE  = 2;
	private static final int STATE_PLAYED  = 3;
	
	private RelativeLayout rootLayout;
	private ImageView pictureView;
	private ListView listView;
	private TextView translateView;
	
	private ExerciseGroupInfo sectionInfo;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ArrayList<ExerciseItemInfo> sentences;
	private PictureBookContentAdapter adapter;
	/**
	 * Starts true, so the first click on the translation link switches to STATE_ACTIVE.
	 */
	private boolean translated = true;
	
	public static PictureBookSectionFragment newInstance(ExerciseGroupInfo sectionInfo) {
		PictureBookSectionFragment f = new PictureBookSectionFragment();	
		Bundle args = new Bundle();
		// readArguments reads the section back under this same key.
		args.putSerializable("sectionInfo", sectionInfo);
		f.setArguments(args);

		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_picture_book_section, container, false);
	}

	@Override
	protected void initView(View rootView) {
		// The steps below use sectionInfo, the views and sentences, so these three calls must run
		// first.
		readArguments();
		bindViews(rootView);
		bindListeners();
		
		// The group name is passed to displayImage as the image source; a blank one hides the
		// picture but keeps its space.
		if (CommonUtils.isBlankOrNull(sectionInfo.getGroupName())) {
			pictureView.setVisibility(View.INVISIBLE);
		} else {
			pictureView.setVisibility(View.VISIBLE);
			CommonUtils.displayImage(sectionInfo.getGroupName(), pictureView, imageLoader,
					R.drawable.picture_loading);
		}
		// Shows the translation link once any sentence has a non-blank summary; this loop never
		// hides it.
		for (int i = 0; i < sectionInfo.getItems().size(); i++) {
			if (!CommonUtils.isBlankOrNull(sectionInfo.getItems().get(i)
					.getSummary())) {
				translateView.setVisibility(View.VISIBLE);
			}
		}
		adapter = new PictureBookContentAdapter(sectionInfo
				.getItems(), getActivity());
		listView.setAdapter(adapter);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_translation:
			if (translated) {
				setTranslationMode(STATE_ACTIVE, "查看原文");
				translated = false;
			} else {
				setTranslationMode(STATE_DEFAULT, "查看译文");
				translated = true;
			}
			break;
		default:
			break;
		}
	}
	
	private void readArguments() {
		sectionInfo = (ExerciseGroupInfo) getArguments().getSerializable("sectionInfo");
		sentences = sectionInfo.getItems();
	}
	
	private void bindViews(View rootView) {
		rootLayout = (RelativeLayout) rootView.findViewById(R.id.rl_root);
		pictureView = (ImageView) rootView.findViewById(R.id.iv_picture);
		listView = (ListView) rootView.findViewById(R.id.lv_content);
		translateView =  (TextView) rootView.findViewById(R.id.tv_translation);

		ScreenAdapter.adaptViewTreeDefault(rootLayout);
	}
	
	private void bindListeners() {
		translateView.setOnClickListener(this);
	}
	
	/**
	 * Writes the state into every sentence before one adapter refresh, so the list redraws once.
	 */
	private void setTranslationMode(int state, String str) {
		for (int i = 0; i < sentences.size(); i++) {
			sentences.get(i).setStatus(state);
		}
		adapter.notifyDataSetChanged();
		translateView.setText(str);
	}
	/**
	 * These public methods only queue a message. highlightHandler then runs the update on the looper of
	 * the thread that created the fragment.
	 */
	public void resetHighlights(){
		Message msg =  Message.obtain();
		msg.what =2;
		highlightHandler.sendMessage(msg);
	}
	public void highlightAt(int timeMillis) {
		Message msg =  Message.obtain();
		msg.what =1;
		msg.arg1 =  timeMillis;
		highlightHandler.sendMessage(msg);
		
	}
	public void clearLastHighlight() {
		Message msg =  Message.obtain();
		msg.what = 3;
		highlightHandler.sendMessage(msg);
		
	}
	private Handler highlightHandler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			// 更新状态
			case 1: {
				int timeMillis = msg.arg1; 
				int index = 0;
				// Counts sentences that start strictly before timeMillis. With starts 0:00.0,
				// 0:02.5 and 0:05.0 and timeMillis 3000, index is 2, so item 0 gets level 0 and
				// item 1 gets STATE_ACTIVE. With ascending start times this is the latest sentence
				// that has begun.
				for (int i = 0; i < sentences.size(); i++) {
					ExerciseItemInfo item = sentences.get(i);
					int startTime = parseTimeMillis(item.getIcon());
					if (startTime < timeMillis) {
						index++;
					}
				}

				// At time 0 no sentence counts, so nothing changes and the list does not scroll.
				if (index > 0) {
					for (int i = 0; i < index - 1; i++) {
						ExerciseItemInfo item = sentences.get(i);
						item.setLevel(0);
					}
					ExerciseItemInfo item = sentences.get(index - 1);
					item.setLevel(STATE_ACTIVE);
					listView.smoothScrollToPosition(index + 1);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			case 2: {
				for (int i = 0; i < sentences.size(); i++) {
					ExerciseItemInfo item = sentences.get(i);
					item.setLevel(STATE_DEFAULT);
					listView.smoothScrollToPosition(0);
					adapter.notifyDataSetChanged();
				}
				break;
			}
			// Clears only the last sentence's highlight and expects the list to be non-empty.
			case 3:{
				ExerciseItemInfo item = sentences.get(sentences.size() - 1);
				item.setLevel(0);
				adapter.notifyDataSetChanged();
				break;
			}
			}
		}


	};
	
	/**
	 * Reads minutes before the colon and decimal seconds after it, so 1:02.5 gives 60000 + 2500 =
	 * 62500. Null or a non-numeric part gives 0.
	 */
	public int parseTimeMillis(String startTime) {
		int time = 0;
		if (startTime != null) {
			try {
				String[] result = startTime.split(":");
				time = Integer.parseInt(result[0]) * 60 * 1000
						+ (int) (Float.valueOf(result[1]) * 1000);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return time;

	}
}
