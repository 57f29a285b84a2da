/*
 * Runs a dubbing exercise with one DubFragment per video clip from the launching Intent, shown in
 * a pager whose pages share one AudioPlayer and each get their own RecordItem. Public methods let
 * other code grow the bottom progress bar and hide the surrounding views in full screen; once the
 * bar is full, the complete button is enabled. Pressing it joins every clip's composed MP4 into
 * one local file, uploads each clip's file as a multipart part, then posts a JSON score payload
 * that maps each part key to the audio id the server returned. On success it hands an averaged
 * star count back to the caller and opens DubResultActivity with the local file and the server
 * video URL.
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.AudioIdListInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.VideoDubInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.response.AudioIdListResponse;
import com.js.student.platform.api.response.VideoResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.DubPagerAdapter;
import com.js.student.platform.base.bean.RecordItem;
import com.js.student.platform.base.fragment.DubFragment;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.AudioPlayer;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.Mp4Editor;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.NoScrollViewPager;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.util.CommonUtils;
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

public class DubActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    // 标题栏
    private RelativeLayout rootLayout, titleLayout, bottomLayout;
    private ImageView titleBackButton, completeButton;
    private TypeFaceTextView titleText;

    // 视频控件
    private ArrayList<Fragment> pageFragments;
    private DubPagerAdapter pagerAdapter;
    private NoScrollViewPager viewPager;
    private TextView pageIndexText;

    private ProgressBar progressBar;

    // 数据
    private String bookId, bookName, unitId, exerciseId;
    /**
     * Set once in initViews from exerciseId, or from bookId when exerciseId is blank; the joined
     * file is written here and this path is passed on to the result screen.
     */
    private String composePath; 	// 拼接完成后的源文件路径
    /**
     * currentPage indexes pageFragments and changes only in onPageSelected; totalPages is fixed at
     * the clip count.
     */
    private int currentPage, totalPages;
    private ArrayList<VideoDubInfo> clips;	// 获取过来的所有片段
    /**
     * Reassigned by every showPage call, so onPause and setVideoScale act on the page last shown.
     */
    private DubFragment currentFragment;

    // 播放器
    private AudioPlayer playerManager;

    private String learnType,  learnId;

    // 所有录音片段信息
    private ArrayList<RecordItem> records;
    private String startTime, endTime;	// 开始结束时间
    /**
     * Recomputed from zero on each complete press that joins the clips, by summing each clip's
     * star-count string; blank counts add nothing.
     */
    private int totalStars = 0;			// 所有片段的总星数
    /**
     * uploaded turns true once joining succeeds, so a later press skips joining and only uploads
     * again; resultShown stops onDestroy from releasing the shared player when the result screen
     * takes it over.
     */
    private boolean uploaded = false, resultShown = false;

    /**
     * Reset to 0 on each complete press and raised by every uploadRecordings call, which caps
     * upload attempts for that press.
     */
    private int submitRetries = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dub);
    }

    @Override
    protected void onContentViewSet() {
        // Order matters: initViews reads the clips and book name set by readExtras, and
        // setListeners needs the views found by initViews.
        readExtras();
        initViews();
        setListeners();
    }

    /**初始化字段*/
    private void readExtras() {
        currentPage = 0;
        Intent intent = getIntent();
        // A missing book name becomes an empty string, so the title is never set to null.
        bookName = intent.getStringExtra("book_name") != null ?
                intent.getStringExtra("book_name") : "";
        bookId = intent.getStringExtra("book_id");
        unitId = intent.getStringExtra("unit_id");
        exerciseId = intent.getStringExtra("exercise_id");
        // The clip list must be present: totalPages and every later loop take its size directly.
        clips = (ArrayList<VideoDubInfo>) intent.getSerializableExtra("video_dub_list");
        learnType = intent.getStringExtra("learn_type");
        learnId = intent.getStringExtra("learn_id");
        totalPages = clips.size();
    }

    /**初始化控件*/
    private void initViews() {
        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        titleLayout = (RelativeLayout) findViewById(R.id.include_title);
        titleBackButton = (ImageView) findViewById(R.id.english_title_back);
        titleText = (TypeFaceTextView) findViewById(R.id.english_title_tv);
        pageIndexText = (TextView) findViewById(R.id.tv_page_index);
        viewPager = (NoScrollViewPager) findViewById(R.id.vp_content);
        bottomLayout = (RelativeLayout) findViewById(R.id.rl_bottom);
        progressBar = (ProgressBar) findViewById(R.id.include_english_bottom_progress);
        completeButton = (ImageView) findViewById(R.id.include_english_bottom_btn_complete);

        ScreenAdapter.adaptViewTreeDefault(rootLayout);

        titleText.setText(bookName);
        playerManager = AudioPlayer.getInstance();
        records = new ArrayList<>();

        pageFragments = new ArrayList<>();

        // Each clip gets its own RecordItem, handed to its fragment and kept at the same index in
        // records, so records.get(i) and clips.get(i) describe the same page during upload and
        // JSON building.
        for(int i = 0; i < clips.size(); i++){
            RecordItem recordItem = new RecordItem();
            records.add(recordItem);
            DubFragment dubFragment = DubFragment.newInstance(clips.get(i),i,recordItem);
            pageFragments.add(dubFragment);
        }

        // The bar counts finished clips: its max is the clip count and setBottomProgressAdd adds
        // one per call.
        progressBar.setMax(clips.size());
        progressBar.setProgress(0);
        pagerAdapter = new DubPagerAdapter(getSupportFragmentManager(), pageFragments);
        viewPager.setAdapter(pagerAdapter);
        // showPage must run before setVideoScale below, because it is what assigns
        // currentFragment.
        showPage(true);
        // The button stays disabled until setBottomProgressAdd fills the bar.
        completeButton.setEnabled(false);

        //获取video文件夹的路径
        if(!CommonUtils.isBlankOrNull(exerciseId)){
            // Gives a path such as <external storage>/studentplatform/dub/<uuid>/<exerciseId>.mp4.
            composePath = Environment.getExternalStorageDirectory().getPath() +  "/studentplatform" + "/dub/" + dataService.getUuid() + "/" + exerciseId + ".mp4";
        }else{
            composePath = Environment.getExternalStorageDirectory().getPath() +  "/studentplatform" + "/dub/" + dataService.getUuid() + "/" + bookId + ".mp4";
        }
        // startTime is stamped when the screen is built and endTime when complete is pressed; both
        // feed total_time in buildScoreJson.
        startTime = DateUtils.formatCalendar(Calendar.getInstance());

        currentFragment.setVideoScale(ScreenAdapter.getWidthScale());
    }

    private void setListeners() {
        titleBackButton.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
        completeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.english_title_back:
                finish();
                break;

            case R.id.include_english_bottom_btn_complete:
                // Disabled for the whole submission; each failure path below and in both callbacks
                // enables it again.
                completeButton.setEnabled(false);

                LoadingDialogUtils.showLoading(this);
                submitRetries = 0;
                // The joined file already exists after a successful join, so a repeated press goes
                // straight to uploading, without restamping endTime or recounting stars.
                if(uploaded) {
                    uploadRecordings();
                    break;
                }

                endTime = DateUtils.formatCalendar(Calendar.getInstance());
                totalStars = 0;

                // 合并视频
                final List<String> sourcePaths = new ArrayList<>();
                // Example: star counts "5", "3" and "" sum to 8, which openResult later averages
                // over the clip count.
                for(int i = 0; i < clips.size(); i++){
                    sourcePaths.add(clips.get(i).getVideoComposeUrl());
                    if(!CommonUtils.isBlankOrNull(clips.get(i).getStarCount()))
                        totalStars += Integer.parseInt(clips.get(i).getStarCount());
                }

                // The boolean result picks the path; on failure uploaded stays false, so the next
                // press tries joining again.
                boolean concatSuccess = Mp4Editor.concatMp4Files(sourcePaths, composePath);

                if(!concatSuccess){
                    uploaded = false;
                    LoadingDialogUtils.hideLoading();
                    completeButton.setEnabled(true);
                    break;
                }
                uploaded = true;
                uploadRecordings();
                break;
        }
    }


    /*
	 * 交换播放
	 */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Swiping moves currentFragment to the new page without asking it to autoplay.
        currentPage = position;
        showPage(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private void showPage(boolean isAutoPlay) {
        // The label is 1-based: page index 0 of 4 shows "<1/4>".
        pageIndexText.setText("<"+(currentPage + 1)+"/"+totalPages+">");
        currentFragment = (DubFragment) pageFragments.get(currentPage);
        // All pages share the AudioPlayer singleton. Autoplay is requested only on the first show
        // from initViews, not when the user swipes.
        currentFragment.attachPlayer(playerManager, isAutoPlay);
    }

    //处理fagment需要修改父Activity控件
    /*
	 * 播放布局大小改变相关
	 */
    public void changeVideoSize(boolean isFullScreen) {
        // Full screen locks paging and hides the title bar, bottom bar and page label; leaving it
        // restores paging and all three views.
        setVpCanScroll(!isFullScreen);
        if(isFullScreen) {
            titleLayout.setVisibility(View.GONE);
            bottomLayout.setVisibility(View.GONE);
            pageIndexText.setVisibility(View.GONE);

        }else {

            titleLayout.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
            pageIndexText.setVisibility(View.VISIBLE);
        }

    }

    public void setVpCanScroll(boolean isCanScroll) {
        viewPager.setIsPagerCanScroll(isCanScroll);
    }

    public void setBottomProgressAdd() {
        // Each call adds one; once progress equals the max (the clip count), the complete button
        // is enabled and given its finished image.
        progressBar.setProgress(progressBar.getProgress() + 1);

        if(progressBar.getProgress() == progressBar.getMax()) {
            completeButton.setEnabled(true);
            completeButton.setImageResource(R.drawable.english_complete_progress_btn);
        }
    }

    /*
     * 上传录音文件，返回值包括audioId和上传时的key
     */
    private void uploadRecordings(){
        //试图最多上传4次
        submitRetries ++;
        // Every attempt sends all clips' files again, not only the ones the server marked as
        // failed.
        String url = dataService.getBaseUrl() + "/spr/mob/stu/english/uploadAudio";
        Map<String, String> headers = null;
        Map<String, File> multiparts = new HashMap<>();
        for(int i = 0; i < clips.size(); i++){
            // This local variable hides the field: each part is the clip's own composed file, not
            // the joined one.
            String composePath = clips.get(i).getVideoComposeUrl();
            // Part keys run "audio[0]", "audio[1]", and so on; saving the key as the record's
            // title is what lets buildScoreJson match the server's uploadKey back to a clip.
            String key = "audio[" + i + "]";
            multiparts.put(key,  new File(composePath));

            records.get(i).setTitle(key + "");
        }
        RequestHelper.postMultipart(url, headers, multiparts, 36, this, new UploadAudioCallback());
    }

    // 返回参数，json字符串，audioId,uploadKey
    class UploadAudioCallback implements RequestHelper.ResponseListener {
        /**
         * A request failure ends the submission at once; the retry below applies only to a reply
         * that reports failed files.
         */
        @Override
        public void onFailure() {
            ToastUtil.showToast(DubActivity.this, "成绩提交失败！");
            LoadingDialogUtils.hideLoading();
            completeButton.setEnabled(true);
        }

        @Override
        public void onSuccess(Object response, HeadersResponse headersResponse) {
            if(response != null && response instanceof AudioIdListResponse){
                AudioIdListResponse responseTemp=(AudioIdListResponse) response;
                // Only code 1001 counts as a valid reply; anything else falls through to the
                // failure toast at the end.
                if(responseTemp.getCode()==1001){
                    //分别绑定每个音频片段的成绩
                    final ArrayList<AudioIdListInfo> infos = responseTemp.getAudioInfos();
                    for(int i = 0; i < infos.size(); i++){
                        // Any entry not equal to "YES" triggers a full re-upload while
                        // submitRetries is under 4: the press makes attempt 1, retries run as
                        // attempts 2, 3 and 4, and after the fourth the submission fails.
                        if(!infos.get(i).getIsSuccess().equals("YES")){
                            // 还有一个没提交成功，防止服务器未保存，多上传一次
                            if(submitRetries<4){
                                uploadRecordings();
                                return;
                            }else{
                                ToastUtil.showToast(DubActivity.this, "成绩提交失败！");
                                LoadingDialogUtils.hideLoading();
                                completeButton.setEnabled(true);
                                return;
                            }
                        }
                    }
                    // Scores are bound only when every entry reports "YES"; the dialog is hidden
                    // once the binding request is posted, and only BindAudioCallback enables the
                    // button again.
                    submitAudioBinding(infos);
                    LoadingDialogUtils.hideLoading();
                    return;
                }
            }
            ToastUtil.showToast(DubActivity.this, "成绩提交失败！");
            LoadingDialogUtils.hideLoading();
            completeButton.setEnabled(true);
        }
    }

    // 向后台传送该视频的上传数据

    private void submitAudioBinding(final ArrayList<AudioIdListInfo> infos){
        String url = dataService.getBaseUrl() + "/spr/mob/stu/english/bindingAudio";
        Map<String,String> params = new HashMap<>();

        params.put(RequestKeys.SERVER_UUID, dataService.getUuid());
        params.put("book_id", bookId);
        params.put("exercise_id", exerciseId);
        params.put("unit_id", unitId);
        params.put("learn_id", learnId);
        params.put("learn_type", learnType);
        // The data field carries the JSON from buildScoreJson; the other fields are the ids read
        // from the launching Intent.
        params.put("data", buildScoreJson(infos));

        RequestHelper.postRequest(url, params, 37, this,new BindAudioCallback());
    }

    class BindAudioCallback implements RequestHelper.ResponseListener {
        @Override
        public void onFailure() {
            ToastUtil.showToast(DubActivity.this, "成绩提交失败！");
            LoadingDialogUtils.hideLoading();
            completeButton.setEnabled(true);
        }

        @Override
        public void onSuccess(Object response, HeadersResponse headersResponse) {
            VideoResponse responseTemp=null;
            if(response != null && response instanceof  VideoResponse) {
                responseTemp = ((VideoResponse) response);
                // Only code 1001 opens the result screen; openResult finishes this activity, and
                // the lines after this branch still run on the finishing instance.
                if (responseTemp.getCode() == 1001) {
                    ToastUtil.showToast(DubActivity.this, "成绩提交成功！");
                    LoadingDialogUtils.hideLoading();
                    openResult(responseTemp.getVideoUrl());
                }
                else {
                    ToastUtil.showToast(DubActivity.this, "成绩提交失败！");
                }
            } else {
                ToastUtil.showToast(DubActivity.this, "成绩提交失败！");
            }
            // cancel loading
            LoadingDialogUtils.hideLoading();
            completeButton.setEnabled(true);
        }
    }

    /**
     * Builds an object with total_time, total_start_time, total_end_time and data_list, where
     * data_list holds one entry per record in page order with its id, type as number, score and
     * the audio_id whose uploadKey equals the record's title.
     */
    private String buildScoreJson(final ArrayList<AudioIdListInfo> infos){
        JSONObject jsonInfo = new JSONObject();
        try{
            jsonInfo.put("total_time", DateUtils.millisBetween(startTime, endTime));
            jsonInfo.put("total_start_time", startTime);
            jsonInfo.put("total_end_time", endTime);
            JSONArray jsonInfoList = new JSONArray();
            for(int i = 0; i < records.size(); i++){
                JSONObject jsonInfoListItem = new JSONObject();
                jsonInfoListItem.put("id", records.get(i).getId());
                jsonInfoListItem.put("number", records.get(i).getType());
                jsonInfoListItem.put("score", records.get(i).getScore());

                String title = records.get(i).getTitle();

                // Linear search by key; if no uploadKey matches, the entry simply has no audio_id.
                for(int j = 0; j < infos.size(); j++){
                    if(CommonUtils.isEqualSafe(title, infos.get(j).getUploadKey())){
                        jsonInfoListItem.put("audio_id", infos.get(j).getAudioId());
                        break;
                    }
                }

                jsonInfoListItem.put("start_time", records.get(i).getContent());
                jsonInfoListItem.put("end_time", records.get(i).getRecordPath());
                jsonInfoList.put(jsonInfoListItem);
            }
            jsonInfo.put("data_list", jsonInfoList);
        }catch (JSONException e){
            // A JSONException is only logged, so the returned string holds whatever was added
            // before it.
            e.printStackTrace();
        }
        return jsonInfo.toString();
    }


    /*
	 * 提交数据之后展示成果Act
	 */
    private void openResult(String audioPath) {
        // Set before finish so that onDestroy leaves the shared player to DubResultActivity.
        resultShown = true;
        Intent intent = new Intent(DubActivity.this, DubResultActivity.class);
        intent.putExtra("local_compose_url", composePath); // 合成后视频的绝对路径
        // Integer average per clip: 8 stars over 3 clips gives 2.
        int totalStar = totalStars / clips.size();
        intent.putExtra("total_star", totalStar);
        intent.putExtra("book_name", bookName);
        intent.putExtra("server_url",audioPath);
        // The result is set before finish so the caller receives the star count, learn type and
        // learn id.
        setResultData(totalStar);
        finish();
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        currentFragment.pauseAutoPlay();
        currentFragment.setAutoPlay(true);
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // The result screen gets the same AudioPlayer instance and releases it itself, so this
        // screen releases it only when it closes without showing results.
        if(!resultShown)
            playerManager.release();
        super.onDestroy();
    }

    private void setResultData(int status){
        Intent resultData = new Intent();
        resultData.putExtra(AppConstants.RETURN_STAR_COUNT,status);
        // learnType must parse as an integer here, while learnId goes back as a string.
        resultData.putExtra(AppConstants.RETURN_LEARN_TYPE, Integer.valueOf(learnType));
        resultData.putExtra(AppConstants.RETURN_LEARN_ID, learnId);
        setResult(RESULT_OK,resultData);
    }
}
