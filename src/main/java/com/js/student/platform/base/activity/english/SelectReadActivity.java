/*
 * Runs a "select and read" English exercise screen. It loads a sentence containing a blank and a
 * list of candidate words, lets the learner pick and record each word, and keeps a score for each
 * recording. Once every word has a scored recording, it uploads the audio, binds the returned
 * audio ids to the scores, returns a star result and closes. wordItems, wordScores and
 * wordAudioPlayers are filled together in one loop and share the same index, so they must stay the
 * same length. Every recorded time is derived by DateUtils.shiftCalendarToNow from startCalendar
 * (server time at load) and nowCalendar (local time at load).
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.SelectReadAdapter;
import com.js.student.platform.base.bean.RecordItem;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.listener.MusicCompletionListener;
import com.js.student.platform.base.listener.WordRecordListener;
import com.js.student.platform.base.listener.YzsVolumeListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.EnglishDialogUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.MusicPlayerHelper;
import com.js.student.platform.base.utils.SoundEffectPlayer;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.AudioIdListInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.WordListInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.AudioIdListResponse;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.api.response.VideoResponse;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName:SelectReadActivity
 * @Description:选和读界面
 */
public class SelectReadActivity extends BaseActivity implements
		MusicCompletionListener, WordRecordListener, YzsVolumeListener {
	private RelativeLayout allDataLayout; // 所有布局
	private View loadFailView;// 加载失败
	private TypeFaceTextView reloadButton;// 重新加载按钮
	// 服务端数据
	private ListView wordListView;// 单词数据
	private ImageView wordPersonImage;// 人物图片
	private TextView wordTextView;// 单词显示栏
	private ArrayList<WordListInfo> wordItems;// 选和读单词数据
	/**
	 * RecordItem fields are reused here. type counts successful recordings (0 means not yet
	 * evaluated), content holds the recording start time, recordPath holds its end time, and title
	 * holds the multipart upload key.
	 */
	private ArrayList<RecordItem> wordScores;// 选和读测评结果
	private ProgressBar wordProgressBar;// 进度条
	private SelectReadAdapter wordAdapter;// 单词数据适配器
	// 底部控制
	private ImageView listenButton;// 播放录音按钮
	private ImageView completeButton;// 全部完成标识
	private SoundEffectPlayer audioPlayer;// 起始背景音
	private List<Integer> volumeIcons;// 音量图标集合
	/**
	 * Holds one player per word, added in the same loop as wordScores, so selectedWordIndex
	 * indexes both lists.
	 */
	private ArrayList<MusicPlayerHelper> wordAudioPlayers;// 单词对应的录音播放集合
	private String startTimeText;// 起始时间文本
	private Calendar startCalendar;// 起始日历
	private Calendar nowCalendar;// 当前日历
	private String wordStartTime, wordEndTime;// 录音时间
	private String lastSubmitTime;
	private String lastSubmitData;
	/**
	 * Becomes true only in updateProgress, once every word has at least one recording. It gates
	 * the complete button and makes back submit the results instead of asking for confirmation.
	 */
	private Boolean isAllComplete = false;// 全部数据是否全部完成
	/**
	 * A value of -1 means no word is selected yet. The listen button and exitPage check for it
	 * before indexing wordAudioPlayers.
	 */
	private int selectedWordIndex = -1;// 当前选中的单词索引
	private Boolean isRecording = false;// 是否处于录音状态
	// 控制标识
	private String sentenceText;// 整句内容
	/**
	 * Marks where the blank sits in sentenceText. showWords and onWordSelect replace it with an
	 * ellipsis or with the chosen word.
	 */
	private String wordSeparator = "@#";// 替换符号
	/**
	 * Starts as the star count passed in the intent (default 0) and is handed to the finish
	 * dialog. For teacher-set work, a retry replaces it with the level of the attempt just
	 * finished.
	 */
	private int resultMode;// 最终结果值
	private boolean isTeacherSet;// 是否老师布置
	private String exerciseId;// 老师布置ID
	/**
	 * Counts partial-upload failures in uploadAudio. It is reset to 0 after a fully successful
	 * upload.
	 */
	private int retryCount = 0;// 重传次数
	// 参数
	private HashMap<String, String> requestParams;// 请求参数
	private String baseUrl;// 服务地址
	private String serverUuid;// 服务器存储标识
	private String bookId;// 课本ID
	private String unitId;// 单元ID
	private String learnType;// 学习类型ID
	private String learnId;// 小节ID
	// 下载图片工具
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * The only message type volumeHandler acts on.
	 */
	private static final int MSG_VOLUME_CHANGED = 1;// 音量变化消息
	private TextView titleText;
	private ImageView titleBack;
	/**
	 * Per-word scores collected when the finish dialog opens, and reused by its retry branch to
	 * recompute resultMode.
	 */
	private ArrayList<Float> scoreList;// 分数集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_read);
	}

	@Override
	protected void onContentViewSet() {
		// 加载界面布局，并设置为适配
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.activity_select_read);
		// Adapts the whole view tree to the screen before the child views are looked up.
		ScreenAdapter.adaptViewTreeDefault(rootLayout);
		// 定位布局并初始化
		titleText = (TextView) findViewById(R.id.english_title_tv);
		titleBack = (ImageView) findViewById(R.id.english_title_back);
		allDataLayout = (RelativeLayout) findViewById(R.id.select_read_rl_alldata);
		loadFailView = findViewById(R.id.select_read_loadfail);
		reloadButton = (TypeFaceTextView) findViewById(R.id.include_english_loadfail_tv_reload);
		listenButton = (ImageView) findViewById(R.id.select_read_btn_listen);
		wordPersonImage = (ImageView) findViewById(R.id.select_read_word_person);
		wordTextView = (TextView) findViewById(R.id.select_read_tv_word);
		wordListView = (ListView) findViewById(R.id.select_read_lv_words);
		wordProgressBar = (ProgressBar) findViewById(R.id.select_read_word_pb);
		completeButton = (ImageView) findViewById(R.id.select_read_btn_complete);
		// The views are found first because initData may call requestContent or showLoadFailed
		// straight away, and both touch allDataLayout and loadFailView.
		initData();// 初始化数据
		bindListeners();// 绑定事件
		setupTitleAndAudio();// 选择加载数据方式及设置音频
	}

	private void requestContent() {
		// 初始化加载
		LoadingDialogUtils.showLoading(SelectReadActivity.this);
		// The parameter map is rebuilt on every call, so a reload from the load-failed view sends
		// the current ids again.
		requestParams = new HashMap<String, String>();
		requestParams.put(RequestKeys.SERVER_UUID, serverUuid);
		requestParams.put("book_id", bookId);
		requestParams.put("unit_id", unitId);
		requestParams.put("learn_type", learnType);
		requestParams.put("learn_id", learnId);
		// The response arrives in requestCallback, which fills the word lists or shows the
		// load-failed view.
		RequestHelper.postRequest(
				baseUrl + "/spr/mob/stu/english/getEnglishContent", requestParams,
				52, SelectReadActivity.this, requestCallback);
	}

	private RequestHelper.ResponseListener requestCallback = new RequestHelper.ResponseListener() {
		@Override
		public void onFailure() {
			// A failed load shows the load-failed view, and its reload button calls
			// requestContent again.
			showLoadFailed();
		}

		@Override
		public void onSuccess(Object response, HeadersResponse headersResponse) {
			if (response != null && response instanceof ResourceDetailResponse) {
				ResourceDetailResponse resourceDetailResponse = (ResourceDetailResponse) response;
				// A result code of 1001 is treated as success. Any other code shows the server's
				// message and the load-failed view.
				if (resourceDetailResponse.getCode() == 1001) {
					// The server time from the response header and the local time are captured
					// together. Later timestamps are computed from this pair rather than from the
					// device clock alone.
					startTimeText = headersResponse.getServerTime();
					startCalendar = DateUtils.parseCalendar(startTimeText);
					nowCalendar = Calendar.getInstance();
					sentenceText = resourceDetailResponse.getOldSentences();// 获取整句数据
					wordItems = resourceDetailResponse.getWords();// 获取单词数据
					// Each word gets a fresh RecordItem with type 0 and its own player. All
					// players share the single listen button.
					for (int i = 0; i < wordItems.size(); i++) {
						RecordItem wordScoreItem = new RecordItem();
						wordScoreItem.setId(wordItems.get(i).getWordId());
						wordScoreItem.setType(0);// 设置未测评状态
						wordScores.add(wordScoreItem);// 添加数据列表
						// 设置录音播放对象
						MusicPlayerHelper mpHelper = new MusicPlayerHelper(
								SelectReadActivity.this, SelectReadActivity.this, i, 1);
						mpHelper.setPlayButton(listenButton);
						mpHelper.setProgressBar(new ProgressBar(
								SelectReadActivity.this));
						wordAudioPlayers.add(mpHelper);
					}
					allDataLayout.setVisibility(View.VISIBLE);
					loadFailView.setVisibility(View.GONE);
					showWords();
				} else {
					ToastUtil.showToast(SelectReadActivity.this,
							resourceDetailResponse.getMessage());
					showLoadFailed();
				}
			} else {
				ToastUtil.showCommonError(SelectReadActivity.this);
				showLoadFailed();
			}
			// The loading dialog is hidden on every path of onSuccess, whether content loaded or
			// not.
			LoadingDialogUtils.hideLoading();
		}
	};

	private void showLoadFailed() {
		allDataLayout.setVisibility(View.GONE);
		loadFailView.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// 初始化集合类变量
		wordItems = new ArrayList<WordListInfo>();
		wordScores = new ArrayList<RecordItem>();
		wordAudioPlayers = new ArrayList<MusicPlayerHelper>();
		baseUrl = dataService.getBaseUrl();// 获取服务器地址
		serverUuid = dataService.getServerUuid();// 获取serverUuid
		// 获取参数数据
		Intent intent = getIntent();
		bookId = intent.getStringExtra(AppConstants.LEARN_LIST_BOOK_ID);
		unitId = intent.getStringExtra(AppConstants.LEARN_LIST_UNIT_ID);
		learnType = intent.getStringExtra(AppConstants.LEARN_LIST_LEARN_TYPE);
		learnId = intent.getStringExtra(AppConstants.LEARN_LIST_LEARN_ID);
		resultMode = intent.getIntExtra(AppConstants.LEARN_LIST_STAR_COUNT, 0);
		isTeacherSet = intent.getBooleanExtra("is_teacher_set",
				false);
		// exerciseId is read only for teacher-set work, and bindAudio sends it only in that case.
		if (isTeacherSet) {
			exerciseId = intent.getStringExtra("exercise_id");
		}
		// 初始化数据集合
		volumeIcons = new ArrayList<Integer>();
		volumeIcons.add(R.drawable.select_read_record0);
		volumeIcons.add(R.drawable.select_read_record1);
		volumeIcons.add(R.drawable.select_read_record2);
		volumeIcons.add(R.drawable.select_read_record3);
		volumeIcons.add(R.drawable.select_read_record4);
		volumeIcons.add(R.drawable.select_read_record5);
		volumeIcons.add(R.drawable.select_read_record6);
		// Without a connection no request is made and the load-failed view is shown. Its reload
		// button calls requestContent.
		if (isNetConneted) {
			requestContent();
		} else {
			showLoadFailed();
		}
	}

	private void bindListeners() {
		titleBack.setOnClickListener(SelectReadActivity.this);
		listenButton.setOnClickListener(SelectReadActivity.this);
		completeButton.setOnClickListener(SelectReadActivity.this);
		reloadButton.setOnClickListener(SelectReadActivity.this);
	}

	private void setupTitleAndAudio() {
		titleText.setText("选与读");
		// 初始化进度条
		wordProgressBar.setMax(100);
		isAllComplete = false;// 设置是否完成为否
		audioPlayer = new SoundEffectPlayer(this, R.raw.qxdczdsh);
		// 200毫秒后开始播放声音
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				audioPlayer.play();
			}
		}, 200);
	}

	private void showWords() {
		String sentence = sentenceText.replace(wordSeparator, "…");
		wordTextView.setText(sentence);// 设置单词显示
		wordAdapter = new SelectReadAdapter(SelectReadActivity.this, wordItems,
				dataService.getServerUuid(), wordListView, sentenceText);
		wordListView.setAdapter(wordAdapter);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.select_read_btn_listen:// 点击音频播放
			// Playback needs a selected word that has at least one recording (type above 0). The
			// file path comes from VoiceRecorder, keyed by the word id, which is the same key used
			// for upload and deletion.
			if (selectedWordIndex >= 0
					&& wordScores.get(selectedWordIndex).getType() > 0) {
				String audioPath = new VoiceRecorder().getFilePath(wordItems
						.get(selectedWordIndex).getWordId());
				wordAudioPlayers.get(selectedWordIndex).play(audioPath, 10,
						true, 0, 0);
				listenButton.setImageResource(R.drawable.select_read_listening);
				// The cast relies on select_read_listening being an AnimationDrawable. The
				// animation is replaced by musicCompletion when playback ends.
				AnimationDrawable listeningAnim = (AnimationDrawable) listenButton
						.getDrawable();
				listeningAnim.start();
			}
			break;
		case R.id.select_read_btn_complete:// 点击完成按钮
			// 测评完成则上传数据
			if (isAllComplete) {
				showResultDialog();
			}
			break;
		case R.id.include_english_loadfail_tv_reload:// 点击重新加载
			requestContent();
			break;
		case R.id.english_title_back:// 返回按钮
			handleBack();
			break;
		default:
			break;
		}
	}

	// 上传音频
	private void uploadAudio() {
		// 开启上传进度条
		LoadingDialogUtils.showLoading(SelectReadActivity.this);
		Map<String, File> files = new HashMap<String, File>();
		VoiceRecorder voiceRecorder = new VoiceRecorder();
		// Each word's recording is sent under the key "audio[i]", so the third word goes under
		// "audio[2]". The key is stored as the item's title so that buildBindingJson can match the
		// server's returned audio ids back to scores.
		for (int i = 0; i < wordScores.size(); i++) {
			RecordItem wordScoreItem = wordScores.get(i);
			String audioId = wordScoreItem.getId();
			String audioPath = voiceRecorder.getFilePath(audioId);
			String uploadKey = "audio[" + i + "]";
			wordScoreItem.setTitle(uploadKey);
			files.put(uploadKey, new File(audioPath));
		}

		String url = baseUrl + "/spr/mob/stu/english/uploadAudio";
		Logger.logInfo(url);
		RequestHelper.postMultipart(url, null, files,
				36, SelectReadActivity.this,
				new RequestHelper.ResponseListener() {
					@Override
					public void onFailure() {
						ToastUtil.showToast(SelectReadActivity.this, "成绩提交失败！");
						LoadingDialogUtils.hideLoading();
						exitPage();
						Logger.logInfo("uploadFile", "文件上传失败");
					}

					@Override
					public void onSuccess(Object response, HeadersResponse headersResponse) {
						if (response != null
								&& response instanceof AudioIdListResponse) {
							AudioIdListResponse audioIdListResponse = (AudioIdListResponse) response;
							if (audioIdListResponse.getCode() == 1001) {
								Boolean isUploadSuccess = true;
								ArrayList<AudioIdListInfo> audioList = audioIdListResponse
										.getAudioInfos();
								// A single entry whose flag is not "YES" marks the whole upload as
								// failed.
								for (int i = 0; i < audioList.size(); i++) {
									if (!audioList.get(i).getIsSuccess()
											.equals("YES")) {
										isUploadSuccess = false;
									}
								}
								if (isUploadSuccess) {
									retryCount = 0;// 重置上传次数
									bindAudio(audioList);
								} else {
									// The first partial failure sets retryCount to 1 and
									// resubmits. A second one sets it to 2, shows the failure
									// toast and exits. The dialog is hidden before the retry
									// because uploadAudio shows it again.
									retryCount += 1;
									if (retryCount < 2) {
										LoadingDialogUtils.hideLoading();
										uploadAudio();
									} else {
										ToastUtil.showToast(
												SelectReadActivity.this,
												"成绩提交失败！");
										LoadingDialogUtils.hideLoading();
										exitPage();
									}
								}
							} else {
								// Every failure path shows the same toast, hides the dialog and
								// calls exitPage, which also deletes the local recordings.
								ToastUtil.showToast(SelectReadActivity.this,
										"成绩提交失败！");
								LoadingDialogUtils.hideLoading();
								exitPage();
							}
						} else {
							ToastUtil.showToast(SelectReadActivity.this,
									"成绩提交失败！");
							LoadingDialogUtils.hideLoading();
							exitPage();
						}
					}
				});
	}

	private void bindAudio(ArrayList<AudioIdListInfo> audioList) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(RequestKeys.SERVER_UUID, serverUuid);
		params.put("book_id", bookId);
		params.put("unit_id", unitId);
		params.put("learn_id", learnId);
		params.put("learn_type", learnType);
		if (isTeacherSet) {
			params.put("exercise_id", exerciseId);
		}
		// The data field carries the JSON from buildBindingJson, linking each word's score,
		// recording count, times and uploaded audio id.
		params.put("data", buildBindingJson(audioList));
		RequestHelper.postRequest(baseUrl
				+ "/spr/mob/stu/english/bindingAudio", params,
				37,
				SelectReadActivity.this, new RequestHelper.ResponseListener() {
					@Override
					public void onFailure() {
						ToastUtil.showToast(SelectReadActivity.this, "成绩提交失败！");
						LoadingDialogUtils.hideLoading();
						exitPage();
						Logger.logInfo("uploadWord", "文本上传失败");
					}

					@Override
					public void onSuccess(Object response, HeadersResponse headersResponse) {
						Logger.logInfo("BindingAudioResponseInfo", "response:"
								+ response);
						if (response != null
								&& response instanceof VideoResponse) {
							VideoResponse videoResponse = (VideoResponse) response;
							// On success the completion state is reset and the recordings are
							// deleted. returnResult runs before exitPage, so the result intent is
							// set before finish is called.
							if (videoResponse.getCode() == 1001) {
								Logger.logInfo("uploadWord", "文本上传成功");
								completeButton
										.setImageResource(R.drawable.english_uncomplete_progress_btn);
								isAllComplete = false;
								clearWordAudio(wordItems);
								ToastUtil.showToast(SelectReadActivity.this,
										"成绩提交成功！");
								returnResult();
								LoadingDialogUtils.hideLoading();
								exitPage();

							} else {
								ToastUtil.showToast(SelectReadActivity.this,
										"成绩提交失败！");
								LoadingDialogUtils.hideLoading();
								exitPage();
							}
						} else {
							ToastUtil.showToast(SelectReadActivity.this,
									"成绩提交失败！");
							LoadingDialogUtils.hideLoading();
							exitPage();
						}
						// This second hideLoading runs after every branch above.
						LoadingDialogUtils.hideLoading();

					}
				});
	}

	private void showResultDialog() {
		// 释放当前选中的播放器并禁用播放按钮
		wordAudioPlayers.get(selectedWordIndex).release();
		listenButton.setImageResource(R.drawable.select_read_btn_normal);
		listenButton.setEnabled(false);
		scoreList = new ArrayList<Float>();
		for (int i = 0; i < wordScores.size(); i++) {
			scoreList.add(wordScores.get(i).getScore());
		}
		EnglishDialogUtils.showFinishDialog(SelectReadActivity.this,
				resultMode, CommonUtils.calcScoreLevel(scoreList),
				new EnglishDialogUtils.FinishDialogListener() {
					@Override
					public void onFinishPressed() {
						uploadAudio();
					}

					@Override
					public void onAgainPressed() {
						// Only teacher-set work takes the level of the finished attempt as the new
						// resultMode before the retry.
						if (isTeacherSet) {
							resultMode = CommonUtils
									.calcScoreLevel(scoreList);
						}
						selectedWordIndex = -1;
						// 重置播放按钮
						listenButton
								.setImageResource(R.drawable.select_read_btn_normal);
						// 初始化进度条
						wordProgressBar.setProgress(0);
						completeButton
								.setImageResource(R.drawable.english_uncomplete_progress_btn);
						isAllComplete = false;// 设置是否完成为否
						// A retry gets a new start time built from the old calendars, and
						// nowCalendar is reset, so the total time counts from the retry.
						startTimeText = DateUtils.shiftCalendarToNow(
								nowCalendar, startCalendar);
						startCalendar = DateUtils.parseCalendar(startTimeText);
						nowCalendar = Calendar.getInstance();
						Logger.logInfo("mStrTotalStartTime",
								"mStrTotalStartTime----》" + startTimeText);
						Logger.logInfo("mStrLocalTime", "mStrLocalTime----》"
								+ DateUtils.getCurrentDateTimeString());
						// The entries are replaced with set rather than add, so wordScores keeps
						// exactly one entry per word and stays aligned with wordAudioPlayers.
						for (int i = 0; i < wordItems.size(); i++) {
							RecordItem wordScoreItem = new RecordItem();
							wordScoreItem.setId(wordItems.get(i).getWordId());
							wordScoreItem.setType(0);// 设置未测评状态
							wordScores.set(i, wordScoreItem);// 替换数据列表
						}
						// The current adapter is stopped before showWords builds a new one with
						// the plain sentence.
						wordAdapter.stopAll();
						showWords();
					}
				});
	}

	/**
	 * Deletes each word's recording through VoiceRecorder by word id, the same key used when
	 * recording paths are looked up.
	 */
	private void clearWordAudio(ArrayList<WordListInfo> words) {
		ArrayList<String> deletePathList = new ArrayList<String>();
		for (int i = 0; i < words.size(); i++) {
			deletePathList.add(words.get(i).getWordId());
		}
		VoiceRecorder voiceRecorder = new VoiceRecorder();
		voiceRecorder.deleteFiles(deletePathList);
	}

	// 选择单词事件处理
	@Override
	public void onWordSelect(int wordIndex) {
		// 停止正在播放的背景声音
		if (audioPlayer != null) {
			// The intro sound started in setupTitleAndAudio is stopped on the first selection.
			audioPlayer.stop();
		}
		// 释放掉上一个选中状态
		if (selectedWordIndex >= 0) {
			// The previously selected word's player is released before the selection changes, so
			// only one word's playback is active.
			wordAudioPlayers.get(selectedWordIndex).release();
		}
		selectedWordIndex = wordIndex;// 设置当前选中索引
		// A word with no recording disables listening. A recorded word enables it with the idle
		// listen icon.
		if (wordScores.get(wordIndex).getType() == 0) {
			listenButton.setImageResource(R.drawable.select_read_btn_normal);
			listenButton.setEnabled(false);
		} else {
			listenButton.setImageResource(R.drawable.select_read_listen1);
			listenButton.setEnabled(true);
		}
		String word = "";
		if (sentenceText.startsWith(wordSeparator)) {
			word = sentenceText.replace(wordSeparator, wordItems
					.get(wordIndex).getWord() + "\n");
		} else if (sentenceText.endsWith(wordSeparator)) {
			word = sentenceText.replace(wordSeparator, "\n"
					+ wordItems.get(wordIndex).getWord());
		} else {
			word = sentenceText.replace(wordSeparator, "\n"
					+ wordItems.get(wordIndex).getWord() + "\n");
		}
		wordTextView.setText(word);// 设置显示的单词内容
		wordPersonImage.setVisibility(View.VISIBLE);
		// 加载图片并设置尺寸
		String wordImgUrl = wordItems.get(wordIndex).getWordImg();
		// A blank or null image URL shows the R.drawable.trans resource instead of loading
		// anything.
		if (CommonUtils.isBlankOrNull(wordImgUrl)) {
			wordPersonImage.setImageResource(R.drawable.trans);
		} else {
			CommonUtils.displayImageSized(wordImgUrl, wordPersonImage,
					imageLoader, R.drawable.trans, R.drawable.trans);
		}
	}

	// 开始录音
	@Override
	public void onStartWordRecord(int position) {
		// isRecording lets volumeHandler change the listen icon only while a recording is in
		// progress.
		isRecording = true;
		//释放掉正在播放的音频
		wordAudioPlayers.get(selectedWordIndex).release();
		// 录音起始时间
		wordStartTime = DateUtils.shiftCalendarToNow(nowCalendar, startCalendar);
	}

	// 录音完成
	@Override
	public void onStopWordRecord(int position) {
		// Re-enables listening as soon as recording stops, because the word now has audio to play.
		isRecording = false;
		listenButton.setImageResource(R.drawable.select_read_listen1);
		listenButton.setEnabled(true);
	}

	// 成功录音，返回成绩
	@Override
	public void onRecordSuccess(int wordIndex, String response) {
		// 录音结束时间
		wordEndTime = DateUtils.shiftCalendarToNow(nowCalendar, startCalendar);
		// type grows by one with each successful recording. The score and both times are
		// overwritten, so only the latest attempt's values are submitted.
		RecordItem wordScoreItem = wordScores.get(wordIndex);
		wordScoreItem.setType(wordScoreItem.getType() + 1);// 录音次数
		SectionResult sectionResult = new SectionResult(response);
		wordScoreItem.setScore((float) sectionResult.getScore());// 录音成绩
		wordScoreItem.setContent(wordStartTime);// 录音段落开始时间
		wordScoreItem.setRecordPath(wordEndTime);// 录音段落结束时间
		Logger.logInfo("englishUpLoadData", wordScoreItem.toString());
		updateProgress();
	}

	// 更新进度条显示
	private void updateProgress() {
		int count = 0;
		for (int i = 0; i < wordScores.size(); i++) {
			if (wordScores.get(i).getType() > 0) {
				count += 1;
			}
		}
		// The percentage is truncated. With 3 words and 2 done, 100.0 / 3 * 2 = 66.67, which gives
		// 66. The secondary bar is set one point ahead at 67, and is cleared once the value
		// reaches 99 or more.
		int finished = (int) (100.0 / wordScores.size() * count);
		// 根据完成数量设定进度条显示，并获取最后完成判定
		if (finished + 1 < 100) {
			wordProgressBar.setProgress(finished);
			wordProgressBar.setSecondaryProgress(finished + 1);
		} else {
			wordProgressBar.setProgress(finished);
			wordProgressBar.setSecondaryProgress(0);
		}
		// 判定是否完成
		if (count == wordScores.size()) {
			completeButton
					.setImageResource(R.drawable.english_complete_progress_btn);
			isAllComplete = true;
		}
	}

	// 选择单词音频播放完成
	@Override
	public void musicCompletion(int cardIndex, int track, int playbackId) {
		// Swaps the listening animation back to the idle listen icon when playback ends.
		listenButton.setImageResource(R.drawable.select_read_listen1);
	}

	private String buildBindingJson(ArrayList<AudioIdListInfo> audioList) {
		JSONObject jasonObject = new JSONObject();
		JSONArray jasonArray = null;
		try {
			// total_time is the milliseconds since nowCalendar, sent as a string. total_end_time
			// is derived from the same calendar pair as the per-word times.
			jasonObject.put("total_time", "" + DateUtils.millisSince(nowCalendar));
			jasonObject.put("total_start_time", startTimeText);
			jasonObject.put("total_end_time",
					DateUtils.shiftCalendarToNow(nowCalendar, startCalendar));
			jasonArray = new JSONArray();
			for (int i = 0; i < wordScores.size(); i++) {
				JSONObject itemObj = new JSONObject();
				itemObj.put("id", wordScores.get(i).getId());
				// number is the recording count for the word.
				itemObj.put("number", wordScores.get(i).getType());
				itemObj.put("score", wordScores.get(i).getScore());
				String searchTitle = wordScores.get(i).getTitle();
				// audio_id is found by matching the stored upload key against the server's keys. A
				// word with no match is sent without an audio_id.
				for (int j = 0; j < audioList.size(); j++) {
					if (CommonUtils.isEqualSafe(searchTitle,
							audioList.get(j).getUploadKey())) {
						itemObj.put("audio_id", audioList.get(j).getAudioId());
						break;
					}
				}
				itemObj.put("start_time", wordScores.get(i).getContent());
				itemObj.put("end_time", wordScores.get(i).getRecordPath());
				jasonArray.put(itemObj);
			}
			jasonObject.put("data_list", jasonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jasonObject.toString();
	}

	// 音量变化时回调，通过Handler在主线程更新图标
	@Override
	public void onYzsVolumeChange(int wordIndex, int percentage) {
		// The percentage travels in arg1, so the icon is changed in volumeHandler's callback
		// rather than in this listener.
		Message message = Message.obtain();
		message.what = MSG_VOLUME_CHANGED;
		message.arg1 = percentage;
		volumeHandler.sendMessage(message);
	}

	/**
	 * 改变音量图标
	 */
	public void resetVolume(int percentage) {
		// With 7 icons each band spans 100 / 7 ≈ 14.29. For example, 30 fails the checks at 14.29
		// and 28.57 and then passes at 42.86, so icon 2 is shown. A value of 100 or more matches
		// no band and leaves the icon unchanged.
		int count = volumeIcons.size();
		for (int index = 0; index < count; index++) {
			if (percentage < 100.0 / count * (index + 1)) {
				listenButton.setImageResource(volumeIcons.get(index));
				break;
			}
		}
	}

	// 信息处理
	Handler volumeHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == MSG_VOLUME_CHANGED) {
				// Volume updates that arrive when recording has stopped are dropped, so they
				// cannot overwrite the listen icon set in onStopWordRecord.
				if (isRecording) {
					int percentage = msg.arg1;
					resetVolume(percentage);
				}
			}
			return false;
		}
	});

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		// Only the first back press (repeat count 0) goes to handleBack and is consumed. Other
		// keys and repeated back events go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			handleBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	private void handleBack() {
		// Once every word is done, back submits the results straight away. Otherwise a confirm
		// dialog appears, and only its yes choice leaves the page.
		if (isAllComplete) {
			uploadAudio();
		} else {
			EnglishDialogUtils.showBackDialog(SelectReadActivity.this,
					new EnglishDialogUtils.BackDialogListener() {
						@Override
						public void onBackYesPressed() {
							exitPage();
						}

						@Override
						public void onBackNoPressed() {

						}
					});
		}
	}

	// 退出答题页面
	private void exitPage() {
		// Stops the intro sound, releases the selected player, stops the adapter and deletes all
		// recordings before finishing. Every exit path in this class goes through here.
		audioPlayer.stop();
		if (selectedWordIndex != -1) {
			wordAudioPlayers.get(selectedWordIndex).release();
		}
		if (wordAdapter != null) {
			wordAdapter.stopAll();
		}
		clearAllAudio();
		finish();
	}

	// 清理所有音频文件
	private void clearAllAudio() {
		ArrayList<String> deletePathList = new ArrayList<String>();
		for (int i = 0; i < wordItems.size(); i++) {
			deletePathList.add(wordItems.get(i).getWordId());
		}
		VoiceRecorder voiceRecorder = new VoiceRecorder();
		voiceRecorder.deleteFiles(deletePathList);
	}

	// 关闭之前写入结果
	private void returnResult() {
		// This local list shadows the scoreList field. The star level sent back is computed from
		// the current scores.
		ArrayList<Float> scoreList = new ArrayList<Float>();
		for (int i = 0; i < wordScores.size(); i++) {
			scoreList.add(wordScores.get(i).getScore());
		}
		Intent i = new Intent();
		i.putExtra(AppConstants.RETURN_STAR_COUNT,
				CommonUtils.calcScoreLevel(scoreList));
		// learnType must be a numeric string, or Integer.valueOf throws before the result is set.
		i.putExtra(AppConstants.RETURN_LEARN_TYPE, Integer.valueOf(learnType));
		i.putExtra(AppConstants.RETURN_LEARN_ID, learnId);
		setResult(RESULT_OK, i);
	}
}
