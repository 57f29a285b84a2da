/*
 * Drives the answering screen for one main topic of a homework shown inside DoWorkActivity. The
 * arguments give the topic index and its type code, and initView shows the matching panel: choice
 * circles, true/false images, web fill-in, dialogue completion, a subjective text box with
 * attachments, or reading pages in a ViewPager of ReadFragment. Each answer is written into
 * topicItems, the record list from the SessionData singleton, stored back with setRecords, and
 * mirrored into the HTML page by javascript: calls on webView. The page reports back through a
 * JavascriptInte bridge into onJsCallback. submitWork posts the records, then sends the student to
 * remaining star, spoken or preview work, or back home.
 */
package com.js.student.platform.base.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudiorecorder.AudioRecorderActivity;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.AnswerInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.MainTopicList;
import com.js.student.platform.api.entity.MainTopicResultInfo;
import com.js.student.platform.api.entity.OptionInfo;
import com.js.student.platform.api.entity.QuestionList;
import com.js.student.platform.api.entity.UploadStarOrPreInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.FileUploadResponse;
import com.js.student.platform.api.response.ProgressStatusResponse;
import com.js.student.platform.api.response.TopicParsingResponse;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.activity.work.AnswerWorkSheetActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.activity.work.WorkDetailActivity;
import com.js.student.platform.base.activity.work.WorkHelpDownloadActivity;
import com.js.student.platform.base.activity.work.doWork.DoSpokenActivity;
import com.js.student.platform.base.activity.work.doWork.DoWorkActivity;
import com.js.student.platform.base.adapter.ImageAddGridAdapter;
import com.js.student.platform.base.bean.JavascriptInte;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.bean.WorkTime;
import com.js.student.platform.base.bean.WorkType;
import com.js.student.platform.base.bean.WorkTypeUnit;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.cache.dispatch.StarPreCache;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DepthPageTransformer;
import com.js.student.platform.base.utils.DialogHelper;
import com.js.student.platform.base.utils.FileSizeUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.OpenFileDemo;
import com.js.student.platform.base.view.ResultTypePopup;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * QuestionFragment.class   答题类
 */
public class QuestionFragment extends BaseFragment implements Serializable {

    /**
     * Answer panels: choiceLayout holds the true/false images (types 4 and 9), radioLayout the
     * letter circles (types 1, 2 and 7), and submitLayout the subjective text box (type 11).
     * resetPanels hides all three, and initView then shows the one for the topic type.
     */
    LinearLayout choiceLayout, radioLayout, submitLayout;

    /**
     * Upper question area whose height the completeImageView drag handle changes. The end of
     * initView collapses it to height 0 whenever pupLayout is gone.
     */
    RelativeLayout relativePup;
    RelativeLayout webviewLayout;
    LinearLayout pupLayout;
    ImageView typeImageView;

    ViewPager questionPager;
    FragmentManager childFragmentManager;  //viewpager用于管理子fragment的FragmentManager
    /**
     * One ReadFragment per entry of mainTopic.getTopicLists(), created by initPager and handed
     * unchanged to QuestionPagerAdapter.
     */
    ArrayList<ReadFragment> pageFragments;
    /**
     * Copy of currentIndex made in initPager and passed to every ReadFragment it creates.
     */
    int currentType;

    TextView mainTopicTitleView;
    LinearLayout completeInputLayout, completeLayout, resultTypeLayout;  //结果类型Layout
    ImageView completeImageView;
    LinearLayout submitGridLayout;

    /**
     * Both objects come from the arguments in onCreateView. topicParsingResponse is the whole
     * parsed work; mainTopic is the one main topic this fragment shows.
     */
    TopicParsingResponse topicParsingResponse;
    MainTopicList mainTopic = null;

    /**
     * Letters currently chosen in a multi-choice topic. They are joined and sorted to build the
     * stored answer, and the restore pass in initChoiceOptions refills the list.
     */
    List<String> selectedOptions;
    int currentIndex = 0;  //当前点击题目的大题下标
    /**
     * Only the value 2 changes click behaviour in initChoiceOptions; every other value takes the
     * single-choice path.
     */
    int workMode;  //大题题型，比如单选=1，多选=2，判断=4
    RelativeLayout relativeJuje;
    ImageView leftChoiceView, rightChoiceView;
    EditText submitEditText;  //主观题布局的输入框
    Button gotoCardButton;  //返回答题卡按钮

    public WebView webView;
    /**
     * Letter circles built by initChoiceOptions or initCompleteDialogue, whichever initView called
     * for this type. onJsCallback repaints them for type 10.
     */
    List<TextView> optionViews;
    TextView titleView;  //题型标题(单选、多选、阅读题), 题目数量,需要改变字体颜色
    ImageView submitImageView;  //主观题页面的提交按钮
    GridView attachmentGrid;  //附件显示GridView
    ImageAddGridAdapter attachmentAdapter;
    View uploadDialogView;
    AlertDialog uploadDialog;
    TextView photoTextView, mp3TextView, videoTextView, fileTextView, takePhotoTextView;
    /**
     * attachmentIcons, filePaths and answerValues are indexed together: onDelete removes the same
     * position from all three, so they must stay aligned. attachmentIcons also ends with the
     * add-button icon while fewer than five files are attached, so it can be one entry longer.
     */
    ArrayList<Integer> attachmentIcons; //存放图标id
    /**
     * Each answerValues entry is a one-digit type followed by an absolute path. Examples: "0" for
     * a picture, "1" for audio, "2" for video, "4" for a document. onCreateView decodes the same
     * prefix when it restores icons.
     */
    ArrayList<String> filePaths, answerValues; //存放文件路径//填空/主观答案
    /**
     * Taken from SessionData in onCreateView. It is changed in place by every handler here and
     * handed back with setRecords after each change.
     */
    public ArrayList<MainTopicResultInfo> topicItems;
    /**
     * Adds the icon for a picture that has just been attached. Callers set iconResId and append to
     * filePaths and answerValues first, then send an empty message. Below five icons, the new one
     * goes just before the trailing add button, e.g. [pic, add] becomes [pic, pic, add]. At
     * exactly five, the last entry (the add button) is replaced, so the grid never grows past
     * five.
     */
    private Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (attachmentIcons.size() < 5) {
                attachmentIcons.add(attachmentIcons.size() - 1, iconResId);
            } else if (attachmentIcons.size() == 5) {
                attachmentIcons.remove(4);
                attachmentIcons.add(iconResId);
            }
            // attachmentCount counts real files, not the add button. The adapter receives it with
            // the lists and uses it to decide what to show.
            attachmentCount++;
            attachmentAdapter.setData(attachmentIcons, answerValues, attachmentCount);

        }
    };
    /**
     * Set by openAnswerSheet for fill-in topics, so that the next bridge callback handled in
     * onJsCallback opens the answer sheet. That callback clears the flag again.
     */
    boolean submitAfterLoad = false;
    boolean ignoreScriptCallback = false;
    int attachmentCount;  //用于控制显示和消失,当等于4时显示,当等于5时消失,主要看最后一个是否是添加按钮,在文本回显时还有赋值
    int pendingAction = 0;  //等待操作码(1 相册, 2 录音, 3 摄像, 4 文件, 5 拍照)
    Uri photoUri;
    int iconResId;
    File photoFile = null;
    /**
     * Computed once, when the class loads, from the external storage root. Camera photos and
     * recordings are written under this folder.
     */
    private static final String PHOTO_CACHE_DIR = Environment.getExternalStorageDirectory().getPath() + "/studentplatform/photo_cache";  //添加照片缓存路径
    String photoPath; //保存照片路径
    String recordPath; //保存录音路径
    private Boolean isPop = true;
    /**
     * Created in onCreate and cancelled in onDestroy. Click handlers schedule DelayedMessageTask
     * on it, so those tasks run on the timer's own thread, not the UI thread.
     */
    public Timer timer;
    /**
     * Shared by every throttled click handler, so a tap on any of them starts the interval for
     * all. onResume resets it to 0, so the first tap after a resume always passes.
     */
    private long lastClickTime = 0L;  //记录上次点击时间
    /**
     * Static, so it holds the page count set by whichever instance ran initPager last.
     */
    public static int topicCount = 0;  //Viewpager总页数
    /**
     * Intent extra keys read by AudioRecorderActivity; the recorder button fills them in
     * initUploadDialog.
     */
    protected static final String FILE_PATH_KEY = "filePath";
    protected static final String COLOR_KEY = "color";
    protected static final String SOURCE_KEY = "source";
    protected static final String CHANNEL_KEY = "channel";
    protected static final String SAMPLE_RATE_KEY = "sampleRate";
    protected static final String AUTO_START_KEY = "autoStart";
    protected static final String KEEP_DISPLAY_ON_KEY = "keepDisplayOn";
    long choiceClickIntervalMs = 2000L;  //选择题最小点击间隔2秒
    long clickIntervalMs = 1000L;  //补全对话最小点击间隔1秒

    /**
     * Created with the fragment. onJsCallback posts onto it, so the bridge's results touch views
     * on this handler's thread rather than on the thread that called the bridge.
     */
    Handler mainHandler = new Handler();

    /**
     * -1 means no bridge callback has located an option yet. initCompleteDialogue then falls back
     * to this topic's first option and adopts currentIndex.
     */
    int topicIndex = -1;  //JS回调定位到的大题下标
    /**
     * Together with topicIndex and answerIndex, these indices address
     * topicItems.get(topicIndex).getSubTopics().get(partIndex).getItems().get(answerIndex).
     * onJsCallback sets them from the ansId the page sends.
     */
    int partIndex = 0;  //JS回调定位到的小题下标
    int answerIndex = 0;  //JS回调定位到的选项下标
    /**
     * Question id most recently sent to the page by updateTopicState when the pager comes to rest.
     */
    String currentTopicState = "";
    /**
     * Cleared while the pager is dragged or settling. The idle handler only tells the page about
     * the new page when it was cleared, so an idle report without a preceding scroll does nothing.
     */
    Boolean pageSettled = true;

    /**
     * The int stored under "type" is the index of this main topic in the work; onCreateView reads
     * it back into currentIndex. Both objects are stored as Serializable.
     */
    public static QuestionFragment newInstance(int type, TopicParsingResponse topicParsingResponse, MainTopicList mainTopic) {
        QuestionFragment fragment = new QuestionFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("mTopicParsingResponseInfo", topicParsingResponse);
        bundle.putSerializable("mainTopicList", mainTopic);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments must include a non-null mainTopicList, because its type is parsed here
        // with no null check.
        View view = inflater.inflate(R.layout.fragment_choice, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // currentIndex addresses both topicParsingResponse.getMainTopicList() and the
            // SessionData records, so the two lists must share the same order.
            currentIndex = bundle.getInt("type");
            topicParsingResponse = (TopicParsingResponse) bundle.getSerializable("mTopicParsingResponseInfo");
            mainTopic = (MainTopicList) bundle.getSerializable("mainTopicList");
            //获得大题题型，单选、多选、判断
            workMode = Integer.valueOf(mainTopic.getMainTopicType());

        }

        // The adapter and the upload dialog are built before any listener can fire. The grid's
        // click handler opens uploadDialog, so initUploadDialog must run before the grid is
        // tapped.
        attachmentGrid = (GridView) view.findViewById(R.id.gridview_ll);
        attachmentAdapter = new ImageAddGridAdapter(getActivity());
        attachmentGrid.setAdapter(attachmentAdapter);
        initUploadDialog();
        attachmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last cell is treated as the add button and opens the source picker dialog.
                if (position == attachmentIcons.size() - 1) { //最后一个是添加按钮
                    uploadDialog.show();
                }
            }
        });
        // Removes the tapped attachment from all three parallel lists and refreshes the grid. It
        // then stores the remaining answer strings, each preceded by a comma; two files give
        // ",0/a/b.png,1/a/c.mp3". The string goes to StarPreCache under the first option id of
        // sub-topic 0. The list is also set on that option, and the topic's complete flag follows
        // whether any file is left.
        attachmentAdapter.setOnDeleteListener(new ImageAddGridAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int position) {
                attachmentIcons.remove(position);
                filePaths.remove(position);
                answerValues.remove(position);
                attachmentCount--;
                // A count of 4 after the decrement means the list was full at five with no add
                // button. The button is appended again; below that count it is already present.
                if (attachmentCount == 4) {
                    attachmentIcons.add(R.mipmap.icon_zhuguanti_jia);
                }
                attachmentAdapter.setData(attachmentIcons, answerValues, attachmentCount);
                String answerStr = "";
                for (int i = 0; i < answerValues.size(); i++) {
                    if (answerValues.get(i) != null && answerValues.get(i).length() > 0) {
                        answerStr = answerStr + "," + answerValues.get(i);
                    }
                }
                // For attachment answers, the first option of the first sub-topic carries the file
                // list and its id keys the cached answer.
                String subId = topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).getOptionId();
                StarPreCache.saveStarPreDetail(getActivity(), new UploadStarOrPreInfo(dataService.getServerUuid(),
                        ((DoWorkActivity) getActivity()).mStrWorkId, ((DoWorkActivity) getActivity()).mStrTypeId,
                        subId, answerStr));
                topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).setOptionImages(answerValues);
                if (attachmentCount == 0) {
                    topicItems.get(currentIndex).setComplete(false);
                } else {
                    topicItems.get(currentIndex).setComplete(true);
                }
                SessionData.getInstance().setRecords(topicItems);
            }
        });
        // The lists are created after the listeners are registered. The listeners only read them
        // on a user tap, by which time they exist.
        attachmentIcons = new ArrayList<Integer>();
        filePaths = new ArrayList<String>();
        answerValues = new ArrayList<String>();
        topicItems = SessionData.getInstance().getRecords();
        List<String> showTypeList = new ArrayList<String>(); //当前显示文件类型
        List<String> showFileList = new ArrayList<String>(); //当前显示文件路径
        // Rebuilds the attachment lists from answers saved earlier in this session, so the grid
        // reappears when the fragment is recreated.
        if (topicItems.get(currentIndex).getSubTopics() != null) {
            for (int i = 0; i < topicItems.get(currentIndex).getSubTopics().size(); i++) {
                for (int j = 0; j < topicItems.get(currentIndex).getSubTopics().get(i).getItems().size(); j++) {
                    OptionInfo optionInfo = topicItems.get(currentIndex).getSubTopics().get(i).getItems().get(j);
                    if (optionInfo.getOptionImages() != null && optionInfo.getOptionImages().size() > 0) {
                        for (int k = 0; k < optionInfo.getOptionImages().size(); k++) {
                            // Saved entries are a type digit followed by an absolute path, e.g.
                            // "0/sdcard/a.png". As a relative name, getAbsolutePath prefixes it
                            // with the working directory. The substrings assume that prefix is a
                            // single "/", which makes index 1 the type digit ("0") and the text
                            // from index 2 the real path ("/sdcard/a.png").
                            String taggedPath = new File(optionInfo.getOptionImages().get(k)).getAbsolutePath();
                            String showType = taggedPath.substring(1, 2);  //文件类型
                            String showFile = taggedPath.substring(2, taggedPath.length());  //文件详细路径
                            Logger.logInfo("显示文件类型", "=====" + showType + "=====" + showFile);
                            // Files no longer on disk are dropped from the rebuilt lists and do
                            // not mark the topic complete.
                            if (new File(showFile).exists()) {
                                showTypeList.add(showType);
                                showFileList.add(showFile);
                                filePaths.add(showType + showFile);  //文件路径
                                answerValues.add(showType + showFile);  //文件路径
                                topicItems.get(currentIndex).setComplete(true);
                            }
                        }
                    }
                }
            }
            // Gives every option a non-null image list, so later code can call size() on
            // getOptionImages() without a null check.
            for (int i = 0; i < topicItems.get(currentIndex).getSubTopics().size(); i++) {
                for (int j = 0; j < topicItems.get(currentIndex).getSubTopics().get(i).getItems().size(); j++) {
                    OptionInfo optionInfo = topicItems.get(currentIndex).getSubTopics().get(i).getItems().get(j);
                    ArrayList<String> imageList = new ArrayList<>();
                    if (optionInfo.getOptionImages() == null || optionInfo.getOptionImages().size() == 0) {
                        optionInfo.setOptionImages(imageList);
                    }
                }
            }
            // With five or more files, only file icons are shown and there is no add button. Each
            // digit selects the icon onActivityResult used when the file was attached: 0 picture,
            // 1 audio, 2 video, 3 icon_11, 4 document, 5 archive, 6 spreadsheet, 7 PDF, 8 slides,
            // 9 text. Inserting at kk matches appending, as long as every earlier digit added one
            // icon.
            if (showFileList.size() >= 5) { //显示文件达到或大于5个时
                for (int kk = 0; kk < showFileList.size(); kk++) {
                    switch (Integer.valueOf(showTypeList.get(kk))) {
                        case 0:
                            iconResId = R.mipmap.pic_1;
                            attachmentIcons.add(kk, Integer.valueOf(iconResId));
                            break;
                        case 1:
                            attachmentIcons.add(R.mipmap.icon_10);
                            break;
                        case 2:
                            attachmentIcons.add(R.mipmap.icon_02);
                            break;
                        case 3:
                            attachmentIcons.add(R.mipmap.icon_11);
                            break;
                        case 4:
                            attachmentIcons.add(R.mipmap.doc_03);
                            break;
                        case 5:
                            attachmentIcons.add(R.mipmap.zip_11);
                            break;
                        case 6:
                            attachmentIcons.add(R.mipmap.xlsx_01);
                            break;
                        case 7:
                            attachmentIcons.add(R.mipmap.pdf_07);
                            break;
                        case 8:
                            attachmentIcons.add(R.mipmap.ppt08);
                            break;
                        case 9:
                            attachmentIcons.add(R.mipmap.txt_09);
                            break;


                    }
                }
                attachmentCount = showFileList.size();
                attachmentAdapter.setData(attachmentIcons, answerValues, showFileList.size());
            } else if (showFileList.size() == 0) { //显示文件个数为0时
                attachmentIcons.add(R.mipmap.icon_zhuguanti_jia);
                attachmentCount = showFileList.size();
                attachmentAdapter.setData(attachmentIcons, answerValues, 0);
            } else {  //显示文件个数小于5
                // One to four files: their icons first, then the add button appended at the end,
                // which the item click handler treats as the add cell.
                for (int kk = 0; kk < showFileList.size(); kk++) { //先显示文件
                    switch (Integer.valueOf(showTypeList.get(kk))) {
                        case 0:
                            iconResId = R.mipmap.pic_1;
                            attachmentIcons.add(kk, Integer.valueOf(iconResId));
                            break;
                        case 1:
                            attachmentIcons.add(R.mipmap.icon_10);
                            break;
                        case 2:
                            attachmentIcons.add(R.mipmap.icon_02);
                            break;
                        case 3:
                            attachmentIcons.add(R.mipmap.icon_11);
                            break;
                        case 4:
                            attachmentIcons.add(R.mipmap.doc_03);
                            break;
                        case 5:
                            attachmentIcons.add(R.mipmap.zip_11);
                            break;
                        case 6:
                            attachmentIcons.add(R.mipmap.xlsx_01);
                            break;
                        case 7:
                            attachmentIcons.add(R.mipmap.pdf_07);
                            break;
                        case 8:
                            attachmentIcons.add(R.mipmap.ppt08);
                            break;
                        case 9:
                            attachmentIcons.add(R.mipmap.txt_09);
                            break;
                    }
                }
                attachmentIcons.add(R.mipmap.icon_zhuguanti_jia);  //再显示添加图标
                attachmentCount = showFileList.size();
                attachmentAdapter.setData(attachmentIcons, answerValues, showFileList.size());
            }
        }


        // The answer-sheet button goes through openAnswerSheet, so fill-in topics first fetch
        // their typed answers from the page.
        gotoCardButton = (Button) view.findViewById(R.id.goto_card);
        gotoCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openAnswerSheet();

            }
        });
        return view;
    }


    //进入答题卡；填空题先让页面回传答案
    public void openAnswerSheet() {
        //填空题、听力填空：先从页面取回答案，回调后再跳转答题卡
        if (Integer.valueOf(mainTopic.getMainTopicType()) == 3 || Integer.valueOf(mainTopic.getMainTopicType()) == 8) {
            // Fill-in (3) and listening fill-in (8) keep answers in the page. For each option of
            // sub-topic 0, the page is asked via completionout to send its current text back. The
            // sheet then opens from onJsCallback, so it receives records that include those texts.
            // A missing text is first set to "".
            if (topicItems.get(currentIndex).getSubTopics() != null) {
                if (topicItems.get(currentIndex).getSubTopics().get(0).getItems() != null) {
                    for (int j = 0; j < topicItems.get(currentIndex).getSubTopics().get(0).getItems().size(); j++) {
                        OptionInfo optionInfo = topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(j);
                        if (optionInfo.getOptionText() == null) {
                            optionInfo.setOptionText("");
                        }

                        ignoreScriptCallback = false;
                        String srcId = optionInfo.getOptionId();
                        String url = "javascript:completionout('" + srcId + "')";
                        webView.loadUrl(url);
                        ignoreScriptCallback = false;
                    }
                }
            }
            // Set after the calls are queued. Their results come back through the bridge and are
            // posted to mainHandler, and the first one handled opens the sheet and clears the
            // flag.
            submitAfterLoad = true;  //在JS回调中跳转答题卡
        } else {
            submitAfterLoad = false;
            // Other types already hold their answers in topicItems, so the sheet opens at once. It
            // gets the work, the ids, the elapsed time parsed from mCnTime by getUploadLongTime,
            // and the current records. It is started from the host activity, so the activity
            // receives REQUEST_CODE_ANSWER_SHEET.
            Intent intent = new Intent((DoWorkActivity) getActivity(), AnswerWorkSheetActivity.class);
            intent.putExtra(AppConstants.DO_WORK_ANSWER_SHEET, topicParsingResponse);
            intent.putExtra(AppConstants.DOING_SPOKEN_STOP_TIMES, ((DoWorkActivity) getActivity()).getWorkTime());
            intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, ((DoWorkActivity) getActivity()).mStrWorkId);
            intent.putExtra(AppConstants.ORAL_REPORT_WORK_TYPE, ((DoWorkActivity) getActivity()).mStrWorkType);
            intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, ((DoWorkActivity) getActivity()).mStrTypeId);
            intent.putExtra(AppConstants.DOING_SPOKEN_TIMES, "" + ((DoWorkActivity) getActivity()).getUploadLongTime(((DoWorkActivity) getActivity()).mCnTime.getText().toString().trim()));
            intent.putExtra(AppConstants.DO_WORK_RESULT_INFO, SessionData.getInstance().getRecords());
            ((DoWorkActivity) getActivity()).startActivityForResult(intent, AppConstants.REQUEST_CODE_ANSWER_SHEET);
        }
    }


    /**
     * Starts the system camera, asking it to write a PNG named take_pic plus the current
     * milliseconds under PHOTO_CACHE_DIR. photoPath is built from the same timestamp, so the 1004
     * branch of onActivityResult finds the picture. The dialog is dismissed and pendingAction set
     * to 5 even when the launch throws.
     */
    private void takePhoto() {
        try {
            //调用系统相机
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            long currentTime = System.currentTimeMillis();
            photoPath = PHOTO_CACHE_DIR + "/take_pic" + currentTime + ".png";
            try {
                photoFile = new File(PHOTO_CACHE_DIR + "/", "take_pic" + currentTime + ".png");//拍照后保存到指定文件夹中
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // EXTRA_OUTPUT makes the camera write to this file instead of returning a thumbnail,
            // so the result handler reads photoPath rather than the Intent data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
            startActivityForResult(intent, 1004);
        } catch (Exception e) {
            ToastUtil.showToast(getActivity(), "系统相机异常");
        }
        uploadDialog.dismiss();
        pendingAction = 5;
    }

    /**
     * 初始化上传dialog
     */
    private void initUploadDialog() {
        // Builds the attachment source dialog once. Each entry starts an activity under its own
        // request code: camera 1004, gallery 801, recorder 1222, video 803, file browser 804. Each
        // then dismisses the dialog and records pendingAction; onActivityResult reads
        // pendingAction for the gallery and video replies.
        uploadDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_heardic, null);
        takePhotoTextView = (TextView) this.uploadDialogView.findViewById(R.id.take_photo_textview);
        photoTextView = (TextView) this.uploadDialogView.findViewById(R.id.photo_textview);
        mp3TextView = (TextView) this.uploadDialogView.findViewById(R.id.mp3_textview);
        videoTextView = (TextView) this.uploadDialogView.findViewById(R.id.video_textview);
        fileTextView = (TextView) this.uploadDialogView.findViewById(R.id.file_textview);
        uploadDialog = new AlertDialog.Builder(getActivity()).setView(uploadDialogView).create();
        uploadDialogView.findViewById(R.id.take_photo_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePhoto();
            }
        });
        uploadDialogView.findViewById(R.id.photo_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 801);
                uploadDialog.dismiss();
                pendingAction = 1;
            }
        });
        uploadDialogView.findViewById(R.id.mp3_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // recordPath is fixed before launch, so the 1222 branch of onActivityResult can
                // check that this exact file exists.
                recordPath = PHOTO_CACHE_DIR + "/recorded_" + System.currentTimeMillis() + ".mp3";
                Intent sendIntent = new Intent(getActivity(), AudioRecorderActivity.class);
                sendIntent.putExtra(FILE_PATH_KEY, recordPath);
                sendIntent.putExtra(COLOR_KEY, ContextCompat.getColor(getActivity(), R.color.actionbar_bg));
                // Recorder options: microphone input, stereo, 48 kHz sample rate, waiting for the
                // user to press start, and keeping the screen on while recording.
                sendIntent.putExtra(SOURCE_KEY, AudioSource.MIC);
                sendIntent.putExtra(CHANNEL_KEY, AudioChannel.STEREO);
                sendIntent.putExtra(SAMPLE_RATE_KEY, AudioSampleRate.HZ_48000);
                sendIntent.putExtra(AUTO_START_KEY, false);
                sendIntent.putExtra(KEEP_DISPLAY_ON_KEY, true);
                startActivityForResult(sendIntent, 1222);
                uploadDialog.dismiss();
                pendingAction = 2;

            }
        });
        uploadDialogView.findViewById(R.id.video_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    // Caps the system recording at 30 seconds through the standard MediaStore
                    // duration extra.
                    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                    startActivityForResult(intent, 803);
                } catch (Exception e) {
                    ToastUtil.showToast(getActivity(), "系统视频异常");
                }
                uploadDialog.dismiss();
                pendingAction = 3;
            }
        });
        uploadDialogView.findViewById(R.id.file_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file browser replies with resultCode 804 and the chosen path in the
                // "resultCode" extra; the 804 branch below depends on both.
                Intent intent = new Intent(getActivity(), OpenFileDemo.class);
                startActivityForResult(intent, 804);
                uploadDialog.dismiss();
                pendingAction = 4;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is RESULT_CANCELED, so a cancelled picker leaves every list and the saved answer
        // unchanged.
        if (resultCode == 0) {
            ;  //用户取消操作
        } else {
            // Camera replies are matched by request code alone. The "0" prefix marks a picture,
            // and the handler message adds the icon and bumps attachmentCount.
            if (requestCode == 1004) { //拍照
                try {
                    iconResId = R.mipmap.pic_1;
                    String takePhotoPath = photoPath; //图片路径
                    Log.e("mPhotoFilePath", "mPhotoFilePath : ==== " + photoPath);
                    String answerStr = "0" + takePhotoPath;
                    if (takePhotoPath != null && takePhotoPath.length() > 0) {
                        filePaths.add(takePhotoPath);
                    }
                    if (answerStr != null && answerStr.length() > 0) {
                        answerValues.add(answerStr);
                    }
                    messageHandler.sendEmptyMessage(0);
                } catch (Exception e) {
                    ToastUtil.showToast(getActivity(), "系统文件异常");
                }

            } else if (requestCode == 1222) {  //录音
                // A missing recording returns early, before any list changes and before the answer
                // is saved again.
                File audioPathString = new File(recordPath);
                if (!audioPathString.exists()) {
                    ToastUtil.showToast(getActivity(), "文件已损坏");
                    return;
                }
                // Same icon insertion rule as messageHandler, done inline. Below five icons the
                // new one goes before the add button; at five, the add button is replaced.
                if (attachmentIcons.size() < 5) {
                    attachmentIcons.add(attachmentIcons.size() - 1, R.mipmap.icon_10);
                } else if (attachmentIcons.size() == 5) {
                    attachmentIcons.remove(4);
                    attachmentIcons.add(R.mipmap.icon_10);
                }
                attachmentCount++;

                String AudioPathStr = recordPath; //录音路径
                String answerStr = "1" + AudioPathStr;
                if (AudioPathStr != null && AudioPathStr.length() > 0) {
                    filePaths.add(AudioPathStr);
                }
                if (answerStr != null && answerStr.length() > 0) {
                    answerValues.add(answerStr);
                }
                attachmentAdapter.setData(attachmentIcons, answerValues, attachmentCount);
            } else if (requestCode == 804) { //文件
                // Only a reply carrying the browser's own resultCode 804 is handled. Any other
                // result for request 804 changes nothing, but still reaches the final save.
                if (resultCode == 804) {
                    int kk = R.mipmap.icon_11;
                    String fileStr = data.getStringExtra("resultCode"); //文件路径
                    File pathString = new File(fileStr);
                    if (!pathString.exists()) {
                        ToastUtil.showToast(getActivity(), "文件已损坏");
                        return;
                    }
                    // File size in megabytes, compared with 5.0 below.
                    Double fileSize = FileSizeUtils.getFileSize(fileStr, 3);//获取文件大小，3代表以M为单位
                    String answerStr = "";
                    // The first switch picks the grid icon from the file type code. Code 0 is
                    // rejected. Code 1 is handled like a gallery picture and saves on its own
                    // before returning, so pictures chosen here skip the 5 MB check.
                    switch (CommonUtils.getFileTypeCode(fileStr)) {
                        case 0:
                            ToastUtil.showToast(getActivity(), "文件不合法");
                            return;
                        case 1:
                            // Uri.parse on a plain path gives a Uri with no scheme, so
                            // getFilePathFromUri returns that same path.
                            photoUri = Uri.parse(fileStr);
                            if (photoUri == null) {
                                if (data.getExtras() == null)
                                    return;
                                iconResId = R.mipmap.pic_1;
                            } else {
                                this.photoPath = getFilePathFromUri(getActivity(), this.photoUri);
                                iconResId = R.mipmap.pic_1;
                            }
                            String takePhotoPath = photoPath; //图片路径
                            answerStr = "0" + takePhotoPath;
                            if (takePhotoPath != null && takePhotoPath.length() > 0) {
                                filePaths.add(takePhotoPath);
                            }
                            if (answerStr != null && answerStr.length() > 0) {
                                answerValues.add(answerStr);
                            }
                            messageHandler.sendEmptyMessage(0);


                            // This branch returns before the shared save at the end of the method,
                            // so it repeats the join-and-save steps itself.
                            String answers = "";
                            for (int i = 0; i < answerValues.size(); i++) {
                                if (answerValues.get(i) != null && answerValues.get(i).length() > 0) {
                                    answers = answers + "," + answerValues.get(i);
                                }
                            }
                            String optionId = topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).getOptionId();
                            StarPreCache.saveStarPreDetail(getActivity(), new UploadStarOrPreInfo(dataService.getServerUuid(),
                                    ((DoWorkActivity) getActivity()).mStrWorkId, ((DoWorkActivity) getActivity()).mStrTypeId,
                                    optionId, answers));
                            topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).setOptionImages(answerValues);
                            SessionData.getInstance().setRecords(topicItems);

                            return;
                        case 2:
                            kk = R.mipmap.icon_10;
                            break;
                        case 3:
                            kk = R.mipmap.icon_02;
                            break;
                        case 4:
                            kk = R.mipmap.icon_11;
                            break;
                        case 11:
                            kk = R.mipmap.zip_11;
                            break;
                        case 12:
                            kk = R.mipmap.xlsx_01;
                            break;
                        case 13:
                            kk = R.mipmap.pdf_07;
                            break;
                        case 14:
                            kk = R.mipmap.ppt08;
                            break;
                        case 19: //txt
                            kk = R.mipmap.txt_09;
                            break;
                        case 20:
                            kk = R.mipmap.doc_03;
                            break;
                    }
                    // Files over 5 MB only show a toast; no list, icon or count changes.
                    if (fileSize <= 5.0) {
                        if (attachmentIcons.size() < 5) {
                            attachmentIcons.add(attachmentIcons.size() - 1, kk);
                        } else if (attachmentIcons.size() == 5) {
                            attachmentIcons.remove(4);
                            attachmentIcons.add(kk);
                        }
                        attachmentCount++;
                        // The second switch turns the file type code into the one-digit answer
                        // prefix that onCreateView decodes. Example: a PDF (code 13) becomes "7" +
                        // path and is restored with the PDF icon. Codes 0 and 1 and unknown codes
                        // give null, so no answer string is added.
                        switch (CommonUtils.getFileTypeCode(fileStr)) {
                            case 0:
                                ToastUtil.showToast(getActivity(), "文件不合法");
                                answerStr = null;
                                break;
                            case 1:
                                answerStr = null;
                                break;
                            case 2://MP3
                                answerStr = "1" + fileStr;
                                break;
                            case 3://VIDEO
                                answerStr = "2" + fileStr;
                                break;
                            case 4://PHOTO
                                answerStr = "3" + fileStr;
                                break;
                            case 11://Compress
                                answerStr = "5" + fileStr;
                                break;
                            case 12://EXCEL
                                answerStr = "6" + fileStr;
                                break;
                            case 13://PDF
                                answerStr = "7" + fileStr;
                                break;
                            case 14://POWERPOINT
                                answerStr = "8" + fileStr;
                                break;
                            case 19:  //txt格式
                                answerStr = "9" + fileStr;
                                break;
                            case 20://DOC，DOCX
                                answerStr = "4" + fileStr;
                                break;
                            default:
                                answerStr = null;
                                break;
                        }
                        if (fileStr != null && fileStr.length() > 0) {
                            filePaths.add(fileStr);
                        }
                        if (answerStr != null && answerStr.length() > 0) {
                            answerValues.add(answerStr);
                        }
                        attachmentAdapter.setData(attachmentIcons, answerValues, attachmentCount);
                    } else {
                        Toast.makeText(getActivity(), "文件大小不能超过5M", Toast.LENGTH_LONG).show();
                    }
                }
            } else if (resultCode == -1) {  //用户保存路径成功后,未取消操作
                // Other replies with RESULT_OK (-1) are told apart by pendingAction: 1 is the
                // gallery, 3 is the video recorder. Other values add nothing but still reach the
                // final save.
                photoUri = data.getData();
                switch (pendingAction) {
                    case 1://选择照片
                        if (photoUri == null) {
                            if (data.getExtras() == null)
                                return;
                            iconResId = R.mipmap.pic_1;
                        } else {
                            this.photoPath = getFilePathFromUri(getActivity(), this.photoUri);
                            iconResId = R.mipmap.pic_1;
                        }
                        //判断照片是否存在，否则不能添加
                        File pathString = new File(photoPath == null ? "" : photoPath);
                        // A null path becomes "", which never exists, so a failed lookup shows the
                        // damaged-file toast and returns without adding anything.
                        if (!pathString.exists()) {
                            ToastUtil.showToast(getActivity(), "文件已损坏");
                            return;
                        }

                        String takePhotoPath = photoPath; //图片路径
                        String answerValueStr = "0" + takePhotoPath;
                        if (takePhotoPath != null && takePhotoPath.length() > 0) {
                            filePaths.add(takePhotoPath);
                        }
                        if (answerValueStr != null && answerValueStr.length() > 0) {
                            answerValues.add(answerValueStr);
                        }
                        messageHandler.sendEmptyMessage(0);
                        break;

                    case 3://选择视频
                        try {
                            // The video's path is looked up through MediaStore. A null result
                            // makes new File throw, which the catch turns into the file error
                            // toast.
                            String AudioPathStr = getFilePathFromUri(getActivity(), photoUri);

                            File file = new File(AudioPathStr);
                            if (!file.exists()) {
                                ToastUtil.showToast(getActivity(), "文件已损坏");
                                return;
                            }
                            if (attachmentIcons.size() < 5) {
                                attachmentIcons.add(attachmentIcons.size() - 1, R.mipmap.icon_02);
                            } else if (attachmentIcons.size() == 5) {
                                attachmentIcons.remove(4);
                                attachmentIcons.add(R.mipmap.icon_02);
                            }
                            attachmentCount++;
                            String answerStr = "2" + AudioPathStr;
                            if (AudioPathStr != null && AudioPathStr.length() > 0) {
                                filePaths.add(AudioPathStr);
                            }
                            if (answerStr != null && answerStr.length() > 0) {
                                answerValues.add(answerStr);
                            }
                            attachmentAdapter.setData(attachmentIcons, answerValues, attachmentCount);
                        } catch (Exception e) {
                            ToastUtil.showToast(getActivity(), "系统文件异常");
                        }
                        break;

                    default:
                        break;
                }
            }
            // Shared save for the branches that did not return early. It joins the answer strings,
            // caches them under the first option id of sub-topic 0, and stores the list on that
            // option. The picture branches send their handler message first, but they append to
            // answerValues beforehand, so the new file is included here.
            String answerStr = "";
            for (int i = 0; i < answerValues.size(); i++) {
                if (answerValues.get(i) != null && answerValues.get(i).length() > 0) {
                    answerStr = answerStr + "," + answerValues.get(i);
                }
            }
            String subId = topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).getOptionId();
            StarPreCache.saveStarPreDetail(getActivity(), new UploadStarOrPreInfo(dataService.getServerUuid(),
                    ((DoWorkActivity) getActivity()).mStrWorkId, ((DoWorkActivity) getActivity()).mStrTypeId,
                    subId, answerStr));
            topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).setOptionImages(answerValues);
            SessionData.getInstance().setRecords(topicItems);
        }
    }


    public static String getFilePathFromUri(Context context, Uri uri) {
        String filePath = null;
        if (uri != null) {
            String scheme = uri.getScheme();
            if (scheme == null) filePath = uri.getPath();
            else if (ContentResolver.SCHEME_FILE.equals(scheme))
                filePath = uri.getPath();
            else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
                //content:// URI
                Cursor cursor
                        = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                        if (columnIndex > -1) {
                            filePath = cursor.getString(columnIndex);
                        }
                    }
                    cursor.close();
                }
            }
        }
        return filePath;
    }


    /**
     * Wires the views for the topic type. It reads gotoCardButton, topicItems and the attachment
     * state set in onCreateView, so it has to run after onCreateView.
     */
    @Override
    protected void initView(View view) {


        choiceLayout = (LinearLayout) view.findViewById(R.id.choice_dowork_fragment);
        radioLayout = (LinearLayout) view.findViewById(R.id.radio_dowork_fragment);
        submitLayout = (LinearLayout) view.findViewById(R.id.submit_dowork_fragemnt);
        relativePup = (RelativeLayout) view.findViewById(R.id.relative_pup);
        webviewLayout = (RelativeLayout) view.findViewById(R.id.webview_linearlayout);
        pupLayout = (LinearLayout) view.findViewById(R.id.pup_linearlayout);
        typeImageView = (ImageView) view.findViewById(R.id.maintype_imageview);
        completeLayout = (LinearLayout) view.findViewById(R.id.buquan_linear);
        relativeJuje = (RelativeLayout) view.findViewById(R.id.relative_juje);
        completeInputLayout = (LinearLayout) view.findViewById(R.id.buquan_ll);
        completeImageView = (ImageView) view.findViewById(R.id.buquan_imageview);
        questionPager = (ViewPager) view.findViewById(R.id.pup_viewpager);

        submitImageView = (ImageView) view.findViewById(R.id.ig_submit_dowork_fragemnt);
        uploadRelativeLayout = (RelativeLayout) view.findViewById(R.id.activity_answer_work_sheet_rl_upload);
        //添加webview
        webviewFragment = (FrameLayout) view.findViewById(R.id.webview_fragment);
        // The WebView is built in code with the application context and inserted as child 0, so it
        // is drawn beneath the holder's other children.
        webView = new WebView(getActivity().getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webviewFragment.addView(webView, 0);
        uploadRelativeLayout.setOnClickListener(this);

        // Every panel is first set to its default visibility; the switch below then shows only
        // what the topic type needs. resetPanels uses uploadRelativeLayout, so it must come after
        // that lookup.
        resetPanels();
        //Viewpager初始化
        initPager();

        titleView = (TextView) view.findViewById(R.id.title_tv);
        TextView nowTopicCountTv = (TextView) view.findViewById(R.id.now_topic_count_tv);  //本题目次
        TextView fuhao_count_tv = (TextView) view.findViewById(R.id.fuhao_count_tv);  //分隔号
        // The counter is 1-based; the total is the number of main topics in the whole work.
        nowTopicCountTv.setText("" + (currentIndex + 1));
        TextView totalCountTv = (TextView) view.findViewById(R.id.total_topic_count_tv);
        totalCountTv.setText("" + topicParsingResponse.getMainTopicList().size());
        mainTopicTitleView = (TextView) view.findViewById(R.id.main_topic_title);

        // Type 0 is the upload-only layout: it hides the question area, the counters and the
        // answer-sheet button, shows the upload bar, and hides the host's mRelativeLayoutDoWork.
        // Types 3 and 8 hide pupLayout, so the upper area is collapsed at the end of this method
        // and only the page is used.
        switch (Integer.valueOf(mainTopic.getMainTopicType())) {
            case 0:
                relativePup.setVisibility(View.GONE);
                relativeJuje.setVisibility(View.GONE);
                completeLayout.setVisibility(View.GONE);
                pupLayout.setVisibility(View.GONE);
                gotoCardButton.setVisibility(View.GONE);
                fuhao_count_tv.setVisibility(View.GONE);
                nowTopicCountTv.setVisibility(View.GONE);
                totalCountTv.setVisibility(View.GONE);
                uploadRelativeLayout.setVisibility(View.VISIBLE);
                ((DoWorkActivity) getActivity()).mRelativeLayoutDoWork.setVisibility(View.GONE);
                break;

            case 1:
                mainTopicTitleView.setText("单选题");
                radioLayout.setVisibility(View.VISIBLE);
                // Choice types build their circles from the first question of the first topic list
                // of this main topic.
                initChoiceOptions(view, mainTopic.getTopicLists().get(0).getQuestionLists().get(0));
                break;
            case 2:
                mainTopicTitleView.setText("多选题");
                radioLayout.setVisibility(View.VISIBLE);
                initChoiceOptions(view, mainTopic.getTopicLists().get(0).getQuestionLists().get(0));
                break;
            case 3:
                mainTopicTitleView.setText("填空题");
                completeLayout.setVisibility(View.GONE);
                pupLayout.setVisibility(View.GONE);
                break;
            case 4:
                mainTopicTitleView.setText("判断题");
                choiceLayout.setVisibility(View.VISIBLE);
                initJudgeOptions(view);
                break;
            case 5:
                mainTopicTitleView.setText("阅读理解");
                relativeJuje.setVisibility(View.VISIBLE);
                completeLayout.setVisibility(View.GONE);
                initReadingTopic();
                break;
            case 6:
                mainTopicTitleView.setText("完形填空");
                relativeJuje.setVisibility(View.VISIBLE);
                completeLayout.setVisibility(View.GONE);
                break;
            case 7:
                mainTopicTitleView.setText("听力选择");
                radioLayout.setVisibility(View.VISIBLE);
                initChoiceOptions(view, mainTopic.getTopicLists().get(0).getQuestionLists().get(0));
                break;
            case 8:
                mainTopicTitleView.setText("听力填空");
                completeLayout.setVisibility(View.GONE);
                pupLayout.setVisibility(View.GONE);
                break;
            case 9:
                mainTopicTitleView.setText("听力判断");
                choiceLayout.setVisibility(View.VISIBLE);
                initJudgeOptions(view);
                break;
            case 10:
                mainTopicTitleView.setText("补全对话");
                initCompleteDialogue(view);
                completeLayout.setVisibility(View.VISIBLE);
                break;
            case 11:
                mainTopicTitleView.setText("主观题");
                submitLayout.setVisibility(View.VISIBLE);
                initFillBlank(view);
                break;
            case 12:
                completeLayout.setVisibility(View.GONE);
                mainTopicTitleView.setText("综合题");
                relativeJuje.setVisibility(View.VISIBLE);
                break;
            default:break;

        }

        // File type 0 means the work has no attached material, so the material icon is hidden;
        // other types show it, and tapping it opens the download screen.
        if (topicParsingResponse.getFileType() == 0) {
            typeImageView.setVisibility(View.GONE);
        } else {
            setFileIcon(topicParsingResponse.getFileType(), typeImageView);
            typeImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (topicParsingResponse.getFilePath() != null) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), WorkHelpDownloadActivity.class);
                        intent.putExtra(AppConstants.FILE_NAME_FROM_HELP, titleView.getText().toString());
                        intent.putExtra(AppConstants.FILE_TYPE_FROM_HELP, topicParsingResponse.getFileType());
                        intent.putExtra(AppConstants.FILE_SIZE_FROM_HELP, topicParsingResponse.getFileSize());
                        intent.putExtra(AppConstants.FILE_PATH_FROM_HELP, topicParsingResponse.getFilePath());
                        startActivity(intent);
                    }
                }
            });
            typeImageView.setVisibility(View.VISIBLE);
        }

        submitGridLayout = (LinearLayout) view.findViewById(R.id.gv_submit_dowork_fragemnt);
        // When the first option already holds attachments, the grid replaces the submit button, as
        // it would after a first tap on that button.
        if (topicItems.get(currentIndex).getSubTopics() != null) {
            if (topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).getOptionImages() != null) {
                if (topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).getOptionImages().size() > 0) {
                    submitImageView.setVisibility(View.GONE);
                    submitGridLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        // Needs titleView, which is looked up above, and mainTopicTitleView, because it may
        // replace the type name with the topic's own title.
        initResultWebView(view);
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) relativePup.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) webviewLayout.getLayoutParams();
        ViewGroup.LayoutParams layoutParams3 = webView.getLayoutParams();
        final int height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        completeImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(), "试试按住拖动吧~~", 0).show();

            }
        });

        //拖动调整上方题目区域的高度
        completeImageView.setOnTouchListener(new View.OnTouchListener() {
            // touchStartY is set on press and stays fixed for the whole gesture; each move
            // measures the finger's total offset from it.
            float touchStartX, touchStartY, touchX, touchY;

            @Override
            public boolean onTouch(View arg0, MotionEvent event) {
                boolean flag = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        touchStartX = event.getX();
                        touchStartY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touchX = event.getX();
                        touchY = event.getY();
                        if ((touchY - touchStartY > 0) && (Math.abs(touchY - touchStartY) > 1.0F)) {
                            //自上而下
                        } else if ((touchY - touchStartY < 0) && (Math.abs(touchY - touchStartY) > 1.0F)) {
                            //自下而上
                        }
                        // Each move subtracts the offset since the press from the current height,
                        // then clamps the result. Example: height 300 with the finger 20 px above
                        // the press gives 320. On a 1920-pixel-tall screen the ceiling is 1280
                        // (two thirds); the floor is 10.
                        float abc = relativePup.getLayoutParams().height;
                        layoutParams.height = (int) (abc - (touchY - touchStartY));
                        int maxHeight = height / 3 * 2;
                        if (maxHeight < layoutParams.height) {
                            layoutParams.height = maxHeight;
                        } else if (layoutParams.height < 10) {
                            layoutParams.height = 10;
                        }
                        relativePup.setLayoutParams(layoutParams);

                        flag = true;
                        break;
                    case MotionEvent.ACTION_UP:
                        // A gesture with movement is consumed at release, so the view's click (the
                        // drag hint toast) only fires for a tap without movement.
                        if (touchY - touchStartY != 0) {
                            flag = true;
                        }
                        break;
                }
                return flag;
            }
        });
        // When pupLayout is hidden, as for the fill-in types, the upper area is shrunk to nothing
        // and the page gets the space.
        if (pupLayout.getVisibility() == View.GONE) {
            layoutParams.height = 0;
            relativePup.setLayoutParams(layoutParams);
        }

    }


    private void initReadingTopic() {
        ArrayList<QuestionList> questionLists = mainTopic.getTopicLists().get(questionPager.getCurrentItem()).getQuestionLists();
        for (int i = 0; i < questionLists.size(); i++) {

        }
    }

    /**
     * Builds one lettered circle per question of the first topic list: A for the first, through R
     * for the eighteenth, and no letter beyond that. Each question's HTML is shown beside its
     * circle. A tap, throttled to one per clickIntervalMs, highlights only that circle and writes
     * its letter into the option the page last reported, or into this topic's first option if none
     * was reported. The letter is sent to the page with assignmentEm; the next blank is then
     * focused with gestaltIn, or, after the last blank, DelayedMessageTask is scheduled.
     */
    private void initCompleteDialogue(View view) {
        topicParsingResponse.getMainTopicList().get(currentIndex).getTopicLists().get(0).getQuestionLists().size();
        ArrayList<QuestionList> questionList = topicParsingResponse.getMainTopicList().get(currentIndex).getTopicLists().get(0).getQuestionLists();
        optionViews = new ArrayList<>();
        for (int i = 0; i < questionList.size(); i++) {
            View optionItemView = View.inflate(getActivity(), R.layout.item_read_layout, null);
            completeInputLayout.addView(optionItemView);
            final WebView webRadio = (WebView) optionItemView.findViewById(R.id.web_radio_dowork_fragment);
            final TextView optionView = (TextView) optionItemView.findViewById(R.id.tv_radio_dowork_fragment);
            optionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
            switch (i) {
                case 0:
                    optionView.setText("A");
                    break;
                case 1:
                    optionView.setText("B");
                    break;
                case 2:
                    optionView.setText("C");
                    break;
                case 3:
                    optionView.setText("D");
                    break;
                case 4:
                    optionView.setText("E");
                    break;
                case 5:
                    optionView.setText("F");
                    break;
                case 6:
                    optionView.setText("G");
                    break;
                case 7:
                    optionView.setText("H");
                    break;
                case 8:
                    optionView.setText("I");
                    break;
                case 9:
                    optionView.setText("J");
                    break;
                case 10:
                    optionView.setText("K");
                    break;
                case 11:
                    optionView.setText("L");
                    break;
                case 12:
                    optionView.setText("M");
                    break;
                case 13:
                    optionView.setText("N");
                    break;
                case 14:
                    optionView.setText("O");
                    break;
                case 15:
                    optionView.setText("P");
                    break;
                case 16:
                    optionView.setText("Q");
                    break;
                case 17:
                    optionView.setText("R");
                    break;
            }
            optionView.setTextColor(getResources().getColor(R.color.actionbar_bg));
            final QuestionList questionListInfo = questionList.get(i);

            if (questionListInfo.getQuestionContent() != null) {
                if (!"".equals(questionListInfo.getQuestionContent())) {
                    loadQuestionHtml(webRadio, questionListInfo.getQuestionContent());
                }
            }
            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // Throttle: the first tap after a reset always passes. A later tap within the
                    // window is dropped but still moves lastClickTime. Example with 1000 ms: taps
                    // at 0, 900 and 1800 ms, so only the first is handled, because the gap is
                    // always measured from the previous tap.
                    long curTime = 0;//记录这次点击时间
                    if (lastClickTime == 0) {
                        lastClickTime = Calendar.getInstance().getTimeInMillis();
                    } else {
                        curTime = Calendar.getInstance().getTimeInMillis();
                        if ((curTime - lastClickTime) < clickIntervalMs) { // 两次点击的时间间隔小于指定值，不处理
                            Log.e("MIN_CLICK_TIME", "==+++==" + (curTime - lastClickTime));
                            lastClickTime = curTime;
                            return;
                        } else {
                            Log.e("MIN_CLICK_TIME", "==---==" + (curTime - lastClickTime));
                            lastClickTime = curTime;
                        }
                    }
                    for (int i = 0; i < optionViews.size(); i++) {
                        optionViews.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
                        optionViews.get(i).setTextColor(getResources().getColor(R.color.actionbar_bg));
                        questionListInfo.setExpanded(false);
                    }

                    optionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press_circle));
                    optionView.setTextColor(getResources().getColor(R.color.white));
                    questionListInfo.setExpanded(true);


                    // topicIndex, partIndex and answerIndex come from the last onJsCallback, which
                    // tells which blank the page has focused.
                    if (topicIndex != -1) {
                        topicItems.get(topicIndex).getSubTopics().get(partIndex).getItems().get(answerIndex).setOptionText("" + optionView.getText().toString());
                        questionPager.setCurrentItem(partIndex);
                        OptionInfo optionInfo = topicItems.get(topicIndex).getSubTopics().get(partIndex).getItems().get(answerIndex);
                        String url = "javascript:assignmentEm('" + optionInfo.getOptionId() + "','" + optionInfo.getOptionText() + "');";
                        webView.loadUrl(url);
                        SessionData.getInstance().setRecords(topicItems);
                    } else {
                        topicIndex = currentIndex;
                        partIndex = 0;
                        answerIndex = 0;
                        topicItems.get(topicIndex).getSubTopics().get(partIndex).getItems().get(answerIndex).setOptionText("" + optionView.getText().toString());
                        questionPager.setCurrentItem(partIndex);
                        OptionInfo optionInfo = topicItems.get(topicIndex).getSubTopics().get(partIndex).getItems().get(answerIndex);
                        String url = "javascript:assignmentEm('" + optionInfo.getOptionId() + "','" + optionInfo.getOptionText() + "');";
                        webView.loadUrl(url);
                        Log.e("TQuestionResultInfo", "onClick1:" + "==" + topicIndex + partIndex + answerIndex + "== " + optionInfo.getOptionId() + optionInfo.getOptionText());
                        SessionData.getInstance().setRecords(topicItems);
                    }
                    // If a later option exists in the same sub-topic, the page is told to focus it
                    // with gestaltIn.
                    if (answerIndex != topicItems.get(topicIndex).getSubTopics().get(partIndex).getItems().size() - 1) {
                        OptionInfo optionInfoo = topicItems.get(topicIndex).getSubTopics().get(partIndex).getItems().get(answerIndex + 1);
                        String url = "javascript:gestaltIn('" + optionInfoo.getOptionId() + "');";
                        webView.loadUrl(url);
                    } else {
                        //已经是最后一题
                        Log.e("TQuestionResultInfo", "onClick1:" + "==最后一题");
                        // After the last blank, the host is signalled immediately, with a delay of
                        // 0 on the timer.
                        timer.schedule(new DelayedMessageTask(), 0);
                    }

                }
            });
            optionViews.add(optionView);

        }
    }

    @Override
    public void onResume() {
        // Passing the current time as the cutoff deletes every cache file and emptied folder last
        // modified before this moment. Clearing lastClickTime lets the first tap after resuming
        // through every throttle.
        deleteOldFiles(getActivity().getCacheDir(), System.currentTimeMillis()); //删除缓存目录下的所有旧文件
        lastClickTime = 0;
        super.onResume();
        isPop = true;
        System.gc();

    }

    /**
     * Builds one circle per answer of the given question, with its title letter and HTML content,
     * then restores any saved answer. Multi-choice (workMode 2) toggles each circle through a
     * Boolean tag and stores the chosen letters sorted. Every other mode is single choice:
     * throttled to one tap per choiceClickIntervalMs, and after storing it schedules
     * DelayedMessageTask 100 ms later.
     */
    private void initChoiceOptions(View view, QuestionList mainTopicInfo) {
        LinearLayout layout = (LinearLayout) view.findViewById(R.id.radio_dowork_fragment);
        optionViews = new ArrayList<>();
        selectedOptions = new ArrayList<>();
        int length = mainTopicInfo.getAnswerLists().size();
        for (int i = 0; i < length; i++) {
            final AnswerInfo answerInfo = mainTopicInfo.getAnswerLists().get(i);
            View optionItemView = View.inflate(getActivity(), R.layout.item_read_layout, null);
            layout.addView(optionItemView);
            final WebView webRadio = (WebView) optionItemView.findViewById(R.id.web_radio_dowork_fragment);
            final TextView optionView = (TextView) optionItemView.findViewById(R.id.tv_radio_dowork_fragment);
            optionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
            optionView.setText(answerInfo.getAnswerTitle());
            optionView.setTextColor(getResources().getColor(R.color.actionbar_bg));
            if (answerInfo.getAnswerContent() != null) {
                if (!"".equals(answerInfo.getAnswerContent())) {
                    loadQuestionHtml(webRadio, answerInfo.getAnswerContent());
                }
            }
            // The tag holds each circle's selected state; the multi-choice branch and the restore
            // pass both read and write it.
            optionView.setTag(false);

            optionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (workMode == 2) { //多选题
                        if (!(Boolean) optionView.getTag()) {
                            optionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press_circle));
                            optionView.setTextColor(getResources().getColor(R.color.white));
                            optionView.setTag(true);
                        } else {
                            optionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
                            optionView.setTextColor(getResources().getColor(R.color.actionbar_bg));
                            optionView.setTag(false);
                        }
                        if ((Boolean) optionView.getTag()) {
                            selectedOptions.add(answerInfo.getAnswerTitle());
                        } else {
                            selectedOptions.remove(answerInfo.getAnswerTitle());
                        }

                        String selectedToString = "";
                        for (int j = 0; j < selectedOptions.size(); j++) {
                            selectedToString = selectedToString + selectedOptions.get(j);
                        }
                        // Sorting makes the stored answer independent of tap order. Choosing C and
                        // then A gives "CA", which is saved as "AC". This assumes each answer
                        // title is a single character.
                        char[] selectedChars = selectedToString.toCharArray();
                        Arrays.sort(selectedChars);
                        String sortedSelection = String.valueOf(selectedChars);

                        topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).setOptionText(sortedSelection);
                        topicItems.get(currentIndex).setComplete(true);
                        SessionData.getInstance().setRecords(topicItems);


                        OptionInfo optionInfo = topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0);
                        String url = "javascript:assignmentEm('" + optionInfo.getOptionId() + "','" + optionInfo.getOptionText() + "');";

                        webView.loadUrl(url);
                    } else { //单选题

                        long curTime = 0;//记录这次点击时间
                        if (lastClickTime == 0) {
                            lastClickTime = Calendar.getInstance().getTimeInMillis();
                        } else {
                            curTime = Calendar.getInstance().getTimeInMillis();
                            if ((curTime - lastClickTime) < choiceClickIntervalMs) { // 两次点击的时间间隔小于指定值，不处理
                                Log.e("MIN_CLICK_TIME", "==+++==" + (curTime - lastClickTime));
                                lastClickTime = curTime;
                                return;
                            } else {
                                Log.e("MIN_CLICK_TIME", "==---==" + (curTime - lastClickTime));
                                lastClickTime = curTime;
                            }
                        }
                        // Single choice resets the look of every circle before highlighting the
                        // tapped one, so at most one appears selected.
                        for (int i = 0; i < optionViews.size(); i++) {
                            optionViews.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
                            optionViews.get(i).setTextColor(getResources().getColor(R.color.actionbar_bg));
                            answerInfo.setChecked(false);
                            optionView.setTag(false);
                        }

                        optionView.setTag(true);
                        optionView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press_circle));
                        optionView.setText(answerInfo.getAnswerTitle());
                        optionView.setTextColor(getResources().getColor(R.color.white));
                        answerInfo.setChecked(true);

                        topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).setOptionText(optionView.getText().toString());
                        topicItems.get(currentIndex).setComplete(true);
                        SessionData.getInstance().setRecords(topicItems);

                        OptionInfo optionInfo = topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0);
                        String url = "javascript:assignmentEm('" + optionInfo.getOptionId() + "','" + optionInfo.getOptionText() + "');";

                        webView.loadUrl(url);
                        // The host is signalled 100 ms after the answer is stored and sent to the
                        // page.
                        timer.schedule(new DelayedMessageTask(), 100);
                    }


                }
            });
            optionViews.add(optionView);

        }
        // Restores a saved answer by matching each of its characters against the circle labels. A
        // saved "AC" highlights A and C, puts both letters in selectedOptions, and sends the same
        // text to the page once per match. AnswerWebViewClient.onPageFinished sends it again once
        // the main page has loaded.
        OptionInfo optionInfo = topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0);
        if (optionInfo.getOptionText() != null) {
            if (optionInfo.getOptionText().length() > 0) {
                String content = optionInfo.getOptionText();
                char[] charArray = content.toCharArray();
                for (int j = 0; j < charArray.length; j++) {
                    String letter = String.valueOf(charArray[j]);
                    for (int k = 0; k < optionViews.size(); k++) {
                        if ((optionViews.get(k).getText().toString()).equals(letter)) {
                            optionViews.get(k).setTag(true);
                            optionViews.get(k).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press_circle));
                            optionViews.get(k).setTextColor(getResources().getColor(R.color.white));
                            selectedOptions.add(letter);
                            optionInfo.setOptionText(content);
                            String url = "javascript:assignmentEm('" + optionInfo.getOptionId() + "','" + optionInfo.getOptionText() + "')";
                            webView.loadUrl(url);
                            topicItems.get(currentIndex).setComplete(true);
                            SessionData.getInstance().setRecords(topicItems);
                        }
                    }
                }
            }
        }
    }

    /**
     * Renders an option's HTML fragment in its own small WebView. A fixed page skeleton loads
     * stylesheets and scripts relative to the assets base URL and runs init on document ready. A
     * bridge named android is registered whose callback goes to onJsCallback, like the main
     * page's.
     */
    private void loadQuestionHtml(WebView webview, String mContent) {
        if (mContent != null) {
            webview.getSettings().setUseWideViewPort(true);
            webview.getSettings().setLoadWithOverviewMode(true);
            webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webview.getSettings().setJavaScriptEnabled(true);
            final JavascriptInte inte = new JavascriptInte();
            webview.addJavascriptInterface(inte, "android");
            inte.setJavascriptCallback(new JavascriptInte.JavascriptCallback() {
                @Override
                public void onResult(String html, int code) {
                    onJsCallback(html, code);
                }
            });

            webview.loadDataWithBaseURL("file:///android_asset/",
                    "<html >\n" +
                            "<head>\n" +
                            "<meta name=\"viewport\" content=\"initial-scale=1, user-scalable=0, minimal-ui\" " +
                            "charset=\"UTF-8\">" +
                            "<title></title>\n" +
                            "<link rel=\"stylesheet\" href=\"css/stuque.css\">" +
                            "<link rel=\"stylesheet\" href=\"css/mathquill.css\">" +
                            "<script src=\"js/jquery.min.js\"></script>" +
                            "<script src=\"js/stuque.js\"></script>" +
                            "</head>" +
                            "<body>" +
                            mContent +
                            "<script>$(function(){var data = \"\";init(data) });</script>" +
                            "</body>" +
                            "</html>"
                    , "text/html", "utf-8", null);
            // Links tapped inside the option page open in an external viewer instead of replacing
            // the option content.
            webview.setWebViewClient(new SimpleWebViewClient());  //点击跳转页面
        }
    }

    /**
     * The left image stands for true and the right for false, and taps store "A" or "B". When
     * restoring, "A" or "T" highlights the left image and "B" or "F" the right; any other stored
     * value leaves both unselected. Both taps share the 2-second throttle and signal the host 100
     * ms after saving.
     */
    private void initJudgeOptions(View view) {
        leftChoiceView = (ImageView) view.findViewById(R.id.left_choice_dowork_fragment);
        rightChoiceView = (ImageView) view.findViewById(R.id.right_choice_dowork_fragment);
        leftChoiceView.setImageResource(R.drawable.btn_yuanjiao_correct);
        rightChoiceView.setImageResource(R.drawable.btn_f_error);
        final OptionInfo optionInfo = topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0);
        if (optionInfo.getOptionText() != null) {
            if (optionInfo.getOptionText().length() > 0) {
                String optionText = optionInfo.getOptionText();
                if ("A".equals(optionText) || "T".equals(optionText)) {
                    leftChoiceView.setImageResource(R.drawable.btn_t_correct);
                    rightChoiceView.setImageResource(R.drawable.btn_f_error);
                    topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).setOptionText("" + optionText);
                    topicItems.get(currentIndex).setComplete(true);
                    SessionData.getInstance().setRecords(topicItems);
                } else if ("B".equals(optionText) || "F".equals(optionText)) {
                    leftChoiceView.setImageResource(R.drawable.btn_yuanjiao_correct);
                    rightChoiceView.setImageResource(R.drawable.btn_yuanjiao_error);
                    topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).setOptionText("" + optionText);
                    topicItems.get(currentIndex).setComplete(true);
                    SessionData.getInstance().setRecords(topicItems);
                } else {
                    leftChoiceView.setImageResource(R.drawable.btn_yuanjiao_correct);
                    rightChoiceView.setImageResource(R.drawable.btn_f_error);
                }
            }
        }
        leftChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curTime = 0;//记录这次点击时间
                if (lastClickTime == 0) {
                    lastClickTime = Calendar.getInstance().getTimeInMillis();
                } else {
                    curTime = Calendar.getInstance().getTimeInMillis();
                    if ((curTime - lastClickTime) < choiceClickIntervalMs) { // 两次点击的时间间隔小于指定值，不处理
                        Log.e("MIN_CLICK_TIME", "==+++==" + (curTime - lastClickTime));
                        lastClickTime = curTime;
                        return;
                    } else {
                        Log.e("MIN_CLICK_TIME", "==---==" + (curTime - lastClickTime));
                        lastClickTime = curTime;
                    }
                }
                leftChoiceView.setImageResource(R.drawable.btn_t_correct);
                rightChoiceView.setImageResource(R.drawable.btn_f_error);
                topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).setOptionText("A");
                topicItems.get(currentIndex).setComplete(true);
                SessionData.getInstance().setRecords(topicItems);
                // Uses the option captured when the handlers were set up, which is the first
                // option of sub-topic 0 of this topic.
                String url = "javascript:assignmentEm('" + optionInfo.getOptionId() + "','A');";

                webView.loadUrl(url);

                timer.schedule(new DelayedMessageTask(), 100);
            }
        });
        rightChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long curTime = 0;//记录这次点击时间
                if (lastClickTime == 0) {
                    lastClickTime = Calendar.getInstance().getTimeInMillis();
                } else {
                    curTime = Calendar.getInstance().getTimeInMillis();
                    if ((curTime - lastClickTime) < choiceClickIntervalMs) { // 两次点击的时间间隔小于指定值，不处理
                        Log.e("MIN_CLICK_TIME", "==+++==" + (curTime - lastClickTime));
                        lastClickTime = curTime;
                        return;
                    } else {
                        Log.e("MIN_CLICK_TIME", "==---==" + (curTime - lastClickTime));
                        lastClickTime = curTime;
                    }
                }
                leftChoiceView.setImageResource(R.drawable.btn_yuanjiao_correct);
                rightChoiceView.setImageResource(R.drawable.btn_yuanjiao_error);
                topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).setOptionText("B");
                topicItems.get(currentIndex).setComplete(true);
                SessionData.getInstance().setRecords(topicItems);
                String url = "javascript:assignmentEm('" + optionInfo.getOptionId() + "','B');";

                webView.loadUrl(url);
                timer.schedule(new DelayedMessageTask(), 100);
            }
        });
    }


    //主观题
    private void initFillBlank(View view) {
        // Restores the saved text. Every edit then stores the trimmed text in the first option,
        // and the topic counts as complete when there is text or at least one attachment.
        submitEditText = (EditText) view.findViewById(R.id.et_submit_dowork_fragemnt);
        OptionInfo optionInfo = (topicItems.get(currentIndex).getSubTopics().get(0)).getItems().get(0);
        if (optionInfo.getOptionText() != null) {
            if (optionInfo.getOptionText().length() > 0) {
                String content = optionInfo.getOptionText();
                submitEditText.setText(content);
            }
        }
        submitEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String valueStr = submitEditText.getText().toString().trim(); //输入的答案
                topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(0).setOptionText("" + valueStr);
                topicItems.get(currentIndex).setComplete(valueStr.length() > 0 || attachmentCount > 0);
                SessionData.getInstance().setRecords(topicItems);

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }
        });

        // The first tap swaps the submit button for the attachment grid and opens the source
        // picker.
        submitImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitImageView.setVisibility(View.GONE);
                submitGridLayout.setVisibility(View.VISIBLE);
                uploadDialog.show();

            }
        });


    }

    /**
     * Handles a JSON string sent by a page. It reads value, content, ansId and queId as strings;
     * missing, null or non-string fields keep their defaults, and ansId defaults to "1". It then
     * finds the record option whose id equals ansId. For type 10 it repaints the circles to match
     * that option's text; for other types it stores value there. Everything runs on mainHandler,
     * and any other exception than JSONException propagates from run().
     */
    private void onJsCallback(final String html, int i) {
        Logger.logInfo("gestaltOrCompletion", "==html==" + html + i);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    int j, k;
                    JSONObject jsonObjectRadio = new JSONObject(html);
                    String answerId = "1";  //未给出时使用指定值
                    String value = "";
                    String questionId = "";
                    String content = "";
                    if (!jsonObjectRadio.isNull("value")) {
                        if (jsonObjectRadio.get("value") instanceof String) {
                            value = jsonObjectRadio.getString("value");
                        }
                    }
                    if (!jsonObjectRadio.isNull("content")) {
                        if (jsonObjectRadio.get("content") instanceof String) {
                            content = jsonObjectRadio.getString("content");
                        }
                    }
                    if (!jsonObjectRadio.isNull("ansId")) {
                        if (jsonObjectRadio.get("ansId") instanceof String) {
                            answerId = jsonObjectRadio.getString("ansId");
                        }
                    }
                    if (!jsonObjectRadio.isNull("queId")) {
                        if (jsonObjectRadio.get("queId") instanceof String) {
                            questionId = jsonObjectRadio.getString("queId");
                        }
                    }
                    // The break only leaves the innermost loop, so the scan goes on through later
                    // sub-topics and topics and the last matching option sets the indices. With no
                    // match, they keep the values from an earlier callback.
                    for (j = 0; j < topicItems.size(); j++) {
                        for (k = 0; k < topicItems.get(j).getSubTopics().size(); k++) {
                            for (int l = 0; l < topicItems.get(j).getSubTopics().get(k).getItems().size(); l++) {
                                if (answerId.equals(topicItems.get(j).getSubTopics().get(k).getItems().get(l).getOptionId())) {
                                    topicIndex = j;
                                    partIndex = k;
                                    answerIndex = l;
                                    break;
                                }
                            }
                        }
                    }
                    // Dialogue completion stores its letter in the click handler; here only the
                    // circles are repainted, so the one whose letter equals the located option's
                    // text appears selected.
                    if (topicParsingResponse.getMainTopicList().get(currentIndex).getMainTopicType() == 10) {  //补全对话

                        OptionInfo optionInfoo = topicItems.get(topicIndex).getSubTopics().get(partIndex).getItems().get(answerIndex);

                        for (int i = 0; i < optionViews.size(); i++) {
                            String viewStr = optionViews.get(i).getText().toString();
                            if (viewStr.equals(optionInfoo.getOptionText()))  //选中
                            {
                                optionViews.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press_circle));
                                optionViews.get(i).setTextColor(getResources().getColor(R.color.white));
                            } else {
                                optionViews.get(i).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
                                optionViews.get(i).setTextColor(getResources().getColor(R.color.actionbar_bg));
                            }
                            optionViews.get(i).setText(viewStr);


                        }
                    } else {
                        // The string "undefined" from the page is ignored. Any other value is
                        // stored in the located option, and the pager moves to that option's
                        // sub-topic page.
                        if (!("undefined".equals("" + value))) {
                            topicItems.get(topicIndex).getSubTopics().get(partIndex).getItems().get(answerIndex).setOptionText(("" + value));
                            topicItems.get(currentIndex).setComplete(false);
                            SessionData.getInstance().setRecords(topicItems);
                            questionPager.setCurrentItem(partIndex);
                        }

                    }
                    // Set by openAnswerSheet for fill-in topics. The first callback handled
                    // afterwards opens the answer sheet with the records as they stand and clears
                    // the flag.
                    if (submitAfterLoad) {
                        submitAfterLoad = false;
                        Intent intent = new Intent((DoWorkActivity) getActivity(), AnswerWorkSheetActivity.class);

                        intent.putExtra(AppConstants.DO_WORK_ANSWER_SHEET, topicParsingResponse);
                        intent.putExtra(AppConstants.DOING_SPOKEN_STOP_TIMES, ((DoWorkActivity) getActivity()).getWorkTime());
                        intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, ((DoWorkActivity) getActivity()).mStrWorkId);
                        intent.putExtra(AppConstants.ORAL_REPORT_WORK_TYPE, ((DoWorkActivity) getActivity()).mStrWorkType);
                        intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, ((DoWorkActivity) getActivity()).mStrTypeId);
                        intent.putExtra(AppConstants.DOING_SPOKEN_TIMES, "" + ((DoWorkActivity) getActivity()).getUploadLongTime(((DoWorkActivity) getActivity()).mCnTime.getText().toString().trim()));
                        intent.putExtra(AppConstants.DO_WORK_RESULT_INFO, SessionData.getInstance().getRecords());
                        ((DoWorkActivity) getActivity()).startActivityForResult(intent, AppConstants.REQUEST_CODE_ANSWER_SHEET);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sets the titles, then loads the main topic's HTML into webView inside the same asset-based
     * skeleton as the option pages. The page gets the android bridge and an AnswerWebViewClient
     * that refills saved answers once loading ends.
     */
    @SuppressLint("AddJavascriptInterface")
    private void initResultWebView(View view) {

        resultTypeLayout = (LinearLayout) view.findViewById(R.id.result_type_ll);  //结果类型Layout
        if (topicParsingResponse.getTypeTitle() != null) {
            titleView.setText("" + topicParsingResponse.getTypeTitle());
        }
        // valueOf("MIDDLE") gives TruncateAt.MIDDLE, so an over-long title is cut in the middle.
        // The single-line setting below is needed for the ellipsis to apply.
        titleView.setEllipsize(TextUtils.TruncateAt.valueOf("MIDDLE")); //	设置省略位置
        titleView.setSingleLine(true); // 设置单行。除非设置这个属性，否则设置省略属性不起作用
        titleView.setMaxEms(14); // 设置最大宽度
        titleView.setMaxLines(1);
        if (mainTopic.getMainTopicTitle() != null) {
            if (!"".equals(mainTopic.getMainTopicTitle())) {
                mainTopicTitleView.setText(mainTopic.getMainTopicTitle());
            }
        }

        if (mainTopic.getMainTopicContent() != null) {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setAppCacheEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(1);
            webView.getSettings().setJavaScriptEnabled(true);
            //认可webview中的JS
            final JavascriptInte inte = new JavascriptInte();
            webView.addJavascriptInterface(inte, "android");
            inte.setJavascriptCallback(new JavascriptInte.JavascriptCallback() {
                @Override
                public void onResult(String html, int code) {
                    onJsCallback(html, code);
                }
            });

            final String basepath = "file:///android_asset/";
            final String createHTML = "<!doctype html><html lang=\"zh-cn\"><head>" +
                    "\n<meta name=\"viewport\" content=\"initial-scale=1, user-scalable=0, minimal-ui\" charset=\"UTF-8\"><title></title>\n" +
                    "<link rel=\"stylesheet\" href=\"css/stuque.css\"><link rel=\"stylesheet\" href=\"css/mathquill.css\">" +
                    "<script src=\"js/jquery.min.js\"></script><script src=\"js/stuque.js\"></script>" +
                    "</head><body>" +
                    mainTopic.getMainTopicContent() +
                    "<script>$(function(){var data = \"\";init(data) });</script></body></html>";

            webView.loadDataWithBaseURL(basepath, createHTML, "text/html", "utf-8", null);
            webView.setWebViewClient(new AnswerWebViewClient());


        } else {
            // Without main content no page is loaded, so the loading dialog is hidden here.
            LoadingDialogUtils.hideLoading();
        }
    }


    /**
     * Recursively deletes files and folders last modified before time, and returns how many were
     * removed. A folder is visited first and then deleted itself only if the delete succeeds,
     * which for a folder needs it to be empty. An error, such as listFiles returning null, is
     * caught, and the count so far is returned.
     */
    private int deleteOldFiles(File dir, long time) {
        int count = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        count += deleteOldFiles(child, time);
                    }
                    if (child.lastModified() < time) {
                        if (child.delete())
                            count++;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // Clears and destroys the main WebView before the view hierarchy is released, so its page,
        // history and children do not outlive the fragment's views.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The timer has to exist before any click handler schedules on it; it is cancelled in
        // onDestroy.
        timer = new Timer();
    }

    @Override
    public void onDestroy() {
        // After cancel, any further schedule call on this Timer throws IllegalStateException.
        timer.cancel();
        super.onDestroy();
    }

    /**
     * 用于显示主题的文件类型图标
     *
     * @param type      文件类型
     * @param typeImage 需要加载图片的控件
     */
    public void setFileIcon(int type, ImageView typeImage) {
        // Maps the work's material file type to a small icon. Types 1 to 6 and 8 have their own
        // images; 7 and any other value use the generic icon.
        if (type == 1) {
            typeImage.setBackgroundResource(R.drawable.word_small);
        } else if (type == 2) {
            typeImage.setBackgroundResource(R.drawable.ppt_small);
        } else if (type == 3) {
            typeImage.setBackgroundResource(R.drawable.exl_small);
        } else if (type == 4) {
            typeImage.setBackgroundResource(R.drawable.pdf_small);
        } else if (type == 5) {
            typeImage.setBackgroundResource(R.drawable.vid_small);
        } else if (type == 6) {
            typeImage.setBackgroundResource(R.drawable.pic_small);
        } else if (type == 8) {//音频
            typeImage.setBackgroundResource(R.drawable.mp3_small);
        } else {
            typeImage.setBackgroundResource(R.drawable.other_small);
        }
    }

    /**
     * Creates one ReadFragment per topic list of this main topic and pages them with the child
     * fragment manager, keeping one page on each side of the current one. The static topicCount
     * and the SessionData count are updated only when there is at least one list.
     */
    private void initPager() {
        currentType = currentIndex;
        childFragmentManager = getChildFragmentManager();
        questionPager.setOffscreenPageLimit(1);
        pageFragments = new ArrayList<ReadFragment>();
        if (mainTopic.getTopicLists() != null) {
            if (mainTopic.getTopicLists().size() > 0) {
                topicCount = mainTopic.getTopicLists().size();
                SessionData.getInstance().setCount(mainTopic.getTopicLists().size());
                for (int i = 0; i < mainTopic.getTopicLists().size(); i++) {
                    ReadFragment readFragment = ReadFragment.newInstance(i, mainTopic, currentType);
                    pageFragments.add(readFragment);
                }
            }
        }
        questionPager.setAdapter(new QuestionPagerAdapter(childFragmentManager, pageFragments));
        questionPager.setCurrentItem(0);
        // The listener only reacts to scroll state changes; it is registered after the adapter is
        // set, so the setCurrentItem(0) call above is not reported to it.
        questionPager.addOnPageChangeListener(new PageChangeListener());
        questionPager.setPageTransformer(true, new DepthPageTransformer());
    }


    //翻到下一页，已是最后一页时交给DoWorkActivity进入下一页
    public void showNextPage() {
        // Moves to the next page of this topic. On the last page, including a topic with only one
        // page, it asks the host activity to move on instead.
        if (questionPager.getCurrentItem() < mainTopic.getTopicLists().size() - 1) { //跳转到下一页
            questionPager.setCurrentItem(questionPager.getCurrentItem() + 1);
        } else {
            ((DoWorkActivity) getActivity()).nextPage(); //进入下一页或答题卡界面
        }
    }

    //初始所有题型隐藏
    public void resetPanels() {
        // Hides every answer panel and the upload bar, and shows the question area, the completion
        // strip and pupLayout. initView calls this before switching on the topic type.
        choiceLayout.setVisibility(View.GONE);
        radioLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);
        relativePup.setVisibility(View.VISIBLE);
        relativeJuje.setVisibility(View.GONE);
        uploadRelativeLayout.setVisibility(View.GONE);
        completeLayout.setVisibility(View.VISIBLE);
        pupLayout.setVisibility(View.VISIBLE);
    }


    RelativeLayout uploadRelativeLayout;
    FrameLayout webviewFragment;

    /**
     * The upload bar submits the answers. result_type_ll opens a popup with the work's type title
     * anchored under the activity's title_tv.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.activity_answer_work_sheet_rl_upload: //添加
                submitWork();

                break;
            case R.id.result_type_ll:
                ResultTypePopup resultTypePopup = new ResultTypePopup(this.getActivity(), topicParsingResponse.getTypeTitle());
                resultTypePopup.show(getActivity().findViewById(R.id.title_tv));
                break;
            default:
                break;

        }

    }

    /**
     * Groups from SessionData, read by index: 0 star work, 1 spoken work, 2 preview work.
     * computeUnfinished turns them into the three flags below, which choose the screen after a
     * successful submit.
     */
    private List<WorkType> dataSummary;
    private boolean hasUnfinishedStar, hasUnfinishedSpoken, hasUnfinishedPreview;

    /**
     * Computes the unfinished flags first, so the success handler can use them. It then posts the
     * records as JSON with the start times (the stored ones plus the current session's) and the
     * total time parsed from mCnTime. The logged URL hides the server uuid.
     */
    private void submitWork() {//提交文本
        dataSummary = SessionData.getInstance().getGroups();
        //检查三种作业类型是否完成，并置各个flag的值
        computeUnfinished();
        //提交文本
        Map<String, String> submitMap = new HashMap<>();
        String serverUuid = dataService.getServerUuid();
        String remarkId = ((DoWorkActivity) getActivity()).mStrWorkId;
        String workType = ((DoWorkActivity) getActivity()).mStrWorkType;
        String typeId = ((DoWorkActivity) getActivity()).mStrTypeId;
        submitMap.put(RequestKeys.SERVER_UUID, serverUuid);
        submitMap.put("work_id", remarkId);
        submitMap.put("work_type", workType);
        submitMap.put(RequestKeys.TYPE_ID, typeId);
        workFieldMap = SessionData.getInstance().getFlags();
        ArrayList<WorkTime> startTimes = StudentCacheDb.queryWorkTimes(getActivity(), serverUuid, remarkId, workType);

        startTimes.add(((DoWorkActivity) getActivity()).getWorkTime());
        String totalTime = "" + ((DoWorkActivity) getActivity()).getUploadLongTime(((DoWorkActivity) getActivity()).mCnTime.getText().toString().trim());
        FileUploadResponse start = null;
        submitMap.put("data", StarPreCache.buildStarPreJson(topicItems, totalTime, startTimes, start));

        String urlOne = dataService.getBaseUrl() + "/spr/mob/stu/work/bindingFile";
        Logger.logInfo("url", urlOne + "?server_uuid=***&work_id=" + remarkId + "&data=" + StarPreCache.buildStarPreJsonWithFiles(topicItems, totalTime, startTimes, start));
        Logger.logInfo("BindingFileDataurl", StarPreCache.buildStarPreJson(topicItems, totalTime, startTimes, start));

        RequestHelper.postRequest(urlOne, submitMap, 42, getActivity(), new RequestHelper.ResponseListener() {
            @Override
            public void onFailure() {
                LoadingDialogUtils.hideLoading();
                ToastUtil.showCommonError(getActivity());
                Logger.logInfo("uploadWord", "文本上传失败");
            }

            @Override
            public void onSuccess(Object data, HeadersResponse headers) {
                Logger.logInfo("BindingAudioResponseInfo", "response:" + data);
                if (data != null && data instanceof ProgressStatusResponse) {
                    ProgressStatusResponse progressStatusResponse = (ProgressStatusResponse) data;
                    // Only response code 1001 counts as accepted; any other code shows the
                    // server's message and stays on this screen.
                    if (progressStatusResponse.getCode() == 1001) {
                        Logger.logInfo("uploadWord", "文本上传成功");
                        ToastUtil.showToast(getActivity(), "提交成功！");
                        // Unfinished preview work comes first and restarts the host in preview
                        // mode. Only without it are star and spoken work checked.
                        if (hasUnfinishedPreview) {
                            //有未完成的预习作业，进入"预习作业"
                            startNoStarWork();
                        } else {
                            //检查星级,口语
                            checkUnfinishedBeforeSubmit();
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), progressStatusResponse.getMessage());
                    }
                } else {
                    ToastUtil.showCommonError(getActivity());
                }
                LoadingDialogUtils.hideLoading();
            }
        });
    }

    /**
     * Star work counts as unfinished when the number of committed units differs from the number of
     * finished ones; 3 committed and 2 finished gives true. With no units, the flag keeps its
     * earlier value. Spoken work is unfinished if any unit has isCommit "0". Preview work needs
     * more than one uncommitted unit: one gives false, two give true.
     */
    private void computeUnfinished() {
        //一次性筛选出三个类型作业
        WorkType starType = dataSummary.get(0);
        WorkType spokenType = dataSummary.get(1);
        WorkType previewType = dataSummary.get(2);
        int isCommit = 0, isFinish = 0;
        for (int i = 0; i < starType.getUnits().size(); i++) {
            WorkTypeUnit unit = starType.getUnits().get(i);
            if ("1".equals(unit.getIsCommit())) {
                isCommit++;
            }
            if ("1".equals(unit.getProgressStatus())) {
                isFinish++;
            }
        }
        if (starType.getUnits().size() > 0) {
            hasUnfinishedStar = isCommit != isFinish;
        }
        for (int i = 0; i < spokenType.getUnits().size(); i++) {
            WorkTypeUnit unit = spokenType.getUnits().get(i);
            if ("0".equals(unit.getIsCommit())) {
                hasUnfinishedSpoken = true;
                break;
            }
        }
        int unfinishedPreviewCount = 0;
        for (int i = 0; i < previewType.getUnits().size(); i++) {
            WorkTypeUnit unit = previewType.getUnits().get(i);
            if ("0".equals(unit.getIsCommit())) {
                unfinishedPreviewCount++;
            }
        }
        if (unfinishedPreviewCount > 0) {
            //大于1才说明还有其它预习作业没有完成
            hasUnfinishedPreview = unfinishedPreviewCount > 1;
        }
    }

    Map<String, Boolean> workFieldMap = new HashMap<>();

    /**
     * The four conditions do not overlap, so exactly one branch runs: a choice dialog when both
     * star and spoken work remain, otherwise straight to the only remaining kind, or home with an
     * all-done toast.
     */
    private void checkUnfinishedBeforeSubmit() {
        if (hasUnfinishedStar && hasUnfinishedSpoken) {
            //弹框,显示有星级作业和口语作业
            DialogHelper dialogHelper = new DialogHelper(getActivity());
            dialogHelper.setWorkSheetListener(new DialogHelper.WorkSheetListener() {
                @Override
                public void onTopClick() {
                    //选择了星级作业
                    startStarWork();
                }

                @Override
                public void onBottomClick() {
                    //选择了口语
                    gotoSpoken();
                }

                @Override
                public void onQuitClick() {
                    //选择了暂时退出
                    gotoWorkDetail();
                }
            });
            dialogHelper.showWorkSheetDialog("您还有以下作业未完成,请选择:", "星级作业", "口语作业", "暂时退出");
        }
        if (hasUnfinishedStar && !hasUnfinishedSpoken) {
            //只有星级作业，直接进入星级作业
            startStarWork();
        }
        if (!hasUnfinishedStar && hasUnfinishedSpoken) {
            //只有口语作业，直接进入口语作业
            gotoSpoken();
        }
        if (!hasUnfinishedStar && !hasUnfinishedSpoken) {
            //返回首页，并提示全部完成
            backToHome(true);
        }
    }

    /**
     * Same four-way rule as checkUnfinishedBeforeSubmit, with preview work in place of star work
     * and the dialog offering spoken or preview work.
     */
    private void checkUnfinishedPreview() {
        if (hasUnfinishedPreview && hasUnfinishedSpoken) {
            //显示有预习作业和口语作业,选择做口语作业还是预习作业
            DialogHelper dialogHelper = new DialogHelper(getActivity());
            dialogHelper.setWorkSheetListener(new DialogHelper.WorkSheetListener() {
                @Override
                public void onTopClick() {
                    //选择做口语作业
                    gotoSpoken();
                }

                @Override
                public void onBottomClick() {
                    //选择做预习作业
                    startNoStarWork();
                }

                @Override
                public void onQuitClick() {
                    gotoWorkDetail();
                }
            });
            dialogHelper.showWorkSheetDialog("您还有以下作业未完成,请选择:", "口语作业", "预习作业", "暂时退出");
        }
        if (hasUnfinishedPreview && !hasUnfinishedSpoken) {
            //只显示有预习作业,直接进入预习作业
            startNoStarWork();
        }
        if (!hasUnfinishedPreview && hasUnfinishedSpoken) {
            //只显示有口语作业
            gotoSpoken();
        }
        if (!hasUnfinishedPreview && !hasUnfinishedSpoken) {
            //返回首页，并提示全部完成
            backToHome(true);
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP brings back an existing home screen instead of stacking a new one,
     * and this activity is finished afterwards.
     */
    private void backToHome(boolean isAllFinish) {
        Intent intent = new Intent(getActivity(), HomeActivity.class);
        intent.putExtra("show_work_fr", 1222);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (isAllFinish) {
            Toast.makeText(getActivity(), "全部作业已完成", Toast.LENGTH_SHORT).show();
        }
        startActivity(intent);
        getActivity().finish();
    }

    /**
     * Opens the work detail for this work id with CLEAR_TOP through the host's baseStartActivity,
     * then finishes the host.
     */
    private void gotoWorkDetail() {
        Intent intent = new Intent(getActivity(), WorkDetailActivity.class);
        intent.putExtra(AppConstants.REVIEWING_WORK_ID, ((DoWorkActivity) getActivity()).mStrWorkId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ((DoWorkActivity) getActivity()).baseStartActivity(intent);
        getActivity().finish();
    }

    /**
     * Switches the host to star mode and clears the type id; then it reloads the data and restarts
     * timing, in that order.
     */
    private void startStarWork() {
        ((DoWorkActivity) getActivity()).mStarStatus = "yes";
        ((DoWorkActivity) getActivity()).mStrTypeId = "";
        ((DoWorkActivity) getActivity()).updateData();
        ((DoWorkActivity) getActivity()).startTiming();
    }

    /**
     * Same steps as startStarWork with the star status set to "no", which the host uses for
     * preview work.
     */
    private void startNoStarWork() {
        ((DoWorkActivity) getActivity()).mStarStatus = "no";
        ((DoWorkActivity) getActivity()).mStrTypeId = "";
        ((DoWorkActivity) getActivity()).updateData();
        ((DoWorkActivity) getActivity()).startTiming();
    }

    /**
     * Opens spoken work for the same work id and finishes the current activity.
     */
    private void gotoSpoken() {
        Intent intent = new Intent(getActivity(), DoSpokenActivity.class);
        intent.putExtra(AppConstants.DETAIL_TO_DO_SPOKEN_WORK_ID, ((DoWorkActivity) getActivity()).mStrWorkId);
        ((DoWorkActivity) getActivity()).baseStartActivity(intent);
        getActivity().finish();
    }

    /**
     * Serves the prebuilt ReadFragment list by position. FragmentPagerAdapter asks getItem only
     * for pages the fragment manager does not already hold, so changing the list after a page was
     * shown does not replace that page.
     */
    public class QuestionPagerAdapter extends FragmentPagerAdapter {

        ArrayList<ReadFragment> pageFragmentList;

        public QuestionPagerAdapter(FragmentManager fm, ArrayList<ReadFragment> pageFragments) {
            super(fm);
            pageFragmentList = pageFragments;
        }

        @Override
        public int getCount() {
            return pageFragmentList.size();
        }

        @Override
        public Fragment getItem(int position) {
            return pageFragmentList.get(position);
        }
    }

    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i2) {

        }

        @Override
        public void onPageSelected(int pos) {
        }


        /**
         * On coming to rest after a drag or fling, the page is told the first question id of the
         * new page through updateTopicState. The last page is excluded. pageSettled makes sure
         * this happens once per scroll.
         */
        @Override
        public void onPageScrollStateChanged(int state) {

            switch (state) {
                case ViewPager.SCROLL_STATE_IDLE:// =0 静止
                    if (!pageSettled) {
                        if (questionPager.getCurrentItem() != mainTopic.getTopicLists().size() - 1) {
                            currentTopicState = topicParsingResponse.getMainTopicList().get(currentIndex).getTopicLists().get(questionPager.getCurrentItem()).getQuestionLists().get(0).getQuestionId();

                            webView.loadUrl("javascript:updateTopicState('" + currentTopicState + "')");
                        }
                    }
                    pageSettled = true;
                    break;
                case ViewPager.SCROLL_STATE_DRAGGING:// =1 拖动中
                    pageSettled = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:// =2 自动滑动中
                    pageSettled = false;
                    break;
            }
        }
    }

    /**
     * Opens tapped links outside the app and returns true, so the main page itself never navigates
     * away.
     */
    private class AnswerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));//在外部浏览器中打开链接
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;//true表示此事件在此处被处理，不需要再广播
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        /**
         * Once the main page has loaded, each option of sub-topic 0 with saved text is written
         * back with assignmentInput and assignmentEm. Quotes are escaped first, so It's is sent as
         * It\'s and cannot end the JavaScript string early.
         */
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);  //webview加载完毕
            //在webview加载完毕后把已有答案回填到页面
            if (topicItems.get(currentIndex).getSubTopics() != null) {
                if (topicItems.get(currentIndex).getSubTopics().get(0).getItems() != null) {
                    for (int j = 0; j < topicItems.get(currentIndex).getSubTopics().get(0).getItems().size(); j++) {
                        OptionInfo optionInfo = topicItems.get(currentIndex).getSubTopics().get(0).getItems().get(j);
                        if (optionInfo.getOptionText() != null && webView != null) {
                            String text = optionInfo.getOptionText().replace("'", "\\'").replace("\"", "\\\"");
                            String urlOne = "javascript:assignmentInput('" + optionInfo.getOptionId() + "','" + text + "')";
                            webView.loadUrl(urlOne);
                            String assignmentEmUrl = "javascript:assignmentEm('" + optionInfo.getOptionId() + "','" + text + "')";
                            webView.loadUrl(assignmentEmUrl);
                        }
                    }
                }
            }
        }
    }

    /**
     * Client for the small option pages: it sends links outside the app and, after loading, gives
     * the view wrap-content layout params.
     */
    private class SimpleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));//在外部浏览器中打开链接
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;//true表示此事件在此处被处理，不需要再广播
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);  //html 加载完毕
            // Replaces the view's layout params with wrap-content RelativeLayout params once the
            // HTML has loaded, so the option WebView sizes itself to its content.
            view.setLayoutParams(new RelativeLayout.LayoutParams(android.widget.LinearLayout.LayoutParams.WRAP_CONTENT, android.widget.LinearLayout.LayoutParams.WRAP_CONTENT));
        }


        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * 向DoWorkActivity发送消息12
     */
    class DelayedMessageTask extends TimerTask {
        /**
         * Runs on the Timer's thread and only sends message 12 to the host's mHandler, which
         * brings the work back to that handler's thread. Any delay comes from the schedule call, 0
         * or 100 ms, not from this send.
         */
        @Override
        public void run() {
            ((DoWorkActivity) getActivity()).mHandler.sendEmptyMessageDelayed(12, 0);

        }
    }


}
