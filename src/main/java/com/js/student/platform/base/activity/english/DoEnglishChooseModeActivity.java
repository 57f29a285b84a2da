/*
 * Shows the practice items a teacher set for one exercise as a waiting list and a completed list,
 * and opens the matching practice screen when a waiting row is tapped. onCreate reads the
 * exercise, book and unit ids from the intent and posts a request. Its callback turns every
 * question of every returned group into a ScoreItem row and builds both adapters. When a launched
 * screen returns RESULT_OK for request code 4005, the tapped row moves from waiting to completed
 * with the returned star count, and the finish button is enabled once nothing is left waiting. Dub
 * items (type 15) first download two video files per entry to external storage and record them in
 * the local cache. Video items (type 13) first fetch a play URL.
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ExamResultInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.QuestionInfo;
import com.js.student.platform.api.entity.VideoDubInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.LearnListResponse;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.adapter.EnglishChooseCompleteAdapter;
import com.js.student.platform.base.adapter.EnglishChooseWaitAdapter;
import com.js.student.platform.base.bean.ScoreItem;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.FileDownloader;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.NoScrollListview;
import com.js.student.platform.base.view.ProgressImageView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 老师布置的英语练习选择模式
 */
public class DoEnglishChooseModeActivity extends BaseActivity {

    /**已完成列表*/
    private LinearLayout completeListLayout;
    /**已完成列表数据*/
    private NoScrollListview completeListView;
    /**待完成列表*/
    private LinearLayout waitListLayout;
    /**待完成列表数据*/
    private NoScrollListview waitListView;
    /**完成*/
    private Button overButton;
    /**同步练习id*/
    private String exerciseId;
    /**书别*/
    private String bookId;
    /**课程*/
    private String unitId;

    /**
     * Decides what back does. PAGE_FROM_LIST, also the default when the extra is missing, reports
     * RESULT_OK to the caller if any practice was completed. PAGE_FROM_HOME starts HomeActivity
     * instead.
     */
    private int pageFrom;
    private static final int PAGE_FROM_LIST = 0;
    private static final int PAGE_FROM_HOME = 1;

    /**已完成列表集合*/
    private ArrayList<ScoreItem> completeItems;
    /**待完成列表集合*/
    private ArrayList<ScoreItem> waitItems;
    /**已完成列表适配器*/
    private EnglishChooseCompleteAdapter completeAdapter;
    /**待完成列表适配器*/
    private EnglishChooseWaitAdapter waitAdapter;
    /**表明点击的是待完成列表中的那个item*/
    private int selectedPosition;
    /**练习环节列表*/
    private ScrollView scrollView;
    /**无数据提示*/
    private LinearLayout noDataLayout;

    /**
     * Set by onActivityResult when any launched practice screen returns RESULT_OK. onBackPressed
     * reads it only when the page was opened from the list.
     */
    private boolean hasCompletedLearn = false;

    private ImageView titleBackView;
    private TextView titleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_english_choose_mode);

        // Both lists are created before the request is sent, so showExerciseList always has lists
        // to append to.
        completeItems = new ArrayList<ScoreItem>();
        waitItems = new ArrayList<ScoreItem>();

        Intent intent = getIntent();
        exerciseId = intent.getStringExtra(AppConstants.WORK_EXERCISE_ID);
        bookId = intent.getStringExtra(AppConstants.WORK_BOOK_ID);
        unitId = intent.getStringExtra(AppConstants.WORK_UNIT_ID);
        // Falls back to PAGE_FROM_LIST when the caller passed no page-from extra.
        pageFrom = intent.getIntExtra(AppConstants.WORK_PAGE_FROM, PAGE_FROM_LIST);

        requestExerciseTypes();

        // waitListView is assigned only in onContentViewSet, so that must have run before this line.
        waitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Kept so onActivityResult knows which waiting row to move. It indexes waitItems,
                // so that list must not change between the tap and the returned result.
                selectedPosition = position;
                // ScoreItem fields are reused as set in showExerciseList: level holds the learn
                // type, duration the star count, localPath the book name, hint the book id and
                // answer the unit id.
                int learnType = waitItems.get(position).getLevel();
                String learnId = waitItems.get(position).getLearnId();
                int starCount = waitItems.get(position).getDuration();
                String bookName = waitItems.get(position).getLocalPath();
                // These locals shadow the bookId and unitId fields, so each item opens with its
                // own question's book and unit rather than the ones from the intent.
                String bookId = waitItems.get(position).getHint();
                String unitId = waitItems.get(position).getAnswer();
                // Every branch sends exerciseId and uses request code 4005, which onActivityResult
                // checks. A learn type with no case does nothing, although selectedPosition has
                // already changed.
                switch (learnType) {
                    case 1: // 读单词
                        Intent wordSpeechIntent = new Intent(DoEnglishChooseModeActivity.this, EnglishWordSpeechActivity.class);
                        wordSpeechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_BOOK_ID, bookId);
                        wordSpeechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_UNIT_ID, unitId);
                        // Some screens receive the learn type as an int, as here and for type 4.
                        // Others receive it as a string (learnType + ""), so each receiver must
                        // read the same type that is sent.
                        wordSpeechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_TYPE, learnType);
                        wordSpeechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_ID, learnId);
                        wordSpeechIntent.putExtra(AppConstants.PERSONAL_STAR_COUNT, starCount);
                        wordSpeechIntent.putExtra("is_teacher_set", true);
                        wordSpeechIntent.putExtra("exercise_id", exerciseId);
                        baseStartActivityForResult(wordSpeechIntent, 4005);
                        break;
                    case 3:
                        Intent selectReadIntent = new Intent(DoEnglishChooseModeActivity.this, SelectReadActivity.class);
                        selectReadIntent.putExtra(AppConstants.LEARN_LIST_BOOK_ID, bookId);
                        selectReadIntent.putExtra(AppConstants.LEARN_LIST_UNIT_ID, unitId);
                        selectReadIntent.putExtra(AppConstants.LEARN_LIST_LEARN_TYPE, learnType + "");
                        selectReadIntent.putExtra(AppConstants.LEARN_LIST_LEARN_ID, learnId);
                        selectReadIntent.putExtra(AppConstants.LEARN_LIST_STAR_COUNT, starCount);
                        selectReadIntent.putExtra("is_teacher_set", true);
                        selectReadIntent.putExtra("exercise_id", exerciseId);
                        baseStartActivityForResult(selectReadIntent, 4005);
                        break;
                    case 4: // 听音选词
                        Intent wordChooseIntent = new Intent(DoEnglishChooseModeActivity.this, EnglishWordChooseActivity.class);
                        wordChooseIntent.putExtra(AppConstants.SMART_SPOKEN_BOOK_ID, bookId);
                        wordChooseIntent.putExtra(AppConstants.SMART_SPOKEN_UNIT_ID, unitId);
                        wordChooseIntent.putExtra(AppConstants.SMART_SPOKEN_LEARN_TYPE, learnType);
                        wordChooseIntent.putExtra(AppConstants.SMART_SPOKEN_LEARN_ID, learnId);
                        wordChooseIntent.putExtra(AppConstants.SMART_SPOKEN_STAR_COUNT, starCount);
                        wordChooseIntent.putExtra("is_teacher_set", true);
                        wordChooseIntent.putExtra("exercise_id", exerciseId);
                        baseStartActivityForResult(wordChooseIntent, 4005);
                        break;
                    case 11: // 绘本学习
                    // Types 11 and 12 both open PictureBookActivity with an empty book name. They
                    // send no star count and no is_teacher_set flag.
                    case 12:
                        Intent intentPicture = new Intent(DoEnglishChooseModeActivity.this, PictureBookActivity.class);
                        intentPicture.putExtra("book_id", bookId);
                        intentPicture.putExtra("unit_id", unitId);
                        intentPicture.putExtra("book_name", "");
                        intentPicture.putExtra("learn_type", learnType + "");
                        intentPicture.putExtra("learn_id", learnId);
                        intentPicture.putExtra("exercise_id", exerciseId);
                        baseStartActivityForResult(intentPicture, 4005);
                        break;
                    case 7: // 跟读句子
                        Intent readAloudIntent = new Intent(DoEnglishChooseModeActivity.this, ReadAloudActivity.class);
                        readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_BOOK_ID, bookId);
                        readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_UNIT_ID, unitId);
                        readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_LEARN_TYPE, learnType + "");
                        readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_LEARN_ID, learnId);
                        readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_STAR_COUNT, starCount);
                        readAloudIntent.putExtra("is_teacher_set", true);
                        readAloudIntent.putExtra("exercise_id", exerciseId);
                        baseStartActivityForResult(readAloudIntent, 4005);
                        break;
                    case 10: // 听原文
                        Intent listenOriginalIntent = new Intent(DoEnglishChooseModeActivity.this, ListenOriginalActivity.class);
                        listenOriginalIntent.putExtra(AppConstants.DUB_STAR_BOOK_ID, bookId);
                        listenOriginalIntent.putExtra(AppConstants.DUB_STAR_UNIT_ID, unitId);
                        listenOriginalIntent.putExtra(AppConstants.DUB_STAR_LEARN_TYPE, learnType + "");
                        listenOriginalIntent.putExtra(AppConstants.DUB_STAR_LEARN_ID, learnId);
                        listenOriginalIntent.putExtra(AppConstants.DUB_STAR_COUNT, starCount);
                        listenOriginalIntent.putExtra("is_teacher_set", true);
                        listenOriginalIntent.putExtra("exercise_id", exerciseId);
                        baseStartActivityForResult(listenOriginalIntent, 4005);
                        break;
                    case 15: // 趣味配音
                        // A dub item opens directly only when the local cache already holds dub
                        // info for this user and book. If a download batch is still running the
                        // tap is refused. Otherwise a new download starts.
                        if (countDubVideos(bookId) > 0) {
                            Intent dubIntent = new Intent(DoEnglishChooseModeActivity.this, DubActivity.class);
                            dubIntent.putExtra("video_dub_list", loadDubVideos(bookId));
                            dubIntent.putExtra("book_name", bookName);
                            dubIntent.putExtra("book_id", bookId);
                            dubIntent.putExtra("unit_id", unitId);
                            dubIntent.putExtra("exercise_id", exerciseId);
                            dubIntent.putExtra("learn_type", learnType + "");
                            dubIntent.putExtra("learn_id", learnId);
                            baseStartActivityForResult(dubIntent, 4005);
                        } else if (isDubDownloading) {
                            Toast.makeText(DoEnglishChooseModeActivity.this, "当前正在下载图书，稍后点击下载吧", Toast.LENGTH_SHORT).show();
                        } else {
                            // The progress image is looked up inside the tapped row's view, so the
                            // download progress is drawn on that row.
                            ProgressImageView imageView = (ProgressImageView) view.findViewById(R.id.piv_item_mode_progress);
                            enterLearn(bookId, unitId, learnType, learnId, imageView);
                        }
                        break;
                    case 14: // 绘本原音朗读
                        Intent pictureSpeechIntent = new Intent(DoEnglishChooseModeActivity.this, PictureBookSpeechActivity.class);
                        pictureSpeechIntent.putExtra("book_name", "");
                        pictureSpeechIntent.putExtra("book_id", bookId);
                        pictureSpeechIntent.putExtra("unit_id", unitId);
                        pictureSpeechIntent.putExtra("learn_type", learnType + "");
                        pictureSpeechIntent.putExtra("learn_id", learnId);
                        // The star count is fixed at 0 here rather than taken from the row.
                        pictureSpeechIntent.putExtra("star_count", 0);
                        pictureSpeechIntent.putExtra("is_teacher_set", true);
                        pictureSpeechIntent.putExtra("exercise_id", exerciseId);
                        baseStartActivityForResult(pictureSpeechIntent, 4005);
                        break;
                    case 13: // 视频
                        // Passing a null progress view makes enterLearn show the loading dialog
                        // instead of row progress.
                        enterLearn(bookId, unitId, learnType, learnId, null);
                        break;
                    case 16:
                        Intent readOnlyIntent = new Intent(DoEnglishChooseModeActivity.this, ReadOnlyActivity.class);
                        readOnlyIntent.putExtra("book_name", "Group Work");
                        readOnlyIntent.putExtra("book_id", bookId);
                        readOnlyIntent.putExtra("unit_id", unitId);
                        readOnlyIntent.putExtra("learn_type", learnType + "");
                        readOnlyIntent.putExtra("learn_id", learnId);
                        readOnlyIntent.putExtra("exercise_id", exerciseId);
                        baseStartActivityForResult(readOnlyIntent, 4005);
                        break;
                }
            }
        });
    }

    @Override
    protected void onContentViewSet() {
        // Scales the whole view tree under the root layout before any child views are looked up.
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) findViewById(R.id.activity_do_english_choose_mode_rl_root));

        titleBackView = (ImageView) findViewById(R.id.english_title_back);
        titleTextView = (TextView) findViewById(R.id.english_title_tv);
        titleTextView.setText("示例学堂");
        titleBackView.setOnClickListener(this);

        completeListLayout = (LinearLayout) findViewById(R.id.act_do_english_mode_ll_complete_list);
        waitListLayout = (LinearLayout) findViewById(R.id.act_do_english_mode_ll_wait_list);
        completeListView = (NoScrollListview) findViewById(R.id.act_do_english_mode_lv_complete);
        waitListView = (NoScrollListview) findViewById(R.id.act_do_english_mode_lv_wait);
        overButton = (Button) findViewById(R.id.act_do_english_mode_btn_over);
        overButton.setOnClickListener(this);
        // Stays disabled until showItems finds the waiting list empty.
        overButton.setEnabled(false);
        waitListView.setFocusable(false);
        completeListView.setFocusable(false);
        scrollView = (ScrollView) findViewById(R.id.act_do_english_mode_sv_mode_group);
        noDataLayout = (LinearLayout) findViewById(R.id.act_do_english_mode_ll_nodata);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_do_english_mode_btn_over: // 完成
                finish();
                break;
            case R.id.english_title_back: // 返回
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // From the list page a result is set only after at least one completion, so the caller can
        // tell whether anything changed.
        if (pageFrom == PAGE_FROM_LIST) {
            if (hasCompletedLearn) {
                setResult(RESULT_OK);
            }
        } else if (pageFrom == PAGE_FROM_HOME) {
            baseStartActivity(new Intent(this, HomeActivity.class));
        }
        super.onBackPressed();
        finish();
    }

    /**
     * 获取老师设置的练习
     */
    private void requestExerciseTypes() {
        // 显示等待对话框
        LoadingDialogUtils.showLoading(DoEnglishChooseModeActivity.this);
        final Map<String, String> params = new HashMap<String, String>();
        params.put(RequestKeys.SERVER_UUID, dataService.getUuid());
        // The fields themselves are overwritten, so the request map and every later intent carry
        // "" instead of null.
        if (CommonUtils.isBlankOrNull(exerciseId)) {
            exerciseId = "";
        }
        if (CommonUtils.isBlankOrNull(bookId)) {
            bookId = "";
        }
        if (CommonUtils.isBlankOrNull(unitId)) {
            unitId = "";
        }
        params.put("exercise_id", exerciseId);
        params.put("book_id", bookId);
        params.put("unit_id", unitId);
        // The response is handled by ExerciseTypeCallback. The number 50 is passed through to
        // RequestHelper unchanged.
        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/getExerciseType", params,
                50, DoEnglishChooseModeActivity.this, new ExerciseTypeCallback());
    }
    
    /**
     * Handles the exercise-type response. Only a LearnListResponse with code 1001 fills the lists.
     */
    class ExerciseTypeCallback implements RequestHelper.ResponseListener {

        @Override
        public void onFailure() {
            // Closes the loading dialog when the request fails, leaving both lists empty.
            LoadingDialogUtils.hideLoading();
        }

        @Override
        public void onSuccess(Object data, HeadersResponse headers) {
            if (data != null && (data instanceof LearnListResponse)) {
                LearnListResponse learnListResponse = (LearnListResponse) data;
                // Any other code shows the server's message and leaves the lists as they were.
                if (learnListResponse.getCode() == 1001) {
                    showExerciseList(learnListResponse);
                } else {
                    ToastUtil.showToast(DoEnglishChooseModeActivity.this, learnListResponse.getMessage());
                }
            } else {
                ToastUtil.showCommonError(DoEnglishChooseModeActivity.this);
            }
            // The loading dialog is closed on every success path, including the error toasts.
            LoadingDialogUtils.hideLoading();
        }
    }

    /**
     * 显示数据
     */
    private void showExerciseList(LearnListResponse learnListResponse) {
        ArrayList<ExamResultInfo> dataList = learnListResponse.getDataList();
        // A null data list is treated as empty, which hides the scroll view and shows the no-data
        // layout.
        if (dataList == null) {
            dataList = new ArrayList<ExamResultInfo>();
        }
        if (dataList.size() > 0) {
            scrollView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        } else {
            scrollView.setVisibility(View.GONE);
            noDataLayout.setVisibility(View.VISIBLE);
        }
        // All questions under one group share its title (the part label the lists show), book
        // name, index and learn id; each question carries its own book and unit id. Items are
        // appended to the existing lists, not put in place of earlier ones.
        for (int i = 0; i < dataList.size(); i++) {
            String partTitle = dataList.get(i).getDataTitle();
            String bookName = dataList.get(i).getBookName();
            int index = dataList.get(i).getIndex();
            ArrayList<QuestionInfo> questions = dataList.get(i).getQuestionList();
            for (int j = 0; j < questions.size(); j++) {
                String bookId = questions.get(j).getBookId();
                String unitId = questions.get(j).getUnitId();
                int learnType = questions.get(j).getLearnType();
                // The star count (learn_star); the adapters show it as the row's count.
                int duration = questions.get(j).getLearnStar();
                String modeTitle = questions.get(j).getLearnTitle();
                ScoreItem scoreItem = new ScoreItem();
                scoreItem.setDuration(duration);
                scoreItem.setIndex(index);
                scoreItem.setUrl(partTitle);
                scoreItem.setLocalPath(bookName);
                scoreItem.setName(modeTitle);
                scoreItem.setLevel(learnType);
                scoreItem.setHint(bookId);
                scoreItem.setAnswer(unitId);
                // The learn id comes from the group, not the question, so every question in one
                // group sends the same learn id.
                scoreItem.setLearnId(dataList.get(i).getLearnId());
                // A learn_star of 0 puts the row in the waiting list, while a learn_star of 3 puts
                // it in the completed list with 3 as its count.
                if (duration <= 0) { // 待完成
                    waitItems.add(scoreItem);
                } else { // 已完成
                    completeItems.add(scoreItem);
                }
            }
        }
        // Called before the adapters exist; it only changes layout visibility and the finish
        // button.
        showItems();

        // New adapters are built around the same list objects that onActivityResult later changes
        // in place.
        completeAdapter = new EnglishChooseCompleteAdapter(this, completeItems);
        waitAdapter = new EnglishChooseWaitAdapter(this, waitItems);
        completeListView.setAdapter(completeAdapter);
        waitListView.setAdapter(waitAdapter);
    }

    /**
     * 根据两个列表的数据刷新列表和完成按钮的显示状态
     */
    private void showItems() {
        // With 0 waiting rows the waiting section is hidden and the finish button gets the
        // clickable background and is enabled. With 2 waiting rows it stays visible and the button
        // stays disabled.
        if (waitItems.size() <= 0) { // 说明已完成练习
            waitListLayout.setVisibility(View.GONE);
            overButton.setBackgroundResource(R.drawable.btn_english_mode_choose_over_canclick);
            overButton.setEnabled(true);
        } else {
            waitListLayout.setVisibility(View.VISIBLE);
            overButton.setBackgroundResource(R.drawable.btn_english_mode_choose_over_unable);
            overButton.setEnabled(false);
        }
        // The completed section is shown only when it has at least one row.
        if (completeItems.size() <= 0) {
            completeListLayout.setVisibility(View.GONE);
        } else {
            completeListLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every practice screen is started with 4005, so any of them returning RESULT_OK counts as
        // a completion.
        if (requestCode == 4005 && resultCode == RESULT_OK) {
            hasCompletedLearn = true;
            // Before the list has loaded (the screen was recreated) there is no row to move.
            if (completeAdapter == null) {
                return;
            }
            // Defaults to 0 when the returned intent has no star count.
            int starCount = data.getIntExtra(AppConstants.RETURN_STAR_COUNT, 0);
            // The row is read before it is removed, because removing shifts later rows. With
            // waiting [A, B, C] and selectedPosition 1, B gets the new count, waiting becomes [A,
            // C] and B is appended to completed.
            ScoreItem item = waitItems.get(selectedPosition);
            item.setDuration(starCount);
            waitItems.remove(selectedPosition);
            completeItems.add(item);

            showItems();
            // 更新完成列表
            completeAdapter.setItems(completeItems);
            waitAdapter.setItems(waitItems);
            completeAdapter.notifyDataSetChanged();
            waitAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Fetches content for a dub (15) or video (13) item. With a null progressView the loading
     * dialog shows progress. Otherwise the row's progress image is set to 0 and, on every failure
     * path here, to -1.
     */
    private void enterLearn(final String bookId, final String unitId, final int learnType, final String learnId, final ProgressImageView progressView) {
        final Map<String, String> params = new HashMap<String, String>();
        params.put(RequestKeys.SERVER_UUID, dataService.getUuid());
        params.put("book_id", bookId);
        params.put("unit_id", unitId);
        params.put("learn_type", learnType + "");
        params.put("learn_id", learnId);
        final String url = dataService.getBaseUrl() + "/spr/mob/stu/english/getEnglishContent";
        if (progressView == null) {
            LoadingDialogUtils.showLoading(DoEnglishChooseModeActivity.this);
        } else {
            progressView.setProgress(0);
        }
        RequestHelper.postRequest(url, params, 52, DoEnglishChooseModeActivity.this, new RequestHelper.ResponseListener() {
            @Override
            public void onFailure() {
                if (progressView == null) {
                    LoadingDialogUtils.hideLoading();
                } else {
                    progressView.setProgress(-1);
                }
                // The failure callback always shows a generic error toast, whichever progress
                // display was used.
                ToastUtil.showCommonError(DoEnglishChooseModeActivity.this);
            }

            @Override
            public void onSuccess(Object data, HeadersResponse headers) {
                if (data == null || !(data instanceof ResourceDetailResponse)) {
                    ToastUtil.showCommonError(DoEnglishChooseModeActivity.this);
                    if (progressView == null) {
                        LoadingDialogUtils.hideLoading();
                    } else {
                        progressView.setProgress(-1);
                    }
                    return;
                }
                ResourceDetailResponse resourceResponse = (ResourceDetailResponse) data;
                // Derived from the server-time header for every response. Only the video branch
                // passes it on, as sub_time.
                long subTime = DateUtils.millisUntilDateTime(headers.getServerTime());
                if (resourceResponse.getCode() == 1001) {
                    if (learnType == 15) { // 趣味配音
                        // Stored in a field because downloadListener looks entries up by index and
                        // writes their local file paths back into them.
                        dubVideos = resourceResponse.getVideos();
                        if (dubVideos == null || dubVideos.size() == 0) {
                            progressView.setProgress(-1);
                            ToastUtil.showToast(DoEnglishChooseModeActivity.this, "暂无此视频，去其它视频看看吧！");
                        } else {
                            // All dub files for this user and exercise share one folder on
                            // external storage. Each file of the batch is deleted before it is
                            // downloaded again, so other books' files in the folder stay.
                            String path = Environment.getExternalStorageDirectory().getPath() + "/studentplatform/dub/"
                                    + dataService.getUuid() + "/" + exerciseId + "/";
                            // One downloader serves the whole batch and reports every file to
                            // downloadListener with this book id and the row's progress view.
                            FileDownloader fileDownloader = new FileDownloader();
                            fileDownloader.setListener(bookId, downloadListener, progressView);
                            // Reset so onSuccess counts this batch from zero. The click handler
                            // refuses new batches while isDubDownloading is set.
                            downloadingCount = 0;
                            isDubDownloading = true;
                            // Kept so onError, which receives no view, can still mark the right
                            // row as failed.
                            dubProgressView = progressView;
                            for (int i = 0; i < dubVideos.size(); i++) {
                                String sourcePathA = dubVideos.get(i).getVideoUrl();
                                String sourcePathB = dubVideos.get(i).getVideoNoSoundUrl();
                                // Each video gets two downloads whose file names are a prefix
                                // followed by the video id. Index i travels with each download so
                                // the listener can update the right entry.
                                String newPathA = path + "yy" + dubVideos.get(i).getVideoId() + ".mp4";
                                String newPathB = path + "xy" + dubVideos.get(i).getVideoId() + ".mp4";
                                new File(newPathA).delete();
                                new File(newPathB).delete();
                                fileDownloader.download(newPathA, sourcePathA, i);
                                fileDownloader.download(newPathB, sourcePathB, i);
                                // Only a path is recorded for the composed video; no download is
                                // started for it here.
                                dubVideos.get(i).setVideoComposeUrl(path + "hc" + dubVideos.get(i).getVideoId() + ".mp4");
                            }
                        }
                    } else if (learnType == 13) { // 视频
                        final String videoUrl = resourceResponse.getVideoInfo().getVideoPlayUrl();
                        if (CommonUtils.isBlankOrNull(videoUrl)) {
                            ToastUtil.showToast(DoEnglishChooseModeActivity.this, "暂无此视频，去其它视频看看吧！");
                            LoadingDialogUtils.hideLoading();
                            return;
                        }
                        // 跳转到视频播放页面
                        Intent intent = new Intent(DoEnglishChooseModeActivity.this, VideoRoomActivity.class);
                        intent.putExtra("book_id", bookId);
                        intent.putExtra("unit_id", unitId);
                        intent.putExtra("video_url", videoUrl);
                        intent.putExtra("exercise_id", exerciseId);
                        intent.putExtra("learn_type", String.valueOf(learnType));
                        intent.putExtra("learn_id", learnId);
                        intent.putExtra("sub_time", subTime);
                        baseStartActivityForResult(intent, 4005);
                        LoadingDialogUtils.hideLoading();
                    }
                } else {
                    ToastUtil.showToast(DoEnglishChooseModeActivity.this, resourceResponse.getMessage());
                    if (progressView == null) {
                        LoadingDialogUtils.hideLoading();
                    } else {
                        progressView.setProgress(-1);
                    }
                }
            }
        });
    }

    /**
     * Shared between enterLearn and downloadListener for the single dub batch that can run at a
     * time.
     */
    private ArrayList<VideoDubInfo> dubVideos;
    /**
     * Number of files of the current batch that have finished; the batch is complete at twice the
     * number of videos.
     */
    private int downloadingCount = 0;
    private boolean isDubDownloading = false;
    private ProgressImageView dubProgressView;

    /**
     * Only onSuccess and onError act; start and progress events are ignored.
     */
    FileDownloader.DownloadListener downloadListener = new FileDownloader.DownloadListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long totalSize, long downloadedSize, boolean isCompeleted) {
        }

        @Override
        public void onSuccess(ResponseInfo<File> result, int index, ProgressImageView progressView, String bookId) {
            // Results that arrive after the batch has ended through an error or completion are
            // dropped.
            if (!isDubDownloading) {
                return;
            }
            Map<String, String> params = new HashMap<>();
            params.put(RequestKeys.SERVER_UUID, dataService.getUuid());
            params.put("book_id", bookId);
            // The empty unit id matches countDubVideos and loadDubVideos, so cache rows are keyed
            // only by user and book.
            params.put("unit_id", "");

            VideoDubInfo info = dubVideos.get(index);
            // The first two characters of the file name decide which URL of the entry is replaced
            // with the downloaded file's absolute path.
            if (result.result.getName().substring(0, 2).equals("yy")) {
                info.setVideoUrl(result.result.getAbsolutePath());
            } else {
                info.setVideoNoSoundUrl(result.result.getAbsolutePath());
            }
            // The loading dialog is closed when the first file of a batch finishes.
            if (downloadingCount == 0) {
                LoadingDialogUtils.hideLoading();
            }
            downloadingCount++;
            // Progress is counted per file with integer division. With 3 videos there are 6 files,
            // so after the 4th file the bar reads 4 * 100 / 6 = 66.
            progressView.setProgress(downloadingCount * 100 / (dubVideos.size() * 2));
            // Once every file is done, one dub-info row and one row per video, now holding local
            // paths, are written to the cache. After that, countDubVideos finds a match on the
            // next tap and the item opens directly.
            if (downloadingCount == dubVideos.size() * 2) {
                StudentCacheDb.insertDubInfo(DoEnglishChooseModeActivity.this, params);
                for (int i = 0; i < dubVideos.size(); i++) {
                    StudentCacheDb.insertDubVideo(DoEnglishChooseModeActivity.this, params, dubVideos.get(i));
                }
                downloadingCount = 0;
                isDubDownloading = false;
            }
        }

        @Override
        public void onError(HttpException e, String filePath) {
            // Only the first error of a batch resets the state and shows the error. Later errors
            // are ignored, and later successes are stopped by the check in onSuccess.
            if (isDubDownloading) {
                isDubDownloading = false;
                downloadingCount = 0;
                dubProgressView.setProgress(-1);
                ToastUtil.showCommonError(DoEnglishChooseModeActivity.this);
            }

        }
    };

    /**
     * Counts cached dub-info rows for this user and book. A non-zero count means an earlier batch
     * for the book finished downloading.
     */
    private int countDubVideos(String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestKeys.SERVER_UUID, dataService.getUuid());
        params.put("book_id", bookId);
        params.put("unit_id", "");
        return StudentCacheDb.countDubInfo(DoEnglishChooseModeActivity.this, params);
    }

    /**
     * Returns the cached videos for the same user-and-book key. They are handed to DubActivity as
     * the video_dub_list extra.
     */
    private ArrayList<VideoDubInfo> loadDubVideos(String bookId) {
        Map<String, String> params = new HashMap<>();
        params.put(RequestKeys.SERVER_UUID, dataService.getUuid());
        params.put("book_id", bookId);
        params.put("unit_id", "");
        ArrayList<VideoDubInfo> allVideos = StudentCacheDb.queryDubVideos(DoEnglishChooseModeActivity.this, params);
        return allVideos;
    }
}
