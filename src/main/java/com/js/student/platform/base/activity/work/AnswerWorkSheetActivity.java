/*
 * Shows an answer sheet for one piece of work and lets the student jump back to a topic, save and
 * leave, or submit. initData reads the topics and work sections from SessionData and the launching
 * Intent, then sorts the topics into two groups: key 11 for subjective topics and key -1 for all
 * others. showGroups draws each group as a grid of numbered circles and counts the unfinished
 * topics. Submitting runs uploadFiles, which posts the local option images and then sends
 * MSG_SUBMIT to the handler. The handler posts the answer JSON and, on success, routes to star,
 * practice or spoken work, the work detail or home, using the flags computed by computeWorkFlags.
 */
package com.js.student.platform.base.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ClassScoreInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.MainTopicResultInfo;
import com.js.student.platform.api.entity.OptionInfo;
import com.js.student.platform.api.entity.SubTopicInfo;
import com.js.student.platform.api.entity.UploadQueFileResultInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.FileUploadResponse;
import com.js.student.platform.api.response.ProgressStatusResponse;
import com.js.student.platform.api.response.TopicParsingResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.SimpleRecyclerAdapter;
import com.js.student.platform.base.activity.work.doWork.DoSpokenActivity;
import com.js.student.platform.base.activity.work.doWork.DoWorkActivity;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.bean.WorkTime;
import com.js.student.platform.base.bean.WorkType;
import com.js.student.platform.base.bean.WorkTypeUnit;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.cache.dispatch.StarPreCache;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DialogHelper;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VoiceRecorder;
import com.js.student.platform.base.view.SpaceItemDecoration;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 答题卡
 */
public class AnswerWorkSheetActivity extends BaseActivity {

    /**
     * The handler performs the answer binding request when it receives this code, after the images
     * are uploaded or when there were none to upload.
     */
    private static final int MSG_SUBMIT = 200;

    private RelativeLayout rootLayout;
    private ImageView backButton;
    private TextView titleText;
    private TextView typeTitleView;
    private TextView tipText;
    private RelativeLayout continueButton;
    private RelativeLayout uploadButton;
    private LinearLayout groupContainer;
    private ScrollView scrollView;

    /**
     * Taken from dataService and sent as server_uuid in the binding request and its cache entry.
     */
    private String serverUuid;
    private String workId;
    private String workType;
    /**
     * Read from the ORAL_REPORT_TYPE_ID extra and sent under RequestKeys.TYPE_ID.
     */
    private String userId;
    /**
     * Appended to the cached work times before the answer JSON is built.
     */
    private WorkTime studentWork;
    private ArrayList<MainTopicResultInfo> topics;
    /**
     * Keys are only 11 or -1; each list keeps the topics in their order in topics.
     */
    private Map<Integer, List<MainTopicResultInfo>> groupedTopics;
    private TopicParsingResponse workSheet;
    /**
     * Read from the DOING_SPOKEN_TIMES extra and passed to every buildStarPreJsonWithFiles call.
     */
    private String topicType;

    private Handler messageHandler;

    /**
     * Number of topics that are incomplete or half done, summed over all groups by showGroups.
     */
    private int unfinishedCount;
    private int totalCount;
    /**
     * When true, showGroups shows the continue button.
     */
    private boolean hasUnfinished;
    /**
     * Starts true in initData and is cleared by any incomplete or half topic; it picks the wording
     * of the submit confirmation.
     */
    private boolean allFinished;

    private LayoutInflater inflater;

    // 上传的文件表与文件路径
    private Map<String, File> uploadFileMap;
    /**
     * Local paths of the images that were actually added to uploadFileMap. clearTempFiles deletes
     * them after a successful submit. It stays null until uploadFiles first runs.
     */
    private ArrayList<String> uploadPaths;

    /**
     * Set only by computeWorkFlags; these three flags decide where the activity goes after a
     * successful submit.
     */
    private boolean hasStarWork;
    private boolean hasSpokenWork;
    private boolean hasPracticeWork;
    /**
     * computeWorkFlags reads entries 0, 1 and 2 as starSection, spokenSection and practice, so the
     * list needs at least three entries.
     */
    private List<WorkType> workSections;
    /**
     * Compared against "yes" and "no" in computeWorkFlags; any other value counts as not "yes".
     */
    private String starStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; the views are looked up in onContentViewSet.
        setContentView(R.layout.activity_answer_work_sheet);
    }

    @Override
    protected void onContentViewSet() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_answer_work_sheet_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        backButton = (ImageView) findViewById(R.id.signaltext_back);
        titleText = (TextView) findViewById(R.id.signaltext_title);

        typeTitleView = (TextView) findViewById(R.id.activity_answer_work_sheet_type_title);
        tipText = (TextView) findViewById(R.id.activity_answer_work_sheet_tv_tip);
        continueButton = (RelativeLayout) findViewById(R.id.activity_answer_work_sheet_rl_continue);
        groupContainer = (LinearLayout) findViewById(R.id.activity_answer_work_sheet_list);
        uploadButton = (RelativeLayout) findViewById(R.id.activity_answer_work_sheet_rl_upload);
        scrollView = (ScrollView) findViewById(R.id.activity_answer_work_sheet_srcollview);

        inflater = LayoutInflater.from(this);

        // The handler must exist before any click can start an upload. initData must run
        // before showTitle, because showGroups reads topics, groupedTopics, workSheet and the
        // counters reset there.
        initHandler();
        initData();
        showTitle();
        bindClickListeners();
    }

    private void initData() {
        // initData is the only place that resets these counters, so showGroups adds onto a clean
        // start each time it runs after initData.
        unfinishedCount = 0;
        totalCount = 0;
        allFinished = true;
        Intent intent = getIntent();
        // workSections and starStatus must be read before computeWorkFlags, which dereferences
        // both.
        workSections = SessionData.getInstance().getGroups();
        starStatus = SessionData.getInstance().getText();
        computeWorkFlags();
        serverUuid = dataService.getServerUuid();
        workId = intent.getStringExtra(AppConstants.ORAL_REPORT_WORK_ID);
        workType = intent.getStringExtra(AppConstants.ORAL_REPORT_WORK_TYPE);
        userId = intent.getStringExtra(AppConstants.ORAL_REPORT_TYPE_ID);
        topicType = intent.getStringExtra(AppConstants.DOING_SPOKEN_TIMES);
        // studentWork comes from the DOING_SPOKEN_STOP_TIMES extra and workSheet from
        // DO_WORK_ANSWER_SHEET; showGroups reads workSheet without a null check.
        studentWork = (WorkTime) intent.getSerializableExtra(AppConstants.DOING_SPOKEN_STOP_TIMES);
        workSheet = (TopicParsingResponse) intent
                .getSerializableExtra(AppConstants.DO_WORK_ANSWER_SHEET);
        // 主题干数据
        topics = SessionData.getInstance().getRecords();
        for (int i = 0; i < topics.size(); i++) {
            MainTopicResultInfo mainTopicResultInfo = topics.get(i);
            topics.get(i).setSubTopics(mainTopicResultInfo.getSubTopics());
        }
        groupedTopics = new HashMap<>();

        // 分题型
        for (int i = 0; i < topics.size(); i++) {
            List<MainTopicResultInfo> records = new ArrayList<>();
            int type = topics.get(i).getMainTopicType();
            if (type == 12 && topics.get(i).getSubTopics() != null && topics.get(i).getSubTopics().size() > 0) {
                ArrayList<SubTopicInfo> subList = topics.get(i).getSubTopics();
                for (int j = 0; j < subList.size(); j++) {
                    if (subList.get(j).getSubTopicType() == 11) {
                        type = 11;
                        break;
                    }
                }
            }
            if (type != 11) {
                type = -1;
            }

            // A new list is made on every pass, but it is stored only when the key is seen for the
            // first time; later topics are appended to the stored list.
            if (groupedTopics.containsKey(type)) {
                groupedTopics.get(type).add(topics.get(i));
            } else {
                records.add(topics.get(i));
                groupedTopics.put(type, records);
            }
        }
    }

    private void initHandler() {
        // The handler is built with the looper of the thread running onContentViewSet, so
        // MSG_SUBMIT is handled on that thread even when it is sent from a network callback.
        messageHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_SUBMIT:
                        // The object is null when uploadFiles found no image files; the JSON
                        // builder then receives null in place of an upload result.
                        final FileUploadResponse uploadFileResultInfo = (FileUploadResponse) msg.obj;
                        Map<String, String> params = new HashMap<>();
                        params.put(RequestKeys.SERVER_UUID, serverUuid);
                        params.put("work_id", workId);
                        params.put("work_type", workType);
                        params.put(RequestKeys.TYPE_ID, userId);
                        // The cached times for this server, work and type are loaded, and the
                        // current studentWork is appended. The same list is reused for every JSON
                        // build below.
                        ArrayList<WorkTime> timeList = StudentCacheDb.queryWorkTimes(AnswerWorkSheetActivity.this,
                                serverUuid, workId, workType);
                        timeList.add(studentWork);
                        // The data JSON is rebuilt from the same inputs for the request, the cache
                        // entry and both log lines.
                        params.put("data", StarPreCache.buildStarPreJsonWithFiles(topics, topicType, timeList,
                                uploadFileResultInfo));
                        // 添加项目缓存
                        ClassScoreInfo projectCache = new ClassScoreInfo(serverUuid, workId, workType, userId,
                                StarPreCache.buildStarPreJsonWithFiles(topics, topicType,
                                        timeList,
                                        uploadFileResultInfo));
                        // The cache entry is saved before the request is sent, so it exists even
                        // if the binding post fails.
                        StarPreCache.saveSpokenDetail(AnswerWorkSheetActivity.this, projectCache);

                        String bindFileUrl = dataService.getBaseUrl() + "/spr/mob/stu/work/bindingFile";
                        Logger.logInfo("url", bindFileUrl + "?server_uuid=" + serverUuid
                                + "&work_id=" + workId
                                + "&data=" + StarPreCache.buildStarPreJsonWithFiles(topics, topicType, timeList, uploadFileResultInfo));
                        Logger.logInfo("BindingFileDataurl", StarPreCache.buildStarPreJsonWithFiles(topics, topicType, timeList, uploadFileResultInfo));
                        RequestHelper.postRequest(bindFileUrl, params,
                                42, AnswerWorkSheetActivity.this,
                                new RequestHelper.ResponseListener() {
                                    @Override
                                    public void onFailure() {
                                        LoadingDialogUtils.hideLoading();
                                        ToastUtil.showCommonError(
                                                AnswerWorkSheetActivity.this);
                                        Logger.logInfo("uploadWord", "文本上传失败");
                                    }

                                    @Override
                                    public void onSuccess(Object jsonString, HeadersResponse
                                            responseHeaders) {

                                        Logger.logInfo("BindingAudioResponseInfo", "response:" + jsonString);
                                        if (jsonString != null && (jsonString instanceof
                                                ProgressStatusResponse)) {
                                            ProgressStatusResponse respondIn =
                                                    (ProgressStatusResponse) jsonString;
                                            // 1001 is the same success code that uploadFiles
                                            // checks on the file upload response.
                                            if (respondIn.getCode() == 1001) {
                                                Logger.logInfo("uploadWord", "文本上传成功");
                                                ToastUtil.showToast(AnswerWorkSheetActivity.this, "提交成功！");

                                                // 提交成功后清除所有图片
                                                clearTempFiles();
                                                // Routing on progressStatus: 1 goes to star work if
                                                // hasStarWork, otherwise to checkUnfinishedPractice.
                                                // 0 goes to checkUnfinishedPractice. -1 goes to
                                                // practice work if hasPracticeWork, otherwise to
                                                // checkUnfinishedStar. Any other value navigates
                                                // nowhere, and the sheet stays open.
                                                if (respondIn.getProgressStatus() == 1) {
                                                    if (hasStarWork) {
                                                        goToStarWork();
                                                    } else {
                                                        checkUnfinishedPractice();
                                                    }
                                                } else if (respondIn.getProgressStatus() == 0) {
                                                    checkUnfinishedPractice();
                                                } else if (respondIn.getProgressStatus() == -1) {
                                                    if (hasPracticeWork) {
                                                        goToPracticeWork();
                                                    } else {
                                                        checkUnfinishedStar();
                                                    }

                                                }

                                            } else {
                                                ToastUtil
                                                        .showToast(AnswerWorkSheetActivity.this, respondIn.getMessage());
                                            }
                                        } else {
                                            ToastUtil.showCommonError(AnswerWorkSheetActivity.this);
                                        }
                                        // Hiding the loading dialog runs after every branch of
                                        // onSuccess, including those that have already called
                                        // finish.
                                        LoadingDialogUtils.hideLoading();
                                    }
                                });
                        break;
                    default:
                        break;
                }
                // Returning false lets the Handler go on to its own handleMessage after this
                // callback.
                return false;
            }
        });
    }

    private void computeWorkFlags() {
        // The flag is 1 only for exactly "yes". It decides the star case in which every unit but
        // one has been committed.
        int yes = "yes".equals(starStatus) ? 1 : 0;
        int unfinish = 0;
        int done = 0;
        // done counts star units with isCommit "1"; unfinish counts star units with progressStatus
        // "1".
        WorkType starSection = workSections.get(0);
        WorkType spokenSection = workSections.get(1);
        WorkType practice = workSections.get(2);
        for (int j = 0; j < starSection.getUnits().size(); j++) {
            WorkTypeUnit item = starSection.getUnits().get(j);
            if ("1".equals(item.getIsCommit())) {
                done++;
            }
            if ("1".equals(item.getProgressStatus())) {
                unfinish++;
            }
        }
        // If the star section has no units, neither block runs and hasStarWork keeps its earlier
        // value, which is false for a new activity.
        if (starSection.getUnits().size() > 0) {
            if (done == unfinish) {
                hasStarWork = false;
            } else if (unfinish == starSection.getUnits().size()) {
                if (yes == 0) {
                    hasStarWork = true;
                } else {
                    hasStarWork = false;
                }
            } else {
                hasStarWork = true;
            }
        }
        // This block overrides the first whenever every star unit has progressStatus "1". Example
        // with 3 units, all of progress "1": if 2 are committed, hasStarWork is true only when
        // starStatus is not "yes". If 1 is committed, it is true in every case. If all 3 are
        // committed, it is false.
        if (starSection.getUnits().size() > 0 && unfinish == starSection.getUnits().size()) {
            if (done == unfinish) {
                hasStarWork = false;
            } else if (done < unfinish) {
                hasStarWork = true;
                if (done == starSection.getUnits().size() - 1) {
                    if (yes == 0) {
                        hasStarWork = true;
                    } else {
                        hasStarWork = false;
                    }
                }
            }
        }

        // hasSpokenWork turns true if any spoken unit has isCommit "0". It is never set back to
        // false here.
        for (int j = 0; j < spokenSection.getUnits().size(); j++) {
            WorkTypeUnit item = spokenSection.getUnits().get(j);
            if ("0".equals(item.getIsCommit())) {
                hasSpokenWork = true;
                break;
            }
        }
        int havingNum = 0;
        for (int j = 0; j < practice.getUnits().size(); j++) {
            WorkTypeUnit item = practice.getUnits().get(j);
            if ("0".equals(item.getIsCommit())) {
                havingNum++;
            }
        }
        // Example: with starStatus "no", one uncommitted practice unit gives false and two give
        // true. With any other status, a single uncommitted unit already gives true.
        if ("no".equals(starStatus)) {
            if (havingNum > 0) {
                if (havingNum <= 1) {
                    hasPracticeWork = false;
                } else {
                    hasPracticeWork = true;
                }
            } else {
                hasPracticeWork = false;
            }
        } else {
            if (havingNum > 0) {
                hasPracticeWork = true;
            } else {
                hasPracticeWork = false;
            }
        }
    }

    private void goToWorkDetail() {
        // With CLEAR_TOP, activities above an existing WorkDetailActivity are cleared. This
        // activity then finishes.
        Intent intent = new Intent(this, WorkDetailActivity.class);
        intent.putExtra(AppConstants.REVIEWING_WORK_ID, workId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        baseStartActivity(intent);
        finish();
    }

    /**
     * The four conditions cover every combination of the two flags and none overlap, so exactly
     * one branch runs. The dialog maps its top button to star work, its bottom button to spoken
     * work and quit to the work detail.
     */
    private void checkUnfinishedStar() {
        if (hasStarWork && hasSpokenWork) {
            DialogHelper dialogHelper = new DialogHelper(this);
            dialogHelper.setWorkSheetListener(new DialogHelper.WorkSheetListener() {
                @Override
                public void onTopClick() {
                    goToStarWork();
                }

                @Override
                public void onBottomClick() {
                    goToSpokenWork();
                }

                @Override
                public void onQuitClick() {
                    goToWorkDetail();
                }
            });
            dialogHelper.showWorkSheetDialog("您还有以下作业未完成,请选择:", "星级作业", "口语作业", "暂时退出");
        }
        if (hasStarWork && !hasSpokenWork) {
            goToStarWork();
        }
        if (!hasStarWork && hasSpokenWork) {
            goToSpokenWork();
        }
        if (!hasStarWork && !hasSpokenWork) {
            goHome(true);
        }
    }

    /**
     * Same pattern as checkUnfinishedStar, but the top button goes to spoken work and the bottom
     * button to practice work. Home is reached only when neither is pending.
     */
    private void checkUnfinishedPractice() {
        if (hasPracticeWork && hasSpokenWork) {
            DialogHelper dialogHelper = new DialogHelper(this);
            dialogHelper.setWorkSheetListener(new DialogHelper.WorkSheetListener() {
                @Override
                public void onTopClick() {
                    goToSpokenWork();
                }

                @Override
                public void onBottomClick() {
                    goToPracticeWork();
                }

                @Override
                public void onQuitClick() {
                    goToWorkDetail();
                }
            });
            dialogHelper.showWorkSheetDialog("您还有以下作业未完成,请选择:", "口语作业", "预习作业", "暂时退出");
        }
        if (hasPracticeWork && !hasSpokenWork) {
            goToPracticeWork();
        }
        if (!hasPracticeWork && hasSpokenWork) {
            goToSpokenWork();
        }
        if (!hasPracticeWork && !hasSpokenWork) {
            goHome(true);
        }
    }

    private void goHome(boolean showToast) {
        // CLEAR_TOP together with SINGLE_TOP brings an existing HomeActivity to the front instead
        // of stacking a new one. The show_work_fr extra rides along with it.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("show_work_fr", 1222);
        if (showToast) {
            Toast.makeText(this, "全部作业已完成", Toast.LENGTH_SHORT).show();
        }
        startActivity(intent);
        finish();
    }

    private void goToStarWork() {
        // DoWorkActivity is not started here. The intent goes back to the caller as result data
        // with DO_WORK_RELOAD_CODE, and mStarStatus "yes" tells it which part to reload.
        Intent intent = new Intent(AnswerWorkSheetActivity.this, DoWorkActivity.class);
        intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workId);
        intent.putExtra("mStarStatus", "yes");
        setResult(AppConstants.DO_WORK_RELOAD_CODE, intent);
        finish();
    }

    private void goToPracticeWork() {
        // Same as goToStarWork, but mStarStatus is "no".
        Intent intent = new Intent(AnswerWorkSheetActivity.this, DoWorkActivity.class);
        intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workId);
        intent.putExtra("mStarStatus", "no");
        setResult(AppConstants.DO_WORK_RELOAD_CODE, intent);
        finish();
    }

    private void goToSpokenWork() {
        // Unlike star and practice work, spoken work is started directly rather than returned as a
        // result.
        Intent intent = new Intent(AnswerWorkSheetActivity.this, DoSpokenActivity.class);
        intent.putExtra(AppConstants.DETAIL_TO_DO_SPOKEN_WORK_ID, workId);
        baseStartActivity(intent);
        finish();
    }

    /**
     * Walks topics, then their subtopics, then their options, and collects each option image whose
     * file exists. getSubTopics and getItems are used without null checks, so every topic and
     * subtopic must carry a list.
     */
    private void uploadFiles() {
        LoadingDialogUtils.showLoading(this);

        // 所有主题干
        uploadFileMap = new HashMap<>();
        uploadPaths = new ArrayList<>();
        int fileSize = 0;
        for (int i = 0; i < topics.size(); i++) {
            MainTopicResultInfo mainTopicResultInfo = topics.get(i);

            // 所有子题干
            for (int k = 0; k < mainTopicResultInfo.getSubTopics().size(); k++) {
                SubTopicInfo subRecordInfo = mainTopicResultInfo.getSubTopics().get(k);

                // 所有选项
                for (int m = 0; m < subRecordInfo.getItems().size(); m++) {
                    OptionInfo itemInfo = subRecordInfo.getItems().get(m);

                    // 添加图片本地路径
                    ArrayList<String> images = itemInfo.getOptionImages();
                    if (images != null && images.size() > 0) {
                        for (int l = 0; l < images.size(); l++) {
                            String imagePath = images.get(l);
                            // The first character of each stored path is dropped before the file
                            // is checked; a stored string of length n becomes its last n-1
                            // characters.
                            imagePath = imagePath.substring(1, imagePath.length());
                            File tempFile = new File(imagePath);
                            if (tempFile.exists()) {
                                // Keys are numbered only for files that exist. If three images are
                                // found and the second is missing, the keys are file[0] and
                                // file[1].
                                uploadFileMap.put("file[" + fileSize + "]", tempFile);
                                fileSize++;
                                uploadPaths.add(imagePath);
                            }
                        }
                    }

                }
            }
        }

        // With nothing to upload, the else branch sends MSG_SUBMIT with a null object, so
        // submission goes straight to the binding request.
        if (uploadFileMap.size() > 0) {
            Logger.logInfo("UploadPaths", uploadFileMap.toString());
            RequestHelper.postMultipart(dataService.getBaseUrl() + "/spr/mob/stu/work/uploadQueFile", null, uploadFileMap,
                    41, AnswerWorkSheetActivity.this,
                    new RequestHelper.ResponseListener() {
                        @Override
                        public void onFailure() {
                            ToastUtil.showCommonError(AnswerWorkSheetActivity.this);
                            Logger.logInfo("uploadFile", "文件上传失败");
                        }

                        @Override
                        public void onSuccess(Object responseData, HeadersResponse responseHeaders) {
                            Logger.logInfo("onResponse", "onResponse");
                            if (responseData != null && (responseData instanceof FileUploadResponse)) {
                                FileUploadResponse uploadFileResultInfo = (FileUploadResponse) responseData;
                                if (uploadFileResultInfo.getCode() == 1001) {
                                    // One file reported with isSuccess "0" fails the whole batch;
                                    // the loop still checks every entry.
                                    Boolean flag = true;
                                    ArrayList<UploadQueFileResultInfo> uploadQueFileResultInfos = uploadFileResultInfo.getFiles();
                                    for (int j = 0; j < uploadQueFileResultInfos.size(); j++) {
                                        if (uploadQueFileResultInfos.get(j).getIsSuccess().equals("0")) {
                                            flag = false;
                                        }
                                    }
                                    if (flag) {
                                        Logger.logInfo("uploadFile", "文件上传成功");
                                        // The upload result is handed to the handler in msg.obj,
                                        // and MSG_SUBMIT builds the answer JSON from it.
                                        Message msg = messageHandler.obtainMessage();
                                        msg.what = MSG_SUBMIT;
                                        msg.obj = uploadFileResultInfo;
                                        messageHandler.sendMessage(msg);
                                    } else {
                                        LoadingDialogUtils.hideLoading();
                                        ToastUtil.showToast(AnswerWorkSheetActivity.this, "文件上传失败，请重试");
                                    }
                                } else {
                                    LoadingDialogUtils.hideLoading();
                                    ToastUtil.showToast(AnswerWorkSheetActivity.this,
                                            uploadFileResultInfo.getMessage());
                                }
                            } else {
                                LoadingDialogUtils.hideLoading();
                                ToastUtil.showCommonError(AnswerWorkSheetActivity.this);
                            }
                        }
                    });
        } else {
            Message msg = messageHandler.obtainMessage();
            msg.what = MSG_SUBMIT;
            msg.obj = null;
            messageHandler.sendMessage(msg);
        }

    }

    private void clearTempFiles() {
        // Only the paths collected by the most recent uploadFiles are deleted. Nothing happens if
        // no upload ran or no files were found.
        VoiceRecorder voiceRecorder = new VoiceRecorder();
        if (uploadPaths != null && uploadPaths.size() > 0) {
            voiceRecorder.deleteFilesByPath(uploadPaths);
        }
    }

    private void bindClickListeners() {
        // All three clicks are handled in onClick.
        backButton.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        continueButton.setOnClickListener(this);
    }

    private void showTitle() {
        titleText.setText("答题卡");
        showGroups();
    }

    private void showGroups() {
        // totalCount is the number of topics, not of subtopics.
        typeTitleView.setText(workSheet.getTypeTitle());
        totalCount = topics.size();

        // Arrays.sort on the Integer keys uses their natural order, so the -1 group (objective) is
        // always drawn before the 11 group (subjective).
        Object[] mapKeyArray = groupedTopics.keySet().toArray();
        Arrays.sort(mapKeyArray);
        for (int k = 0; k < mapKeyArray.length; k++) {
            int key = (Integer) mapKeyArray[k];
            List<MainTopicResultInfo> records = groupedTopics.get(key);

            RelativeLayout group = (RelativeLayout) inflater
                    .inflate(R.layout.activity_answer_work_sheet_group, null);
            TextView typeTextView = (TextView) group
                    .findViewById(R.id.item_answer_work_sheet_title_type);
            TextView numberTextView = (TextView) group
                    .findViewById(R.id.item_answer_work_sheet_title_num);
            RecyclerView recyclerView = (RecyclerView) group
                    .findViewById(R.id.item_answer_work_sheet_group_item_list);

            typeTextView.setText(getTypeName(key));
            numberTextView.setText(records.size() + "道");

            // Example: on a display 1080 wide, if dpToPx returns 51 for 17 and 120 for 40, then
            // width = 1080 - 102 = 978 and columns = 978 / (120 + 40) = 6, since integer division
            // drops the remainder.
            int width = getWindowManager().getDefaultDisplay().getWidth()
                    - CommonUtils.dpToPx(this, 17.0F) * 2;
            int columnWidth = CommonUtils.dpToPx(this, 40.0F);
            int space = 40;
            int columns = width / (columnWidth + space);
            recyclerView.setLayoutManager(new GridLayoutManager(this, columns));
            recyclerView.addItemDecoration(new SpaceItemDecoration(20, 30));
            recyclerView.setAdapter(new SimpleRecyclerAdapter<MainTopicResultInfo>(records) {
                @Override
                public int getLayoutId(int position) {
                    return R.layout.item_work_sheet_circle;
                }

                @Override
                public void convert(SimpleRecyclerAdapter.BaseViewHolder holder, final MainTopicResultInfo item,
                                    int position) {
                    View root = holder.findView(R.id.item_work_sheet_circle_root);
                    ImageView cirle = (ImageView) holder.findView(R.id.item_work_sheet_circle_image);
                    TextView titleNumber = (TextView) holder
                            .findView(R.id.item_work_sheet_circle_text);
                    // Branch order matters. A topic that is complete and not half gets the filled
                    // circle. Any incomplete topic gets the empty circle, even one marked half.
                    // Only a topic that is complete and half gets the half icon.
                    if (item.isComplete() && !item.isHalf()) {
                        cirle.setImageResource(R.drawable.btn_circle);
                        titleNumber.setTextColor(AnswerWorkSheetActivity.this.getResources().getColor(R.color.white));
                    } else if (!item.isComplete()) {
                        cirle.setImageResource(R.drawable.icon_00);
                        titleNumber.setTextColor(AnswerWorkSheetActivity.this.getResources().getColor(R.color.black));
                    } else if (item.isHalf()) {
                        cirle.setImageResource(R.drawable.icon_blue_half_00);
                        titleNumber.setTextColor(AnswerWorkSheetActivity.this.getResources().getColor(R.color.black));
                    }
                    // The label is getId() plus one, so an id of 0 shows as 1.
                    titleNumber.setText(String.valueOf(item.getId() + 1));
                    // Tapping a circle returns result code 999 with that topic's mainTopicId and
                    // closes the sheet, leaving the caller to open the topic.
                    root.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.putExtra("mainTopicId", item.getMainTopicId());
                            Logger.logInfo("go DoworkActivity setMainTopicId = " + item.getMainTopicId());
                            AnswerWorkSheetActivity.this.setResult(999, intent);
                            AnswerWorkSheetActivity.this.finish();
                        }
                    });
                }
            });
            // The counters add up across all groups and are reset only in initData.
            for (int i = 0; i < records.size(); i++) {
                MainTopicResultInfo record = records.get(i);
                // Example: of 5 topics, one is incomplete and one is complete but half. Then
                // unfinishedCount is 2, allFinished is false, and the tip reads 3/5.
                if (!record.isComplete() || record.isHalf()) {
                    hasUnfinished = true;
                    allFinished = false;
                    unfinishedCount++;
                }

                if (record.isHalf()) {
                    allFinished = false;
                }
            }
            groupContainer.addView(group);

        }

        tipText.setText("已做答:" + (totalCount - unfinishedCount) + "/" + totalCount);
        // With unfinished topics, both buttons stay usable. Otherwise the continue button is
        // hidden and only the upload button, now green, remains.
        if (hasUnfinished) {
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setEnabled(true);
            continueButton.setClickable(true);
            uploadButton.setEnabled(true);
            uploadButton.setClickable(true);
        } else {
            continueButton.setVisibility(View.GONE);
            uploadButton.setBackgroundResource(R.drawable.btn_circular_green_bg);
            uploadButton.setEnabled(true);
            uploadButton.setClickable(true);
        }
    }

    /**
     * Key 11 gets the subjective label; every other key, in practice -1, gets the objective label.
     */
    private String getTypeName(int key) {
        String name;
        switch (key) {
            case 11:
                name = "主观题";
                break;
            default:
                name = "客观题";
                break;
        }
        return name;
    }

    /**
     * Returns DO_WORK_SAVE_CODE with an empty intent, so the caller knows the answers were only
     * kept for later.
     */
    private void saveAndExit() {
        Intent intent = new Intent();
        setResult(AppConstants.DO_WORK_SAVE_CODE, intent);
        ToastUtil.showToast(this, "暂存作答结果");
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Picks the first topic in topics order that is half or incomplete and returns its
            // mainTopicId with code 999. If every topic is done, nothing happens, though the
            // button is hidden in that case.
            case R.id.activity_answer_work_sheet_rl_continue:
                for (int i = 0; i < topics.size(); i++) {
                    if (topics.get(i).isHalf()) {
                        Intent intent = new Intent();
                        intent.putExtra("mainTopicId", topics.get(i).getMainTopicId());
                        setResult(999, intent);
                        finish();
                        break;
                    } else if (!topics.get(i).isComplete()) {
                        Intent intent = new Intent();
                        intent.putExtra("mainTopicId", topics.get(i).getMainTopicId());
                        setResult(999, intent);
                        finish();
                        break;
                    }
                }
                break;
            case R.id.activity_answer_work_sheet_rl_upload:
                // The prompt text depends on allFinished. The upload is started from
                // onCancelClick, and onYesClick does nothing.
                DialogHelper dialogHelper = new DialogHelper(this);
                dialogHelper.setConfirmListener(new DialogHelper.ConfirmListener() {
                    @Override
                    public void onYesClick() {
                    }

                    @Override
                    public void onCancelClick() {
                        uploadFiles();
                    }
                });
                dialogHelper.showSelfDefineDialog("提交提醒", allFinished ? "您已完成全部题目，确定提交？" : "您还有未完成的题目，确定提交？",
                        "取消", "确定");
                break;
            case R.id.signaltext_back:
                saveAndExit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key saves and finishes first; the event is then still passed on to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveAndExit();
        }
        return super.onKeyDown(keyCode, event);
    }
}
