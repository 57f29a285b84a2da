/*
 * Runs a listen-and-pick vocabulary exercise: it fetches a word list from the server, and for each
 * word the learner plays its audio and then taps the matching card among up to four shuffled
 * options. Control moves through callbacks rather than a loop. The audio completion callback
 * unlocks answering, and a tap flips the card and starts the correct or wrong sound. Those sounds'
 * finish listeners then either advance currentIndex or reshuffle and replay the same word.
 * Per-word scores, attempt counts and start/end time strings collect in lists kept parallel to the
 * word list, and are posted as JSON when the learner submits.
 */
package com.js.student.platform.base.activity.english;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.WordListInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.api.response.VideoResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.EnglishChooseCardAdapter;
import com.js.student.platform.base.bean.RecordItem;
import com.js.student.platform.base.listener.MusicCompletionListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.CardFlipAnimator;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.EnglishDialogUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.MusicPlayerHelper;
import com.js.student.platform.base.utils.SoundEffectPlayer;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.EnglishBottomView;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单词选择：
 * 
 * 1、开始：播放出现音效
 * 
 * 2、播放完毕：如果答对播放正确音效，如果答错则播放错误音效
 * 
 * 3、再次出题、再次进入：重复上述两个过程
 * 
 * 4、结束：进度条为100%，则显示英语提交成绩
 * 
 * ***/
public class EnglishWordChooseActivity extends BaseActivity implements MusicCompletionListener {
    private ImageView titleBack;
    private TypeFaceTextView titleText;

    private RelativeLayout hasDataLayout;
    private LinearLayout noDataLayout;
    private TypeFaceTextView reloadTextView;
    private GridView wordGridView;

    private ImageView listenImageView;
    private TypeFaceTextView listenTextView;
    private EnglishBottomView bottomProgressView;

    /**
     * Replaced with a new adapter each time showWordOptions builds a round.
     */
    private EnglishChooseCardAdapter wordAdapter;
    /**
     * Dialog references are kept so that showing a new dialog can first dismiss one that is still
     * open.
     */
    private Dialog backDialog;
    private Dialog resultDialog;

    private String unitId;
    private String bookId;
    private String learnId;
    private int learnType;

    /**
     * When true, exerciseId is read and sent with the submission, and choosing "again" adopts the
     * current average as previousScore.
     */
    private boolean isTeacherSet;
    private String exerciseId;

    /**
     * Shown in the finish dialog next to the current average.
     */
    private int previousScore;

    /**
     * Words from the server, indexed by currentIndex; it is replaced with an empty list when the
     * response has none.
     */
    private ArrayList<WordListInfo> wordList;
    /**
     * Cards currently on the grid, in grid order, so the position passed to onItemClick indexes
     * this list directly.
     */
    private ArrayList<WordListInfo> optionList;
    /**
     * Index of the word being asked; it equals wordList.size() once every word has been answered
     * correctly.
     */
    private int currentIndex;
    /**
     * False until the current word's audio has finished, and cleared again on each tap, so each
     * answer needs one listen.
     */
    private boolean canAnswer = false;
    private boolean canListen = true;

    /**
     * Counts taps on the current word, including wrong ones; it is reset only after a correct
     * answer.
     */
    private int streakCount;
    private SoundEffectPlayer startSound;
    private SoundEffectPlayer correctSound;
    private SoundEffectPlayer wrongSound;
    private SoundEffectPlayer finishSound;

    /**
     * One player per word, at the same index as wordList.
     */
    private ArrayList<MusicPlayerHelper> wordSpeakers;
    /**
     * A value of 0 means the word is not yet answered correctly; updateProgress counts the
     * non-zero entries.
     */
    private ArrayList<Integer> wordScores;
    /**
     * Per-word submission data: id, attempt count (type), score, start time (content) and end time
     * (recordPath).
     */
    private ArrayList<RecordItem> wordRecords;

    /**
     * Server time at load, reformatted by resetExercise; it is the start time of the whole run and
     * of the first word.
     */
    private String startTimeText;
    /**
     * Server time parsed from startTimeText.
     */
    private Calendar startCalendar;
    /**
     * Device clock at the moment the words loaded (or the run restarted), not an end time; elapsed
     * times are measured from it.
     */
    private Calendar endCalendar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_work_choose);
        // initData must run first, because the load callback adds to the lists and plays
        // startSound that it creates.
        initData();
        requestWords();
    }

    @Override
    protected void onContentViewSet() {
        // Binds the views, registers click handling and hooks the bottom progress view's
        // completion callback; the callback reads previousScore and averageScore() when it fires,
        // not when it is registered.
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) findViewById(R.id.activity_english_work_choose));

        titleBack = (ImageView) findViewById(R.id.english_title_back);
        titleText = (TypeFaceTextView) findViewById(R.id.english_title_tv);

        reloadTextView = (TypeFaceTextView) findViewById(R.id.include_english_loadfail_tv_reload);
        hasDataLayout = (RelativeLayout) findViewById(R.id.english_choose_rl_has_data);
        noDataLayout = (LinearLayout) findViewById(R.id.english_choose_include_no_data);

        reloadTextView = (TypeFaceTextView) findViewById(R.id.include_english_loadfail_tv_reload);
        wordGridView = (GridView) findViewById(R.id.english_choose_gv_word_list);

        listenTextView = (TypeFaceTextView) findViewById(R.id.english_choose_tv_listen_text);
        listenImageView = (ImageView) findViewById(R.id.act_english_choose_iv_listen_word);
        bottomProgressView = (EnglishBottomView) findViewById(R.id.english_choose_bottom_progress);

        wordGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        titleText.setText(getString(R.string.english_choose_title));

        listenImageView.setOnClickListener(this);
        titleBack.setOnClickListener(this);
        reloadTextView.setOnClickListener(this);

        // Completion callback: stops all audio and opens the finish dialog, which offers
        // submission or a fresh run.
        bottomProgressView.setCompleteCanClick(new EnglishBottomView.CompleteEnableListener() {
            @Override
            public void onEnabled() {
                stopSounds();

                // Only one of the two dialogs is dismissed: backDialog if it was ever created,
                // otherwise resultDialog.
                if (backDialog != null) {
                    backDialog.dismiss();

                } else {
                    if (resultDialog != null) {
                        resultDialog.dismiss();
                    }
                }
                // The average is worked out now, so it reflects every score stored at the time the
                // callback fires.
                resultDialog = EnglishDialogUtils.showFinishDialog(EnglishWordChooseActivity.this, previousScore,
                        averageScore(), new EnglishDialogUtils.FinishDialogListener() {
                            @Override
                            public void onFinishPressed() {
                                submitScores();
                            }

                            @Override
                            public void onAgainPressed() {
                                // For teacher-set work, the score just reached becomes the
                                // "previous" score shown after the restart.
                                if (isTeacherSet) {
                                    previousScore = averageScore();
                                }
                                resetExercise();
                            }
                        });
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; the listen button is ignored while audio is already
        // playing.
        switch (v.getId()) {
        case R.id.include_english_loadfail_tv_reload:
            requestWords();
            break;

        case R.id.act_english_choose_iv_listen_word://播放试听的音频，同时切换动画，等播放完毕后切换回之前的图片
            if (canListen) {
                playWordSound();
            }
            break;

        case R.id.english_title_back:
            handleBack();
            break;

        default:
            break;
        }
    }

    private void initData() {
        // Copies the launch extras into fields and builds the sound players and empty per-word
        // lists.
        Intent fromIntent = this.getIntent();
        //传过来的关卡的id、资源的type
        unitId = fromIntent.getStringExtra(AppConstants.SMART_SPOKEN_UNIT_ID);
        bookId = fromIntent.getStringExtra(AppConstants.SMART_SPOKEN_BOOK_ID);
        learnId = fromIntent.getStringExtra(AppConstants.SMART_SPOKEN_LEARN_ID);
        learnType = fromIntent.getIntExtra(AppConstants.SMART_SPOKEN_LEARN_TYPE, 4);

        //上次的成绩
        previousScore = fromIntent.getIntExtra(AppConstants.SMART_SPOKEN_STAR_COUNT, 0);

        // When the teacher-set flag is false, exerciseId stays null and submitScores leaves it
        // out.
        isTeacherSet = fromIntent.getBooleanExtra("is_teacher_set", false);
        if (isTeacherSet) {
            exerciseId = fromIntent.getStringExtra("exercise_id");
        }

        // These lists must exist before handleWordsResponse appends one entry per word.
        optionList = new ArrayList<>();
        wordSpeakers = new ArrayList<>();
        wordScores = new ArrayList<>();
        wordRecords = new ArrayList<>();

        currentIndex = 0;
        streakCount = 0;

        startSound = new SoundEffectPlayer(this, R.raw.djtdc);
        correctSound = new SoundEffectPlayer(this, R.raw.gxnddl);
        wrongSound = new SoundEffectPlayer(this, R.raw.ao);
        finishSound = new SoundEffectPlayer(this, R.raw.zlybb);

        // Chains sounds to behavior: correct advances, wrong reshuffles and then plays
        // finishSound, and finish replays the word; startSound has no listener.
        correctSound.setOnFinishListener(correctListener);
        wrongSound.setOnFinishListener(wrongListener);
        finishSound.setOnFinishListener(finishListener);

    }

    private void requestWords() {
        // Posts the book, unit and learn ids to the content endpoint; LoadWordsCallback handles
        // the reply.
        LoadingDialogUtils.showLoading(this);

        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestKeys.SERVER_UUID, dataService.getUuid());
        params.put("book_id", bookId);
        params.put("unit_id", unitId);
        params.put("learn_id", learnId);
        params.put("learn_type", "" + learnType);

        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/getEnglishContent", params,
                52, this, new LoadWordsCallback());

    }

    /**
     * Handles the word-list reply: it shows the exercise on success, and the no-data layout with
     * its reload button on network failure.
     */
    private class LoadWordsCallback implements RequestHelper.ResponseListener {

        @Override
        public void onFailure() {
            LoadingDialogUtils.hideLoading();
            ToastUtil.showCommonError(EnglishWordChooseActivity.this);

            // The reload text inside noDataLayout calls requestWords again through onClick.
            noDataLayout.setVisibility(View.VISIBLE);
            hasDataLayout.setVisibility(View.GONE);

        }

        @Override
        public void onSuccess(Object response, HeadersResponse headersResponse) {
            if (response != null && (response instanceof ResourceDetailResponse)) {
                //标准开始音
                startSound.play();

                ResourceDetailResponse resourceDetailResponse = (ResourceDetailResponse) response;
                // 1001 is the success code checked here and in submitScores; any other code only
                // shows the server's message, and startSound has already been played for any reply
                // of this type.
                if (resourceDetailResponse.getCode() == 1001) {
                    //发送成功
                    startTimeText = headersResponse.getServerTime();
                    // The server time and the local clock are both captured here so that later
                    // times can be shifted from the server start by locally measured elapsed time.
                    startCalendar = DateUtils.parseCalendar(startTimeText);
                    endCalendar = Calendar.getInstance();

                    noDataLayout.setVisibility(View.GONE);
                    hasDataLayout.setVisibility(View.VISIBLE);

                    handleWordsResponse(resourceDetailResponse);

                } else {
                    ToastUtil.showToast(EnglishWordChooseActivity.this, resourceDetailResponse.getMessage());
                }
            } else {
                ToastUtil.showCommonError(EnglishWordChooseActivity.this);
            }
            // The loading dialog is hidden on every success path, including the error branches.
            LoadingDialogUtils.hideLoading();
        }
    }

    //播放单词的发音
    private void playWordSound() {
        // After the last word currentIndex equals the list size, so there is nothing left to play.
        if (currentIndex >= wordList.size()) {
            return;
        }
        // Listening and answering are both locked until musicCompletion unlocks them.
        canListen = false;
        canAnswer = false;
        // Stops every effect and releases all word players before the current word's player
        // starts.
        stopSounds();
        listenImageView.setBackgroundResource(R.drawable.english_choose_listen_word_selector);
        // The cast depends on the selector set just above producing an AnimationDrawable
        // background.
        AnimationDrawable frameAnim = (AnimationDrawable) listenImageView.getBackground();
        frameAnim.start();
        listenTextView.setText(getString(R.string.english_choose_listening_text));

        int index = currentIndex;
        String soundUrl = wordList.get(index).getWordAudio();
        wordSpeakers.get(index).play(soundUrl, 0, true, 0, 0);

    }

    /**
     * Completion callback from the word players, which were built with this activity as an
     * argument; it restores the idle icon and text and unlocks answering and listening.
     */
    @Override
    public void musicCompletion(int percent, int position, int total) {
        listenImageView.setBackgroundResource(R.drawable.english_choose_listen_bg);
        listenTextView.setText(getString(R.string.english_choose_listen_text));
        canAnswer = true;
        canListen = true;

    }

    //准备好四个单词的显示内容
    private void handleWordsResponse(ResourceDetailResponse resourceDetailResponse) {
        // Builds one player, one record and one zero score per word, then shows the first round.
        wordList = resourceDetailResponse.getWords();

        if (null == wordList) {
            wordList = new ArrayList<>();
        }

        for (int i = 0; i < wordList.size(); i++) {
            MusicPlayerHelper wordSpeaker = new MusicPlayerHelper(this, this, i, 0);
            wordSpeaker.setPlayButton(listenImageView);

            wordSpeakers.add(wordSpeaker);
            RecordItem wordRecord = new RecordItem();
            String wordId = wordList.get(i).getWordId();
            // Only the first word's start time is known now; each later word's start is filled in
            // when the previous word is answered correctly.
            if (i == 0) {
                wordRecord.setContent(startTimeText);
            }
            wordRecord.setId(wordId);

            wordRecords.add(wordRecord);

            wordScores.add(0);
        }

        // Answering stays locked until the learner taps listen, because showWordOptions clears
        // canAnswer.
        showWordOptions(wordList);
    }

    /**
     * Tap handler for one round; answer is the correct word captured when the round was built.
     */
    class WordOptionClickListener implements AdapterView.OnItemClickListener {

        private String answer;

        public WordOptionClickListener(String answer) {
            this.answer = answer;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            // Taps are ignored unless audio has finished and no earlier tap is still being
            // processed.
            if (canAnswer) {
                canAnswer = false;
                // The listen button is disabled until the correct or wrong sound's finish listener
                // enables it again.
                listenImageView.setEnabled(false);
                stopSounds();

                String choose = optionList.get(position).getWord();
                // Incremented before scoring, so a first-try correct tap scores with a streak of
                // 1.
                streakCount++;

                LinearLayout backLinearLayout = (LinearLayout) view.findViewById(R.id.item_english_choose_card_back);
                // The back face is turned 180 degrees in advance so it reads the right way round
                // once the card flips.
                com.nineoldandroids.view.ViewHelper.setRotationY(backLinearLayout, 180f);

                final CardFlipAnimator flipper = new CardFlipAnimator.CardFlipBuilder(view)
                        .setViews(R.id.item_english_choose_card_front, R.id.item_english_choose_card_back)
                        .setDuration(2).setScale(1f).build();
                flipper.setReversed(false);

                // The chosen card's word is compared with the round's answer word.
                if (CommonUtils.isEqualSafe(answer, choose)) {
                    // Example: correct on the first tap gives streak 1 and score 5, on the second
                    // tap score 3, and on any later tap score 1.
                    int score = scoreForStreak(streakCount);
                    wordScores.set(currentIndex, score);
                    wordRecords.get(currentIndex).setScore(score);

                    // This word's end time comes from the two calendars, and it also becomes the
                    // next word's start time.
                    String submingTime = DateUtils.shiftCalendarToNow(endCalendar, startCalendar);
                    wordRecords.get(currentIndex).setRecordPath(submingTime);
                    if (currentIndex + 1 < wordList.size()) {
                        wordRecords.get(currentIndex + 1).setContent(submingTime);

                    }

                    // The number of taps this word took, sent as "number" in the submission.
                    wordRecords.get(currentIndex).setType(streakCount);

                    ImageView star1 = (ImageView) view.findViewById(R.id.item_english_choose_back_iv_star1);
                    ImageView star2 = (ImageView) view.findViewById(R.id.item_english_choose_back_iv_star2);
                    ImageView star3 = (ImageView) view.findViewById(R.id.item_english_choose_back_iv_star3);
                    ImageView star4 = (ImageView) view.findViewById(R.id.item_english_choose_back_iv_star4);
                    ImageView star5 = (ImageView) view.findViewById(R.id.item_english_choose_back_iv_star5);

                    // The card flips to its back, where the stars for the score are shown.
                    flipper.start();
                    setStarImages(score, star1, star2, star3, star4, star5);
                    // Its finish listener, correctListener, moves on to the next word.
                    correctSound.play();

                } else {
                    // Wrong path: the card flips, and after 1000 ms the same flipper is started
                    // again; wrongListener then reshuffles the round.
                    wrongSound.play();
                    flipper.start();
                    new Handler().postDelayed(new FlipRunnable(flipper), 1000);
                }
            }
        }
    }

    /**
     * Restarts a stored flipper when run, so the second flip can be posted with a delay.
     */
    class FlipRunnable implements Runnable {
        private CardFlipAnimator flipper;

        public FlipRunnable(CardFlipAnimator flipper) {
            this.flipper = flipper;
        }

        @Override
        public void run() {
            flipper.start();
        }
    }

    /**
     * Runs after the correct sound ends: it updates progress, moves to the next word, and shows
     * the next round after 1000 ms.
     */
    private SoundEffectPlayer.OnFinishListener correctListener = new SoundEffectPlayer.OnFinishListener() {
        @Override
        public void onFinished() {
            wordRecords.get(currentIndex).setType(streakCount);
            // Progress is counted from the non-zero scores, so it does not depend on whether
            // currentIndex has been incremented yet.
            updateProgress(wordList.size());
            currentIndex++;
            streakCount = 0;

            // On the last word currentIndex becomes the list size, so the delayed showWordOptions
            // does nothing and the final grid stays on screen.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showWordOptions(wordList);
                }
            }, 1000);
            listenImageView.setEnabled(true);
        }
    };

    /**
     * Runs after the wrong sound ends; streakCount is kept, so the next correct tap on this word
     * scores lower.
     */
    private SoundEffectPlayer.OnFinishListener wrongListener = new SoundEffectPlayer.OnFinishListener() {

        @Override
        public void onFinished() {
            // The same word is asked again with freshly chosen distractors and a new answer
            // position.
            showWordOptions(wordList);
            finishSound.play();
            listenImageView.setEnabled(true);
        }
    };

    /**
     * Replays the current word 1000 ms after the finish sound, so no tap on listen is needed after
     * a wrong answer.
     */
    private SoundEffectPlayer.OnFinishListener finishListener = new SoundEffectPlayer.OnFinishListener() {

        @Override
        public void onFinished() {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    playWordSound();
                }
            }, 1000);
        }
    };


    /**
     * Builds one round: it picks up to three random distractors, inserts the answer at a random
     * position, and rebinds the grid and its tap handler.
     */
    private void showWordOptions(ArrayList<WordListInfo> wordList) {
        // Does nothing when every word is done; this also covers an empty list.
        if (currentIndex < wordList.size()) {
            optionList.clear();
            // Answering stays locked until the new word's audio has been heard.
            canAnswer = false;

            ArrayList<Integer> intList = new ArrayList<>();
            Random random = new Random();
            // The loop picks min(3, size - 1) distractors: size 2 gives one, size 1 gives none (i
            // starts at 0 and 0 equals size - 1), and size 5 or more gives three.
            for (int i = 0; i < 3 && i != wordList.size() - 1; ) {
                int randomInt = random.nextInt(wordList.size());
                Logger.logInfo("生成的randomInt=", randomInt + "  |  i：" + i);
                // Distractors are distinct indices and never the current word, so the answer card
                // appears only once.
                if (!intList.contains(randomInt) && (randomInt != currentIndex)) {
                    intList.add(randomInt);
                    WordListInfo optionInfo = wordList.get(randomInt);
                    optionList.add(optionInfo);
                    i++;
                }
            }
            // 单词不足四个时选项也不足三个，插入位置不能超出列表长度
            int insertPosition = random.nextInt(optionList.size() + 1);

            // Example: with three distractors insertPosition is 0 to 3, so the correct card can
            // land in any of the four cells.
            WordListInfo answerInfo = wordList.get(currentIndex);
            optionList.add(insertPosition, answerInfo);
            final String answer = answerInfo.getWord();

            // The adapter and the listener both get the answer word.
            wordAdapter = new EnglishChooseCardAdapter(this, optionList, answer);
            wordGridView.setAdapter(wordAdapter);
            wordGridView.setOnItemClickListener(new WordOptionClickListener(answer));
        }
    }

    /**
     * Back handling: when progress is at 100 and scores exist, it submits directly; otherwise it
     * asks for confirmation before leaving.
     */
    private void handleBack() {
        if (wordScores == null) {
            wordScores = new ArrayList<>();
        }

        if (bottomProgressView.getProgressValue() == 100 && wordScores.size() != 0) {
            stopSounds();
            submitScores();

        } else {
            // As in the finish callback, only one earlier dialog is dismissed before the back
            // dialog is shown.
            if (backDialog != null) {
                backDialog.dismiss();
            } else {
                if (resultDialog != null) {
                    resultDialog.dismiss();
                }
            }

            // Confirming stops the audio and closes the activity without submitting anything;
            // declining leaves the exercise as it was.
            backDialog = EnglishDialogUtils.showBackDialog(this, new EnglishDialogUtils.BackDialogListener() {
                @Override
                public void onBackYesPressed() {
                    stopSounds();
                    finish();

                }

                @Override
                public void onBackNoPressed() {
                }
            });
        }
    }

    /**
     * Each effect player is checked for null separately; every word player is released, not only
     * the current one.
     */
    private void stopSounds() {
        if (null != startSound) {
            startSound.stop();
        }
        if (null != correctSound) {
            correctSound.stop();
        }
        if (null != wrongSound) {
            wrongSound.stop();
        }
        if (null != finishSound) {
            finishSound.stop();
        }

        if (wordSpeakers != null) {
            for (int i = 0; i < wordSpeakers.size(); i++) {
                wordSpeakers.get(i).release();
            }
        }
    }

    /**
     * Only the first back-key event goes to handleBack and is consumed; repeated key events go to
     * the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            handleBack();
            return true;

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Lights as many stars as the score: one for 1, three for 3, and all five for any other value,
     * which is 5 from scoreForStreak.
     */
    private void setStarImages(int score, ImageView star1, ImageView star2, ImageView star3,
            ImageView star4, ImageView star5) {
        switch (score) {
        case 1:

            star1.setBackgroundResource(R.drawable.english_mode_star);
            star2.setBackgroundResource(R.drawable.english_mode_star_gray);
            star3.setBackgroundResource(R.drawable.english_mode_star_gray);
            star4.setBackgroundResource(R.drawable.english_mode_star_gray);
            star5.setBackgroundResource(R.drawable.english_mode_star_gray);

            break;
        case 3:

            star1.setBackgroundResource(R.drawable.english_mode_star);
            star2.setBackgroundResource(R.drawable.english_mode_star);
            star3.setBackgroundResource(R.drawable.english_mode_star);
            star4.setBackgroundResource(R.drawable.english_mode_star_gray);
            star5.setBackgroundResource(R.drawable.english_mode_star_gray);

            break;
        default:

            star1.setBackgroundResource(R.drawable.english_mode_star);
            star2.setBackgroundResource(R.drawable.english_mode_star);
            star3.setBackgroundResource(R.drawable.english_mode_star);
            star4.setBackgroundResource(R.drawable.english_mode_star);
            star5.setBackgroundResource(R.drawable.english_mode_star);

            break;
        }
    }

    /**
     * Sets the bar to the share of words with a non-zero score, truncated to an int.
     */
    private void updateProgress(int count) {
        int done = 0;
        for (int i = 0; i < wordScores.size(); i++) {

            if (wordScores.get(i) > 0) {
                done++;
            }
        }

        // Example: count 4 with done 3 gives 100 / 4 * 3 = 75.0, so the bar shows 75.
        double percent = (double) 100 / count * done;
        int value = (int) percent;
        bottomProgressView.setProgressValue(value);

        Logger.logInfo("1111111111111111111" + value);
    }

    /**
     * Averages all per-word scores, counting unanswered words as 0, and rounds to the nearest int.
     */
    private int averageScore() {
        double current = 0;
        for (int i = 0; i < wordScores.size(); i++) {
            current += wordScores.get(i);

        }
        // Example: scores 5, 3 and 0 give 8 / 3 ≈ 2.67, which rounds to 3; an empty list gives
        // NaN, which Math.round turns into 0.
        float avg = (float) (current / wordScores.size());
        return Math.round(avg);
    }

    /**
     * Maps the tap count to a score: 1 gives 5, 2 gives 3, and anything else gives 1.
     */
    private int scoreForStreak(int streak) {
        int score = 1;
        if (streak == 1) {
            score = 5;

        } else {
            if (streak == 2) {
                score = 3;

            } else {
                score = 1;
            }
        }
        return score;
    }

    /**
     * Posts the same ids as the load request plus the JSON records; every response path finishes
     * the activity, and only a 1001 reply sets a result for the caller.
     */
    private void submitScores() {
        LoadingDialogUtils.showLoading(EnglishWordChooseActivity.this);
        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestKeys.SERVER_UUID, dataService.getUuid());
        params.put("book_id", bookId);
        params.put("unit_id", unitId);
        params.put("learn_id", learnId);
        params.put("learn_type", "" + learnType);

        // exerciseId is included only for teacher-set work.
        if (isTeacherSet) {
            params.put("exercise_id", exerciseId);
        }
        params.put("data", buildResultJson());
        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/bindingAudio", params,
                37, this, new RequestHelper.ResponseListener() {
                    // A failed request finishes the activity without setting a
                    // result.
                    @Override
                    public void onFailure() {
                        ToastUtil.showToast(EnglishWordChooseActivity.this, "成绩提交失败！");
                        LoadingDialogUtils.hideLoading();
                        finish();
                        Logger.logInfo("uploadWord", "文本上传失败");

                    }

                    @Override
                    public void onSuccess(Object response, HeadersResponse headersResponse) {
                        Logger.logInfo("BindingAudioResponseInfo", "response:" + response);
                        if (response != null && response instanceof VideoResponse) {
                            VideoResponse videoResponse = (VideoResponse) response;

                            if (videoResponse.getCode() == 1001) {
                                Logger.logInfo("uploadWord", "文本上传成功");

                                ToastUtil.showToast(EnglishWordChooseActivity.this, "成绩提交成功！");
                                returnResult();
                                LoadingDialogUtils.hideLoading();

                            } else {
                                ToastUtil.showToast(EnglishWordChooseActivity.this, "成绩提交失败！");
                                LoadingDialogUtils.hideLoading();
                            }

                        } else {
                            ToastUtil.showToast(EnglishWordChooseActivity.this, "成绩提交失败！");
                            LoadingDialogUtils.hideLoading();
                        }

                        // The loading dialog is hidden and the activity finished whatever the
                        // reply contained.
                        LoadingDialogUtils.hideLoading();
                        finish();
                    }
                });

    }
    
    /**
     *  按协议组装提交数据：总用时、总开始与结束时间，以及每个单词记录的列表 data_list
     **/
    private String buildResultJson() {
        // Builds the submission JSON: overall times first, then one object per word record in word
        // order.
        JSONObject result = new JSONObject();
        try {
            // Milliseconds elapsed since the load (or restart) time held in endCalendar, sent as a
            // string.
            result.put("total_time", "" + DateUtils.millisSince(endCalendar));
            result.put("total_start_time", startTimeText);
            // The overall end time is worked out at submission time from the two calendars.
            result.put("total_end_time", DateUtils.shiftCalendarToNow(endCalendar, startCalendar));
            JSONArray dataList = new JSONArray();
            // Every word is included, whether or not it was answered; an unanswered word keeps
            // score 0.
            for (int i = 0; i < wordRecords.size(); i++) {
                JSONObject wordResult = new JSONObject();
                wordResult.put("id", wordRecords.get(i).getId());
                // "number" carries the tap count stored through setType.
                wordResult.put("number", wordRecords.get(i).getType());
                wordResult.put("score", wordRecords.get(i).getScore());
                wordResult.put("audio_id", wordRecords.get(i).getAudioPath());
                wordResult.put("start_time", wordRecords.get(i).getContent());
                wordResult.put("end_time", wordRecords.get(i).getRecordPath());
                dataList.put(wordResult);
            }
            result.put("data_list", dataList);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();

    }

    /**
     * Restarts the run: it clears the scores, sets a new start time and rebases the clocks; the
     * records keep their old values until each word is answered again.
     */
    private void resetExercise() {
        currentIndex = 0;
        wordScores.clear();

        for (int i = 0; i < wordList.size(); i++) {
            wordScores.add(0);
        }
        // The new start time is worked out from the old calendars before they are replaced.
        startTimeText = DateUtils.shiftCalendarToNow(endCalendar, startCalendar);
        startCalendar = DateUtils.parseCalendar(startTimeText);
        endCalendar = Calendar.getInstance();
        // The first word's start time is moved to the restart; later words get theirs as the run
        // progresses.
        if (wordRecords.size() > 0) {
            wordRecords.get(0).setContent(startTimeText);
        }

        // The bar is set to 0 before the first round is rebuilt.
        bottomProgressView.setProgressValue(0);

        showWordOptions(wordList);
    }

    /**
     * Returns the rounded average score together with the learn type and id; this runs only after
     * a successful submission.
     */
    private void returnResult() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra(AppConstants.RETURN_STAR_COUNT, averageScore());
        resultIntent.putExtra(AppConstants.RETURN_LEARN_TYPE, learnType);
        resultIntent.putExtra(AppConstants.RETURN_LEARN_ID, learnId);
        setResult(Activity.RESULT_OK, resultIntent);
    }

}
