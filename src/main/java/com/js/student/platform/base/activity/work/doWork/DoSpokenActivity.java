/*
 * Runs one spoken-homework session. It reads the work id and help flags from the launching intent
 * and posts a request for the spoken list. On a success code it hands the response to a
 * main-thread handler, which blanks all scores, builds three section groups, merges cached units
 * and elapsed time, and then builds the fragment pager and the popup section list. A chronometer
 * measures time spent: the control button, the help screen, the answer sheet and leaving all stop
 * it, and returning results restart it. Scores arrive through onYzsSuccess into spokenListUnits,
 * and leaving either submits to the local cache or asks for confirmation when sections are still
 * unscored.
 */
package com.js.student.platform.base.activity.work.doWork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.api.entity.TripleStringInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.SpokenWorkResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.activity.work.AnswerSheetActivity;
import com.js.student.platform.base.activity.work.SpokenWorkDetailsActivity;
import com.js.student.platform.base.activity.work.WorkHelpActivity;
import com.js.student.platform.base.adapter.ChapterPagerAdapter;
import com.js.student.platform.base.adapter.SpokenPopupAdapter;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.bean.SpokenSection;
import com.js.student.platform.base.bean.SpokenUnit;
import com.js.student.platform.base.bean.SpokenWord;
import com.js.student.platform.base.bean.WordResult;
import com.js.student.platform.base.bean.WorkTime;
import com.js.student.platform.base.bean.WorkType;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.cache.dispatch.SpokenCache;
import com.js.student.platform.base.fragment.DoSpokenFragment;
import com.js.student.platform.base.listener.YzsResultListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DepthPageTransformer;
import com.js.student.platform.base.utils.DialogHelper;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PopupUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the five views wired in initListeners, as the dismiss listener of
 * the section popup, and as the listener that receives per-section scoring results.
 */
public class DoSpokenActivity extends BaseActivity implements
		PopupWindow.OnDismissListener, YzsResultListener {

	/**
	 * Handler the message that get from the server
	 */
	private static final int MESSAGE_LOAD = 0;

	/**
	 * Handler
	 */
	private static Handler handler;

	/**
	 * back button
	 */
	private ImageView backButton;

	/**
	 * button for work help
	 */
	private ImageView workHelpButton;

	/**
	 * answer sheet button to check chapter sections
	 */
	private ImageView answerSheetButton;

	/**
	 * elapsed time chronometer
	 */
	private Chronometer chronometer;

	/**
	 * time chronometer control button
	 */
	private Button chronographControl;

	/**
	 * view pager hold chapter fragment
	 */
	private ViewPager viewPager;

	/**
	 * root view
	 */
	private ViewGroup rootView;

	/**
	 * content view of the popup window with the section list
	 */
	private View popupView;

	/**
	 * expanded section list view in the popup window
	 */
	private ExpandableListView popupListView;

	/**
	 * fragment manager
	 */
	private FragmentManager fragmentManager;

	/**
	 * chapter adapter
	 */
	private ChapterPagerAdapter pagerAdapter;

	/**
	 * current fragment in the view pager
	 */
	private int currentPosition = 0;

	/**
	 * is timing
	 */
	private Boolean isTiming = false;

	/**
	 * group sections list
	 */
	private List<WorkType> sectionGroups;

	/**
	 * the spoken question info list
	 */
	private ArrayList<SpokenUnit> spokenListUnits;

	/**
	 * Copied from dataService in initData. Together with workId it keys every cache read and write
	 * and is handed to the popup adapter.
	 */
	private String serverUuid;

	/**
	 * Taken from the launching intent. It is sent in the list request, used as a cache key, and
	 * forwarded to every screen this activity opens.
	 */
	private String workId;

	/**
	 * Server time from the headers of the successful list response. computeEndTime parses it as
	 * "yyyy-MM-dd HH:mm:ss" and uses it as the base for the end time.
	 */
	private String startTime;

	/**
	 * Holds the end time most recently computed by buildSubmitInfo.
	 */
	private String endTime;

	/**
	 * Defaults to 0 when the extra is absent. In onClick, 0 shows a toast, 1 opens the help
	 * screen, and any other value does nothing.
	 */
	private int workHelpType;

	/**
	 * Forwarded unchanged as HELP_ANSWER_TYPE to the answer result screen.
	 */
	private String workSource;

	/**
	 * Chronometer text captured right after the saved time is restored. computeEndTime subtracts
	 * it, so only time spent in this session is added to startTime.
	 */
	private String lastElapsedText = "";

	private ViewGroup netProblemView;

	/**
	 * Chronometer text at the last buildSubmitInfo call, before end-time arithmetic.
	 */
	private String elapsedText;

	/**
	 * can show answer sheet flag
	 */
	private Boolean canShowAnswerSheet = true;

	/**
	 * Hidden for the rest of the activity's life on its first click.
	 */
	private ImageView tipsImage;

	/**
	 * View lookups, listener wiring and the list request all happen in onContentViewSet, not here.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_do_spoken);
	}

	/**
	 * Returns the live list, so changes made by a caller act on the same units this activity
	 * scores and submits.
	 */
	public ArrayList<SpokenUnit> getmSpokenListUnits() {
		return spokenListUnits;
	}

	/**
	 * set up the pager and the popup section list once the data has loaded
	 */
	private void startTimingAndShowUnits() {
		// start the timer
		chronometer.start();

		isTiming = true;

		// The pager adapter receives the same unit list the handler built. An offscreen limit of 1
		// keeps only the neighbouring fragments alive, and getFragments is indexed by pager
		// position throughout.
		fragmentManager = getSupportFragmentManager();
		pagerAdapter = new ChapterPagerAdapter(fragmentManager, dataService.getServerUuid(), workId, spokenListUnits);
		viewPager.setOffscreenPageLimit(1);
		viewPager.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new SpokenPageChangeListener());
		viewPager.setPageTransformer(true, new DepthPageTransformer());

		// The popup shares sectionGroups, whose fixed order (star, spoken, prepare) gives the
		// group positions 0, 1 and 2 that openSection branches on.
		SpokenPopupAdapter popupSectionAdapter = new SpokenPopupAdapter(this, sectionGroups, workId, serverUuid, true);
		popupListView.setAdapter(popupSectionAdapter);
		popupListView.setGroupIndicator(null);
		popupListView.setFocusable(true);
		popupSectionAdapter.setListener(new SpokenSectionClickListener());
		// Every group is expanded so all sections are visible at once.
		for (int i = 0; i < sectionGroups.size(); i++) {
			popupListView.expandGroup(i);
		}

		// Returning true consumes group clicks, so the user cannot collapse the expanded groups.
		popupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
				return true;
			}
		});
	}

	/**
	 * Must run before requestSpokenList, which sends serverUuid and workId; onContentViewSet calls
	 * it first.
	 */
	public void initData() {

		serverUuid = dataService.getServerUuid();

		Intent intent = getIntent();

		workId = intent.getStringExtra(AppConstants.DETAIL_TO_DO_SPOKEN_WORK_ID);

		workHelpType = intent.getIntExtra(AppConstants.DETAIL_TO_DO_SPOKEN_HAS_HELP, 0);

		workSource = intent.getStringExtra(AppConstants.HELP_ANSWER_TYPE);
	}

	/**
	 * A Handler built without a Looper argument binds to the thread calling this method, so the
	 * loaded data is applied there. onDismiss also posts its delayed re-enable through this
	 * handler. The handler must exist before requestSpokenList runs, because the success callback
	 * sends to it.
	 */
	private void createHandler() {
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message message) {

				switch (message.what) {
				case MESSAGE_LOAD:
					SpokenWorkResponse dataResource = (SpokenWorkResponse) message.obj;

					spokenListUnits = dataResource.getSpokenListUnits();

					// The order of these three adds fixes the group indexes that openSection
					// relies on: 0 is star work, 1 is spoken work and 2 is prepare work.
					sectionGroups = new ArrayList<WorkType>();

					sectionGroups.add(dataResource.getStarWork());
					sectionGroups.add(dataResource.getSpokenWork());
					sectionGroups.add(dataResource.getPrepareWork());

					// Blanking every unit and section score makes isHasCompleteAllWork treat all
					// sections as unanswered until the cache or a new scoring result fills them.
					for (int i = 0; i < spokenListUnits.size(); i++) {
						spokenListUnits.get(i).setUnitScore("");
						ArrayList<SpokenSection> spokenSections = spokenListUnits.get(i).getDetails();
						for (int j = 0; j < spokenSections.size(); j++) {
							spokenSections.get(j).setScore("");
						}
					}

					SessionData.getInstance().setGroups(sectionGroups);
					SessionData.getInstance().setText("spoken");

					// Whatever the cache returns becomes the working list. The server list was
					// already passed to SessionData and used for the groups.
					spokenListUnits = SpokenCache.loadSpokenUnits(DoSpokenActivity.this, spokenListUnits, serverUuid,
							workId);

					// savedTime is elapsed milliseconds from a previous session. Setting the base
					// to now minus that value makes the chronometer resume from it; for example
					// "90000" displays 01:30. An empty string leaves the base unchanged.
					String savedTime = SpokenCache.loadWorkTime(DoSpokenActivity.this, serverUuid, workId);
					Logger.logInfo("savedTime", "***" + savedTime);
					if (!savedTime.equals(""))
					// 设置计时的基础
					{
						chronometer.setBase(SystemClock.elapsedRealtime() - Long.parseLong(savedTime));
					}

					LoadingDialogUtils.hideLoading();
					chronometer.start();

					// Read right after start, so it holds the restored offset (for example
					// "01:30"). computeEndTime subtracts this offset.
					lastElapsedText = chronometer.getText().toString();

					startTimingAndShowUnits();

					break;
				}
				// Returning false only reports that the callback did not claim the message.
				return false;
			}
		});
	}

	/**
	 * Posts serverUuid and work_id. Only a SpokenWorkResponse carrying code 1001 enables the timer
	 * button and reaches the handler. A different code shows the server message, while a wrong
	 * type or a failure shows a generic error, and each of these paths disables the button and
	 * hides the loading dialog.
	 */
	private void requestSpokenList() {

		Map<String, String> params = new HashMap<String, String>();
		params.put(RequestKeys.SERVER_UUID, serverUuid);
		params.put("work_id", workId);

		String url = dataService.getBaseUrl() + "/spr/mob/stu/work/spokenList";

		Logger.logInfo("updateData", url + "?server_uuid=" + serverUuid + "&work_id=" + workId);

		LoadingDialogUtils.showLoading(this);
		RequestHelper.postRequest(url, params, 22, this, new RequestHelper.ResponseListener() {

			@Override
			public void onSuccess(Object result, HeadersResponse headers) {

				if ((result != null) && result instanceof SpokenWorkResponse) {
					SpokenWorkResponse dataResource = (SpokenWorkResponse) result;
					if (dataResource.getCode() == 1001) {

						chronographControl.setEnabled(true);

						Message handleMessage = handler.obtainMessage();
						handleMessage.what = MESSAGE_LOAD;

						// Recorded before the message is handled, so startTime is set by the time
						// any end time is computed.
						startTime = headers.getServerTime();
						Logger.logInfo("mStartTime", "mStartTime-->" + startTime);

						handleMessage.obj = result;
						handler.sendMessage(handleMessage);
					} else {

						chronographControl.setEnabled(false);

						ToastUtil.showToast(DoSpokenActivity.this, dataResource.getMessage());
					}
				} else {
					ToastUtil.showCommonError(DoSpokenActivity.this);
					chronographControl.setEnabled(false);
				}

				LoadingDialogUtils.hideLoading();
			}

			@Override
			public void onFailure() {
				chronographControl.setEnabled(false);
				ToastUtil.showCommonError(DoSpokenActivity.this);
				LoadingDialogUtils.hideLoading();
			}
		});
	}

	/**
	 * initialize all the listeners
	 */
	public void initListeners() {
		backButton.setOnClickListener(this);
		workHelpButton.setOnClickListener(this);
		answerSheetButton.setOnClickListener(this);
		chronographControl.setOnClickListener(this);
		tipsImage.setOnClickListener(this);
	}

	/**
	 * Follows the pager both to stop audio on hidden pages and to detect swipes past the last
	 * page.
	 */
	class SpokenPageChangeListener implements ViewPager.OnPageChangeListener {
		// counts idle scroll states on the last page; opens the answer sheet when the user swipes past it
		int swipeCount = 0;

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {

			// Resetting playback on every other fragment leaves audio only on the selected page.
			currentPosition = position;
			viewPager.setCurrentItem(position);

			for (int i = 0; i < pagerAdapter.getFragments().size(); i++) {
				if (position != i) {
					pagerAdapter.getFragments().get(i).resetPlayback();
				}
			}

		}

		@Override
		public void onPageScrollStateChanged(int state) {
			// Counts idle states while the last page is showing. With one unit, the first idle
			// there opens the answer sheet. With several units, arriving on the last page sets the
			// count to 1 and the next idle (a swipe against the end) reaches 2 and opens it.
			// Resetting to 1 lets one more swipe reopen the sheet after it returns. Leaving the
			// last page resets the count to 0.
			if (state == ViewPager.SCROLL_STATE_IDLE && currentPosition == spokenListUnits.size() - 1) {
				swipeCount++;
				Logger.logInfo("toAnswerSheetTag", "toAnswerSheetTag-->" + swipeCount);

				if (spokenListUnits.size() == 1 && swipeCount == 1) {
					swipeCount = 0;
					Logger.logInfo("mSpokenListUnits", "mSpokenListUnits-->" + spokenListUnits.toString());
					Intent intent = new Intent(DoSpokenActivity.this, AnswerSheetActivity.class);

					WorkTime workTime = buildSubmitInfo();

					intent.putExtra(AppConstants.DOING_SPOKEN_WORK_ID, workId);
					// Elapsed time is sent as a millisecond string; for example "03:10" becomes
					// "190000".
					intent.putExtra(AppConstants.DOING_SPOKEN_STOP_TIMES, parseTimeToMillis(chronometer.getText().toString().trim()) + "");

					intent.putExtra(AppConstants.DOING_SPOKEN_LIST_UNITS, spokenListUnits);

					intent.putExtra(AppConstants.DOING_SPOKEN_TIMES, workTime);

					baseStartActivityForResult(intent, AppConstants.REQUEST_CODE_ANSWER_SHEET);
					// The timer is stopped after the answer sheet is launched. onActivityResult
					// restarts it when the sheet returns RESULT_ANSWER_SHEET.
					stopTiming();
				} else if (spokenListUnits.size() != 1 && swipeCount == 2) {
					swipeCount = 1;
					Logger.logInfo("mSpokenListUnits", "mSpokenListUnits-->" + spokenListUnits.toString());
					Intent intent = new Intent(DoSpokenActivity.this, AnswerSheetActivity.class);

					WorkTime workTime = buildSubmitInfo();

					intent.putExtra(AppConstants.DOING_SPOKEN_WORK_ID, workId);
					intent.putExtra(AppConstants.DOING_SPOKEN_STOP_TIMES, parseTimeToMillis(chronometer.getText().toString().trim()) + "");

					intent.putExtra(AppConstants.DOING_SPOKEN_LIST_UNITS, spokenListUnits);

					intent.putExtra(AppConstants.DOING_SPOKEN_TIMES, workTime);
					baseStartActivityForResult(intent, AppConstants.REQUEST_CODE_ANSWER_SHEET);
					stopTiming();
				}

			} else if (state == ViewPager.SCROLL_STATE_IDLE && currentPosition != spokenListUnits.size() - 1) {
				swipeCount = 0;
			}
		}
	}

	/**
	 * The order matters: views are looked up first, then the handler is created and the intent is
	 * read, both before the request uses them. Without a network the list is not requested here,
	 * so pagerAdapter stays null and the timer button's click returns early.
	 */
	@Override
	protected void onContentViewSet() {
		rootView = (ViewGroup) findViewById(R.id.do_spoken_root);
		ScreenAdapter.adaptViewTreeDefault(rootView);

		backButton = (ImageView) findViewById(R.id.do_spoken_back);
		netProblemView = (ViewGroup) findViewById(R.id.net_problem);
		workHelpButton = (ImageView) findViewById(R.id.do_spoken_workhelp);
		answerSheetButton = (ImageView) findViewById(R.id.do_spoken_answersheet);
		chronometer = (Chronometer) findViewById(R.id.do_spoken_chronograph);
		chronographControl = (Button) findViewById(R.id.do_spoken_chronograph_control);
		// Inflated with no parent. It becomes the content of the popup shown from the answer-sheet
		// button.
		popupView = LayoutInflater.from(this).inflate(R.layout.pop_do_spoken_listview, null);
		popupListView = (ExpandableListView) popupView.findViewById(R.id.pop_do_spoken_list);
		viewPager = (ViewPager) findViewById(R.id.do_spoken_viewpager);
		tipsImage=(ImageView)findViewById(R.id.iv_tips);
		createHandler();
		initData();
		initListeners();

		if (isNetConneted) {
			netProblemView.setVisibility(View.GONE);
			chronographControl.setClickable(true);
			requestSpokenList();
		} else {
			netProblemView.setVisibility(View.VISIBLE);
			chronographControl.setClickable(false);
			isTiming = false;
		}

	}

	/**
	 * Changes only the flag; the chronometer is not started or stopped.
	 */
	public void setDoSpokenStart(Boolean isTiming) {
		this.isTiming = isTiming;
	}

	public Boolean getDoSpokenStart() {
		return isTiming;
	}

	public Button getmBtnTimeControl() {
		return chronographControl;
	}

	/**
	 * Rebases from the text currently displayed, so counting resumes from the shown value instead
	 * of jumping by the time spent stopped. For example, "02:15" sets the base to now minus
	 * 135000.
	 */
	public void startTiming() {
		chronometer.setBase(toElapsedBase(chronometer.getText().toString()));
		chronometer.start();
	}

	private void stopTiming() {
		chronometer.stop();
	}

	/**
	 * 将指定格式的字符串转化为chronometer.setBase(long)所需要的基准时间
	 */
	protected long toElapsedBase(String time) {

		String times[] = time.split(":");
		long temp = 0;
		if (times.length == 2) {
			temp = Integer.parseInt(times[0].trim()) * 1000 * 60 + Integer.parseInt(times[1].trim()) * 1000;
		} else if (times.length == 3) {
			temp = Integer.parseInt(times[0].trim()) * 1000 * 60 * 60 + Integer.parseInt(times[1].trim()) * 1000 * 60
					+ Integer.parseInt(times[2].trim()) * 1000;

		}

		return SystemClock.elapsedRealtime() - temp;
	}

	/**
	 * Uses the same parsing as toElapsedBase but returns plain milliseconds; for example, "05:30"
	 * gives 330000. Any other shape gives 0.
	 */
	protected long parseTimeToMillis(String time) {
		String times[] = time.split(":");
		long timeLong = 0;
		if (times.length == 2) {
			timeLong = Integer.parseInt(times[0].trim()) * 1000 * 60 + Integer.parseInt(times[1].trim()) * 1000;
		} else if (times.length == 3) {
			timeLong = Integer.parseInt(times[0].trim()) * 1000 * 60 * 60 + Integer.parseInt(times[1].trim()) * 1000
					* 60 + Integer.parseInt(times[2].trim()) * 1000;

		}
		return timeLong;
	}

	/**
	 * With no units loaded, the activity just finishes. With every section scored, it stops the
	 * current audio, finishes and submits. Otherwise it pauses the current player and builds a
	 * dialog: one choice leaves and submits the partial work, the other restarts the timer. When
	 * showDialog is false and work is unfinished, nothing is submitted and the activity stays open
	 * with its timer stopped.
	 */
	private void handleExit(boolean showDialog) {
		/* stop Timing first */
		stopTiming();

		if (spokenListUnits == null || spokenListUnits.isEmpty()) {
			finish();
		} else {

			if (isHasCompleteAllWork()) {
				pagerAdapter.getFragments().get(currentPosition).resetPlayback();
				finish();
				// finish() does not destroy the activity at once, so submitWork can still read the
				// chronometer and fields afterwards.
				submitWork();
			} else {
				pagerAdapter.getFragments().get(currentPosition).getPlayer().pause();
				DialogHelper alertDialog = new DialogHelper(this);
				alertDialog.setConfirmListener(new DialogHelper.ConfirmListener() {

					@Override
					public void onCancelClick() {
						pagerAdapter.getFragments().get(currentPosition).resetPlayback();
						finish();

						submitWork();
					}

					@Override
					public void onYesClick() {
						// Staying restarts the timer and resumes the player only if it was paused while
						// playing (pause() marks even a player that never started as paused).
						startTiming();
						if (pagerAdapter.getFragments().get(currentPosition).getPlayer().isPaused
								&& pagerAdapter.getFragments().get(currentPosition).getPlayer().hasPlayer()) {
							pagerAdapter.getFragments().get(currentPosition).getPlayer().resume();
						}
					}
				});

				if (showDialog) {
					alertDialog.showSelfDefineDialog("离开提醒", "作业还未完成，确定离开吗？", "取消", "暂时离开");
				}
			}
		}
	}

	/**
	 * Saves the units with the elapsed milliseconds as JSON, keyed by serverUuid and workId. It
	 * then stores the start and end times for this work under type "2".
	 */
	private void submitWork() {
		Long workTypeTime = parseTimeToMillis(chronometer.getText().toString().trim());
		Logger.logInfo("totalTime", "******" + workTypeTime);
		TripleStringInfo stringInfo = new TripleStringInfo(serverUuid, workId, SpokenCache.buildSpokenJson(
				spokenListUnits, workTypeTime.toString(), null, null));
		SpokenCache.saveWorkHelp(this, stringInfo);

		WorkTime workTime = buildSubmitInfo();
		StudentCacheDb.insertWorkTimes(this, serverUuid, workId, "2", workTime);
	}

	/**
	 * Also refreshes the elapsedText and endTime fields as a side effect.
	 */
	private WorkTime buildSubmitInfo() {
		elapsedText = chronometer.getText().toString().trim();
		endTime = computeEndTime(startTime, lastElapsedText, elapsedText);
		return new WorkTime(startTime, endTime);
	}

	/**
	 * Adds each field of (current elapsed minus last elapsed) to startTime. For example, with last
	 * "01:30" and now "03:10", it adds 0 hours, 2 minutes and -20 seconds, and Calendar normalises
	 * this to a net 1m40s. A field missing from a two-part string counts as 0, so "59:50" and
	 * "1:00:10" still differ by 20 seconds.
	 */
	private String computeEndTime(String startTime, String lastElapsedText, String elapsedText) {
		SimpleDateFormat formatter;
		Calendar cal = null;
		formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date dt = formatter.parse(startTime);
			cal = Calendar.getInstance();
			cal.setTime(dt);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String lastTime[] = lastElapsedText.split(":");
		String nowTime[] = elapsedText.split(":");
		int lastHour = 0, nowHour = 0;
		int lastMinute = 0, nowMinute = 0;
		int lastSecond = 0, nowSecond = 0;
		if (lastTime.length == 2) {
			lastMinute = Integer.parseInt(lastTime[0].trim());
			lastSecond = Integer.parseInt(lastTime[1].trim());
		} else if (lastTime.length == 3) {
			lastHour = Integer.parseInt(lastTime[0].trim());
			lastMinute = Integer.parseInt(lastTime[1].trim());
			lastSecond = Integer.parseInt(lastTime[2].trim());
		}
		if (nowTime.length == 2) {
			nowMinute = Integer.parseInt(nowTime[0].trim());
			nowSecond = Integer.parseInt(nowTime[1].trim());
		} else if (nowTime.length == 3) {
			nowHour = Integer.parseInt(nowTime[0].trim());
			nowMinute = Integer.parseInt(nowTime[1].trim());
			nowSecond = Integer.parseInt(nowTime[2].trim());
		}
		int hour = nowHour - lastHour;
		int minute = nowMinute - lastMinute;
		int second = nowSecond - lastSecond;

		cal.add(Calendar.HOUR_OF_DAY, hour);
		cal.add(Calendar.MINUTE, minute);
		cal.add(Calendar.SECOND, second);
		String endTime = formatter.format(cal.getTime());
		return endTime;
	}

	@Override
	public void onClick(View v) {

		// The control button's selected state means "paused". The first click pauses: it resets
		// the current page's audio and stops the timer. The next click resumes. The button's text
		// is set, and then its selection flips.
		switch (v.getId()) {
		case R.id.iv_tips:
			tipsImage.setVisibility(View.GONE);
			break;
		case R.id.do_spoken_back:
			handleExit(true);
			break;
		case R.id.do_spoken_workhelp:
			// Opening help stops the timer. onActivityResult restarts it when help returns
			// DO_SPOKEN_CODE_600.
			if (workHelpType == 0) {
				ToastUtil.showToast(this, "无作业帮助");
			} else if (workHelpType == 1) {
				Intent intentGoHelp = new Intent(this, WorkHelpActivity.class);
				intentGoHelp.putExtra(AppConstants.WORK_ID_TO_HELP, workId);

				baseStartActivityForResult(intentGoHelp, AppConstants.DO_SPOKEN_CODE_500);

				stopTiming();
			}
			break;
		case R.id.do_spoken_answersheet:
			// Stays false for 500 ms after any popup dismiss, which blocks reopening within that
			// window.
			if (canShowAnswerSheet) {

				PopupUtils.showPopupWithActivity(this, popupView, v, true, this, false, true);
			}

			break;
		case R.id.do_spoken_chronograph_control:
			if (pagerAdapter == null) {
				break;
			}
			Button button = (Button) v;
			if (v.isSelected()) {
				isTiming = true;
				button.setText("暂停");
				startTiming();
			} else {
				pagerAdapter.getFragments().get(currentPosition).resetPlayback();
				isTiming = false;
				button.setText("开始");
				stopTiming();
			}
			button.setSelected(!button.isSelected());
			break;
		}
	}

	/**
	 * expanded section click listener
	 */
	private class SpokenSectionClickListener implements SpokenPopupAdapter.OnChildClickListener {

		@Override
		public void onChildClick(int groupPosition, final int childPosition) {

			openSection(groupPosition, childPosition);

		}

	}

	@Override
	public void onDismiss() {

		canShowAnswerSheet = false;

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				canShowAnswerSheet = true;
			}
		}, 500);

		PopupUtils.restoreBackground(this);
	}

	/**
	 * A review result (request 100 or 200 with result 300) carries a unit position. It refreshes
	 * that fragment and applies scores and word spans only when both maps are present. It then
	 * replaces the unit in the list and in the fragment's arguments, so a recreated fragment also
	 * gets the updated unit.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if ((requestCode == AppConstants.REVIEWING_CODE_100 || requestCode == AppConstants.REVIEWING_CODE_200)
				&& resultCode == AppConstants.REVIEWING_CODE_300) {
			int position = data.getIntExtra(AppConstants.REVIEWING_UNIT_POSITION, 0);
			SpokenUnit spokenListUnit = (SpokenUnit) data.getSerializableExtra(AppConstants.REVIEWING_SPOKEN_LIST_UNIT);

			HashMap<Integer, SpannableString> mUnits = (HashMap<Integer, SpannableString>) data.getSerializableExtra(AppConstants.REVIEWING_UNITS);
			HashMap<Integer, String> mScores = (HashMap<Integer, String>) data.getSerializableExtra(AppConstants.REVIEWING_SCORES);

			pagerAdapter.getFragments().get(position).refreshScore();

			if (mUnits != null && mScores != null) {

				pagerAdapter.getFragments().get(position).updateScore(mScores);
				pagerAdapter.getFragments().get(position).getAdapter().setScores(mScores);
				pagerAdapter.getFragments().get(position).getAdapter().setUnits(mUnits);
				pagerAdapter.getFragments().get(position).getAdapter().notifyDataSetChanged();
			}

			if (spokenListUnit != null) {
				spokenListUnits.set(position, spokenListUnit);

				pagerAdapter.getFragments().get(position).getArguments().putSerializable("spokenListUnit",
						spokenListUnit);
			}
		}

		if (requestCode == AppConstants.DO_SPOKEN_CODE_500 && resultCode == AppConstants.DO_SPOKEN_CODE_600) {
			startTiming();
		}

		if (requestCode == AppConstants.REQUEST_CODE_ANSWER_SHEET && resultCode == AppConstants.RESULT_ANSWER_SHEET) {
			startTiming();
		}
	}

	/**
	 * show some message after click the PC complete section
	 *
	 * @param groupPosition
	 * @param sectionPosition
	 */
	private void showPcCompleteTip(int groupPosition, int sectionPosition) {

		DialogHelper alertDialog = new DialogHelper(this);
		alertDialog.setConfirmListener(new DialogHelper.ConfirmListener() {

			@Override
			public void onCancelClick() {

			}

			@Override
			public void onYesClick() {
				PopupUtils.dismissAndRestore(DoSpokenActivity.this);

			}
		});

		if (sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getIsCommit().equals("0"))
		{

			alertDialog.showSelfDefineDialog("温馨提醒", "快点前往PC端完成作业吧!", "确定", "取消");
		}

	}

	/**
	 * Group 0 (star work) is locked while progressStatus is "0". When open, an uncommitted section
	 * opens DoWorkActivity with StarStatus "yes" and leaves, and a committed one opens the results
	 * with work type "1". Group 1 jumps the pager to the matching unit or opens its details. Any
	 * other group mirrors group 0 without the lock, using StarStatus "no" and work type "3".
	 */
	private void openSection(int groupPosition, int sectionPosition) {

		if (groupPosition == 0) {
			if (!sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getProgressStatus().equals("0")) {

				PopupUtils.dismiss();

				if (sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getIsCommit().equals("0"))
				{

					Intent intent = new Intent(DoSpokenActivity.this, DoWorkActivity.class);
					intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workId);
					intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getTypeId());
					intent.putExtra("StarStatus", "yes");
					startActivity(intent);
					handleExit(false);
					finish();
				} else {
					Intent intent = new Intent(DoSpokenActivity.this, AnswerResultActivity.class);
					intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workId);
					intent.putExtra(AppConstants.ORAL_REPORT_WORK_TYPE, "1");
					intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getTypeId());
					intent.putExtra(AppConstants.HELP_ANSWER_TYPE, workSource);
					ArrayList<MenuInfo> mMenuInfoList = new ArrayList<MenuInfo>();
					MenuInfo menuInfo = new MenuInfo();
					menuInfo.setMenuName(sectionGroups.get(groupPosition).getTypeName());
					menuInfo.setMenuId(sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getTypeId());
					mMenuInfoList.add(menuInfo);
					intent.putExtra("mMenuInfoList", mMenuInfoList);
					startActivity(intent);
					handleExit(false);
				}
			} else {
				Toast.makeText(DoSpokenActivity.this, "您的上一星级题得分率未达标，不能继续做题！", Toast.LENGTH_LONG).show();
				PopupUtils.dismiss();
			}

		} else if (groupPosition == 1) {
			PopupUtils.dismiss();
			if (sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getIsCommit().equals("0"))
			{

				int mPosition = 0;
				// If several units share the type id, the last one wins. If none matches, the
				// pager goes to page 0.
				for (int i = 0; i < spokenListUnits.size(); i++) {
					if (spokenListUnits.get(i).getTypeId()
							.equals(sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getTypeId())) {
						mPosition = i;
					}
				}

				viewPager.setCurrentItem(mPosition);
			} else {
				String typeId = sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getTypeId();
				String typeTitle = sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getTypeTitle();

				Intent intentSpoken = new Intent(DoSpokenActivity.this, SpokenWorkDetailsActivity.class);
				intentSpoken.putExtra(AppConstants.RANKING_WORK_ID, workId);
				intentSpoken.putExtra(AppConstants.RANKING_SUBJECT_ID, typeId);
				intentSpoken.putExtra(AppConstants.RANKING_SUBJECT_NAME, typeTitle);
				// The details screen opens on top; this activity keeps running with its timer.
				baseStartActivity(intentSpoken);
			}

		} else {
			PopupUtils.dismiss();
			if (sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getIsCommit().equals("0"))
			{

				Intent intent = new Intent(DoSpokenActivity.this, DoWorkActivity.class);
				intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workId);
				intent.putExtra("StarStatus", "no");
				intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getTypeId());
				startActivity(intent);
				handleExit(false);
				finish();
			} else {
				Intent intent = new Intent(DoSpokenActivity.this, AnswerResultActivity.class);
				intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workId);
				intent.putExtra(AppConstants.ORAL_REPORT_WORK_TYPE, "3");
				intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getTypeId());
				intent.putExtra(AppConstants.HELP_ANSWER_TYPE, workSource);
				ArrayList<MenuInfo> mMenuInfoList = new ArrayList<MenuInfo>();
				MenuInfo menuInfo = new MenuInfo();
				menuInfo.setMenuName(sectionGroups.get(groupPosition).getTypeName());
				menuInfo.setMenuId(sectionGroups.get(groupPosition).getUnits().get(sectionPosition).getTypeId());
				mMenuInfoList.add(menuInfo);
				intent.putExtra("mMenuInfoList", mMenuInfoList);
				startActivity(intent);
				handleExit(false);
			}
		}
	}

	/**
	 * is hava answer all question
	 * 
	 * @return 有全部回答返回true 存在没有回答 返回false
	 */
	public Boolean isHasCompleteAllWork() {

		for (int i = 0; i < spokenListUnits.size(); i++) {
			for (int j = 0; j < spokenListUnits.get(i).getDetails().size(); j++) {
				if (spokenListUnits.get(i).getDetails().get(j).getScore().equals("")) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public void onYzsSuccess(int mUnitPosition, int mSectionPosition, String result) {

		Logger.logInfo("DoSpokenActivity", "mUnitPosition:" + mUnitPosition + " mSectionPosition:" + mSectionPosition
				+ " result:" + result);

		// The score is truncated by the int cast, so 87.6 is stored as "87". The recording path
		// comes from VoiceRecorder using the section's spokenId.
		SectionResult spokenScoreDataInfo = new SectionResult(result);
		String scoreStr = String.valueOf((int) spokenScoreDataInfo.getScore());
		VoiceRecorder voiceRecorder = new VoiceRecorder();

		spokenListUnits.get(mUnitPosition).getDetails().get(mSectionPosition).setScore(scoreStr);
		spokenListUnits
				.get(mUnitPosition)
				.getDetails()
				.get(mSectionPosition)
				.setRecordPath(
						voiceRecorder.getFilePath(spokenListUnits.get(mUnitPosition).getDetails().get(mSectionPosition)
								.getSpokenId()));

		// The section's word list is rebuilt from scratch on each result, and the raw result
		// string is kept alongside it in wordsData.
		ArrayList<SpokenWord> spokenSectionWords = new ArrayList<SpokenWord>();
		List<WordResult> spokenWordList = spokenScoreDataInfo.getWordResults();
		for (int i = 0; i < spokenWordList.size(); i++) {
			SpokenWord spokenWord = new SpokenWord();
			spokenWord.setWord(spokenWordList.get(i).getText());
			spokenWord.setWordScore(String.valueOf(spokenWordList.get(i).getScore()));
			spokenSectionWords.add(spokenWord);
		}

		spokenListUnits.get(mUnitPosition).getDetails().get(mSectionPosition).setWords(spokenSectionWords);
		spokenListUnits.get(mUnitPosition).getDetails().get(mSectionPosition).setWordsData(result);
		Logger.logInfo("DoSpokenActivity", spokenListUnits.toString());
	}

	/**
	 * No state changes, so the section's score stays "" and it still counts as unanswered.
	 */
	@Override
	public void onYzsError(int mUnitPosition, int mSectionPosition, int errorId) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through the same exit handling as the back button, and the key is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			handleExit(true);
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Stops each fragment's adapter on pause; the chronometer keeps running here.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (pagerAdapter != null) {
			List<DoSpokenFragment> fragmentList = pagerAdapter.getFragments();
			for (int i = 0; i < fragmentList.size(); i++) {
				fragmentList.get(i).stopAdapter();
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closes a popup that is still open and restores the background dimmed for it.
		if (PopupUtils.isShowing()) {
			PopupUtils.dismissAndRestore(this);
		}

	}

	@Override
	public void onNetChanged() {

		super.onNetChanged();

		// When the network returns, the banner is hidden and the flag is set, but the chronometer
		// is not restarted here. When the network is lost, the timer stops and the control button
		// stops taking clicks.
		if (NetworkUtils.isNetworkAvailable(this)) {
			netProblemView.setVisibility(View.GONE);
			chronographControl.setClickable(true);
			isTiming = true;
		} else {
			netProblemView.setVisibility(View.VISIBLE);
			stopTiming();
			chronographControl.setClickable(false);
			isTiming = false;

		}
	}

	@Override
	public void dissMissNoNetWorn() {
		super.dissMissNoNetWorn();
		// Hides only the banner; the clickable state and the timer are left as they are.
		netProblemView.setVisibility(View.GONE);
	}
}
