/*
 * Shows the graded result of one main question on the answer-result screen: its stem, options, the
 * student's answer, the correct answer, a grading mark, a score and an analysis. newInstance
 * stores the question index, the whole paper response and the unit menu list in the arguments.
 * onCreateView reads them back into fields, and initView then finds the views, resets panel
 * visibility, builds the sub-topic pager and fills each panel according to the main topic type
 * code. Question and analysis HTML is loaded into WebViews whose JavaScript bridge calls
 * onJsCallback, and that callback moves the pager. When the pager moves, its listener sends the
 * next sub-topic's question id back into the stem page's script. A unit popup lets the user switch
 * units through the hosting AnswerResultActivity.
 */
package com.js.student.platform.base.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.AnswerInfo;
import com.js.student.platform.api.entity.FileList;
import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.api.entity.QuestionList;
import com.js.student.platform.api.response.TopicParsingResponse;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.adapter.PopSubjectAdapter;
import com.js.student.platform.base.adapter.WorkHelpImageAdapter;
import com.js.student.platform.base.activity.work.WorkHelpDownloadActivity;
import com.js.student.platform.base.activity.work.doWork.AnswerResultActivity;
import com.js.student.platform.base.bean.JavascriptInte;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DepthPageTransformer;
import com.js.student.platform.base.utils.PopupUtils;
import com.js.student.platform.util.ScreenAdapter;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 答题结果页中显示一道大题的Fragment，有多个小题时用ViewPager切换
 */
public class QuestionFragment2 extends BaseFragment implements PopupWindow.OnDismissListener {

    /**
     * 主题布局
     */
    LinearLayout titleLayout;
    /**
     * Shows the paper's type title. initView sets it once and limits it to one line of at most 14
     * ems, truncated in the middle. It is also the anchor of the unit popup, and its text is the
     * file name passed to the download screen.
     */
    TextView titleView;
    /**
     * Judge-question panel: resetPanels hides it, and initView shows it for type codes 4 and 9.
     */
    LinearLayout choiceLayout;
    /**
     * Option rows are appended here by showChoiceOptions; initView shows it for type codes 1, 2
     * and 7.
     */
    LinearLayout radioLayout;
    /**
     * Subjective-answer panel holding the two file grids; shown only for type code 11.
     */
    LinearLayout submitLayout;
    /**
     * Analysis area; initView hides it for type codes 5, 6 and 12.
     */
    LinearLayout jiexiLayout;
    /**
     * Hidden for type code 11, where the subjective grids are shown in its place.
     */
    LinearLayout zhengchangLayout;
    /**
     * Visible by default after resetPanels; hidden for type codes 5, 6 and 12.
     */
    LinearLayout buquanLinear;
    /**
     * Container that showOptionLetters appends one option row to for each sub-question.
     */
    LinearLayout buquanLayout;
    /**
     * Visible by default; hidden only for type code 0.
     */
    LinearLayout popupLinear;
    /**
     * Its height is changed directly by dragging buquanImage, using the LayoutParams captured in
     * initView.
     */
    RelativeLayout pupRelativeLayout;
    /**
     * Shown for type codes 5, 6 and 12, which also hide buquanLinear and the analysis.
     */
    RelativeLayout juJeRelativeLayout;
    /**
     * 文件类型图标和批改结果图标
     */
    ImageView typeImage,correctImage;
    /**
     * 题型标题和批阅状态
     */
    TextView topicTitleView, noCorrectedView;
    /**
     * 题干内容
     */
    public WebView mainContentWebView;
    /**
     * Hold the joined correct-answer string, the joined student-answer string and the verdict
     * line. showJudgeOptions writes the first two, but initView sets them again later, so its
     * values are what the user finally sees.
     */
    TextView correctTextView, yourTextView,panduanTextView;
    /**
     * 主观题的正确答案和你的答案
     */
    TextView correctContentView, yourContentView;
    /**
     * 题目解析
     */
    WebView jiexiWebView;
    /**
     * 返回按钮
     */
    private Button answerCardButton;

    /**
     * The two judge-option images; showJudgeOptions picks their drawables from the student's
     * answer and the correct answer.
     */
    ImageView leftChoiceImage,rightChoiceImage;
    /**
     * Filled by showOptionLetters with one letter view per sub-question, in sub-question order.
     */
    ArrayList<TextView> optionLetterViews;//选项字母
    /**
     * Rebuilt on each showSubjectiveAnswers call. It holds only files whose extra is not the empty
     * string.
     */
    ArrayList<FileList> yourAnswerItems;//你的答案文件
    /**
     * Same rule as yourAnswerItems, but for the first correct answer of each question.
     */
    ArrayList<FileList> correctAnswerItems;//正确答案文件
    /**
     * Shared by both collectAnswerItems calls, so after showSubjectiveAnswers it holds the student
     * files' types followed by the correct files' types.
     */
    List<Integer> answerTypeIds;//答案文件类型集合
    List<String> yourAnswerIds;//用户答案文件额外信息集合
    List<String> yourAnswerTexts;//用户答案文件集合
    List<Integer> correctTypeIds;//正确答案文件类型集合
    List<String> correctAnswerTexts;//正确答案文件集合
    List<String> correctAnswerIds;//正确答案文件额外信息集合
    LinearLayout noneTypeLayout;
    ImageView jiexiImage,buquanImage;
    LinearLayout nullTypeAnswerLayout;
    /**
     * Disabled in initView, so the user cannot tap it. Only the title click, a unit selection and
     * onDismiss change its checked state.
     */
    public CheckBox whichCheckBox;
    /**
     * Set only when the main topic has more than one topic list; otherwise it keeps its previous
     * value.
     */
    int pageCount;//页数
    /**
     * Index into getMainTopicList; it stays 0 when no arguments were supplied.
     */
    int position = 0;//题目索引
    ViewPager pageViewPager;
    /**
     * Child fragment manager, so the sub-topic pages belong to this fragment rather than to the
     * activity.
     */
    FragmentManager fragmentManager;//Fragment管理器
    private PopSubjectAdapter subjectListAdapter;//菜单列表适配器
    private String yourAnswerString = "";//你的答案
    private String correctAnswerString = "";//正确答案
    /**
     * Null until onCreateView reads the arguments. initView dereferences it without a check, so
     * the arguments must carry it.
     */
    TopicParsingResponse topicInfo = null;//试卷信息
    /**
     * 菜单列表（单元）
     */
    private ArrayList<MenuInfo> menuInfoList;
    private View popupView;
    private ListView subjectListView;
    /**
     * 下一小题的题目Id
     */
    String nextQuestionId = "";
    /**
     * Created with the looper of the thread that constructs the fragment; onJsCallback posts its
     * work through it.
     */
    Handler mainHandler = new Handler();
    /**
     * Main-topic, topic-list and question indexes of the last question matched by onJsCallback.
     * They start at 0 and keep their old values when no question id matches.
     */
    int topicIndex = 0;
    int partIndex = 0;
    int itemIndex = 0;
    /**
     * Shown together with the analysis only when answerState is 1 and a correct answer exists;
     * hidden otherwise.
     */
    private LinearLayout yourLinearLayout,panduanLinearLayout,yourContentLinearLayout;//你的答案和正确答案

    /**
     * 创建实例
     */
    public static QuestionFragment2 newInstance(final int index, final TopicParsingResponse info,ArrayList<MenuInfo> infoList) {
        // The keys put here must match those read in onCreateView. Both payloads go in as
        // Serializable, so they are restored along with the arguments when the fragment is
        // recreated.
        final QuestionFragment2 fragment = new QuestionFragment2();

        final Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        bundle.putSerializable("mTopicInfo", info);
        bundle.putSerializable("mMenuInfoList", infoList);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // One layout holds the panels for every type code; initView later decides which of them
        // are visible.
        final View view = inflater.inflate(R.layout.fragment_radio, container, false);
        final Bundle bundle = getArguments();
        // Without arguments, position stays 0 and topicInfo stays null. initView then fails on its
        // first use of topicInfo, so callers should always go through newInstance.
        if (bundle != null) {
            position = bundle.getInt("position");
            topicInfo = (TopicParsingResponse) bundle.getSerializable("mTopicInfo");
            // Unchecked cast; the bundle must hold an ArrayList of MenuInfo under this key.
            menuInfoList = (ArrayList<MenuInfo>) bundle.getSerializable("mMenuInfoList");
        }
        return view;
    }

    @Override
    protected void initView(final View view) {
        choiceLayout=(LinearLayout)view.findViewById(R.id.choice_dowork_fragment);
        radioLayout=(LinearLayout)view.findViewById(R.id.radio_dowork_fragment);
        submitLayout=(LinearLayout)view.findViewById(R.id.submit_dowork_fragemnt);
        zhengchangLayout=(LinearLayout)view.findViewById(R.id.zhengchang_ll);
        jiexiLayout=(LinearLayout)view.findViewById(R.id.jiexi_ll);
        pupRelativeLayout=(RelativeLayout)view.findViewById(R.id.relative_pup);
        popupLinear=(LinearLayout)view.findViewById(R.id.pup_linearlayout);
        juJeRelativeLayout=(RelativeLayout)view.findViewById(R.id.relative_juje);
        typeImage = (ImageView) view.findViewById(R.id.maintype_imageview);
        correctImage=(ImageView)view.findViewById(R.id.maincorrte_imageview);
        noCorrectedView=(TextView)view.findViewById(R.id.nocorrected_tv);
        buquanLinear=(LinearLayout)view.findViewById(R.id.buquan_linear);
        buquanLayout=(LinearLayout)view.findViewById(R.id.buquan_ll);
        buquanImage=(ImageView)view.findViewById(R.id.buquan_imageview);
        answerCardButton=(Button)view.findViewById(R.id.answer_result_card);
        yourContentView=(TextView)view.findViewById(R.id.your_content);
        correctContentView=(TextView)view.findViewById(R.id.corrt_content);
        jiexiImage=(ImageView)view.findViewById(R.id.ig_jiexi);
        noneTypeLayout=(LinearLayout)view.findViewById(R.id.noll_type);
        nullTypeAnswerLayout=(LinearLayout)view.findViewById(R.id.null_type_answer);
        yourLinearLayout=(LinearLayout)view.findViewById(R.id.your_linearLayout);
        panduanLinearLayout=(LinearLayout)view.findViewById(R.id.panduan_linearLayout);
        yourContentLinearLayout=(LinearLayout)view.findViewById(R.id.your_content_linearlayout);

        //拖动调整弹出层高度时使用
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pupRelativeLayout.getLayoutParams();
        final int displayHeight = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        titleView=(TextView)view.findViewById(R.id.title_tv);
        pageViewPager = (ViewPager) view.findViewById(R.id.pup_viewpager);
        titleLayout=(LinearLayout)view.findViewById(R.id.title_ll);
        titleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The popup opens only when there are at least two units to choose from. The
                // checkbox is toggled as an open indicator, and onDismiss clears it when the popup
                // closes.
                if (menuInfoList != null && menuInfoList.size() > 1) {
                    whichCheckBox.setChecked(!whichCheckBox.isChecked());
                    PopupUtils.showPopupOutsideTouch(popupView, titleView, false, QuestionFragment2.this, true);
                }
            }
        });

        /**
         * 单元菜单弹窗
         */
        popupView = LayoutInflater.from(getActivity())
                .inflate(R.layout.pop_subject_list, null);
        // Scales the popup's views for the current screen before the list is wired up.
        LinearLayout root = (LinearLayout) popupView.findViewById(R.id.pop_subject_ll_root);
        ScreenAdapter.adaptViewTreeDefault(root);
        subjectListView = (ListView) popupView.findViewById(R.id.view_subject_list_lv);
        // The adapter receives menuInfoList as read from the arguments, which may be null when
        // none was passed.
        subjectListAdapter = new PopSubjectAdapter(getActivity(), menuInfoList);
        subjectListView.setAdapter(subjectListAdapter);
        whichCheckBox = (CheckBox) view.findViewById(R.id.work_report_details_which_cb);
        whichCheckBox.setEnabled(false);
        subjectListAdapter.notifyDataSetChanged();
        subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                // The position parameter here is the tapped row, not the field. The handler clears
                // the indicator and closes the popup, then gives the chosen unit's menu id to the
                // host activity, which reloads through updateData. The casts require the host to
                // be AnswerResultActivity.
                whichCheckBox.setChecked(false);
                PopupUtils.dismiss();
                ((AnswerResultActivity) getActivity()).mStrTpyeId = menuInfoList
                        .get(position).getMenuId();
                ((AnswerResultActivity) getActivity()).updateData();
            }
        });
        // resetPanels must run before the type switch, because the switch only turns specific
        // panels on or off on top of these defaults. initSubTopicPager reads topicInfo and
        // position, so onCreateView must already have filled them.
        resetPanels();
        initSubTopicPager();
        
        /**
         * 主题布局
         */
        titleView=(TextView)view.findViewById(R.id.title_tv);
        // These lookups must stay before the type switch, because showJudgeOptions, called from
        // the switch, writes into yourTextView and correctTextView.
        topicTitleView=(TextView)view.findViewById(R.id.main_topic_title);
        correctTextView=(TextView)view.findViewById(R.id.corret_text);
        yourTextView=(TextView)view.findViewById(R.id.your_textview);
        panduanTextView=(TextView)view.findViewById(R.id.panduan_textview);
        jiexiWebView=(WebView)view.findViewById(R.id.jiexi_webview);

        /**
         * 题目类型
         */
        int questionCount;
        // Counts only the questions of the first topic list; it is 0 when the topic list is null
        // or empty. For topic lists with 4 and 2 questions the count is 4, and the answer loops
        // below use only the first list.
        if(topicInfo.getMainTopicList().get(position).getTopicLists() != null && topicInfo.getMainTopicList().get(position).getTopicLists().size() > 0) {
            questionCount = topicInfo.getMainTopicList().get(position).getTopicLists().get(0).getQuestionLists().size();
        } else {
            questionCount = 0;
        }
        String correctAnswer="";
        String yourAnswer="";
        // "object" is the default; codes 11 and 12 replace it with "subjet" inside the switch.
        SessionData.getInstance().setCode("object");
        // Type codes follow the table further down. Codes 1, 2, 4, 7 and 9 read the first question
        // of the first topic list without checks, so those questions need at least one topic list
        // and one question. Codes 3 and 8 only set the label, and unknown codes change nothing.
        switch (Integer.valueOf(topicInfo.getMainTopicList().get(position).getMainTopicType())){
            case 0:
                // Type 0 hides the no-type panel, the popup area and the no-type answer panel, and
                // sets no label.
                noneTypeLayout.setVisibility(View.GONE);
                popupLinear.setVisibility(View.GONE);
                nullTypeAnswerLayout.setVisibility(View.GONE);
                break;
            case 1:
                topicTitleView.setText("单选题");
                radioLayout.setVisibility(View.VISIBLE);
                // Only the first question is drawn; its options are appended as rows into
                // radioLayout.
                showChoiceOptions(view, topicInfo.getMainTopicList().get(position).getTopicLists().get(0).getQuestionLists().get(0));
                break;
            case 2:
                topicTitleView.setText("多选题");
                radioLayout.setVisibility(View.VISIBLE);
                showChoiceOptions(view, topicInfo.getMainTopicList().get(position).getTopicLists().get(0).getQuestionLists().get(0));
                break;
            case 3:
                topicTitleView.setText("填空题");
                break;
            case 4:
                topicTitleView.setText("判断题");
                choiceLayout.setVisibility(View.VISIBLE);
                // Marks the true and false images from the first question's answers.
                showJudgeOptions(view, topicInfo.getMainTopicList().get(position).getTopicLists().get(0).getQuestionLists().get(0));
                break;
            case 5:
                topicTitleView.setText("阅读理解");
                // Reading, cloze and composite questions share this arrangement: the juJe panel is
                // shown, while buquanLinear and the analysis are hidden.
                juJeRelativeLayout.setVisibility(View.VISIBLE);
                buquanLinear.setVisibility(View.GONE);
                jiexiLayout.setVisibility(View.GONE);
                break;
            case 6:
                topicTitleView.setText("完形填空");
                juJeRelativeLayout.setVisibility(View.VISIBLE);
                buquanLinear.setVisibility(View.GONE);
                jiexiLayout.setVisibility(View.GONE);
                break;
            case 7:
                topicTitleView.setText("听力选择");
                radioLayout.setVisibility(View.VISIBLE);
                showChoiceOptions(view, topicInfo.getMainTopicList().get(position).getTopicLists().get(0).getQuestionLists().get(0));
                break;
            case 8:
                topicTitleView.setText("听力填空");
                break;
            case 9:
                topicTitleView.setText("听力判断");
                choiceLayout.setVisibility(View.VISIBLE);
                showJudgeOptions(view, topicInfo.getMainTopicList().get(position).getTopicLists().get(0).getQuestionLists().get(0));
                break;
            case 10:
                topicTitleView.setText("补全对话");
                // Already visible after resetPanels; set again here for the dialogue-completion
                // type.
                buquanLinear.setVisibility(View.VISIBLE);
                break;
            case 11:
                SessionData.getInstance().setCode("subjet");
                topicTitleView.setText("主观题");
                // Subjective questions swap the normal panel for the submit panel with the two
                // file grids.
                submitLayout.setVisibility(View.VISIBLE);
                zhengchangLayout.setVisibility(View.GONE);
                showSubjectiveAnswers(view);
                break;
            case 12:
                SessionData.getInstance().setCode("subjet");
                topicTitleView.setText("综合题");
                juJeRelativeLayout.setVisibility(View.VISIBLE);
                buquanLinear.setVisibility(View.GONE);
                jiexiLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        // A plain tap shows a hint. The touch listener below lets taps reach this listener but
        // consumes drags.
        buquanImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getActivity(),"试试按住拖动吧~~",Toast.LENGTH_SHORT).show();
            }
        });
        // Vertical drags resize the popup panel. The coordinates are relative to the image, and
        // downY is recorded only at the press, so each move event applies the full offset since
        // the press to the panel's current height.
        buquanImage.setOnTouchListener(new View.OnTouchListener() {
            float downX, downY, moveX, moveY;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // False lets the view's own touch handling run; true consumes the event.
                boolean touch = false;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        moveX = event.getX();
                        moveY = event.getY();
                        if ((moveY - downY) > 0 && Math.abs(moveY - downY) > 1 || (moveY - downY) < 0 && Math.abs(moveY - downY) > 1) {

                        }
                        // New height = current height - (moveY - downY). For example, a 400 px
                        // panel dragged up by 50 px (moveY - downY = -50) becomes 450 px, and
                        // dragging down shrinks it.
                        final float oldHeight = pupRelativeLayout.getLayoutParams().height;
                        params.height = (int) (oldHeight - (moveY - downY));

                        // The height is kept between 10 px and two thirds of the display height.
                        // On a 1920 px display, 1920 / 3 * 2 = 1280 in integer arithmetic, so 1300
                        // becomes 1280 and 4 becomes 10.
                        if (displayHeight / 3 * 2 < params.height) {
                            params.height = displayHeight / 3 * 2;
                        } else if (params.height < 10) {
                            params.height = 10;
                        }
                        pupRelativeLayout.setLayoutParams(params);
                        touch = true;
                        break;
                    // The press returns false, so the image still receives it and can later report
                    // a click if the finger does not move.
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // After any vertical movement the release is consumed, so no click or hint
                        // toast follows a drag.
                        if (moveY - downY != 0) {
                            touch = true;
                        }
                        break;
                }
                return touch;
            }
        });

        /**
         * 标题
         */
        if (topicInfo.getTypeTitle()!=null){
            // The empty-string prefix turns the title value into a String before it is shown.
            titleView.setText(""+topicInfo.getTypeTitle());
        }
        // Keeps long paper titles on one line, truncated in the middle.
        titleView.setEllipsize(TextUtils.TruncateAt
                .valueOf("MIDDLE"));
        titleView.setSingleLine(true);
        titleView.setMaxEms(14);
        titleView.setMaxLines(1);

        // A file type of 0 means no attached file, so the icon is hidden. Any other code shows the
        // icon chosen by setTypeIcon.
        if (topicInfo.getFileType() != 0) {
            setTypeIcon(topicInfo.getFileType(),typeImage);
            typeImage.setVisibility(View.VISIBLE);
            typeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    // The download screen opens only when a file path exists. It receives the
                    // visible title as the file name, plus the paper's file type, size and path.
                    if (topicInfo.getFilePath()!=null){
                        final Intent intent = new Intent();
                        intent.setClass(getActivity(), WorkHelpDownloadActivity.class);
                        intent.putExtra(AppConstants.FILE_NAME_FROM_HELP, titleView.getText().toString());
                        intent.putExtra(AppConstants.FILE_TYPE_FROM_HELP, topicInfo.getFileType());
                        intent.putExtra(AppConstants.FILE_SIZE_FROM_HELP,topicInfo.getFileSize());
                        intent.putExtra(AppConstants.FILE_PATH_FROM_HELP,topicInfo.getFilePath());
                        startActivity(intent);
                    }

                }
            });
        } else {
            typeImage.setVisibility(View.GONE);
        }

        final LinearLayout typeLinearLayout = (LinearLayout) view.findViewById(R.id.result_type_ll);
        typeLinearLayout.setOnClickListener(this);
        final TextView tv_work_report_which = (TextView) view.findViewById(R.id.now_topic_count_tv);
        // Shown one-based: position 2 displays "3".
        tv_work_report_which.setText((position + 1) + "");
        final TextView topicCount = (TextView) view.findViewById(R.id.total_topic_count_tv);
        topicCount.setText(topicInfo.getTopicCount());

        // 题目
        if (topicInfo.getMainTopicList().get(position).getMainTopicTitle()!=null&&!"".equals(topicInfo.getMainTopicList().get(position).getMainTopicTitle())){
            // A non-empty main-topic title replaces the type label that the switch set earlier.
            topicTitleView.setText(topicInfo.getMainTopicList().get(position).getMainTopicTitle());
        }

        if (topicInfo.getMainTopicList().get(position).getMainTopicContent()!=null){
            // The stem WebView is found and assigned only when content exists. Otherwise
            // mainContentWebView stays null, which the page-change listener checks before calling
            // into it.
            mainContentWebView = (WebView) view.findViewById(R.id.main_topic_content);
            loadQuestionHtml(mainContentWebView,topicInfo.getMainTopicList().get(position).getMainTopicContent());
        }

        /**
         * 批改结果标记
         */
        switch (topicInfo.getMainTopicList().get(position).getMainTopicAnswerState()){
            // Grading-state codes 0 to 3 each set a mark icon and hide the not-graded text. Code 3
            // uses the same icon as code 0, and other codes leave the icon as the layout has it.
            case 0:
                correctImage.setImageResource(R.mipmap.icon_result_error);
                noCorrectedView.setVisibility(View.GONE);
                correctImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                correctImage.setImageResource(R.mipmap.icon_result_bandui);
                noCorrectedView.setVisibility(View.GONE);
                correctImage.setVisibility(View.VISIBLE);
                break;
            case 2:
                correctImage.setImageResource(R.mipmap.icon_result_correct);
                noCorrectedView.setVisibility(View.GONE);
                correctImage.setVisibility(View.VISIBLE);
                break;
            case 3:
                correctImage.setImageResource(R.mipmap.icon_result_error);
                noCorrectedView.setVisibility(View.GONE);
                correctImage.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        /**
         * 主观题类型的题目设置已批阅或未批阅
         */
        if (Integer.valueOf(topicInfo.getMainTopicList().get(position).getMainTopicType())==11){
            // For a subjective question, state 3 shows the not-graded badge with no text and hides
            // the mark icon. Any other state shows the score as extra/subtitle on white, for
            // example "8/10分" when extra is 8 and subtitle is 10.
            if (topicInfo.getMainTopicList().get(position).getMainTopicAnswerState()==3){
                noCorrectedView.setVisibility(View.VISIBLE);
                correctImage.setVisibility(View.GONE);
                noCorrectedView.setBackgroundResource(R.mipmap.icon_zhuguanti_weipigai);
                noCorrectedView.setText("");
            }else {
                noCorrectedView.setVisibility(View.VISIBLE);
                correctImage.setVisibility(View.VISIBLE);
                noCorrectedView.setBackgroundResource(R.color.white);
                noCorrectedView.setText(topicInfo.getMainTopicList().get(position).getMainTopicExtra()+"/"+topicInfo.getMainTopicList().get(position).getMainTopicSubtitle()+"分");
            }
        }

        /** 题目类型
         *  1-单选题
         *  2-多选题
         *  3-填空题
         *  4-判断题
         *  5-阅读理解
         *  6-完形填空
         *  7-听力选择题
         *  8-听力填空题
         *  9-听力判断题
         *  10-补全对话
         *  11-主观题
         *  12-综合题
         */

        int intValue = Integer.valueOf(topicInfo.getMainTopicList().get(position).getMainTopicType());
        // Codes 10, 3, 8 and 12 take the numbered branch further down. Every other code joins its
        // answers with spaces, and subjective type 11 has its own rule inside that branch.
        if (intValue != 10 && intValue != 3 && intValue != 8 && intValue != 12) {
            //非补全对话、填空、综合题
            if (intValue == 11) {//主观题只取每小题的第一个答案
                // Subjective questions use only the first file of the first answer entry of each
                // question, for both the correct answer and the student's answer.
                for (int i = 0; i < questionCount; i++) {
                    QuestionList question = topicInfo.getMainTopicList().get(position)
                            .getTopicLists().get(0)
                            .getQuestionLists().get(i);
                    // The answer lists themselves are assumed non-null; only the first entry's
                    // file list is checked.
                    if (question.getSuccessAnswerList().size() > 0 && question.getSuccessAnswerList().get(0).getFileLists() != null
                        && question.getSuccessAnswerList().get(0).getFileLists().size() > 0) {
                        // Each piece is followed by a space. For two questions whose first correct
                        // files read "x" and "y", the result is "x y ".
                        correctAnswer = correctAnswer + question.getSuccessAnswerList().get(0).getFileLists().get(0).getAnswerContent() + " ";
                    }

                    if(question.getMyAnswerList().size() > 0 && question.getMyAnswerList().get(0).getFileLists() != null
                            && question.getMyAnswerList().get(0).getFileLists().size() > 0) {
                        yourAnswer = yourAnswer + question.getMyAnswerList().get(0).getFileLists().get(0).getAnswerContent() + " ";
                    }
                }
            } else {
                //非主观题
                for (int i = 0; i < questionCount; i++) {
                    QuestionList question = topicInfo.getMainTopicList().get(position).getTopicLists().get(0).getQuestionLists().get(i);
                    // Every answer entry adds its first file's content. A multi-choice question
                    // with correct entries "A" and "C" gives "A C ", and the student's answer is
                    // built the same way.
                    for (int j = 0; j < question.getSuccessAnswerList().size(); j++) {
                        if (question.getSuccessAnswerList().get(j).getFileLists() != null
                            && question.getSuccessAnswerList().get(j).getFileLists().size() > 0) {
                            correctAnswer = correctAnswer + question.getSuccessAnswerList().get(j).getFileLists().get(0).getAnswerContent() + " ";
                        }
                    }

                    for (int j = 0; j < question.getMyAnswerList().size(); j++) {
                        if (question.getMyAnswerList().get(j).getFileLists() != null
                            && question.getMyAnswerList().get(j).getFileLists().size() > 0) {
                            yourAnswer = yourAnswer + question.getMyAnswerList().get(j).getFileLists().get(0).getAnswerContent() + " ";
                        }
                    }
                }
            }

        } else {
            //补全对话、填空、听力填空、综合题：按小题编号拼接
            for (int i = 0; i < questionCount; i++) {
                QuestionList question = topicInfo.getMainTopicList().get(position).getTopicLists().get(0).getQuestionLists().get(i);
                for (int j = 0; j < question.getSuccessAnswerList().size(); j++) {
                    if (question.getSuccessAnswerList().get(j).getFileLists() != null
                            && question.getSuccessAnswerList().get(j).getFileLists().size() > 0) {
                        // Each piece gets a one-based sub-question number and a trailing comma.
                        // Two questions answered "went" and "go" give "(1)went, (2)go, ".
                        correctAnswer = correctAnswer + "(" + (i + 1) + ")" + question.getSuccessAnswerList().get(j).getFileLists().get(0).getAnswerContent() + ", ";
                    }
                }
                for (int j = 0; j < question.getMyAnswerList().size(); j++) {
                    if (question.getMyAnswerList().get(j).getFileLists() != null
                            && question.getMyAnswerList().get(j).getFileLists().size() > 0) {
                        yourAnswer = yourAnswer + "(" + (i + 1) + ")" + question.getMyAnswerList().get(j).getFileLists().get(0).getAnswerContent() + ", ";
                    }
                }
            }

        }

        // For judge types 4 and 9, A or T becomes 正确 and B or F becomes 错误. This happens only when
        // the whole trimmed string is that one letter; with two questions, "A B " trims to "A B"
        // and is left as it is.
        if (Integer.valueOf(topicInfo.getMainTopicList().get(position).getMainTopicType())==4||Integer.valueOf(topicInfo.getMainTopicList().get(position).getMainTopicType())==9){
            if ("A".equals(correctAnswer.trim())||"T".equals(correctAnswer.trim())){
                correctAnswer="正确";
            }
            if("B".equals(correctAnswer.trim())||"F".equals(correctAnswer.trim())){
                correctAnswer="错误";
            }

            if ("A".equals(yourAnswer.trim())||"T".equals(yourAnswer.trim())){
                yourAnswer="正确";
            }
            if("B".equals(yourAnswer.trim())||"F".equals(yourAnswer.trim())){
                yourAnswer="错误";
            }
        }
        // These calls run after the type switch, so they replace any text that showJudgeOptions
        // put on both views.
        correctTextView.setText(correctAnswer);//正确答案
        yourTextView.setText(yourAnswer);//用户答案
        // Only for single choice (type 1) after grading. The coloring is an exact string
        // comparison, which works because both strings were built the same way, trailing space
        // included.
        if (topicInfo.getAnswerState() == 1 && intValue==1){//单选题正确答案处理与个人答案处理
            if (correctAnswer.equals(yourAnswer)){
                yourTextView.setTextColor(getResources().getColor(R.color.color_39af6f));
            }else {
                yourTextView.setTextColor(getResources().getColor(R.color.color_ff3c37));
            }
        }

        /**
         * 个人答案正确解析部分
         */
        if (correctAnswer!=null&& !"".equals(correctAnswer.trim())) {
            // The analysis, answer rows, verdict and mark are shown only when the paper's
            // answerState is 1 and a non-blank correct answer exists. Every other case hides them
            // all.
            if (topicInfo.getAnswerState() == 1) {
                // Records in the shared session that the analysis is on display.
                SessionData.getInstance().setPosition(1);
                jiexiImage.setVisibility(View.VISIBLE);
                yourLinearLayout.setVisibility(View.VISIBLE);
                panduanLinearLayout.setVisibility(View.VISIBLE);
                yourContentLinearLayout.setVisibility(View.VISIBLE);
                jiexiWebView.setVisibility(View.VISIBLE);
                correctImage.setVisibility(View.VISIBLE);
            }else {
                jiexiImage.setVisibility(View.GONE);
                yourLinearLayout.setVisibility(View.GONE);
                panduanLinearLayout.setVisibility(View.GONE);
                yourContentLinearLayout.setVisibility(View.GONE);
                jiexiWebView.setVisibility(View.GONE);
                correctImage.setVisibility(View.GONE);
            }

        } else {
            jiexiImage.setVisibility(View.GONE);
            yourLinearLayout.setVisibility(View.GONE);
            panduanLinearLayout.setVisibility(View.GONE);
            yourContentLinearLayout.setVisibility(View.GONE);
            jiexiWebView.setVisibility(View.GONE);
            correctImage.setVisibility(View.GONE);
        }
        // The verdict text follows the main topic's grading state: 2 green, 3 red, 1 orange. Any
        // other value gets the red wrong-answer text.
        if(topicInfo.getMainTopicList().get(position).getMainTopicAnswerState() == 2){
            panduanTextView.setTextColor(getResources().getColor(R.color.color_39af6f));
            panduanTextView.setText(getResources().getString(R.string.text_true_your_answer));
        }else if(topicInfo.getMainTopicList().get(position).getMainTopicAnswerState() == 3){
            panduanTextView.setTextColor(getResources().getColor(R.color.color_ff3c37));
            panduanTextView.setText(getResources().getString(R.string.text_no_your_answer));
        }else if(topicInfo.getMainTopicList().get(position).getMainTopicAnswerState() == 1){
            panduanTextView.setTextColor(getResources().getColor(R.color.color_ff822f));
            panduanTextView.setText(getResources().getString(R.string.text_half_your_answer));
        } else {
            panduanTextView.setTextColor(getResources().getColor(R.color.color_ff3c37));
            panduanTextView.setText(getResources().getString(R.string.text_fluse_your_answer));
        }
        // Cleared first, so a title stored for an earlier question does not remain when this one
        // has no analysis.
        SessionData.getInstance().setTitle("");
        if (topicInfo.getMainTopicList().get(position).getMainTopicAnalysis()!=null&&!"".equals(topicInfo.getMainTopicList().get(position).getMainTopicAnalysis())){
            // The analysis HTML is both rendered and stored as the session title.
            loadContentHtml(jiexiWebView,topicInfo.getMainTopicList().get(position).getMainTopicAnalysis());
            SessionData.getInstance().setTitle(topicInfo.getMainTopicList().get(position).getMainTopicAnalysis());
        }else {
            // With no analysis, a fixed placeholder is rendered instead, and the session title
            // stays empty.
            loadContentHtml(jiexiWebView,"略");//题目解析
        }

        /**
         * 返回(结束问答界面)
         */
        answerCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The back button closes the whole host activity, not just this page.
                getActivity().finish();
            }
        });
    }
    /**
     * 设置主观题的你的答案和正确答案文件列表
     * @param view
     */
    private void showSubjectiveAnswers(View view) {
        // Builds the student-files grid and the correct-files grid, each with its own adapter. The
        // local lists below are filled by collectAnswerItems and then passed to setImages.
        GridView yourAnswerGrid=(GridView)view.findViewById(R.id.gridview_your);
        GridView trueAnswerGrid=(GridView)view.findViewById(R.id.gridview_true);
        WorkHelpImageAdapter yourAnswerAdapter=new WorkHelpImageAdapter(getActivity());
        WorkHelpImageAdapter trueAnswerAdapter=new WorkHelpImageAdapter(getActivity());
        yourAnswerGrid.setAdapter(yourAnswerAdapter);
        trueAnswerGrid.setAdapter(trueAnswerAdapter);
        List<Drawable> true_drawables = new ArrayList<>();
        ArrayList<Integer> true_types = new ArrayList<>();
        List<Drawable> your_drawables=new ArrayList<>();
        ArrayList<Integer> your_types=new ArrayList<>();

        // Every list field is replaced on each call, so repeated calls do not pile up entries.
        // answerTypeIds must exist here, before collectAnswerItems adds to it.
        correctAnswerTexts=new ArrayList<>();
        correctAnswerIds=new ArrayList<>();
        yourAnswerIds=new ArrayList<>();
        yourAnswerTexts=new ArrayList<>();
        answerTypeIds=new ArrayList<>();
        correctTypeIds=new ArrayList<>();
        yourAnswerItems = new ArrayList<>();
        correctAnswerItems = new ArrayList<>();
        // Totals the files of each question's first answer; it is reset to 0 before the
        // correct-answer pass.
        int count = 0;
        // Walks every topic list and every question, unlike the answer strings in initView, which
        // use only the first topic list.
        for(int i=0;i<topicInfo.getMainTopicList().get(position).getTopicLists().size();i++) {
            for(int j = 0; j < topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().size(); j++) {
                if (topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getMyAnswerList() != null &&
                    topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getMyAnswerList().size() != 0 &&
                    topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getMyAnswerList().get(0).getFileLists() != null &&
                    topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getMyAnswerList().get(0).getFileLists().size() != 0) {
                    count = count + topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getMyAnswerList().get(0).getFileLists().size();
                    for (int k = 0; k < topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getMyAnswerList().get(0).getFileLists().size(); k++) {
                        if(topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getMyAnswerList().size() != 0) {
                            final FileList fileList = topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getMyAnswerList().get(0).getFileLists().get(k);
                            // A file whose extra is the empty string is counted but left out of
                            // the grid. A null extra fails this test, so such a file is kept.
                            if(!"".equals(fileList.getAnswerExtra())) {
                                this.yourAnswerItems.add(fileList);
                            }
                            // Overwritten on each file, so the last question with files wins. Its
                            // first file's content follows the label, for example the second
                            // question's first file when two questions have files.
                            yourContentView.setText(getString(R.string.text_your_answer) + topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getMyAnswerList().get(0).getFileLists().get(0).getAnswerContent());
                        }
                    }
                }
            }
        }
        // Converts the collected student files into icons, types, file values and extras,
        // index-aligned, and the adapter takes its item count from the icon list.
        collectAnswerItems(count, this.yourAnswerItems, your_drawables, your_types, yourAnswerString, yourAnswerTexts, yourAnswerIds);
        yourAnswerAdapter.setImages(your_drawables, your_drawables.size(), yourAnswerTexts, your_types, yourAnswerIds);

        count = 0;
        for(int i=0;i<topicInfo.getMainTopicList().get(position).getTopicLists().size();i++) {
            for(int j = 0; j < topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().size(); j++) {
                // The first correct answer is read without a size check, so every question needs
                // at least one entry in its correct-answer list. A question whose first entry has
                // no file list is skipped.
                if (topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getSuccessAnswerList().get(0).getFileLists() == null) {
                    continue;
                }
                count = count + topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getSuccessAnswerList().get(0).getFileLists().size();
                for (int k = 0; k < topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getSuccessAnswerList().get(0).getFileLists().size(); k++) {
                    FileList fileList = topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getSuccessAnswerList().get(0).getFileLists().get(k);
                    if(!"".equals(fileList.getAnswerExtra())) {
                        this.correctAnswerItems.add(fileList);
                    }
                    // Same last-wins rule as the student label: the first file of the last
                    // question with correct files is shown.
                    correctContentView.setText(getString(R.string.text_true_answer) + topicInfo.getMainTopicList().get(position).getTopicLists().get(i).getQuestionLists().get(j).getSuccessAnswerList().get(0).getFileLists().get(0).getAnswerContent());
                }
            }
        }
        // The correct-answer pass appends its types to answerTypeIds after the student types.
        collectAnswerItems(count, correctAnswerItems, true_drawables, true_types, correctAnswerString, correctAnswerTexts, correctAnswerIds);
        trueAnswerAdapter.setImages(true_drawables, true_drawables.size(), correctAnswerTexts, true_types, correctAnswerIds);
    }

    /**
     * 收集答案文件的图标、类型、文件和额外信息
     * @return 第一个答案文件的内容
     */
    private String collectAnswerItems(int answerTitle, ArrayList<FileList> answerText, List<Drawable> drawableId, List<Integer> assetsId, String answerType, List<String> AnsweMp3Id, List<String> drawables) {

        // For each file, one entry is added to each output list, so the lists stay index-aligned.
        // The first argument is not read here. The lists receive: answerTypeIds and assetsId the
        // type, AnsweMp3Id the answer file, drawables the extra, and drawableId the icon.
        for (int i = 0; i < answerText.size(); i++) {
            final FileList fileList = answerText.get(i);
            // Reassigned on every pass to the first file's content. Java passes the reference by
            // value, so the caller's string field is not changed; only the return value carries
            // it.
            answerType = answerText.get(0).getAnswerContent();
            answerTypeIds.add(fileList.getAnswerType());
            AnsweMp3Id.add(fileList.getAnswerFile());
            drawables.add(fileList.getAnswerExtra());

            // Type codes 1 to 6 and 8 get their own icons; 7 and any other code fall through to
            // the generic icon. This matches setTypeIcon.
            final Drawable drawable = fileList.getAnswerType() == 1 ? getResources().getDrawable(R.drawable.word_small) :
                    fileList.getAnswerType() == 2 ? getResources().getDrawable(R.drawable.ppt_small) :
                            fileList.getAnswerType() == 3 ? getResources().getDrawable(R.drawable.exl_small):
                                    fileList.getAnswerType() == 4 ? getResources().getDrawable(R.drawable.pdf_small):
                                            fileList.getAnswerType() == 5 ? getResources().getDrawable(R.drawable.vid_small):
                                                    fileList.getAnswerType() == 6 ? getResources().getDrawable(R.drawable.pic_small):
                                                            fileList.getAnswerType() == 8 ? getResources().getDrawable(R.drawable.mp3_small):
                                                                    getResources().getDrawable(R.drawable.other_small);
            assetsId.add(fileList.getAnswerType());
            drawableId.add(drawable);
        }
        // Returns the first file's content, or the string passed in when the list is empty.
        return answerType;
    }

    /**
     * 显示单选题、多选题、听力选择题的选项及答案标记
     * @param view
     */

    private void showChoiceOptions(View view,QuestionList questionList) {

        // The same container as radioLayout. Rows are appended, not replaced, so calling this
        // twice would show the options twice.
        LinearLayout body = (LinearLayout) view.findViewById(R.id.radio_dowork_fragment);
        int answerListSize = questionList.getAnswerLists().size();

        // Collects the first file content of each correct entry and of each student entry. Entries
        // without files are skipped.
        List<String> correctAnswerLists = new ArrayList<>();
        int successAnswerListSize = questionList.getSuccessAnswerList().size();
        for (int i = 0; i < successAnswerListSize ; i ++) {
            final AnswerInfo answerInfo = questionList.getSuccessAnswerList().get(i);
            if(answerInfo.getFileLists() != null && answerInfo.getFileLists().size() > 0) {
                correctAnswerLists.add(answerInfo.getFileLists().get(0).getAnswerContent());
            }
        }
        List<String> yourAnswerLists = new ArrayList<>();
        int myAnswerListSize = questionList.getMyAnswerList().size();
        for (int i = 0; i < myAnswerListSize ; i ++) {
            final AnswerInfo answerInfo = questionList.getMyAnswerList().get(i);
            if(answerInfo.getFileLists() != null && answerInfo.getFileLists().size() > 0) {
                yourAnswerLists.add(answerInfo.getFileLists().get(0).getAnswerContent());
            }
        }
        List<TextView> endChoiceTypeViews = new ArrayList<>();
        // One row per option, each drawn in the plain ring style with its letter and with its
        // content loaded when not empty.
        for (int i = 0; i < answerListSize; i++) {
            final AnswerInfo  answerInfo = questionList.getAnswerLists().get(i);
            final View viewList=View.inflate(getActivity(),R.layout.item_read_layout,null);
            body.addView(viewList);
            final WebView viewItemWeb=(WebView)viewList.findViewById(R.id.web_radio_dowork_fragment);
            final TextView viewItemTextView=(TextView)viewList.findViewById(R.id.tv_radio_dowork_fragment);
            viewItemTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
            viewItemTextView.setText(answerInfo.getAnswerTitle());
            viewItemTextView.setTextColor(getResources().getColor(R.color.actionbar_bg));

            if (answerInfo.getAnswerContent()!=null&& !"".equals(answerInfo.getAnswerContent())) {
                loadContentHtml(viewItemWeb,answerInfo.getAnswerContent());
            }
            endChoiceTypeViews.add(viewItemTextView);
            /**
             *（1）设置你的答案（你的答案正确/错误）
             *（2）设置正确答案
             */
            if(topicInfo.getAnswerState()==0){
                // Before grading (answerState 0), only the student's choices are marked. Matching
                // is done character by character, so a single stored answer "AC" marks both option
                // A and option C.
                for (int m = 0; m < yourAnswerLists.size(); m ++) {
                    final char[] answerChars = yourAnswerLists.get(m).toCharArray();
                    for (int j = 0, length = answerChars.length; j < length; j ++) {
                        final String letter = String.valueOf(answerChars[j]);
                        if(answerInfo.getAnswerTitle().equals(letter)){
                            viewItemTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press_circle));
                            viewItemTextView.setText(answerInfo.getAnswerTitle());
                            viewItemTextView.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                }
            }else {
                //设置你的答案错误的答案，正确的答案
                for (int n=0; n<yourAnswerLists.size();n++){
                    // After grading, each option the student chose is first given the error style.
                    // The correct-answer pass below then overrides that for letters that were
                    // correct.
                    final char[] answerChars = yourAnswerLists.get(n).toCharArray();
                    for (int j = 0, length = answerChars.length; j < length; j ++) {
                        final String letter = String.valueOf(answerChars[j]);
                        if(answerInfo.getAnswerTitle().equals(letter)){
                            viewItemTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_circle_press_error));
                            viewItemTextView.setText(answerInfo.getAnswerTitle());
                            viewItemTextView.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                }

                // 标记正确答案，同时也是你的答案时标为选中
                for (int m = 0; m < correctAnswerLists.size(); m ++) {
                    // Correct letters get the standard style, or the key style when the student
                    // also chose them. With student "AC" and correct "AB": A gets the key style, B
                    // the standard style, C the error style, and D stays the plain ring.
                    final char[] answerChars = correctAnswerLists.get(m).toCharArray();

                    for (int j = 0, length = answerChars.length; j < length; j ++) {
                        final String letter = String.valueOf(answerChars[j]);
                        if(answerInfo.getAnswerTitle().equals(letter)){
                            viewItemTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_standard_a));
                            viewItemTextView.setText(answerInfo.getAnswerTitle());
                            viewItemTextView.setTextColor(getResources().getColor(R.color.actionbar_bg));

                            // Checks whether this correct letter also appears among the student's
                            // characters.
                            for(int n=0;n<yourAnswerLists.size();n++){
                                final char[] yourLetterChars = yourAnswerLists.get(n).toCharArray();

                                for(int k=0; k<yourLetterChars.length; k++) {
                                    final String yopurletter = String.valueOf(yourLetterChars[k]);
                                    if(letter.equals(yopurletter)){
                                        viewItemTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_key_a));
                                        viewItemTextView.setText(answerInfo.getAnswerTitle());
                                        viewItemTextView.setTextColor(getResources().getColor(R.color.white));
                                    }
                                }
                            }
                        }

                        }
                    }
                }
            }
        }


    /**
     * 判断题选项及答案标记
     */

    private void showJudgeOptions(View view,QuestionList questionList) {
        // Both images start with their default drawables, which remain unless a branch below
        // changes them.
        leftChoiceImage=(ImageView)view.findViewById(R.id.left_choice_dowork_fragment);
        rightChoiceImage=(ImageView)view.findViewById(R.id.right_choice_dowork_fragment);
        leftChoiceImage.setImageResource(R.drawable.btn_yuanjiao_correct);
        rightChoiceImage.setImageResource(R.drawable.btn_f_error);

        String correctAnswer = "";
        String yourAnswer = "";
        // Uses only the first file of the first answer entry; a missing or null content becomes an
        // empty string.
        if (questionList.getSuccessAnswerList().size() > 0 && questionList.getSuccessAnswerList().get(0).getFileLists() != null
                && questionList.getSuccessAnswerList().get(0).getFileLists().size() > 0) {
            if (questionList.getSuccessAnswerList().get(0).getFileLists().get(0).getAnswerContent() != null) {
                correctAnswer = questionList.getSuccessAnswerList().get(0).getFileLists().get(0).getAnswerContent();
            } else {
                correctAnswer = "";
            }
        }
        if (questionList.getMyAnswerList().size() > 0 && questionList.getMyAnswerList().get(0).getFileLists() != null
                && questionList.getMyAnswerList().get(0).getFileLists().size() > 0) {
            if (questionList.getMyAnswerList().get(0).getFileLists().get(0).getAnswerContent() != null) {
                yourAnswer = questionList.getMyAnswerList().get(0).getFileLists().get(0).getAnswerContent();
            } else {
                yourAnswer = "";
            }
        }
        //答题状态为0时只标记你的答案
        if(topicInfo.getAnswerState()==0){
            // Before grading (answerState 0), only the side the student picked is marked: A or T
            // for the left image, B or F for the right. Any other answer keeps both defaults.
            if("A".equals(yourAnswer)||"T".equals(yourAnswer)){
                yourTextView.setText(getResources().getString(R.string.text_true_S_answer));
                leftChoiceImage.setImageResource(R.drawable.btn_t_correct);
                rightChoiceImage.setImageResource(R.drawable.btn_f_error);
            }else if("B".equals(yourAnswer)||"F".equals(yourAnswer)){
                yourTextView.setText(getResources().getString(R.string.text_fluse_S_answer));
                leftChoiceImage.setImageResource(R.drawable.btn_yuanjiao_correct);
                rightChoiceImage.setImageResource(R.drawable.btn_yuanjiao_error);
            }else {
                leftChoiceImage.setImageResource(R.drawable.btn_yuanjiao_correct);
                rightChoiceImage.setImageResource(R.drawable.btn_f_error);
            }
        }else {//根据正确答案做出选择
            // After grading, the pair of drawables depends on both the student's letter and the
            // correct letter. Each combination sets the answer texts as well, and initView
            // replaces those texts afterwards.
            if ("A".equals(yourAnswer)||"T".equals(yourAnswer)){
                yourTextView.setText(getResources().getString(R.string.text_true_S_answer));
                if ("T".equals(correctAnswer)||"A".equals(correctAnswer)){
                    correctTextView.setText(getResources().getString(R.string.text_fluse_S_answer));
                    leftChoiceImage.setImageResource(R.drawable.succee_true_0);
                    rightChoiceImage.setImageResource(R.drawable.btn_f_error);
                }else {
                    correctTextView.setText(getResources().getString(R.string.text_true_S_answer));
                    rightChoiceImage.setImageResource(R.drawable.succee_true_l);
                    leftChoiceImage.setImageResource(R.drawable.hong_true);
                }
            }else if("B".equals(yourAnswer)||"F".equals(yourAnswer)){
                yourTextView.setText(getResources().getString(R.string.text_fluse_S_answer));
                if ("F".equals(correctAnswer)||"B".equals(correctAnswer)){
                    correctTextView.setText(getResources().getString(R.string.text_fluse_S_answer));
                    rightChoiceImage.setImageResource(R.drawable.succee_true);
                    leftChoiceImage.setImageResource(R.drawable.btn_yuanjiao_correct);
                }else {
                    correctTextView.setText(getResources().getString(R.string.text_true_S_answer));
                    rightChoiceImage.setImageResource(R.drawable.hong_erro);
                    leftChoiceImage.setImageResource(R.drawable.succee_true_2);
                }
            }else {
                // With no recognizable student answer, only the correct side gets a highlighted
                // image.
                if ("F".equals(correctAnswer)||"B".equals(correctAnswer)){
                    correctTextView.setText(getResources().getString(R.string.text_fluse_S_answer));
                    rightChoiceImage.setImageResource(R.drawable.succee_true_l);
                    leftChoiceImage.setImageResource(R.drawable.btn_yuanjiao_correct);
                }else {
                    correctTextView.setText(getResources().getString(R.string.text_true_S_answer));
                    leftChoiceImage.setImageResource(R.drawable.succee_true_2);
                    rightChoiceImage.setImageResource(R.drawable.btn_f_error);
                }
            }
        }

    }
    /**
     * 补全对话的选项字母，点击切换选中状态
     */
    private void showOptionLetters(final View view) {
        // Uses only the first topic list and makes one option row for each of its questions.
        final ArrayList<QuestionList> allItems = topicInfo.getMainTopicList().get(position).getTopicLists().get(0).getQuestionLists();
        final int itemListSize = allItems.size();
        optionLetterViews = new ArrayList<>();
        for (int i = 0; i < allItems.size(); i++) {
            final View viewList=View.inflate(getActivity(),R.layout.item_read_layout,null);
            buquanLayout.addView(viewList);
            final WebView viewItemWeb=(WebView)viewList.findViewById(R.id.web_radio_dowork_fragment);
            final TextView viewItemTextView=(TextView)viewList.findViewById(R.id.tv_radio_dowork_fragment);
            viewItemTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
            // Indexes 0 to 17 get the letters A to R. Row 18 and later keep whatever text the row
            // layout starts with.
            switch (i){
                case 0:
                    viewItemTextView.setText("A");
                    break;
                case 1:
                    viewItemTextView.setText("B");
                    break;
                case 2:
                    viewItemTextView.setText("C");
                    break;
                case 3:
                    viewItemTextView.setText("D");
                    break;
                case 4:
                    viewItemTextView.setText("E");
                    break;
                case 5:
                    viewItemTextView.setText("F");
                    break;
                case 6:
                    viewItemTextView.setText("G");
                    break;
                case 7:
                    viewItemTextView.setText("H");
                    break;
                case 8:
                    viewItemTextView.setText("I");
                    break;
                case 9:
                    viewItemTextView.setText("J");
                    break;
                case 10:
                    viewItemTextView.setText("K");
                    break;
                case 11:
                    viewItemTextView.setText("L");
                    break;
                case 12:
                    viewItemTextView.setText("M");
                    break;
                case 13:
                    viewItemTextView.setText("N");
                    break;
                case 14:
                    viewItemTextView.setText("O");
                    break;
                case 15:
                    viewItemTextView.setText("P");
                    break;
                case 16:
                    viewItemTextView.setText("Q");
                    break;
                case 17:
                    viewItemTextView.setText("R");
                    break;
            }
            viewItemTextView.setTextColor(getResources().getColor(R.color.actionbar_bg));
            if (allItems.get(i).getQuestionContent() != null && !"".equals(allItems.get(i).getQuestionContent())) {
                loadContentHtml(viewItemWeb,allItems.get(i).getQuestionContent());
            }

            final QuestionList questionList = allItems.get(i);
            viewItemTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The selected state lives in the QuestionList object's expanded flag, not in
                    // the view. It therefore stays with the shared model, and each tap flips it
                    // along with the style.
                    if (!questionList.isExpanded()) {
                        viewItemTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press_circle));
                        viewItemTextView.setTextColor(getResources().getColor(R.color.white));
                        questionList.setExpanded(true);
                    } else {
                        viewItemTextView.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
                        viewItemTextView.setTextColor(getResources().getColor(R.color.actionbar_bg));
                        questionList.setExpanded(false);
                    }
                }
            });
            optionLetterViews.add(viewItemTextView);
        }

    }

    /**
     * Picks the attachment icon from the file type code: 1 to 6 and 8 each have an icon, anything
     * else gets the generic one. It sets the background, not the image source.
     */
    public void setTypeIcon(final int fileType, final ImageView imv_help_type_icon) {
        if (fileType == 1) {
            imv_help_type_icon.setBackgroundResource(R.drawable.word_small);
            return;
        }
        if (fileType == 2) {
            imv_help_type_icon.setBackgroundResource(R.drawable.ppt_small);
            return;
        }
        if (fileType == 3) {
            imv_help_type_icon.setBackgroundResource(R.drawable.exl_small);
            return;
        }
        if (fileType == 4) {
            imv_help_type_icon.setBackgroundResource(R.drawable.pdf_small);
            return;
        }
        if (fileType == 5) {
            imv_help_type_icon.setBackgroundResource(R.drawable.vid_small);
            return;
        }
        if (fileType == 6) {
            imv_help_type_icon.setBackgroundResource(R.drawable.pic_small);
            return;
        }
        if (fileType == 8) {
            imv_help_type_icon.setBackgroundResource(R.drawable.mp3_small);
            return;
        }
        imv_help_type_icon.setBackgroundResource(R.drawable.other_small);
    }
    /**
     * 设置小题的ViewPager
     */
    private void initSubTopicPager() {
        fragmentManager = getChildFragmentManager();
        // Keeps one page on each side of the current one alive.
        pageViewPager.setOffscreenPageLimit(1);
        final ArrayList<AnswerResultFragment> mChilds = new ArrayList<>();
        // Pages are built only when the main topic has more than one topic list; with one or none
        // the adapter is empty. Three topic lists give three AnswerResultFragments, each given its
        // index and the full list.
        if(topicInfo.getMainTopicList().get(position).getTopicLists() != null &&topicInfo.getMainTopicList().get(position).getTopicLists().size()>1){
        pageCount= topicInfo.getMainTopicList().get(position).getTopicLists().size();
        for (int j = 0; j < pageCount; j++) {
            mChilds.add(AnswerResultFragment.newInstance(j, topicInfo.getMainTopicList().get(position).getTopicLists()));
        }}

        pageViewPager.setAdapter(new QuestionPagerAdapter(fragmentManager, mChilds));
        // Starts on the first sub-topic; the depth transformer animates page changes.
        pageViewPager.setCurrentItem(0);
        pageViewPager.addOnPageChangeListener(new QuestionPageChangeListener());
        pageViewPager.setPageTransformer(true, new DepthPageTransformer());
    }
    /**
     * 初始化各布局的显示状态
     */
    public void resetPanels() {
        // Default visibility of the panels before the type switch adjusts them: the three answer
        // panels and the juJe panel are hidden, while the popup and buquan areas are shown.
        choiceLayout.setVisibility(View.GONE);//进入时首先隐藏
        radioLayout.setVisibility(View.GONE);
        submitLayout.setVisibility(View.GONE);
        pupRelativeLayout.setVisibility(View.VISIBLE);
        juJeRelativeLayout.setVisibility(View.GONE);
        buquanLinear.setVisibility(View.VISIBLE);
        popupLinear.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDismiss() {

        // Called when the unit popup closes by any route, so the indicator checkbox always ends
        // unchecked.
        this.whichCheckBox.setChecked(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
    /**
     * 加载html内容
     */
    @SuppressLint("AddJavascriptInterface")
    private void loadQuestionHtml(WebView webView, String buttonQuestion) {
        // Wide viewport, overview mode and single-column layout make the HTML fit the view width.
        // JavaScript is needed for the bundled scripts and the bridge.
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        final JavascriptInte jsInterface = new JavascriptInte();
        // The bridge object is exposed to page scripts under the name "android", and its callback
        // is routed to onJsCallback.
        webView.addJavascriptInterface(jsInterface, "android");
        /**
         * js回调
         */
        jsInterface.setJavascriptCallback(new JavascriptInte.JavascriptCallback() {
            @Override
            public void onResult(final String value, final int type) {
                QuestionFragment2.this.onJsCallback(value, type);
            }
        });
        // The fragment is wrapped in a full page. The asset base URL lets the relative css and js
        // paths load from the app's assets, and init is called with empty data once the document
        // is ready.
        webView.loadDataWithBaseURL("file:///android_asset/", "<!doctype html><html lang=\"zh-cn\"><head>\n" +
                "<meta name=\"viewport\" content=\"initial-scale=1, user-scalable=0, minimal-ui\" charset=\"UTF-8\"><title></title>\n" +
                "<link rel=\"stylesheet\" href=\"css/stuque.css\"><link rel=\"stylesheet\" href=\"css/mathquill.css\"><script src=\"js/jquery.min.js\"></script><script src=\"js/stuque.js\"></script></head><body>"
                + buttonQuestion + "<script>$(function(){var data = \"\";init(data); });</script></body></html>", "text/html", "utf-8", null);

        // Link handling for this page goes through QuestionWebClient.
        webView.setWebViewClient(new QuestionWebClient());
    }

    private void loadContentHtml(WebView webView,String mainTopicAnalysis) {
        // A null string leaves the WebView untouched, with no settings, bridge or content applied.
        // The page shell is the same as in loadQuestionHtml apart from the missing doctype.
        if(mainTopicAnalysis!=null) {
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setJavaScriptEnabled(true);
            final JavascriptInte jsInterface = new JavascriptInte();
            webView.addJavascriptInterface(jsInterface, "android");
            /**
             * js回调
             */
            jsInterface.setJavascriptCallback(new JavascriptInte.JavascriptCallback() {
                @Override
                public void onResult(final String value, final int type) {
                    QuestionFragment2.this.onJsCallback(value, type);
                }
            });
            webView.loadDataWithBaseURL("file:///android_asset/", "<html >\n" +
                    "<head>\n" +
                    "<meta name=\"viewport\" content=\"initial-scale=1, user-scalable=0, minimal-ui\" charset=\"UTF-8\"><title></title>\n" +
                    "<link rel=\"stylesheet\" href=\"css/stuque.css\"><link rel=\"stylesheet\" href=\"css/mathquill.css\"><script src=\"js/jquery.min.js\"></script><script src=\"js/stuque.js\"></script></head><body>"
                    + mainTopicAnalysis + "<script>$(function(){var data = \"\";init(data); });</script></body></html>", "text/html", "utf-8", null);

            webView.setWebViewClient(new QuestionWebClient());
        }
    }

    /**
     * 处理js回调，根据ansId切换到对应的小题
     * @param value
     * @param type
     */
    private void onJsCallback(final String value, final int type) {
        // Work is posted to mainHandler so that it runs on that handler's thread, since it changes
        // the pager.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                final JSONObject obj = new JSONObject(value);
                if (!obj.isNull("value") && obj.get("value") instanceof String) {
                    String mValue = obj.getString("value");
                }
                if (!obj.isNull("content") && obj.get("content") instanceof String) {
                    String content = obj.getString("content");
                }
                // Defaults to "1" when the message has no string ansId.
                String ansId = "1";
                if (!obj.isNull("ansId") && obj.get("ansId") instanceof String) {
                    ansId = obj.getString("ansId");
                }
                String queId = "";
                if (!obj.isNull("queId") && obj.get("queId") instanceof String) {
                    queId = obj.getString("queId");
                }
                // Searches every question of every main topic for one whose id equals ansId. The
                // break leaves only the innermost loop, so a later match in another topic list or
                // main topic overwrites the indexes, and the last match wins.
                for (int i = 0; i < topicInfo.getMainTopicList().size(); i++) {
                    for (int j = 0; j < topicInfo.getMainTopicList().get(i).getTopicLists().size(); j++) {
                        for (int k = 0; k < topicInfo.getMainTopicList().get(i).getTopicLists().get(j).getQuestionLists().size(); k++) {
                            if(ansId.equals(topicInfo.getMainTopicList().get(i).getTopicLists().get(j).getQuestionLists().get(k).getQuestionId())) {
                                topicIndex = i;
                                partIndex = j;
                                itemIndex = k;
                                break;
                            }
                        }
                    }
                }
                // Pages to the matched topic-list index unless this main topic is type 10. The
                // index comes from whichever main topic matched, not necessarily this fragment's.
                if(topicInfo.getMainTopicList().get(position).getMainTopicType() != 10) {
                    pageViewPager.setCurrentItem(partIndex);
                }
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the pager stays where it is.
                e.printStackTrace();
            }
        }
    });


}
    /**
     * Keeps asset links inside the WebView and hands every other link to an external viewer.
     */
    private class QuestionWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Asset URLs are reloaded in the same view and marked as handled.
            if (url != null && url.startsWith("file:///android_asset/")) {
                view.loadUrl(url);
                return true;
            }
            if (url != null) {
                try {
                    // Other URLs open with ACTION_VIEW. When no app can handle them the exception
                    // is logged, and nothing else happens.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
            // Returning true for every URL means the WebView never navigates on its own.
            return true;
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
        }
    }


    /**
     * 小题页面适配器
     */
    public class QuestionPagerAdapter extends FragmentPagerAdapter {

        /**
         * A fixed list built before the adapter is created; its size is the page count.
         */
        ArrayList<AnswerResultFragment> pages;

        public QuestionPagerAdapter(final FragmentManager fragmentManager, final ArrayList<AnswerResultFragment> pages) {
            super(fragmentManager);
            this.pages = pages;
        }

        @Override
        public int getCount() {

            return pages.size();
        }



        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance for the page index; FragmentPagerAdapter asks for it
            // only when the fragment manager has no fragment for that page yet.
            return pages.get(position);
        }
    }

    /**
     * 小题页面切换监听
     */
    class QuestionPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(final int arg0) {

        }

        @Override
        public void onPageScrolled(final int arg0, final float arg1, final int arg2) {
        }

        @Override
        public void onPageSelected(final int i) {
            // Runs only when a topic list follows the selected page. With three lists, selecting
            // page 0 sends the first question id of list 1, and selecting page 2 sends nothing.
            if(topicInfo.getMainTopicList().get(position).getTopicLists().size()-1 > i) {
                // Assumes the next topic list has at least one question.
                nextQuestionId = topicInfo.getMainTopicList().get(position).getTopicLists().get(i+1).getQuestionLists().get(0).getQuestionId();
                if (mainContentWebView != null) {
                    // Calls the stem page's updateTopicState function with that id. It is skipped
                    // when no stem content was loaded.
                    mainContentWebView.loadUrl("javascript:updateTopicState('" + nextQuestionId + "')");
                }
            }
        }

    }
}
