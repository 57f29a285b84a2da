/*
 * Drives a list of sentences through two timed passes: a read pass that plays each sentence's
 * sample audio, beeps, records and scores the student, and a listen pass that replays the saved
 * recordings one row after another. Every per-row object (scorer, two players, beep player, row
 * view, progress bar) sits in a map keyed by list position, and the position counters currentIndex
 * and playIndex pick which row each step works on. A Handler bound to the constructing thread's
 * looper carries each step, while timer threads only post messages to it. Scoring results come
 * back through the YzsResultListener methods and playback ends through musicCompletion, and these
 * callbacks start the next row or report the end of the pass to the callbacks passed in.
 */
package com.js.student.platform.base.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.bean.SpokenSection;
import com.js.student.platform.base.bean.SpokenUnit;
import com.js.student.platform.base.bean.SpokenWord;
import com.js.student.platform.base.bean.WordResult;
import com.js.student.platform.base.listener.ListenOverCallback;
import com.js.student.platform.base.listener.MusicCompletionListener;
import com.js.student.platform.base.listener.RecordOverCallback;
import com.js.student.platform.base.listener.VolumeRecordOverListener;
import com.js.student.platform.base.listener.YzsResultListener;
import com.js.student.platform.base.listener.YzsVolumeListener;
import com.js.student.platform.base.utils.MusicPlayerHelper;
import com.js.student.platform.base.utils.SoundEffectPlayer;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 句子朗读适配器
 */
public class ReadSentenceAdapter extends BaseAdapter implements MusicCompletionListener, YzsResultListener {

	// 评分失败时的错误码
	private int errorCode = 200;

	private Activity activity;
	/**
	 * Used here only to build each row's VoiceRecorder.
	 */
	private String sectionTag;

	/**
	 * Every per-row map below is keyed by an index into this unit's details list.
	 */
	private SpokenUnit section;
	private ListView listView;

	/**
	 * Filled by getView, so a row has an entry only after the list has shown that position.
	 */
	private Map<Integer, RelativeLayout> rowLayouts;	// 行布局集合
	private Map<Integer, ProgressBar> progressBars;		// 行进度条集合

	/**
	 * Advanced only by onYzsSuccess and reset to 0 by MSG_FINISH_READING; it picks the row that is
	 * scored.
	 */
	public int currentIndex = 0;						// 当前朗读的语句在列表中的位置（从0开始）
	/**
	 * Advanced by the completion branches for both readType 3 and readType 4 in musicCompletion,
	 * not only during listening.
	 */
	public int playIndex = 0;							// 当前播放的语句在列表中的位置（从0开始）

	/**
	 * Each recorder reports back to this adapter, tagged with its row index.
	 */
	private HashMap<Integer, VoiceRecorder> scorers = new HashMap<Integer, VoiceRecorder>();		// 评分对象集合
	/**
	 * listenPlayers replay the student's saved recordings (readType 3); readPlayers play each
	 * sentence's sample audio (readType 4).
	 */
	public Map<Integer, MusicPlayerHelper> listenPlayers, readPlayers;

	/**
	 * Each one plays the beep that comes before recording; when it finishes, startListener starts
	 * the recorder.
	 */
	private Map<Integer, SoundEffectPlayer> soundPlayers;// 提示音播放器集合

	private ProgressBar progressBar;		// 进度条
	private TimerTask progressTask;			// 进度任务
	private Timer progressTimer;			// 进度计时器
	/**
	 * Milliseconds of recording shown so far; it is set back to 0 before the next row and in
	 * stopRecording.
	 */
	private int progressAccum = 0;			// 进度累计

	private TimerTask scrollTask;			// 滚动任务
	private Timer scrollTimer;				// 滚动计时器

	private TimerTask listenTask;
	private Timer listenTimer;

	private ListenOverCallback listenListener;		// 播放完成监听
	private RecordOverCallback recordListener;		// 朗读完成监听
	private VolumeRecordOverListener volumeListener;// 音量监听

	private HashMap<Integer, SpannableString> scoreSpans = new HashMap<Integer, SpannableString>();	// 评分结果富文本
	private HashMap<Integer, String> scoreTexts = new HashMap<Integer, String>();					// 评分结果

	private String cachePrefix;				// 评分录音缓存文件名前缀
	/**
	 * Looked up once at construction, so it gives the playback path for each row's recording
	 * during the listen pass.
	 */
	private Map<Integer, String> audioPaths;// 录音文件路径

	// 消息类型
	private final int MSG_SCROLL_TO_READ = 1;
	/**
	 * The read pass runs 1 then 2; after the sample audio and the beep, 3 repeats every 100 ms
	 * until 4 stops the recorder, and 5 closes the pass.
	 */
	private final int MSG_PLAY_SENTENCE = 2;
	private final int MSG_UPDATE_RECORD_PROGRESS = 3;
	private final int MSG_STOP_RECORDING = 4;
	private final int MSG_FINISH_READING = 5;
	/**
	 * The listen pass runs 6 then 7 for the first row; each later row is chained from
	 * musicCompletion.
	 */
	private final int MSG_SCROLL_TO_LISTEN = 6;
	private final int MSG_PLAY_RECORDING = 7;

	/**
	 * Builds one recorder, two players and one beep player per sentence up front, so the count and
	 * order of the details list must not change after construction.
	 */
	public ReadSentenceAdapter(Activity activity,
                               String sectionTag,
                               String cachePrefix,
                               int groupId,
                               SpokenUnit section,
                               ListView listView,
                               RecordOverCallback recordListener,
                               ListenOverCallback listenListener,
                               VolumeRecordOverListener volumeListener) {
		super();
		this.activity = activity;
		this.sectionTag = sectionTag;
		this.section = section;
		this.listView = listView;
		this.recordListener = recordListener;
		this.listenListener = listenListener;
		this.volumeListener = volumeListener;
		this.cachePrefix = cachePrefix;

		progressBars = new HashMap<Integer, ProgressBar>();
		rowLayouts = new HashMap<Integer, RelativeLayout>();
		listenPlayers = new HashMap<Integer, MusicPlayerHelper>();
		readPlayers = new HashMap<Integer, MusicPlayerHelper>();
		soundPlayers = new HashMap<Integer, SoundEffectPlayer>();

		// 初始化评分对象、播放器、提示音
		for (int i = 0; i < section.getDetails().size(); i++) {
			// 评分器初始化
            String recordFileName = CommonUtils.md5(cachePrefix + section.getDetails().get(i).getSpokenId());
			String readText = section.getDetails().get(i).getTitle();
			VoiceRecorder scorer = new VoiceRecorder(activity, sectionTag, recordFileName, readText,
					groupId, i, this, 2);
			// The activity must also implement YzsVolumeListener, or this cast throws
			// ClassCastException.
			scorer.setVolumeListener((YzsVolumeListener) activity);
			scorers.put(i, scorer);
			// 播放器初始化
			MusicPlayerHelper listenPlayer = new MusicPlayerHelper(activity, this, i, 3);
			listenPlayers.put(i, listenPlayer);
			MusicPlayerHelper readPlayer = new MusicPlayerHelper(activity, this, i, 4);
			readPlayers.put(i, readPlayer);
			// 提示音初始化
			SoundEffectPlayer soundPlayer = new SoundEffectPlayer(activity, R.raw.english_start_record_di);
			soundPlayer.setOnFinishListener(startListener);
			soundPlayers.put(i, soundPlayer);
		}
		// 评分器的缓存路径初始化
		audioPaths = new VoiceRecorder().getCachedPaths(section.getDetails(), cachePrefix);
	}

	/**
	 * 检查listView是否已经拉至顶部
	 */
	public boolean isAtTop(ListView listView) {
		// A list with no child laid out yet is not at its top.
		return listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0) != null &&
				listView.getChildAt(0).getTop() == 0;
	}

	public SpokenUnit getSection() {
		return section;
	}

	/**
	 * 获取总个数
	 */
	@Override
	public int getCount() {
		return section.getDetails().size();
	}

	/**
	 * 获取单个实体
	 */
	@Override
	public Object getItem(int position) {
		return section.getDetails().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// getView keeps one row per position, so the list must not hand a row to another position.
		return IGNORE_ITEM_VIEW_TYPE;
	}

	/**
	 * 行视图
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Each position keeps its own row, so the maps below never hold one view under two
		// positions and a row keeps its highlight and progress when it scrolls back.
		convertView = rowLayouts.get(position);
		// A row is inflated only the first time its position is shown; after that the stored row
		// is reused with its holder.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_global_read, null);
			holder.rootLayout = convertView.findViewById(R.id.item_global_read_root);
			// Adapted only on a fresh inflate, so a row shown again is not adapted again.
			ScreenAdapter.adaptViewTreeDefault(holder.rootLayout);
			holder.contentView = convertView.findViewById(R.id.item_global_read_content);
			holder.rowProgressBar = convertView.findViewById(R.id.item_global_read_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 内容
		SpokenSection spoken = section.getDetails().get(position);
		holder.contentView.setText(spoken.getTitle());
		// 进度条
		progressBars.put(position, holder.rowProgressBar);
		// 行布局
		rowLayouts.put(position, holder.rootLayout);
		return convertView;
	}

	/**
	 * 开始朗读当前行
	 */
	public void startCurrentRecord() {
		// Resets the code that MSG_FINISH_READING reports, so only errors from this pass are
		// passed on.
		errorCode = 200;
		handler.sendEmptyMessage(MSG_SCROLL_TO_READ);// 播放录音（进度、评分在“录音播放完成后”出发）
	}

	/**
	 * 根据当前录音字符串长度计算评分录音时长
	 */
	public int estimateDuration(String recordText){
		// Allows 200 ms per character with a floor of 1200 ms, e.g. "Hello" gives 5 * 200 = 1000,
		// raised to 1200, and an 18-character sentence gives 3600.
		int duration = recordText.length() * 200;
		if(duration < 1200){
			duration = 1200;
		}
		return duration;
	}

	// 提示音播放结束监听
	private SoundEffectPlayer.OnFinishListener startListener = new SoundEffectPlayer.OnFinishListener() {
		@Override
		public void onFinished() {
			// Runs when the beep ends; the sample audio has already played, so currentIndex still
			// names the row being read.
			int duration = estimateDuration(section.getDetails().get(currentIndex).getTitle());
			// 停止录音
			stopRecordRunnable = new Runnable() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = MSG_STOP_RECORDING;
					msg.arg1 = currentIndex;
					handler.sendMessage(msg);
				}
			};
			// Stops the recorder after the estimated time; stopRecording removes this callback if
			// the pass is cancelled first.
			handler.postDelayed(stopRecordRunnable, duration);
			// 录音进度
			progressBars.get(currentIndex).setVisibility(View.VISIBLE);
			// The max is in milliseconds, the same unit that MSG_UPDATE_RECORD_PROGRESS adds to
			// progressAccum.
			progressBars.get(currentIndex).setMax(duration);
			progressTask = new TimerTask() {
				@Override
				public void run() {
					Message msg = Message.obtain();
					msg.what = MSG_UPDATE_RECORD_PROGRESS;
					// The duration and row travel in the message, so the handler does not read
					// currentIndex when it runs.
					msg.arg1 = duration;
					msg.arg2 = currentIndex;
					handler.sendMessage(msg);
				}
			};
			progressTimer = new Timer();
			// Ticks every 100 ms, matching the 100 added per tick in MSG_UPDATE_RECORD_PROGRESS. The
			// timer thread only posts messages, so the bar is updated on the handler's thread.
			progressTimer.schedule(progressTask, 0, 100);
			// 开始录音
			scorers.get(currentIndex).startRecording();
		}
	};
	private Runnable stopRecordRunnable = null;
	
	/**
	 * 朗读句子
	 */
	Handler handler = new Handler() {
		// Runs on the looper thread, so view changes posted from the timer threads take effect
		// here.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_SCROLL_TO_READ:
				// 滚动到当前语句
				highlightRow(currentIndex);
				// Swallowing all touches keeps the user from scrolling during a pass.
				// MSG_FINISH_READING and musicCompletion put back a listener that returns false.
				listView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				// Only the first row forces a scroll to the top; later rows were already scrolled
				// into view by musicCompletion.
				if (currentIndex == 0)
					listView.smoothScrollToPosition(0);
				// 滚动完成后开始录音
				scrollTimer = new Timer();
				scrollTask = new TimerTask() {
					@Override
					public void run() {
						// For row 0 it polls until the list has settled at its top; for any other
						// row it goes on at once.
						if (currentIndex != 0 || (currentIndex == 0 && isAtTop(listView))) {
							handler.sendEmptyMessage(MSG_PLAY_SENTENCE);
							cancel();
							scrollTimer.cancel();
						}
					}
				};
				// Polls every 10 ms, and the task cancels both itself and its timer once it fires,
				// so MSG_PLAY_SENTENCE is sent once.
				scrollTimer.schedule(scrollTask, 0, 10);
				break;
			case MSG_PLAY_SENTENCE:
				// 播放当前语句音频（完成后在musicCompletion里处理）
				MusicPlayerHelper readPlayer = readPlayers.get(currentIndex);
				// The sample audio gets a detached Button and ProgressBar, so the row's own bar is
				// kept for the recording.
				readPlayer.setPlayButton(new Button(activity));
				readPlayer.setProgressBar(new ProgressBar(activity));
				readPlayer.play(section.getDetails().get(currentIndex).getAudioPath(),
						10, true, 0, 0);
				break;
			case MSG_UPDATE_RECORD_PROGRESS:
				int duration = msg.arg1;
				int position = msg.arg2;
				// For a 1200 ms recording, the 12th tick brings progressAccum to 1200, which is
				// not below the duration, so the bar is set to exactly 1200; later ticks stay
				// there.
				progressAccum += 100;
				if (progressAccum < duration) {
					progressBars.get(position).setProgress(progressAccum);
				} else {
					progressBars.get(position).setProgress(duration);
				}
				break;
			case MSG_STOP_RECORDING:
				// The row index from stopRecordRunnable; the null check skips indexes without a
				// recorder.
				int stopPower = msg.arg1;
				if (scorers.get(stopPower) != null) {
					scorers.get(stopPower).stopRecording();
				}
				break;
			case MSG_FINISH_READING:
				// highlightRow left the last row white, so it is turned back to grey once the pass
				// is over.
				rowLayouts.get(section.getDetails().size() - 1).setBackgroundColor(
						activity.getResources().getColor(R.color.color_ededed));
				currentIndex = 0;
				listView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				// errorCode holds the last value given to onYzsError since startCurrentRecord set it
				// back to 200.
				recordListener.onRecordOver(errorCode, scoreSpans, scoreTexts);
				break;
			case MSG_SCROLL_TO_LISTEN:
				// 滚动到当前语句
				listView.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				});
				// Same scroll-then-poll scheme as MSG_SCROLL_TO_READ, driven by playIndex.
				if (playIndex == 0)
					listView.smoothScrollToPosition(0);
				// 滚动完成后开始播放
				listenTimer = new Timer();
				listenTask = new TimerTask() {
					@Override
					public void run() {
						if (playIndex != 0 || (playIndex == 0 && isAtTop(listView))) {
							handler.sendEmptyMessage(MSG_PLAY_RECORDING);
							cancel();
							listenTimer.cancel();
						}
					}
				};
				listenTimer.schedule(listenTask, 0, 10);
				break;
			case MSG_PLAY_RECORDING:
				// 开始播放录音（完成后在musicCompletion里处理）
				MusicPlayerHelper listenPlayer = listenPlayers.get(playIndex);
				listenPlayer.setPlayButton(new Button(activity));
				// Unlike the sample audio, the recording playback drives the row's visible
				// progress bar.
				ProgressBar progressBar = progressBars.get(playIndex);
				progressBar.setVisibility(View.VISIBLE);
				listenPlayer.setProgressBar(progressBar);
				listenPlayer.play(audioPaths.get(playIndex),
						10, true, 0, 0);
				break;
			}
		}
	};

	/**
	 * 高亮当前语句所在行
	 */
	private void highlightRow(int index) {
		// Walks keys 0 to size()-1, so it needs rows stored for every position from 0 up to the
		// highest one shown.
		for (int i = 0; i < rowLayouts.size(); i++) {
			if (index == i) {
				rowLayouts.get(i).setBackgroundColor(
						activity.getResources().getColor(R.color.white));
			} else {
				rowLayouts.get(i).setBackgroundColor(
						activity.getResources().getColor(R.color.color_ededed));
			}
		}
	}

	/**
	 * 关闭进度计时器、和进度任务
	 */
	private void cancelProgressTimers() {
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		if (progressTask != null) {
			progressTask.cancel();
		}
	}

	/**
	 * 停止文件录入
	 */
	public void stopRecording() {
		// Cancels the scroll poll first so a pending MSG_PLAY_SENTENCE is not posted after the
		// stop.
		if (scrollTimer != null) {
			scrollTimer.cancel();// 停止滚动计时
		}
		if (scrollTask != null) {
			scrollTask.cancel();// 停止滚动任务
		}
		// With no current row (a finished pass), there is no player, beep or recorder to stop, so
		// only the counter is reset.
		if (currentIndex >= section.getDetails().size()) {
			progressAccum = 0;
			return;
		}
		if (readPlayers != null) {
			// Stops the chain at each stage: sample audio, beep, scheduled stop, progress ticks
			// and the recorder itself.
			readPlayers.get(currentIndex).release();
		}
		if(soundPlayers != null){
			soundPlayers.get(currentIndex).stop();
		}
		if (stopRecordRunnable != null) {
			handler.removeCallbacks(stopRecordRunnable);
		}
		if (progressTimer != null) {// 停止录音计时
			progressTimer.cancel();
		}
		if (progressTask != null) {
			progressTask.cancel();
		}
		if (scorers != null) {
			scorers.get(currentIndex).abortRecording();
		}
		progressAccum = 0;
		// Resets the bar to 0 but leaves it visible.
		progressBars.get(currentIndex).setProgress(0);
	}

	/**
	 * 开始听朗读（逐个播放每一行）
	 */
	public void startListening() {
		handler.sendEmptyMessage(MSG_SCROLL_TO_LISTEN);
	}

	/**
	 * 停止文件播放
	 */
	public void stopListening() {
		// Cancels the poll that would post MSG_PLAY_RECORDING, then releases every listen player,
		// not just the one playing.
		if (listenTimer != null)
			listenTimer.cancel();// 停止滚动计时
		if (listenTask != null)
			listenTask.cancel();// 停止滚动任务
		for (int i = 0; i < listenPlayers.size(); i++) {
			listenPlayers.get(i).release();
		}
	}

	/**
	 * 播放（暂停）当前语句的录音数据
	 */
	public void playCurrentSentence() {
		// Calls pause on the listen player of the current playback row.
		listenPlayers.get(playIndex).pause();
	}

	/**
	 * Walks keys 0 to size()-1, like highlightRow, hiding each bar and setting it back to 0.
	 */
	public void resetProgressBars() {
		if (progressBars != null) {
			for (int i = 0; i < progressBars.size(); i++) {
				progressBars.get(i).setProgress(0);
				progressBars.get(i).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Held as the tag of each row view so getView can reach its child views without searching
	 * again.
	 */
	public class ViewHolder {
		public RelativeLayout rootLayout;
		public TextView contentView;
		public ProgressBar rowProgressBar;
	}

	// ------------------------------------------- 接收循环朗读结果 -------------------------------------------

	/**
	 * 评分成功回调
	 */
	@Override
	public void onYzsSuccess(int taskId, int sectionPosition, String result) {
		// Scoring finished for one sentence: it stores the results, fills the sentence's data and
		// then starts the next row or ends the pass.
		Logger.logInfo("mSectionPosition:" + sectionPosition + " result:"
				+ result);

		// Stops the progress ticks; the bar keeps the last value it showed.
		this.cancelProgressTimers();

		// The raw result string is parsed once here and also kept whole through setWordsData
		// below.
		SectionResult sectionResult = new SectionResult(result);

		VoiceRecorder scorer = new VoiceRecorder();
		// 评分结果富文本
		SpannableString scoreSpan = scorer.highlightMispronounced(section.getDetails().get(sectionPosition).getTitle(),
                sectionResult, 4);
		// Mispronounced words in the title are marked from the parsed result; the 4 is passed to
		// highlightMispronounced.
		scoreSpans.put(sectionPosition, scoreSpan);
		// 评分结果文字
		String scoreText = String.valueOf((int) sectionResult.getScore());
		// The score is cut to an int before being turned into text, so 87.6 is stored as "87".
		scoreTexts.put(sectionPosition, scoreText);
		// 评分数据
		section.getDetails().get(sectionPosition).setScore(scoreText);
		// Rebuilds the same recording name used in the constructor so the saved file's path can be
		// attached to the sentence.
		String recordFileName =  CommonUtils.md5(cachePrefix + section.getDetails().get(sectionPosition).getSpokenId());
		String recordPath = scorer.getFilePath(recordFileName);
		section.getDetails().get(sectionPosition).setRecordPath(recordPath);
		// 单词组
		final ArrayList<SpokenWord> wordObjList = new ArrayList<SpokenWord>();// 单词结果集合
		// Turns each scored word into a SpokenWord that holds its text and its score as a string.
		List<WordResult> wordList = sectionResult.getWordResults();
		for (int i = 0; i < wordList.size(); i++) {
			SpokenWord wordObj = new SpokenWord();
			wordObj.setWord(wordList.get(i).getText());
			wordObj.setWordScore(String.valueOf(wordList.get(i).getScore()));
			wordObjList.add(wordObj);
		}
		// 评分数据
		section.getDetails().get(sectionPosition).setWords(wordObjList);
		section.getDetails().get(sectionPosition).setWordsData(result);
		// Sent before the next row starts, so the activity can react before the next sentence
		// plays.
		volumeListener.onVolumeRecordOver();// 恢复控制器可点击
		// 朗读下一句
		progressBars.get(currentIndex).setVisibility(View.GONE);
		// Hides the finished row's bar, then moves on; the next row resets progressAccum before
		// its first tick.
		currentIndex++;
		// With rows left, the next read begins at once; after the last row, MSG_FINISH_READING is
		// sent after a 2 s delay.
		if (currentIndex < section.getDetails().size()) {
			progressAccum = 0;
			startCurrentRecord();	// 开始播放下一句录音
		}else {
			// 2秒后结束朗读
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					handler.sendEmptyMessage(MSG_FINISH_READING);
				}
			}, 2000);
		}
	}

	/**
	 * Stores the code for the end-of-pass report and shows its message, but leaves currentIndex
	 * unchanged and starts no next row.
	 */
	@Override
	public void onYzsError(int taskId, int sectionPosition, int resultCode) {
		// 记录错误码
		errorCode = resultCode;
		// 停止录音进度计时
		cancelProgressTimers();
		String resultMessage = VoiceRecorder.getErrorMessage(errorCode);
		ToastUtil.showToast(activity, resultMessage);
		volumeListener.onVolumeRecordOver();// 恢复音量控制器可点击
	}

	// ----------------------------------------------- 朗读/听取循环播放监听 -----------------------------------------------

	@Override
	public void musicCompletion(int mediaType, int readType, int success) {
		// readType 3 ends a recording replay in the listen pass, and readType 4 ends a sample
		// sentence in the read pass.
		if (readType == 3) {
			if (success == 1) {
				// 隐藏进度条
				progressBars.get(playIndex).setVisibility(View.GONE);
				// 播放成功后轮询下一行
				if (playIndex + 1 < section.getDetails().size()) {
					// Scrolls two rows ahead so the next row is well in view; with 5 rows,
					// finishing row 4 scrolls to position 3 instead.
					listView.smoothScrollToPosition(playIndex + 2);// 滚动到下下个位置
				} else {
					listView.smoothScrollToPosition(section.getDetails().size() - 2);// 滚动到最后一个位置
				}
				// The next row's recording is played here directly, without going back through the
				// handler.
				if (playIndex < section.getDetails().size() - 1) {
					playIndex++;// 移动位置
					// 开始下一个循环
					MusicPlayerHelper listenPlayer = listenPlayers.get(playIndex);
					listenPlayer.setPlayButton(new Button(activity));
					ProgressBar progressBar = progressBars.get(playIndex);
					progressBar.setVisibility(View.VISIBLE);
					listenPlayer.setProgressBar(progressBar);
					listenPlayer.play(audioPaths.get(playIndex),
							10, true,
							0,
							0);
				} else if (playIndex == section.getDetails().size() - 1) {
					// The last row is done: touches are allowed again, playIndex goes back to 0
					// and the listener is told.
					listView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
					playIndex = 0;// 复位位置
					listenListener.onListenOver();// 全部播放完成
				}
			} else {
				// A failed playback ends the whole listen pass in the same way as the last row.
				listView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return false;
					}
				});
				playIndex = 0;// 复位位置
				listenListener.onListenOver();// 全部播放完成
			}
		} else if (readType == 4) {
			// Only a successful sample playback leads on to the beep and then to recording; a
			// failed one starts nothing more.
			if (success == 1) {
				// 录音播放完成后才开始录音
				progressBars.get(playIndex).setVisibility(View.GONE);
				// 播放成功后轮询下一行
				if (playIndex + 1 < section.getDetails().size()) {
					listView.smoothScrollToPosition(playIndex + 2);// 滚动到下下个位置
				} else {
					listView.smoothScrollToPosition(section.getDetails().size() - 2);// 滚动到最后一个位置
				}
				// Moves playIndex on or wraps it to 0 at the last row; the beep that follows uses
				// currentIndex, not playIndex.
				if (playIndex < section.getDetails().size() - 1) {
					playIndex += 1;// 移动位置
				} else if (playIndex == section.getDetails().size() - 1) {
					playIndex = 0;// 复位位置
					listView.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return false;
						}
					});
				}
				// 进入下一次录音准备
				soundPlayers.get(currentIndex).play();
			}
		}
	}

}
