/*
 * Shows one question of a paper and records the student's answer into the shared SessionData
 * records. onCreateView reads the paper and two indexes from the fragment arguments, and initViews
 * does the rest of the setup. It renders the topic HTML in a WebView, picks an answer widget by
 * topic type (option buttons, a true/false pair, or a text box with attachments) and restores any
 * saved answer. Each answer change is written to option item 0 of the matching sub-topic, after
 * which the topic's complete and half flags are recounted and the records are saved back.
 * Attachments go from a picker dialog through startActivityForResult to onActivityResult. That
 * method keeps three parallel lists in step and saves the entries through StarPreCache as well.
 */
package com.js.student.platform.base.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cafe.adriel.androidaudiorecorder.AudioRecorderActivity;
import cafe.adriel.androidaudiorecorder.model.AudioChannel;
import cafe.adriel.androidaudiorecorder.model.AudioSampleRate;
import cafe.adriel.androidaudiorecorder.model.AudioSource;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.AnswerInfo;
import com.js.student.platform.api.entity.MainTopicList;
import com.js.student.platform.api.entity.MainTopicResultInfo;
import com.js.student.platform.api.entity.OptionInfo;
import com.js.student.platform.api.entity.QuestionList;
import com.js.student.platform.api.entity.UploadStarOrPreInfo;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.activity.work.doWork.DoWorkActivity;
import com.js.student.platform.base.adapter.ImageAddGridAdapter;
import com.js.student.platform.base.bean.JavascriptInte;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.cache.dispatch.StarPreCache;
import com.js.student.platform.base.utils.FileSizeUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.OpenFileDemo;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the views for one question plus its attachment state. questionIndex selects both the
 * displayed topic in paper and the sub-topic in the session records, while topicIndex selects the
 * record topic.
 */
public class ReadFragment extends BaseFragment implements Serializable {
    TextView typeView;
    public WebView webView;
    TextView pageNumView;
    TextView totalNumView;
    FrameLayout webViewContainer;
    LinearLayout questionContainer;
    /**
     * Option buttons created by bindOptionViews, in answer-list order; the single-choice click
     * handler resets all of them before highlighting the tapped one.
     */
    List<TextView> optionViews;
    /**
     * Titles of the currently checked options for multiple choice; they are concatenated and
     * sorted into the saved answer text.
     */
    List<String> selectedOptions;
    ImageView leftChoiceView;
    ImageView rightChoiceView;
    TextView hintTextView;
    EditText answerEditText;
    LinearLayout submitContainer;
    ImageView submitIcon;
    GridView attachmentGrid;
    ImageAddGridAdapter attachmentAdapter;
    View pickerDialogView;
    AlertDialog pickerDialog;
    TextView photoTextView;
    TextView mp3TextView;
    TextView videoTextView;
    TextView fileTextView;
    TextView takePhotoTextView;
    /**
     * Raw file paths of attachments, kept at the same positions as fileEntries so that a delete by
     * grid position removes the matching item from both lists.
     */
    ArrayList<String> filePaths;
    /**
     * Attachment entries as saved: a one-digit type prefix followed by the path, e.g. "0" plus a
     * photo path or "1" plus a recording path. The same digit picks the icon when entries are
     * restored in initViews.
     */
    ArrayList<String> fileEntries;
    /**
     * Grid icons: one per attachment, followed by the add tile while fewer than five attachments
     * exist. With five attachments the add tile is gone, so the add paths never grow the list past
     * five.
     */
    ArrayList<Integer> iconResIds;
    /**
     * Attachment count handed to the adapter. It excludes the add tile, so it equals
     * iconResIds.size() minus one whenever the add tile is present.
     */
    int attachmentCount;
    int pendingCount;
    /**
     * Intent extra keys passed to AudioRecorderActivity when a recording is requested from the
     * picker dialog.
     */
    protected static final String KEY_FILE_PATH = "filePath";
    protected static final String KEY_COLOR = "color";
    protected static final String KEY_SOURCE = "source";
    protected static final String KEY_CHANNEL = "channel";
    protected static final String KEY_SAMPLE_RATE = "sampleRate";
    protected static final String KEY_AUTO_START = "autoStart";
    protected static final String KEY_KEEP_DISPLAY_ON = "keepDisplayOn";
    /**
     * Base folder on external storage for camera photos and recordings; it already ends in a
     * slash.
     */
    private static final String STORAGE_DIR = Environment.getExternalStorageDirectory().getPath()
            + "/studentplatform/";
    /**
     * Last Uri from a pick: parsed from a path for the file chooser, or taken from the result
     * Intent for the gallery and video routes.
     */
    Uri pickedUri;
    /**
     * Session answer records shared through SessionData; every change made here is written back
     * with setRecords.
     */
    public ArrayList<MainTopicResultInfo> topics;
    View questionItemView;
    WebView previewWebView;
    /**
     * Icon that the next uploadHandler message inserts; it must be set before the message is sent
     * so the handler picks the right icon.
     */
    int currentIconRes;
    /**
     * Target path for the audio recorder, chosen before it starts and read back when request code
     * 1222 returns.
     */
    String recordFilePath;
    /**
     * Photo path, set by takePhoto for the camera or resolved from the picked Uri for gallery and
     * image-file picks.
     */
    String cameraFilePath;
    /**
     * Which picker the dialog launched last (1 gallery, 2 audio, 3 video, 4 file, 5 camera). Only
     * the RESULT_OK branch of onActivityResult reads it, for the gallery and video cases.
     */
    int pickType;
    /**
     * Index into topics, taken from the "mainTopicsize" argument.
     */
    int topicIndex;
    /**
     * Paper whose topic list is displayed; it arrives in the arguments as a Serializable.
     */
    MainTopicList paper;
    /**
     * Index of the displayed topic in paper and of the sub-topic in the records, taken from the
     * "type" argument.
     */
    int questionIndex = 0;
    /**
     * Runs DelayedSendTask after single-choice and true/false answers; cancelled in onDestroy.
     */
    public Timer timer = new Timer();
    /**
     * Time of the last answer tap, whether it was accepted or ignored. It is shared by the option
     * handlers and the true/false handlers, and zero means no tap yet.
     */
    private long lastClickTime = 0;
    /**
     * Taps closer than this many milliseconds to the previous tap are ignored.
     */
    long minClickInterval = 2000;
    /**
     * Result of the option-id search in handleJsCallback; -1 means no item matched, and then the
     * other two indexes are not used.
     */
    int foundTopicIndex = -1;
    int foundQuestionIndex = 0;
    int foundItemIndex = 0;
    /**
     * Created on the fragment's thread; handleJsCallback posts its record updates to it.
     */
    Handler uiHandler = new Handler();
    int unusedState = 0;
    /**
     * Inserts currentIconRes into the grid after an image entry has been added to filePaths and
     * fileEntries. Because the message is queued, the grid changes only after onActivityResult
     * returns.
     */
    private Handler uploadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // A size below five means the add tile is last, so the new icon goes just before it;
            // e.g. [A, +] of size 2 becomes [A, C, +].
            if (iconResIds.size() < 5) {
                iconResIds.add(iconResIds.size() - 1, currentIconRes);
            } else if (iconResIds.size() == 5) {
                // Size five means four attachments plus the add tile. The tile at index 4 is
                // dropped and the new icon appended, leaving five attachment icons and no add
                // tile.
                iconResIds.remove(4);
                iconResIds.add(currentIconRes);
            }
            attachmentCount++;

            // Passes the count without the add tile, together with fileEntries for the same
            // positions.
            attachmentAdapter.setData(iconResIds, fileEntries, attachmentCount);

        }
    };

    /**
     * Packs the arguments that onCreateView reads back; type becomes questionIndex and
     * mainTopicsize becomes topicIndex.
     */
    public static ReadFragment newInstance(int type, MainTopicList paper, int mainTopicsize) {
        ReadFragment fragment = new ReadFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putSerializable("mTopicInfo", paper);
        bundle.putInt("mainTopicsize", mainTopicsize);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void initView(View contentView) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_read, container, false);
        Bundle bundle = getArguments();
        // initViews dereferences paper directly, so the arguments must carry the paper.
        if (bundle != null) {
            questionIndex = bundle.getInt("type");
            paper = (MainTopicList) bundle.getSerializable("mTopicInfo");
            topicIndex = bundle.getInt("mainTopicsize");

        }
        initViews(view);
        return view;
    }

    @Override
    public void onClick(View v) {
    }

    File cameraFile = null;

    private void initViews(View view) {
        // Records must already be loaded in SessionData; they are indexed by topicIndex throughout
        // the fragment.
        topics = SessionData.getInstance().getRecords();


        pageNumView = (TextView) view.findViewById(R.id.text_viewpager_num);
        // The shown page number is one-based: questionIndex 0 displays 1.
        pageNumView.setText((questionIndex + 1) + "");


        totalNumView = (TextView) view.findViewById(R.id.text_viewpager_totle);
        // The shown total is the number of topics in the paper.
        totalNumView.setText(paper.getTopicLists().size() + "");
        LayoutInflater.from(getActivity());
        // The question item layout is inflated separately; it is attached to questionContainer
        // only for the option and true/false cases below.
        questionItemView = View.inflate(getActivity(), R.layout.item_question_layout, null);
        Logger.logInfo("getTopicContent()", "===mTopicInfo===" + paper.toString());
        typeView = (TextView) view.findViewById(R.id.text_type);

        LinearLayout choiceLayout = (LinearLayout) questionItemView.findViewById(R.id.choice_dowork_fragment);
        LinearLayout lv_dowork_radio = (LinearLayout) questionItemView.findViewById(R.id.radio_dowork_fragment);
        LinearLayout submitLayout = (LinearLayout) questionItemView.findViewById(R.id.submit_dowork_fragemnt);
        LinearLayout singleContainer = (LinearLayout) questionItemView.findViewById(R.id.danxuan_dowork_fragment);

        questionContainer = (LinearLayout) view.findViewById(R.id.item_question_ll);
        webViewContainer = (FrameLayout) view.findViewById(R.id.webview_fragment);
        // The WebView is built in code with the application context and inserted at index 0 of its
        // container, beneath any views the layout already places there.
        webView = new WebView(getActivity().getApplicationContext());
        FrameLayout.LayoutParams webParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        webView.setLayoutParams(webParams);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webViewContainer.addView(webView, 0);

        // All four answer layouts start hidden, and the type checks below reveal at most one of
        // them.
        choiceLayout.setVisibility(View.GONE);
        lv_dowork_radio.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);
        singleContainer.setVisibility(View.GONE);
        // This submit area comes from the page layout itself, not from questionItemView, and is
        // shown only for type 11.
        LinearLayout submitArea = (LinearLayout) view.findViewById(R.id.submit_dowork_fragemnt);
        //显示隐藏上传布局
        submitArea.setVisibility(View.GONE);
        // The grid is filled further down from the saved option images; the adapter receives the
        // lists through setData.
        attachmentGrid = (GridView) view.findViewById(R.id.gridview_ll);
        attachmentAdapter = new ImageAddGridAdapter(getActivity());
        attachmentGrid.setAdapter(attachmentAdapter);

        // The dialog must exist before the grid click listener can show it.
        initPickerDialog();
        // Any grid tile, including an existing attachment, opens the picker dialog.
        attachmentGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pickerDialog.show();


            }
        });
        // Removes the tapped attachment from the three parallel lists and re-adds the add tile
        // when the count falls back to four. It then saves the remaining entries to StarPreCache
        // and to the record before recounting completion.
        attachmentAdapter.setOnDeleteListener(new ImageAddGridAdapter.OnDeleteListener() {
            @Override
            public void onDelete(int pos) {
                // pos is the grid position, which equals the index in all three lists because the
                // add tile, when present, is always last.
                iconResIds.remove(pos);
                filePaths.remove(pos);
                fileEntries.remove(pos);
                attachmentCount--;

                // Five attachments is the only state without an add tile, so dropping to four
                // appends it again; e.g. [A,B,C,D,E] minus C gives [A,B,D,E,+].
                if (attachmentCount == 4) {
                    iconResIds.add(R.mipmap.icon_zhuguanti_jia);
                }

                attachmentAdapter.setData(iconResIds, fileEntries, attachmentCount);

                // Joins the entries with a comma before each one: ["0/a.png", "1/b.mp3"] gives
                // ",0/a.png,1/b.mp3".
                String optionImages = "";
                for (int i = 0; i < fileEntries.size(); i++) {
                    if (fileEntries.get(i) != null && fileEntries.get(i).length() > 0) {
                        optionImages += "," + fileEntries.get(i);
                    }
                }

                // Only item 0 of the sub-topic carries the attachment answer.
                String optionId = topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).getOptionId();
                // The cache fields come from the host activity, which must be a DoWorkActivity for
                // this cast to succeed.
                UploadStarOrPreInfo record = new UploadStarOrPreInfo(((DoWorkActivity) getActivity()).mStrUUid, ((DoWorkActivity) getActivity()).mStrWorkId, ((DoWorkActivity) getActivity()).mStrTypeId, optionId, optionImages);
                StarPreCache.saveStarPreDetail(getActivity(), record);
                // The record gets the entry list, now without the deleted entry.
                topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).setOptionImages(fileEntries);


                // Recount: if all sub-topics are complete, the topic becomes complete and not
                // half; if some are, it becomes half; if none are, both flags are cleared. E.g. 2
                // of 3 complete sets half only and leaves complete as it was.
                int isLen = 0;
                for (int i = 0; i < topics.get(topicIndex).getSubTopics().size(); i++) {
                    if (topics.get(topicIndex).getSubTopics().get(i).isComplete()) {
                        isLen++;
                    }
                }
                if (isLen == topics.get(topicIndex).getSubTopics().size()) {
                    topics.get(topicIndex).setHalf(false);
                    topics.get(topicIndex).setComplete(true);
                } else if (isLen > 0) {
                    topics.get(topicIndex).setHalf(true);
                } else {
                    topics.get(topicIndex).setHalf(false);
                    topics.get(topicIndex).setComplete(false);
                }


                SessionData.getInstance().setRecords(topics);
            }
        });

        // The three lists are rebuilt from the saved option images each time the view is created.
        fileEntries = new ArrayList<>();
        filePaths = new ArrayList<>();
        iconResIds = new ArrayList<>();
        List<String> types = new ArrayList<>();
        List<String> paths = new ArrayList<>();
        // Answers for this question live in item 0 of the sub-topic; other items are used only by
        // fill-in pages through onPageFinished.
        OptionInfo optionInfo = topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0);
        if (optionInfo.getOptionImages() != null && optionInfo.getOptionImages().size() > 0) {
            for (int i = 0; i < optionInfo.getOptionImages().size(); i++) {
                File file = new File(optionInfo.getOptionImages().get(i));
                String absolutePath = file.getAbsolutePath();

                // Entries are stored as a type digit plus a path, e.g. "0/sdcard/a.png". Resolved
                // against the root directory this gives "/0/sdcard/a.png", so character 1 is the
                // type digit and everything from character 2 is the real path "/sdcard/a.png".
                String abPath = absolutePath.substring(1, 2);
                String filePath = absolutePath.substring(2, absolutePath.length());
                Logger.logInfo("显示文件类型", "=====" + abPath + "=====" + filePath);
                File file1 = new File(filePath);
                // Entries whose files no longer exist are dropped without a message, so the
                // restored list can be shorter than the saved one.
                if (file1.exists()) {
                    types.add(abPath);
                    paths.add(filePath);
                    filePaths.add(abPath + filePath);
                    fileEntries.add(abPath + filePath);
                    // Any surviving attachment marks the topic complete.
                    topics.get(topicIndex).setComplete(true);
                }


            }
        }
        // An empty list is stored so later reads of the option images find a list rather than
        // null.
        if (topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).getOptionImages() == null || topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).getOptionImages().size() == 0) {
            ArrayList<String> optionImages = new ArrayList<>();
            topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).setOptionImages(optionImages);

        }
        // Exactly five restored files fill the grid, so no add tile is appended. With none, only
        // the add tile is shown. Otherwise the icons are followed by the add tile.
        if (paths.size() == 5) {
            for (int i = 0; i < paths.size(); i++) {
                // Type digit to icon: 0 photo, 1 recording, 2 video, and 3 to 9 match the prefixes
                // written for chooser files in onActivityResult.
                switch (Integer.valueOf(types.get(i))) {
                    case 0:
                        currentIconRes = R.mipmap.pic_1;
                        iconResIds.add(i, currentIconRes);
                        break;
                    case 1:
                        iconResIds.add(R.mipmap.icon_10);
                        break;
                    case 2:
                        iconResIds.add(R.mipmap.icon_02);
                        break;
                    case 3:
                        iconResIds.add(R.mipmap.icon_11);
                        break;
                    case 4:
                        iconResIds.add(R.mipmap.doc_03);
                        break;
                    case 5:
                        iconResIds.add(R.mipmap.zip_11);
                        break;
                    case 6:
                        iconResIds.add(R.mipmap.xlsx_01);
                        break;
                    case 7:
                        iconResIds.add(R.mipmap.pdf_07);
                        break;
                    case 8:
                        iconResIds.add(R.mipmap.ppt08);
                        break;
                    case 9:
                        iconResIds.add(R.mipmap.txt_09);
                        break;
                }
            }
            // The count passed is the number of restored files, which also becomes
            // attachmentCount.
            attachmentAdapter.setData(iconResIds, fileEntries, paths.size());
            attachmentCount = paths.size();
        } else if (paths.size() == 0) {
            // With no attachments the grid holds just the add tile and the count is zero.
            iconResIds.add(R.mipmap.icon_zhuguanti_jia);
            attachmentAdapter.setData(iconResIds, fileEntries, 0);
            attachmentCount = paths.size();

        } else {
            for (int i = 0; i < paths.size(); i++) {
                switch (Integer.valueOf(types.get(i))) {
                    case 0:
                        currentIconRes = R.mipmap.pic_1;
                        iconResIds.add(i, currentIconRes);
                        break;
                    case 1:
                        iconResIds.add(R.mipmap.icon_10);
                        break;
                    case 2:
                        iconResIds.add(R.mipmap.icon_02);
                        break;
                    case 3:
                        iconResIds.add(R.mipmap.icon_11);
                        break;
                    case 4:
                        iconResIds.add(R.mipmap.doc_03);
                        break;
                    case 5:
                        iconResIds.add(R.mipmap.zip_11);
                        break;
                    case 6:
                        iconResIds.add(R.mipmap.xlsx_01);
                        break;
                    case 7:
                        iconResIds.add(R.mipmap.pdf_07);
                        break;
                    case 8:
                        iconResIds.add(R.mipmap.ppt08);
                        break;
                    case 9:
                        iconResIds.add(R.mipmap.txt_09);
                        break;
                }
            }
            // With fewer than five files the add tile goes last, the layout that the add and
            // delete paths expect.
            iconResIds.add(R.mipmap.icon_zhuguanti_jia);
            attachmentAdapter.setData(iconResIds, fileEntries, paths.size());
            attachmentCount = paths.size();


        }

        submitIcon = (ImageView) view.findViewById(R.id.ig_submit_dowork_fragemnt);
        submitContainer = (LinearLayout) view.findViewById(R.id.gv_submit_dowork_fragemnt);
        // Topic HTML goes through loadHtmlContent so that asset stylesheets and scripts resolve
        // and answers posted from the page reach handleJsCallback.
        if (paper.getTopicLists().get(questionIndex).getTopicContent() != null) {
            loadHtmlContent(webView, paper.getTopicLists().get(questionIndex).getTopicContent());
        }
        // Maps the numeric topic type to its label; an unlisted type leaves the label unset.
        switch (Integer.valueOf(paper.getTopicLists().get(questionIndex).getTopicType())) {
            case 1:
                typeView.setText("单选题");
                break;
            case 2:
                typeView.setText("多选题");
                break;
            case 3:
                typeView.setText("填空题");
                break;
            case 4:
                typeView.setText("判断题");
                break;
            case 5:
                typeView.setText("阅读理解");
                break;
            case 6:
                typeView.setText("完形填空");
                break;
            case 7:
                typeView.setText("听力选择");
                break;
            case 8:
                typeView.setText("听力填空");
                break;
            case 9:
                typeView.setText("听力判断");
                break;
            case 10:
                typeView.setText("补全对话");
                break;
            case 11:
                typeView.setText("主观题");
                break;
            case 12:
                typeView.setText("综合题");
                break;
        }
        // A non-empty topic title replaces the type label.
        if (paper.getTopicLists().get(questionIndex).getTopicTitle() != null && !"".equals(paper.getTopicLists().get(questionIndex).getTopicTitle())) {
            typeView.setText(paper.getTopicLists().get(questionIndex).getTopicTitle());
        }
        // Type 11 gets the text box and attachments. Types 3 and 8 get no native widget; their
        // answers are typed into the page and restored in onPageFinished. Other types need a
        // non-empty topic id to show a widget.
        if (paper.getTopicLists().get(questionIndex).getTopicType() == 11) {
            submitArea.setVisibility(View.VISIBLE);
            initSubmitArea(view);
        } else if (paper.getTopicLists().get(questionIndex).getTopicType() != 3 && paper.getTopicLists().get(questionIndex).getTopicType() != 8
                && paper.getTopicLists().get(questionIndex).getTopicId() != null && !"".equals(paper.getTopicLists().get(questionIndex).getTopicId())) {
            // Only the first question of the topic is inspected. Exactly two answers give the
            // true/false pair for types 4 and 9 and option buttons otherwise; three or more give
            // option buttons; a single answer shows nothing.
            paper.getTopicLists().get(questionIndex).getQuestionLists();
            // only the first sub-question is shown
            for (int i = 0; i < 1; i++) {
                // questionItemView is attached once, because the loop body runs a single time.
                questionContainer.addView(questionItemView);
                int answerSize = paper.getTopicLists().get(questionIndex).getQuestionLists().get(i).getAnswerLists().size();
                //小题有数据
                QuestionList subTopic = paper.getTopicLists().get(questionIndex).getQuestionLists().get(i);
                if (subTopic.getAnswerLists().size() > 0) {
                    if (answerSize == 2) {
                        AnswerInfo option = paper.getTopicLists().get(questionIndex).getQuestionLists().get(i).getAnswerLists().get(0);
                        // Types 4 and 9 are the true/false forms; any other two-answer question
                        // uses option buttons.
                        if (paper.getTopicLists().get(questionIndex).getTopicType() == 4 || paper.getTopicLists().get(questionIndex).getTopicType() == 9) {
                            choiceLayout.setVisibility(View.VISIBLE);
                            bindTrueFalseViews(questionItemView, subTopic);
                        } else {
                            lv_dowork_radio.setVisibility(View.VISIBLE);
                            bindOptionViews(questionItemView, subTopic);

                        }
                        break;
                    } else if (answerSize != 1) {
                        lv_dowork_radio.setVisibility(View.VISIBLE);
                        bindOptionViews(questionItemView, subTopic);
                    }
                }
            }
        }
        // Saved attachments reveal the attachment grid and hide the icon that would otherwise have
        // to be tapped to open it.
        if (topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).getOptionImages() != null && topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).getOptionImages().size() > 0) {
            submitIcon.setVisibility(View.GONE);
            submitContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 答案记录
     * params: 答案值
     */
    private void handleJsCallback(final String params, final int type) {
        // Posting to uiHandler runs the record update on the handler's thread rather than on the
        // thread that delivers the script callback.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject paramsObj = new JSONObject(params);
                    String values = "";
                    // A "value" that is missing or not a string becomes an empty string.
                    if (!paramsObj.isNull("value")) {
                        if (!(paramsObj.get("value") instanceof String)) {
                            values = "";
                        } else {
                            values = paramsObj.getString("value");
                        }
                    } else {
                        values = "";
                    }
                    if (!paramsObj.isNull("content")
                            && paramsObj.get("content") instanceof String) {
                        paramsObj.getString("content");
                    }
                    // Id "1" is used when the page sends no string "ansId".
                    String id = "1";
                    if (!paramsObj.isNull("ansId")) {
                        if (!(paramsObj.get("ansId") instanceof String)) {
                            id = "1";
                        } else {
                            id = paramsObj.getString("ansId");
                        }
                    } else {
                        id = "1";
                    }

                    // Searches every topic, sub-topic and item for an option id equal to the
                    // posted id, across the whole paper rather than just this question.
                    foundTopicIndex = -1;
                    for (int i = 0; i < topics.size(); i++) {
                        for (int j = 0; j < topics.get(i).getSubTopics().size(); j++) {
                            for (int k = 0; k < topics.get(i).getSubTopics().get(j).getItems().size(); k++) {
                                if (id.equals(topics.get(i).getSubTopics().get(j).getItems().get(k).getOptionId())) {
                                    foundTopicIndex = i;
                                    foundQuestionIndex = j;
                                    foundItemIndex = k;
                                    break;
                                }
                            }
                        }
                    }
                    // The literal text "undefined" is never stored; an empty value is stored as an
                    // empty string.
                    if (foundTopicIndex != -1 && !"undefined".equals(values + "")) {
                        topics.get(foundTopicIndex).getSubTopics().get(foundQuestionIndex).getItems().get(foundItemIndex).setOptionText(values + "");
                        SessionData.getInstance().setRecords(topics);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    @SuppressLint("AddJavascriptInterface")
    private void loadQuestionHtml(WebView webView, int currentIndex) {
        // Same page template as loadHtmlContent, but for one question of the topic and with no
        // base URL.
        if (paper.getTopicLists().get(questionIndex).getQuestionLists().get(currentIndex).getQuestionContent() != null) {


            //支持js
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings();
            webView.getSettings().setJavaScriptEnabled(true);

            // The bridge is exposed to page scripts under the name "android", and its callback
            // forwards each posted answer to handleJsCallback.
            JavascriptInte js = new JavascriptInte();
            webView.addJavascriptInterface(js, "android");
            js.setJavascriptCallback(new JavascriptInte.JavascriptCallback() {
                @Override
                public void onResult(String params, int type) {
                    handleJsCallback(params, type);
                }
            });
            //加载需要显示的网页
            String htmlData = "<html >\n" + "<head>\n" + "<meta name=\"viewport\" content=\"initial-scale=1, user-scalable=0, minimal-ui\" charset=\"UTF-8\"><title></title>\n" + "<link rel=\"stylesheet\" href=\"css/stuque.css\">" + "<link rel=\"stylesheet\" href=\"css/mathquill.css\">" + "<script src=\"js/jquery.min.js\"></script>" + "<script src=\"js/stuque.js\"></script>" + "</head>" + "<body>" + paper.getTopicLists().get(questionIndex).getQuestionLists().get(currentIndex).getQuestionContent() + "<script>$(function(){var data = \"\";init(data) });</script>" + "</body>" + "</html>";
            // The question markup is wrapped in a template that links the stylesheet and scripts
            // and calls init with an empty string once the document is ready.
            webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);

            //设置由自己的应用来处理网页请求，而不是系统默认浏览器
            webView.setWebViewClient(new ReadPageWebViewClient());
        }

    }

    @SuppressLint("AddJavascriptInterface")
    private void loadHtmlContent(WebView webView, String htmlContent) {
        if (htmlContent != null) {
            //支持js
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            // DOM storage is enabled here but not in loadQuestionHtml.
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setJavaScriptEnabled(true);

            JavascriptInte js = new JavascriptInte();
            webView.addJavascriptInterface(js, "android");
            js.setJavascriptCallback(new JavascriptInte.JavascriptCallback() {
                @Override
                public void onResult(String params, int type) {
                    handleJsCallback(params, type);
                }
            });
            //加载需要显示的网页
            String htmlData = "<html >\n" + "<head>\n" + "<meta name=\"viewport\" content=\"initial-scale=1, user-scalable=0, minimal-ui\" charset=\"UTF-8\"><title></title>\n" + "<link rel=\"stylesheet\" href=\"css/stuque.css\">" + "<link rel=\"stylesheet\" href=\"css/mathquill.css\">" + "<script src=\"js/jquery.min.js\"></script>" + "<script src=\"js/stuque.js\"></script>" + "</head>" + "<body>" + htmlContent + "<script>$(function(){var data = \"\";init(data) });</script>" + "</body>" + "</html>";
            webView.loadDataWithBaseURL("file:///android_asset/", htmlData, "text/html", "utf-8", null);

            //设置由自己的应用来处理网页请求，而不是系统默认浏览器
            webView.setWebViewClient(new ReadPageWebViewClient());
        }

    }

    /**
     * Keeps links out of the embedded page. After each load it pushes saved fill-in answers into
     * the page and limits the page's height.
     */
    private class ReadPageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                // Every link the page tries to follow opens in an external viewer. Returning true
                // keeps the WebView on the question, and a failure to start an activity is only
                // printed.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));//在外部浏览器中打开链接
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
        }

        @Override
        public void onPageFinished(WebView view, String s) {
            super.onPageFinished(view, s);
            // Fill-in types 3 and 8 keep one record item per blank. Each non-null text is sent to
            // the page's input and display functions after the page has loaded.
            if (paper.getTopicLists().get(questionIndex).getTopicType() == 3 || paper.getTopicLists().get(questionIndex).getTopicType() == 8) {
                if (topics.get(topicIndex).getSubTopics() != null) {
                    if (topics.get(topicIndex).getSubTopics().get(questionIndex).getItems() != null) {
                        for (int k = 0; k < topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().size(); k++) {
                            OptionInfo option = topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(k);
                            if (option.getOptionText() != null) {
                                // Quotes are backslash-escaped so the text fits inside the
                                // single-quoted JavaScript string: It's becomes It\'s.
                                webView.loadUrl("javascript:assignmentInput('" + option.getOptionId() + "','" + option.getOptionText().replace("'", "\\'").replace("\"", "\\\"") + "')");
                                webView.loadUrl("javascript:assignmentEm('" + option.getOptionId() + "','" + option.getOptionText().replace("'", "\\'").replace("\"", "\\\"") + "')");
                            }
                        }
                    }

                }
            }


            // The height is clamped: a page taller than 200 dp is fixed at 200 dp, and anything
            // shorter goes back to wrap-content.
            int activityHeight = view.getHeight();
            if (activityHeight > CommonUtils.dpToPx(activity, 200.0F)) {
                ViewGroup.LayoutParams webParams = view.getLayoutParams();
                webParams.height = CommonUtils.dpToPx(activity, 200.0F);
                view.setLayoutParams(webParams);
            } else {
                ViewGroup.LayoutParams webParams = view.getLayoutParams();
                webParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                view.setLayoutParams(webParams);
            }
        }
    }

    //绑定数据 单选，多选题

    private void bindOptionViews(View questionItemView, final QuestionList questionList) {
        // Fills the option container with one row per answer: a round title button and, when the
        // answer has content, its HTML in a WebView. Type 2 toggles options and other types select
        // just one. Afterwards any saved answer text is replayed onto the buttons.
        LinearLayout lv_dowork_radio = (LinearLayout) questionItemView.findViewById(R.id.radio_dowork_fragment);
        // Both lists are rebuilt here, so they describe only the buttons from the current call.
        optionViews = new ArrayList<TextView>();
        selectedOptions = new ArrayList<String>();
        int size = questionList.getAnswerLists().size();
        for (int j = 0; j < size; j++) {
            final AnswerInfo answerInfo = questionList.getAnswerLists().get(j);
            // Each answer row is inflated and appended to the option container in answer-list
            // order.
            View view = View.inflate(getActivity(), R.layout.item_read_layout, null);
            lv_dowork_radio.addView(view);
            final WebView optionWebView = (WebView) view.findViewById(R.id.web_radio_dowork_fragment);
            final TextView tv_radio_dowork_fragment = (TextView) view.findViewById(R.id.tv_radio_dowork_fragment);
            tv_radio_dowork_fragment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
            tv_radio_dowork_fragment.setText(answerInfo.getAnswerTitle());
            tv_radio_dowork_fragment.setTextColor(getResources().getColor(R.color.actionbar_bg));
            // Empty answer content leaves the row's WebView without a page.
            if (answerInfo.getAnswerContent() == null || "".equals(answerInfo.getAnswerContent())) {
            } else {
                loadHtmlContent(optionWebView, answerInfo.getAnswerContent());
            }
            // The tag holds the button's checked state as a Boolean.
            tv_radio_dowork_fragment.setTag(false);
            tv_radio_dowork_fragment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Multiple choice toggles the tapped button and updates selectedOptions and
                    // the answer's checked flag. It then saves the sorted concatenation of the
                    // selected titles.
                    if (paper.getTopicLists().get(questionIndex).getTopicType() == 2) {//多选题
                        // Any toggle, including unchecking the last option, marks the sub-topic
                        // complete.
                        topics.get(topicIndex).getSubTopics().get(questionIndex).setComplete(true);
                        if (!(boolean) tv_radio_dowork_fragment.getTag()) {
                            tv_radio_dowork_fragment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press_circle));
                            tv_radio_dowork_fragment.setTextColor(getResources().getColor(R.color.white));
                            answerInfo.setChecked(true);
                            tv_radio_dowork_fragment.setTag(true);
                        } else {
                            tv_radio_dowork_fragment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
                            tv_radio_dowork_fragment.setTextColor(getResources().getColor(R.color.actionbar_bg));
                            answerInfo.setChecked(false);
                            tv_radio_dowork_fragment.setTag(false);
                        }
                        //将选中的选项值装到集合里
                        if ((boolean) tv_radio_dowork_fragment.getTag()) {
                            // Titles are added or removed by value; remove takes out the first
                            // equal title.
                            selectedOptions.add(answerInfo.getAnswerTitle());
                        } else {
                            selectedOptions.remove(answerInfo.getAnswerTitle());
                        }
                        //记录该题选中的值
                        String str = "";
                        for (int i = 0; i < selectedOptions.size(); i++) {
                            str += selectedOptions.get(i);
                        }
                        // Titles are sorted character by character, so tapping order does not
                        // matter: tapping C then A builds "CA" and saves "AC".
                        char[] arr = str.toCharArray();
                        Arrays.sort(arr);

                        String s = String.valueOf(arr);

                        // An empty selection saves an empty string.
                        topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).setOptionText(s + "");
                        topics.get(topicIndex).getSubTopics().get(questionIndex).setComplete(true);

                        int isLen = 0;
                        for (int i = 0; i < topics.get(topicIndex).getSubTopics().size(); i++) {
                            if (topics.get(topicIndex).getSubTopics().get(i).isComplete()) {
                                isLen++;
                            }
                        }
                        if (isLen == topics.get(topicIndex).getSubTopics().size()) {
                            topics.get(topicIndex).setHalf(false);
                            topics.get(topicIndex).setComplete(true);
                        } else if (isLen > 0) {
                            topics.get(topicIndex).setHalf(true);
                        } else {
                            topics.get(topicIndex).setHalf(false);
                            topics.get(topicIndex).setComplete(false);
                        }

                        SessionData.getInstance().setRecords(topics);
                        OptionInfo option = topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0);
                        // Mirrors the new answer into the page through assignmentEm with the
                        // item's option id.
                        webView.loadUrl("javascript:assignmentEm('" + option.getOptionId() + "','" + option.getOptionText() + "');");

                    } else {
                        // Debounce for single choice: the first tap only records the time and then
                        // proceeds. A later tap under minClickInterval after the previous one is
                        // dropped and also becomes the new reference. So taps 1.5 s apart keep
                        // being dropped until a 2 s pause.
                        if (lastClickTime == 0) {
                            lastClickTime = Calendar.getInstance().getTimeInMillis();
                        } else {
                            long now = Calendar.getInstance().getTimeInMillis();
                            if (now - lastClickTime < minClickInterval) {
                                Log.e("MIN_CLICK_TIME", "==+++==" + (now - lastClickTime));
                                lastClickTime = now;
                                return;
                            }
                            Log.e("MIN_CLICK_TIME", "==---==" + (now - lastClickTime));
                            lastClickTime = now;
                        }
                        topics.get(topicIndex).getSubTopics().get(questionIndex).setComplete(true);
                        // Every button is reset to the unchecked look before the tapped one is
                        // highlighted, so one button appears selected.
                        for (int k = 0; k < optionViews.size(); k++) {
                            optionViews.get(k).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
                            optionViews.get(k).setTextColor(getResources().getColor(R.color.actionbar_bg));
                            tv_radio_dowork_fragment.setTag(false);
                        }
                        tv_radio_dowork_fragment.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press_circle));
                        // The title is set again so that getText below reads the answer title.
                        tv_radio_dowork_fragment.setText(answerInfo.getAnswerTitle());
                        tv_radio_dowork_fragment.setTextColor(getResources().getColor(R.color.white));
                        tv_radio_dowork_fragment.setTag(true);
                        // The saved answer is the tapped button's title text.
                        topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).setOptionText(tv_radio_dowork_fragment.getText().toString());
                        topics.get(topicIndex).getSubTopics().get(questionIndex).setComplete(true);

                        int isLen = 0;
                        for (int i = 0; i < topics.get(topicIndex).getSubTopics().size(); i++) {
                            if (topics.get(topicIndex).getSubTopics().get(i).isComplete()) {
                                isLen++;
                            }
                        }
                        if (isLen == topics.get(topicIndex).getSubTopics().size()) {
                            topics.get(topicIndex).setHalf(false);
                            topics.get(topicIndex).setComplete(true);
                        } else if (isLen > 0) {
                            topics.get(topicIndex).setHalf(true);
                        } else {
                            topics.get(topicIndex).setHalf(false);
                            topics.get(topicIndex).setComplete(false);
                        }

                        SessionData.getInstance().setRecords(topics);
                        OptionInfo optionInfo = topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0);
                        webView.loadUrl("javascript:assignmentEm('" + optionInfo.getOptionId() + "','" + optionInfo.getOptionText() + "');");

                        // Schedules DelayedSendTask 100 ms later on the timer thread; multiple
                        // choice does not do this.
                        timer.schedule(new DelayedSendTask(), 100);
                    }

                }
            });
            optionViews.add(tv_radio_dowork_fragment);
        }

        // Restores a saved answer by matching each character of the text against the button
        // titles. So "AC" checks the A and C buttons and adds both to selectedOptions, while
        // titles longer than one character never match.
        OptionInfo optionInfo = topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0);
        if (optionInfo.getOptionText() == null || optionInfo.getOptionText().length() <= 0) {
        } else {
            String optionText = optionInfo.getOptionText();

            char[] arr = optionText.toCharArray();
            for (int i = 0; i < arr.length; i++) {
                String s1 = String.valueOf(arr[i]);
                for (int j = 0; j < optionViews.size(); j++) {
                    if (optionViews.get(j).getText().toString().equals(s1)) {
                        topics.get(topicIndex).getSubTopics().get(questionIndex).setComplete(true);
                        optionViews.get(j).setTag(true);
                        optionViews.get(j).setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press_circle));
                        optionViews.get(j).setTextColor(getResources().getColor(R.color.white));
                        selectedOptions.add(s1);
                        topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).setOptionText(optionText);
                        topics.get(topicIndex).getSubTopics().get(questionIndex).setComplete(true);

                        int isLen = 0;
                        for (int k = 0; k < topics.get(topicIndex).getSubTopics().size(); k++) {
                            if (topics.get(topicIndex).getSubTopics().get(k).isComplete()) {
                                isLen++;
                            }
                        }
                        if (isLen == topics.get(topicIndex).getSubTopics().size()) {
                            topics.get(topicIndex).setHalf(false);
                            topics.get(topicIndex).setComplete(true);
                        } else if (isLen > 0) {
                            topics.get(topicIndex).setHalf(true);
                        } else {
                            topics.get(topicIndex).setHalf(false);
                            topics.get(topicIndex).setComplete(false);
                        }

                        webView.loadUrl("javascript:assignmentEm('" + optionInfo.getOptionId() + "','" + optionInfo.getOptionText() + "');");

                        SessionData.getInstance().setRecords(topics);
                    }
                }
            }
        }
    }

    //绑定数据 判断题
    private void bindTrueFalseViews(View questionItemView, final QuestionList questionList) {
        // Binds the true/false pair. A saved "T" shows the left button as chosen, "F" the right
        // one, and anything else neither. A tap saves "T" or "F" and recounts completion.
        leftChoiceView = (ImageView) questionItemView.findViewById(R.id.left_choice_dowork_fragment);
        rightChoiceView = (ImageView) questionItemView.findViewById(R.id.right_choice_dowork_fragment);
        leftChoiceView.setImageResource(R.drawable.btn_yuanjiao_correct);
        rightChoiceView.setImageResource(R.drawable.btn_f_error);

        // Declared final so the click handlers can read the item's option id for the page calls.
        final OptionInfo optionInfo = topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0);
        if (optionInfo.getOptionText() == null || optionInfo.getOptionText().length() <= 0) {
        } else {
            String optionText = optionInfo.getOptionText();
            // Restoring also marks the sub-topic complete and pushes the answer to the page.
            if ("T".equals(optionText)) {
                leftChoiceView.setImageResource(R.drawable.btn_t_correct);
                rightChoiceView.setImageResource(R.drawable.btn_f_error);
                topics.get(topicIndex).getSubTopics().get(questionIndex).setComplete(true);
                int isLen = 0;
                for (int k = 0; k < topics.get(topicIndex).getSubTopics().size(); k++) {
                    if (topics.get(topicIndex).getSubTopics().get(k).isComplete()) {
                        isLen++;
                    }
                }
                if (isLen == topics.get(topicIndex).getSubTopics().size()) {
                    topics.get(topicIndex).setHalf(false);
                    topics.get(topicIndex).setComplete(true);
                } else if (isLen > 0) {
                    topics.get(topicIndex).setHalf(true);
                } else {
                    topics.get(topicIndex).setHalf(false);
                    topics.get(topicIndex).setComplete(false);
                }

                SessionData.getInstance().setRecords(topics);
                webView.loadUrl("javascript:assignmentEm('" + optionInfo.getOptionId() + "','" + optionInfo.getOptionText() + "');");
            } else if ("F".equals(optionText)) {
                leftChoiceView.setImageResource(R.drawable.btn_yuanjiao_correct);
                rightChoiceView.setImageResource(R.drawable.btn_yuanjiao_error);
                topics.get(topicIndex).getSubTopics().get(questionIndex).setComplete(true);
                int isLen = 0;
                for (int k = 0; k < topics.get(topicIndex).getSubTopics().size(); k++) {
                    if (topics.get(topicIndex).getSubTopics().get(k).isComplete()) {
                        isLen++;
                    }
                }
                if (isLen == topics.get(topicIndex).getSubTopics().size()) {
                    topics.get(topicIndex).setHalf(false);
                    topics.get(topicIndex).setComplete(true);
                } else if (isLen > 0) {
                    topics.get(topicIndex).setHalf(true);
                } else {
                    topics.get(topicIndex).setHalf(false);
                    topics.get(topicIndex).setComplete(false);
                }

                SessionData.getInstance().setRecords(topics);
                webView.loadUrl("javascript:assignmentEm('" + optionInfo.getOptionId() + "','" + optionInfo.getOptionText() + "');");
            } else {
                leftChoiceView.setImageResource(R.drawable.btn_yuanjiao_correct);
                rightChoiceView.setImageResource(R.drawable.btn_f_error);
            }
        }

        leftChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same debounce as the single-choice buttons, sharing the one lastClickTime field
                // with them.
                if (lastClickTime == 0) {
                    lastClickTime = Calendar.getInstance().getTimeInMillis();
                } else {
                    long now = Calendar.getInstance().getTimeInMillis();
                    if (now - lastClickTime < minClickInterval) {
                        Log.e("MIN_CLICK_TIME", "==+++==" + (now - lastClickTime));
                        lastClickTime = now;
                        return;
                    }
                    Log.e("MIN_CLICK_TIME", "==---==" + (now - lastClickTime));
                    lastClickTime = now;
                }
                int answerSize = questionList.getAnswerLists().size();
                leftChoiceView.setImageResource(R.drawable.btn_t_correct);
                rightChoiceView.setImageResource(R.drawable.btn_f_error);
                webView.loadUrl("javascript:assignmentEm('" + optionInfo.getOptionId() + "','T');");
                topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).setOptionText("T");
                topics.get(topicIndex).getSubTopics().get(questionIndex).setComplete(true);
                int isLen = 0;
                for (int k = 0; k < topics.get(topicIndex).getSubTopics().size(); k++) {
                    if (topics.get(topicIndex).getSubTopics().get(k).isComplete()) {
                        isLen++;
                    }
                }
                if (isLen == topics.get(topicIndex).getSubTopics().size()) {
                    topics.get(topicIndex).setHalf(false);
                    topics.get(topicIndex).setComplete(true);
                } else if (isLen > 0) {
                    topics.get(topicIndex).setHalf(true);
                } else {
                    topics.get(topicIndex).setHalf(false);
                    topics.get(topicIndex).setComplete(false);
                }

                SessionData.getInstance().setRecords(topics);
                webView.loadUrl("javascript:assignmentEm('" + optionInfo.getOptionId() + "','T');");
                // Same delayed notice to the host activity as single choice.
                timer.schedule(new DelayedSendTask(), 100);
            }
        });
        rightChoiceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (lastClickTime == 0) {
                    lastClickTime = Calendar.getInstance().getTimeInMillis();
                } else {
                    long now = Calendar.getInstance().getTimeInMillis();
                    if (now - lastClickTime < minClickInterval) {
                        Log.e("MIN_CLICK_TIME", "==+++==" + (now - lastClickTime));
                        lastClickTime = now;
                        return;
                    }
                    Log.e("MIN_CLICK_TIME", "==---==" + (now - lastClickTime));
                    lastClickTime = now;
                }
                // The right button stores "F" and shows the error button as chosen.
                leftChoiceView.setImageResource(R.drawable.btn_yuanjiao_correct);
                rightChoiceView.setImageResource(R.drawable.btn_yuanjiao_error);
                webView.loadUrl("javascript:assignmentEm('" + optionInfo.getOptionId() + "','F');");
                topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).setOptionText("F");
                topics.get(topicIndex).getSubTopics().get(questionIndex).setComplete(true);
                int isLen = 0;
                for (int k = 0; k < topics.get(topicIndex).getSubTopics().size(); k++) {
                    if (topics.get(topicIndex).getSubTopics().get(k).isComplete()) {
                        isLen++;
                    }
                }
                if (isLen == topics.get(topicIndex).getSubTopics().size()) {
                    topics.get(topicIndex).setHalf(false);
                    topics.get(topicIndex).setComplete(true);
                } else if (isLen > 0) {
                    topics.get(topicIndex).setHalf(true);
                } else {
                    topics.get(topicIndex).setHalf(false);
                    topics.get(topicIndex).setComplete(false);
                }

                SessionData.getInstance().setRecords(topics);
                webView.loadUrl("javascript:assignmentEm('" + optionInfo.getOptionId() + "','F');");
                timer.schedule(new DelayedSendTask(), 100);

            }
        });
    }

    /**
     * Runs on the Timer's thread and sends message 22 to the host DoWorkActivity's handler with no
     * extra delay. It relies on the fragment still being attached, because getActivity is cast
     * directly.
     */
    class DelayedSendTask extends TimerTask {

        @Override
        public void run() {
            ((DoWorkActivity) getActivity()).mHandler.sendEmptyMessageDelayed(22, 0);
        }
    }

    /**
     * Type 11 only: shows the saved text, saves every edit and wires the submit icon to open the
     * attachment picker.
     */
    private void initSubmitArea(View view) {
        answerEditText = (EditText) view.findViewById(R.id.et_submit_dowork_fragemnt);
        OptionInfo optioninfo = topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0);
        if (optioninfo.getOptionText() == null || optioninfo.getOptionText().length() <= 0) {
        } else {
            String optionText = optioninfo.getOptionText();
            // The saved text is placed in the box before the watcher is added, so restoring it
            // does not trigger a save.
            answerEditText.setText(optionText);
        }

        answerEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit saves the trimmed text, so leading and trailing spaces are never
                // stored and an empty box saves an empty string.
                String result = answerEditText.getText().toString().trim();
                topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).setOptionText(result + "");
                SessionData.getInstance().setRecords(topics);

            }
        });
        // Tapping reveals the attachment grid for good and opens the picker at once.
        submitIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitIcon.setVisibility(View.GONE);
                submitContainer.setVisibility(View.VISIBLE);
                pickerDialog.show();
            }
        });
    }

    /**
     * Starts the camera with an output file named from the current time. The path is kept in
     * cameraFilePath because onActivityResult for request 1004 reads it from there.
     */
    private void takePhoto() {
        Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        long mImageTime = System.currentTimeMillis();
        // The file name carries the capture time in milliseconds, so captures in different
        // milliseconds get distinct names.
        cameraFilePath = STORAGE_DIR + "/" + "take_pic" + mImageTime + ".png";
        try {
            cameraFile = new File(STORAGE_DIR + "/", "take_pic" + mImageTime + ".png");

        } catch (Exception e) {
            e.printStackTrace();
        }
        // EXTRA_OUTPUT makes the camera write the full image to that file.
        imageCaptureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
        startActivityForResult(imageCaptureIntent, 1004);

        pickerDialog.dismiss();

        // pickType 5 is set, but the camera result is matched by request code 1004 rather than by
        // pickType.
        pickType = 5;
    }

    /**
     * Builds the picker dialog once per view. Each choice launches an activity with its own
     * request code, dismisses the dialog and sets pickType.
     */
    private void initPickerDialog() {
        pickerDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_heardic, null);
        takePhotoTextView = (TextView) pickerDialogView.findViewById(R.id.take_photo_textview);
        photoTextView = (TextView) pickerDialogView.findViewById(R.id.photo_textview);
        mp3TextView = (TextView) pickerDialogView.findViewById(R.id.mp3_textview);
        videoTextView = (TextView) pickerDialogView.findViewById(R.id.video_textview);
        fileTextView = (TextView) pickerDialogView.findViewById(R.id.file_textview);

        // The same dialog and view are reused for every show.
        pickerDialog = new AlertDialog.Builder(getActivity()).setView(pickerDialogView).create();
        pickerDialogView.findViewById(R.id.take_photo_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                takePhoto();
            }
        });
        pickerDialogView.findViewById(R.id.photo_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Gallery pick with request 801; its result is handled in the RESULT_OK branch
                // under pickType 1.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(intent, 801);
                pickerDialog.dismiss();
                pickType = 1;
            }
        });
        pickerDialogView.findViewById(R.id.mp3_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The recorder is given recordFilePath, chosen now from the current time, so the
                // result handler can check that file.
                recordFilePath = STORAGE_DIR + "/" + "recorded_" + System.currentTimeMillis() + ".mp3";
                Intent intent = new Intent(getActivity(), AudioRecorderActivity.class);
                intent.putExtra(KEY_FILE_PATH, recordFilePath);
                intent.putExtra(KEY_COLOR, ContextCompat.getColor(getActivity(), R.color.actionbar_bg));
                intent.putExtra(KEY_SOURCE, AudioSource.MIC);
                intent.putExtra(KEY_CHANNEL, AudioChannel.STEREO);
                intent.putExtra(KEY_SAMPLE_RATE, AudioSampleRate.HZ_48000);
                intent.putExtra(KEY_AUTO_START, false);
                intent.putExtra(KEY_KEEP_DISPLAY_ON, true);
                // Request 1222 is matched by request code in onActivityResult.
                startActivityForResult(intent, 1222);
                pickerDialog.dismiss();
                pickType = 2;
            }
        });
        pickerDialogView.findViewById(R.id.video_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                // EXTRA_DURATION_LIMIT is in seconds, so videos stop at 30 s. Request 803 is
                // handled under pickType 3.
                intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 30);
                startActivityForResult(intent, 803);
                pickerDialog.dismiss();
                pickType = 3;
            }
        });
        pickerDialogView.findViewById(R.id.file_textview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // File chooser with request 804; its result is read only when the chooser also
                // returns result code 804.
                Intent mIntent = new Intent(getActivity(), OpenFileDemo.class);
                startActivityForResult(mIntent, 804);
                pickerDialog.dismiss();
                pickType = 4;

            }
        });

    }

    /**
     * Adds one attachment per result. Camera (1004), recorder (1222) and file chooser (804) are
     * matched by request code, and gallery and video by pickType when the result is RESULT_OK.
     * Image files from the chooser save on their own and return. Any other non-cancelled result
     * ends by saving the full entry list to StarPreCache and the record.
     */
    @Override
    public void onActivityResult(int taskCode, int resultCode, Intent data) {
        super.onActivityResult(taskCode, resultCode, data);
        // Result code 0 is RESULT_CANCELED, so nothing is changed or saved.
        if (resultCode == 0) {
            return;
        }
        // Camera result: the output path from takePhoto is used and the Intent data is not read.
        if (taskCode == 1004) {//照相
            currentIconRes = R.mipmap.pic_1;
            String optionText = cameraFilePath;
            // Prefix "0" marks a photo, which initViews reads back.
            optionText = "0" + optionText;
            if (cameraFilePath != null && cameraFilePath.length() > 0) {
                filePaths.add(cameraFilePath);
            }
            if (optionText != null && optionText.length() > 0) {
                fileEntries.add(optionText);
            }
            // uploadHandler inserts the icon when it handles this message, after the entry has
            // been added here.
            uploadHandler.sendEmptyMessage(0);
        } else if (taskCode == 1222) {
            // A missing recording is reported with a toast and nothing is saved.
            File mp3File = new File(recordFilePath);
            if (!mp3File.exists()) {
                ToastUtil.showToast(getActivity(), "文件已损坏");
                return;
            }

            // The icon is inserted inline with the same rule uploadHandler uses: before the add
            // tile, or replacing it at the fifth attachment.
            if (iconResIds.size() < 5) {
                iconResIds.add(iconResIds.size() - 1, R.mipmap.icon_10);
            } else if (iconResIds.size() == 5) {
                iconResIds.remove(4);
                iconResIds.add(R.mipmap.icon_10);
            }
            attachmentCount++;

            String optionText = recordFilePath;
            optionText = "1" + optionText;

            if (recordFilePath != null && recordFilePath.length() > 0) {
                filePaths.add(recordFilePath);
            }
            if (optionText != null && optionText.length() > 0) {
                fileEntries.add(optionText);
            }

            attachmentAdapter.setData(iconResIds, fileEntries, attachmentCount);

        } else if (taskCode == 804) {
            // Any other result code from the chooser only logs, then falls through to the common
            // save.
            if (resultCode == 804) {
                // The chooser returns the chosen path under the extra named "resultCode".
                String data_one = data.getStringExtra("resultCode");
                File file = new File(data_one);
                if (!file.exists()) {
                    ToastUtil.showToast(getActivity(), "文件已损坏");
                    return;

                }
                // The size is measured before the type switch; a file above 5 gets only the size
                // toast and is not added.
                Double length = FileSizeUtils.getFileSize(data_one, 3);
                int iconRes = R.mipmap.icon_11;
                // getFileTypeCode decides the icon: 0 is rejected, 1 is treated as an image, other
                // listed codes pick an icon, and unlisted codes keep icon_11.
                switch (CommonUtils.getFileTypeCode(data_one)) {
                    case 0:
                        ToastUtil.showToast(getActivity(), "文件不合法");
                        return;
                    case 1:
                        // Image files follow the photo route and skip the size check. A plain path
                        // has no scheme, so getPathFromUri returns its path part, which is added
                        // with prefix "0".
                        pickedUri = Uri.parse(data_one);
                        if (pickedUri == null) {
                            if (data.getExtras() == null) {
                                return;
                            }
                            currentIconRes = R.mipmap.pic_1;
                        } else {
                            cameraFilePath = getPathFromUri(getActivity(), pickedUri);
                            currentIconRes = R.mipmap.pic_1;
                        }
                        String optionText = cameraFilePath;
                        optionText = "0" + optionText;
                        if (cameraFilePath != null && cameraFilePath.length() > 0) {
                            filePaths.add(cameraFilePath);
                        }
                        if (optionText != null && optionText.length() > 0) {
                            fileEntries.add(optionText);
                        }

                        // The icon update is queued; the save below reads fileEntries, which
                        // already holds the new entry.
                        uploadHandler.sendEmptyMessage(0);
                        String optionImages = "";
                        for (int i = 0; i < fileEntries.size(); i++) {
                            if (fileEntries.get(i) != null && fileEntries.get(i).length() > 0) {
                                optionImages += "," + fileEntries.get(i);
                            }
                        }

                        String optionId = topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).getOptionId();
                        UploadStarOrPreInfo record = new UploadStarOrPreInfo(((DoWorkActivity) getActivity()).mStrUUid, ((DoWorkActivity) getActivity()).mStrWorkId, ((DoWorkActivity) getActivity()).mStrTypeId, optionId, optionImages);
                        StarPreCache.saveStarPreDetail(getActivity(), record);
                        topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).setOptionImages(fileEntries);
                        SessionData.getInstance().setRecords(topics);
                        // Returning skips the common save at the end, which would otherwise repeat
                        // this one.
                        return;
                    case 2:
                        iconRes = R.mipmap.icon_10;
                        break;
                    case 3:
                        iconRes = R.mipmap.icon_02;
                        break;
                    case 4:
                        iconRes = R.mipmap.icon_11;
                        break;
                    case 11:
                        iconRes = R.mipmap.zip_11; // ZIP
                        break;
                    case 12:
                        iconRes = R.mipmap.xlsx_01; // 表格
                        break;
                    case 13:
                        iconRes = R.mipmap.pdf_07; // PDF
                        break;
                    case 14:
                        iconRes = R.mipmap.ppt08; // PPT
                        break;
                    case 19:
                        iconRes = R.mipmap.txt_09; // TXT
                        break;
                    case 20:
                        iconRes = R.mipmap.doc_03; // Word
                        break;
                }
                // Files of size at most 5 are added, using the same icon rule as uploadHandler.
                if (length <= 5) {
                    if (iconResIds.size() < 5) {
                        iconResIds.add(iconResIds.size() - 1, iconRes);
                    } else if (iconResIds.size() == 5) {
                        iconResIds.remove(4);
                        iconResIds.add(iconRes);
                    }
                    attachmentCount++;
                    String fileExtentiosns = null;
                    // Chooser type code to stored prefix digit: 2→1, 3→2, 4→3, 20→4, 11→5, 12→6,
                    // 13→7, 14→8, 19→9. This way initViews restores the same icon that was shown
                    // here.
                    switch (CommonUtils.getFileTypeCode(data_one)) {
                        case 0:
                            ToastUtil.showToast(getActivity(), "文件不合法");
                            break;
                        case 1:
                            break;
                        case 2:
                            fileExtentiosns = "1" + data_one;
                            break;
                        case 3:
                            fileExtentiosns = "2" + data_one;
                            break;
                        case 4:
                            fileExtentiosns = "3" + data_one;
                            break;
                        case 11:
                            fileExtentiosns = "5" + data_one;
                            break;
                        case 12:
                            fileExtentiosns = "6" + data_one;
                            break;
                        case 13:
                            fileExtentiosns = "7" + data_one;
                            break;
                        case 14:
                            fileExtentiosns = "8" + data_one;
                            break;
                        case 19:
                            fileExtentiosns = "9" + data_one;
                            break;
                        case 20:
                            fileExtentiosns = "4" + data_one;
                            break;
                    }
                    if (data_one != null && data_one.length() > 0) {
                        filePaths.add(data_one);
                    }
                    if (fileExtentiosns != null && fileExtentiosns.length() > 0) {
                        fileEntries.add(fileExtentiosns);
                    }
                    attachmentAdapter.setData(iconResIds, fileEntries, attachmentCount);
                } else {
                    // An oversized file leaves all three lists unchanged.
                    Toast.makeText(getActivity(), "文件大小不能超过5M", Toast.LENGTH_LONG).show();
                }
            } else {
                Log.e("resultCode", "===file==not recorded");
            }


        } else if (resultCode == Activity.RESULT_OK) {
            // Gallery and video results carry the picked content Uri in the result Intent.
            pickedUri = data.getData();
            Log.e("resultCode", "===requestCode RESULT_OK==" + pickedUri);
            // pickType decides the handling because gallery and video requests are not matched by
            // request code above. Results for pickType 2, 4 and 5 are handled earlier and do not
            // reach here.
            switch (pickType) {
                case 1://照片
                    if (pickedUri == null) {
                        if (data.getExtras() == null) {
                            return;
                        }
                        currentIconRes = R.mipmap.pic_1;
                    } else {
                        cameraFilePath = getPathFromUri(getActivity(), pickedUri);
                        Log.e("resultCode", "===11==" + cameraFilePath);
                        currentIconRes = R.mipmap.pic_1;

                    }
                    // A null path becomes an empty path, which does not exist, so an unresolved
                    // pick ends with the damaged-file toast.
                    File imageFile = new File(cameraFilePath == null ? "" : cameraFilePath);
                    if (!imageFile.exists()) {
                        ToastUtil.showToast(getActivity(), "文件已损坏");
                        return;
                    }

                    String optionText = cameraFilePath;
                    optionText = "0" + optionText;
                    if (cameraFilePath != null && cameraFilePath.length() > 0) {
                        filePaths.add(cameraFilePath);
                    }
                    if (optionText != null && optionText.length() > 0) {
                        fileEntries.add(optionText);
                    }

                    // As with the camera, the icon is inserted later by uploadHandler.
                    uploadHandler.sendEmptyMessage(0);
                    break;
                case 3:
                    // The video Uri is resolved through the same DATA column lookup in
                    // getPathFromUri.
                    String video_path = getPathFromUri(getActivity(), pickedUri);
                    File file = new File(video_path);
                    if (!file.exists()) {
                        ToastUtil.showToast(getActivity(), "文件已损坏");
                        return;
                    }

                    // The video icon is added with the same add-tile rule.
                    if (iconResIds.size() < 5) {
                        iconResIds.add(iconResIds.size() - 1, R.mipmap.icon_02);
                    } else if (iconResIds.size() == 5) {
                        iconResIds.remove(4);
                        iconResIds.add(R.mipmap.icon_02);
                    }
                    attachmentCount++;
                    // Prefix "2" marks a video.
                    String videoideo = "2" + video_path;
                    if (video_path != null && video_path.length() > 0) {
                        filePaths.add(video_path);
                    }
                    if (videoideo != null && videoideo.length() > 0) {
                        fileEntries.add(videoideo);
                    }
                    attachmentAdapter.setData(iconResIds, fileEntries, attachmentCount);

                    break;

            }

        }

        // Runs for every non-cancelled result that reaches here, including a size rejection and a
        // chooser result without code 804. In those cases the cache is rewritten with the
        // unchanged list.
        String optionImages = "";
        for (int i = 0; i < fileEntries.size(); i++) {
            if (fileEntries.get(i) != null && fileEntries.get(i).length() > 0) {
                optionImages += "," + fileEntries.get(i);
            }
        }

        // The whole entry list is written for item 0's option id, and the record's option images
        // are set to the current list.
        String optionId = topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).getOptionId();
        UploadStarOrPreInfo record = new UploadStarOrPreInfo(((DoWorkActivity) getActivity()).mStrUUid, ((DoWorkActivity) getActivity()).mStrWorkId, ((DoWorkActivity) getActivity()).mStrTypeId, optionId, optionImages);
        StarPreCache.saveStarPreDetail(getActivity(), record);
        topics.get(topicIndex).getSubTopics().get(questionIndex).getItems().get(0).setOptionImages(fileEntries);
        SessionData.getInstance().setRecords(topics);

    }

    @Override
    public void onDestroyView() {
        // Releases the question WebView created in initViews; option WebViews from the answer rows
        // are not destroyed here.
        if (webView != null) {
            webView.loadUrl("about:blank");
            webView.freeMemory();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
        }

        // super is called only after the WebView has been destroyed.
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stops pending DelayedSendTask runs so none reach the activity after the fragment is
        // destroyed.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 从Uri获取文件绝对路径
     */
    public static String getPathFromUri(final Context context, final Uri uri) {

        // A null Uri gives null.
        if (uri == null)
            return null;
        String imageFilePath = null;
        // No scheme, or a file scheme, means the Uri already holds a filesystem path. Content Uris
        // are looked up through the DATA column, and any other scheme returns null.
        final String scheme = uri.getScheme();
        if (scheme == null)
            // path 是以/开头的真实路径
            imageFilePath = uri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            // 转化为 uri 为文件类型的：file:///sdcard/photo.png
            imageFilePath = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // 转化为 uri 为内容类型的：content://media/external/images/media/52
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            // The query uses MediaStore's image DATA column. A null cursor, an empty result or a
            // missing column leaves the result null, and a returned cursor is always closed.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (columnIndex > -1) {
                        imageFilePath = cursor.getString(columnIndex);
                    }
                }
                cursor.close();
            }
        }
        // The result is a filesystem path, or null.
        return imageFilePath;
    }

}
