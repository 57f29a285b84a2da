/*
 * Answer-sheet screen shown after a spoken-work session. It groups the units into finished and
 * unfinished according to whether every section has a score, and allows upload only when no
 * section is unanswered. Upload happens in two steps. uploadAudio posts every section's recording
 * as one multipart request, and on full success passes the response to the handler. The handler
 * posts the spoken JSON, the stored work times and the server's audio results to bindingAudio.
 * When that succeeds, showNextWork picks the next screen from flags computed in checkWorkStatus,
 * and releaseRecords deletes the local recordings.
 */
package com.js.student.platform.base.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.activity.work.doWork.DoWorkActivity;
import com.js.student.platform.base.adapter.AnswerSheetAdapter;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.bean.SpokenSection;
import com.js.student.platform.base.bean.SpokenUnit;
import com.js.student.platform.base.bean.WorkTime;
import com.js.student.platform.base.bean.WorkType;
import com.js.student.platform.base.bean.WorkTypeUnit;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.cache.dispatch.SpokenCache;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DialogHelper;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.TripleStringInfo;
import com.js.student.platform.api.entity.UploadSpokenResultInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.AudioUploadResponse;
import com.js.student.platform.api.response.SimpleResponse;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：答题卡
 */
public class AnswerSheetActivity extends BaseActivity {

    /**
     * The what-code used to pass the audio upload response from uploadAudio's callback to the
     * handler.
     */
    private static final int MSG_UPLOAD_AUDIO = 200;
    private ImageView backImage;
    private TextView titleText;

    private TextView uploadText;
    private TextView warnText;
    private RelativeLayout uploadLayout;

    private ExpandableListView answerListView;
    private ArrayList<SpokenUnit> spokenUnits;
    private List<String> answeredIds;
    private List<String> unansweredIds;
    private List<String> finishedTitles;
    private List<String> unfinishedTitles;
    /**
     * Key 0 holds the titles of finished units and key 1 the unfinished ones. The adapter receives
     * this map, and initList expands groups 0 to size-1.
     */
    private Map<Integer, List<String>> groupMap;
    private String spokenInfo;
    private String userId;
    private String workId;
    private WorkTime workTime;
    private Handler handler;

    private List<WorkType> workTypes;
    /**
     * Set in checkWorkStatus when any unit of the second work type has isCommit "0".
     */
    private boolean hasUnfinishedNormal;
    /**
     * Set in checkWorkStatus and read by showNextWork after a successful text upload.
     */
    private boolean hasUndoneStarWork;
    private boolean hasUndonePreviewWork;

    /**
     * 答题卡页面
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_answer_sheet);
    }

    /**
     * 初始化
     */
    @Override
    protected void onContentViewSet() {
        //获取根布局容器
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.activity_answer_sheet_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        backImage = (ImageView) findViewById(R.id.signaltext_back);
        titleText = (TextView) findViewById(R.id.signaltext_title);
        answerListView = (ExpandableListView) findViewById(R.id.activity_answer_sheet_list);
        uploadLayout = (RelativeLayout) findViewById(R.id.activity_answer_sheet_rl_upload);
        uploadText = (TextView) findViewById(R.id.activity_answer_sheet_tv_upload);
        warnText = (TextView) findViewById(R.id.activity_answer_sheet_tv_worn);
        // initData must run before initList, because initList reads groupMap and unansweredIds.
        // The handler is built before the upload row can be clicked, which happens only after
        // setListeners.
        initHandler();
        initData();
        initList();
        setListeners();
        loadData();
    }

    private void initHandler() {
        // Built without a Looper argument, so messages run on the thread that calls onContentViewSet. The
        // text submit therefore starts from that thread.
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_UPLOAD_AUDIO:
                        // Only uploadAudio sends this message, and only after every result
                        // reported status "1", so obj is always an AudioUploadResponse.
                        AudioUploadResponse audioUploadResponse = (AudioUploadResponse) msg.obj;
                        Map<String, String> uploadContentMap = new HashMap<String, String>();
                        uploadContentMap.put(RequestKeys.SERVER_UUID, userId);
                        uploadContentMap.put("work_id", workId);
                        // Reads the stored work times for this user and work, passing type
                        // argument "2". It then appends the current session's workTime before
                        // everything is serialized into the data field.
                        ArrayList dialogueDatas = StudentCacheDb.queryWorkTimes(AnswerSheetActivity.this, userId, workId, "2");
                        dialogueDatas.add(workTime);
                        uploadContentMap.put("data", SpokenCache.buildSpokenJson(spokenUnits, spokenInfo, dialogueDatas, audioUploadResponse.getResults()));
                        // 音频上传完成后提交文本数据
                        String url = dataService.getBaseUrl() + "/spr/mob/stu/work/bindingAudio";
                        Logger.logInfo("BindingAudioUpLoadDataurl", SpokenCache.buildSpokenJson(spokenUnits, spokenInfo, dialogueDatas, audioUploadResponse.getResults()));
                        RequestHelper.postRequest(url, uploadContentMap, 24, AnswerSheetActivity.this, new RequestHelper.ResponseListener() {
                            @Override
                            public void onFailure() {
                                LoadingDialogUtils.hideLoading();
                                ToastUtil.showCommonError(AnswerSheetActivity.this);
                                Logger.logInfo("uploadWord", "文本上传失败");
                            }

                            @Override
                            public void onSuccess(Object response, HeadersResponse headers) {
                                Logger.logInfo("BindingAudioResponseInfo", "response:" + response);
                                if (response != null && response instanceof SimpleResponse) {
                                    SimpleResponse simpleResponse = (SimpleResponse) response;
                                    // Only code 1001 counts as success, the same check uploadAudio
                                    // uses.
                                    if (simpleResponse.getCode() == 1001) {
                                        Logger.logInfo("uploadWord", "文本上传成功");
                                        ToastUtil.showToast(AnswerSheetActivity.this, "上传成功！");
                                        // showNextWork can call finish, but finish does not return
                                        // early, so releaseRecords still runs on this same
                                        // callback.
                                        showNextWork();
                                        releaseRecords(spokenUnits);
                                    } else {
                                        ToastUtil.showToast(AnswerSheetActivity.this, simpleResponse.getMessage());
                                    }
                                } else {
                                    ToastUtil.showCommonError(AnswerSheetActivity.this);
                                }
                                // Together with onFailure, this hides the loading dialog on every
                                // outcome of the text upload. That closes the dialog opened at the
                                // start of uploadAudio.
                                LoadingDialogUtils.hideLoading();
                            }
                        });


                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler's own handleMessage run as well after this
                // callback.
                return false;
            }
        });
    }

    /**
     * Opens the work detail for this workId and closes the answer sheet.
     */
    private void goToWorkDetail() {
        Intent intent = new Intent(AnswerSheetActivity.this, WorkDetailActivity.class);
        intent.putExtra(AppConstants.REVIEWING_WORK_ID, workId);
        baseStartActivity(intent);
        finish();
    }

    /**
     * The four ifs cover every combination of the two flags exactly once. Both true shows a choice
     * dialog (top for star work, bottom for preview work, quit for work detail). Exactly one true
     * goes straight to that work. Neither goes home with a completion toast.
     */
    private void showNextWork() {

        if (hasUndonePreviewWork && hasUndoneStarWork) {
            DialogHelper dialogHelper = new DialogHelper(this);
            dialogHelper.setWorkSheetListener(new DialogHelper.WorkSheetListener() {
                @Override
                public void onTopClick() {
                    startStarWork();
                }

                @Override
                public void onBottomClick() {
                    startPreviewWork();
                }

                @Override
                public void onQuitClick() {
                    goToWorkDetail();
                }
            });
            dialogHelper.showWorkSheetDialog("您还有以下作业未完成,请选择:", "星级作业", "预习作业", "暂时退出");
        }

        if (hasUndonePreviewWork && !hasUndoneStarWork) {
            startPreviewWork();
        }

        if (!hasUndonePreviewWork && hasUndoneStarWork) {
            startStarWork();
        }

        if (!hasUndonePreviewWork && !hasUndoneStarWork) {
            goHome(true);
        }
    }

    private void goHome(boolean isShowToast) {
        // 跳转到主页作业
        Intent intent = new Intent(this, HomeActivity.class);
        // With SINGLE_TOP and CLEAR_TOP, an existing HomeActivity in the task is reused and every
        // activity above it is closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("show_work_fr", 1222);
        if (isShowToast)
            Toast.makeText(this, "全部作业已完成", Toast.LENGTH_SHORT).show();
        baseStartActivity(intent);
        finish();
    }

    private void startStarWork() {
        //跳转到星级作业
        Intent intent = new Intent(this, DoWorkActivity.class);
        intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workId);
        // Differs from startPreviewWork only in passing StarStatus "yes" instead of "no".
        intent.putExtra("StarStatus", "yes");
        baseStartActivity(intent);
        finish();
    }

    private void startPreviewWork() {
        //跳转到预习作业
        Intent intent = new Intent(this, DoWorkActivity.class);
        intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workId);
        intent.putExtra("StarStatus", "no");
        baseStartActivity(intent);
        finish();
    }

    /**
     * Collects the recording name of every section in every unit (the MD5 of workId followed by the
     * section id, as the recorders name them) and passes them all to VoiceRecorder.deleteFiles.
     */
    private void releaseRecords(ArrayList<SpokenUnit> uploadDatas) {
        ArrayList<String> urlArray = new ArrayList<String>();
        for (int j = 0; j < uploadDatas.size(); j++) {
            for (int k = 0; k < uploadDatas.get(j).getDetails().size(); k++) {
                urlArray.add(CommonUtils.md5(workId + uploadDatas.get(j).getDetails().get(k).getSpokenId()));
            }
        }
        VoiceRecorder recoder = new VoiceRecorder();
        recoder.deleteFiles(urlArray);

    }

    private void initData() {
        Intent intent = this.getIntent();
        userId = dataService.getServerUuid();
        // Must be set before checkWorkStatus, which indexes this list.
        workTypes = SessionData.getInstance().getGroups();
        checkWorkStatus();
        workId = intent.getStringExtra(AppConstants.DOING_SPOKEN_WORK_ID);
        spokenUnits = (ArrayList<SpokenUnit>) intent.getSerializableExtra(AppConstants.DOING_SPOKEN_LIST_UNITS);
        spokenInfo = intent.getStringExtra(AppConstants.DOING_SPOKEN_STOP_TIMES);
        workTime = (WorkTime) intent.getSerializableExtra(AppConstants.DOING_SPOKEN_TIMES);
        answeredIds = new ArrayList<String>();
        unansweredIds = new ArrayList<String>();
        finishedTitles = new ArrayList<String>();
        unfinishedTitles = new ArrayList<String>();
        // Example: a unit whose two sections have scores "80" and "" puts the first id in
        // answeredIds and the second in unansweredIds.
        for (int j = 0; j < spokenUnits.size(); j++) {
            for (int k = 0; k < spokenUnits.get(j).getDetails().size(); k++) {
                SpokenSection section = spokenUnits.get(j).getDetails().get(k);
                // getScore must not return null. An empty string marks a section as unanswered.
                if (section.getScore().equals("")) {
                    unansweredIds.add(section.getSpokenId());
                } else {
                    answeredIds.add(section.getSpokenId());
                }
            }
        }
        // A unit is finished only if every one of its section ids is in answeredIds; a unit with
        // no sections stays finished. Example: unit A with scores "90" and "" is unfinished, and
        // unit B with "70" is finished.
        for (int j = 0; j < spokenUnits.size(); j++) {
            Boolean isComplete = true;
            for (int k = 0; k < spokenUnits.get(j).getDetails().size(); k++) {
                if (!answeredIds.contains(spokenUnits.get(j).getDetails().get(k).getSpokenId())) {
                    isComplete = false;
                }
            }
            if (isComplete) {
                finishedTitles.add(spokenUnits.get(j).getUnitTitle());
            } else {
                unfinishedTitles.add(spokenUnits.get(j).getUnitTitle());
            }
        }
        groupMap = new HashMap<Integer, List<String>>();
        groupMap.put(0, finishedTitles);
        groupMap.put(1, unfinishedTitles);
    }

    private void checkWorkStatus() {
        SessionData.getInstance().refresh();
        // Needs at least three work types, in the order star, then the two read below. Fewer than
        // three throws IndexOutOfBoundsException.
        WorkType starWorkType = workTypes.get(0);
        WorkType preViewWorkType = workTypes.get(1);
        WorkType doWorkType = workTypes.get(2);
        int starUndo = 0;
        int starDone = 0;
        for (int i = 0; i < starWorkType.getUnits().size(); i++) {
            WorkTypeUnit unit = starWorkType.getUnits().get(i);
            // starDone counts units with isCommit "1" and starUndo counts units with
            // progressStatus "1". Example: 3 units, 2 committed, all 3 in progress gives 2 ≠ 3, so
            // hasUndoneStarWork is true. With no star units, the flag keeps its default of false.
            if ("1".equals(unit.getIsCommit())) {
                starDone++;
            }
            if ("1".equals(unit.getProgressStatus())) {
                starUndo++;
            }
        }

        if (starWorkType.getUnits().size() > 0) {
            hasUndoneStarWork = (starDone != starUndo);
        }

        // Stops at the first uncommitted unit, since one is enough to set the flag.
        for (int i = 0; i < preViewWorkType.getUnits().size(); i++) {
            WorkTypeUnit unit = preViewWorkType.getUnits().get(i);
            if ("0".equals(unit.getIsCommit())) {
                hasUnfinishedNormal = true;
                break;
            }
        }
        int preViewUndo = 0;
        // hasUndonePreviewWork comes from the third work type and is true when any of its units
        // has isCommit "0".
        for (int i = 0; i < doWorkType.getUnits().size(); i++) {
            WorkTypeUnit unit = doWorkType.getUnits().get(i);
            if ("0".equals(unit.getIsCommit())) {
                preViewUndo++;
            }
        }
        hasUndonePreviewWork = (preViewUndo > 0);
    }

    private void loadData() {
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
        uploadLayout.setOnClickListener(this);
    }

    private void initList() {
        titleText.setText("答题卡");

        AnswerSheetAdapter adapter = new AnswerSheetAdapter(this, groupMap);
        answerListView.setAdapter(adapter);
        answerListView.setGroupIndicator(null); //去掉默认带的箭头
        answerListView.setFocusable(true);
        //遍历所有group,将所有项设置成默认展开
        for (int i = 0; i < groupMap.size(); i++) {
            answerListView.expandGroup(i);
        }
        answerListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Consuming the group click keeps both groups expanded.
                return true;//返回true,点击group时不会收起或展开
            }
        });

        // Upload is enabled only when every section has a score. Otherwise the row is disabled,
        // and its background and the warning text stay as the layout sets them.
        if (unansweredIds.size() == 0) {
            uploadLayout.setBackgroundColor(getResources().getColor(R.color.color_0dc5c5));
            warnText.setVisibility(View.GONE);
            uploadLayout.setEnabled(true);
            uploadLayout.setClickable(true);
        } else {
            uploadLayout.setEnabled(false);
            uploadLayout.setClickable(false);
        }
    }

    private void uploadAudio() {
        LoadingDialogUtils.showLoading(this);
        Map<String, File> filesMap = new HashMap<String, File>();
        // 已编号的音频数，保证各题的编号连续且不重复
        int offset = 0;
        for (int i = 0; i < spokenUnits.size(); i++) {
            ArrayList<SpokenSection> spokenSections = spokenUnits.get(i).getDetails();
            for (int j = 0; j < spokenSections.size(); j++) {
                // Uses the same MD5 of workId plus section id as releaseRecords, so both refer to
                // the same recording files.
                String voiceId = CommonUtils.md5(workId + spokenSections.get(j).getSpokenId());
                String filePath = StudentCacheDb.getSpokenAudioPath(AnswerSheetActivity.this, userId, voiceId);
                // Example: units with 2 and 3 sections give the keys audio[0] and audio[1], then
                // audio[2] to audio[4].
                filesMap.put("audio[" + (offset + j) + "]", new File(filePath));
            }
            offset += spokenSections.size();
        }

        // Saved before the request is sent, with null in place of the server's audio results,
        // which are not known yet.
        TripleStringInfo uploadInfo = new TripleStringInfo(userId, workId, SpokenCache.buildSpokenJson(spokenUnits, spokenInfo, StudentCacheDb.queryWorkTimes(AnswerSheetActivity.this, userId, workId, "2"), null));
        SpokenCache.saveWorkHelp(this, uploadInfo);
        Logger.logInfo("UploadPaths", filesMap.toString());
        RequestHelper.postMultipart(dataService.getBaseUrl() + "/spr/mob/stu/work/uploadSpoken", null, filesMap, 23, this, new RequestHelper.ResponseListener() {

            @Override
            public void onFailure() {
                ToastUtil.showCommonError(AnswerSheetActivity.this);
                Logger.logInfo("uploadFile", "文件上传失败");
                LoadingDialogUtils.hideLoading();
            }

            @Override
            public void onSuccess(Object response, HeadersResponse headers) {
                Logger.logInfo("onResponse", "onResponse");
                // The instanceof test also rejects null, so any unexpected or empty response ends
                // with a generic error and the dialog hidden.
                if (response == null || !(response instanceof AudioUploadResponse)) {
                    ToastUtil.showCommonError(AnswerSheetActivity.this);
                    LoadingDialogUtils.hideLoading();
                    return;
                }

                AudioUploadResponse audioUploadResponse = (AudioUploadResponse) response;
                if (audioUploadResponse.getCode() == 1001) {

                    //0未上传成功  1上传成功

                    Boolean isUploadFinish = true;
                    ArrayList<UploadSpokenResultInfo> resultInfos = audioUploadResponse.getResults();
                    // A single result with status "0" fails the whole upload. An empty results
                    // list counts as finished.
                    for (int i = 0; i < resultInfos.size(); i++) {
                        if (resultInfos.get(i).getStatus().equals("0")) {
                            isUploadFinish = false;
                        }
                    }

                    if (isUploadFinish) {
                        Logger.logInfo("uploadFile", "文件上传成功");
                        // The text submit goes through the handler instead of being posted
                        // directly from this callback.
                        Message msg = handler.obtainMessage();
                        msg.what = MSG_UPLOAD_AUDIO;
                        msg.obj = audioUploadResponse;
                        handler.sendMessage(msg);
                    } else {
                        ToastUtil.showToast(AnswerSheetActivity.this, "文件上传失败，请重试");
                        LoadingDialogUtils.hideLoading();
                    }
                } else {
                    ToastUtil.showToast(AnswerSheetActivity.this, audioUploadResponse.getMessage());
                    LoadingDialogUtils.hideLoading();
                }
            }
        });
    }

    /**
     * Returns RESULT_ANSWER_SHEET with an empty Intent so the caller can tell the sheet was
     * closed.
     */
    private void goBack() {
        Intent intent = new Intent();
        setResult(AppConstants.RESULT_ANSWER_SHEET, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signaltext_back:
                goBack();
                break;
            case R.id.activity_answer_sheet_rl_upload:
                uploadAudio();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs goBack, and every key, back included, is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
        }
        return super.onKeyDown(keyCode, event);
    }
}
