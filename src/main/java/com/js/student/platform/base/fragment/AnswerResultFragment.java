/*
 * Shows the graded result for one topic in a paged answer list: the topic and its analysis as
 * HTML, the learner's answer beside the correct one, a verdict, and, for subjective topics, the
 * attached files. newInstance stores the topic index and the whole topic list in the arguments,
 * onCreateView reads them back, and initView depends on both and builds every view from
 * topicInfos.get(position). initView joins the answer texts itself, then passes judgment topics to
 * bindJudgeAnswer, option topics to bindOptionViews and subjective topics to bindGridAnswers,
 * which uses collectAnswers for the file icons. The shared SessionData position switches between
 * marking only the learner's choice and also showing correct answers and verdicts, and every HTML
 * view goes through loadHtml.
 */
package com.js.student.platform.base.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.AnswerInfo;
import com.js.student.platform.api.entity.FileList;
import com.js.student.platform.api.entity.QuestionList;
import com.js.student.platform.api.entity.TopicListInfo;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.adapter.WorkHelpImageAdapter;
import com.js.student.platform.base.bean.JavascriptInte;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.util.Logger;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

//答题结果页
public class AnswerResultFragment extends BaseFragment {

    WebView readWebView, analysisWebView; //题型详情,题目解析
    TextView  numText, totalText; //页数
    TextView  correctText, yourText, judgeText, typeText;//答案显示
    LinearLayout itemQuestionLayout;  //选项的添加
    /**
     * Index of the shown topic in topicInfos, read from the "type" argument; the page label shows
     * it plus one.
     */
    int position = 0;
    ImageView correctIcon, analysisIcon, leftChoiceIcon, rightChoiceIcon;
    /**
     * Every topic of the set; only the entry at position is read for content, while the list size
     * gives the page total.
     */
    ArrayList<TopicListInfo> topicInfos;
    TextView yourContentText, correctContentText, noCorrectedText;
    private LinearLayout correctSubmitLayout, judgeLayout, correctContentLayout;

    /**
     * These lists and the two attachment lists below are recreated on each bindGridAnswers call
     * and handed to the grid adapters, so they only hold data for subjective topics.
     */
    List<String> trueAnswerExtras;
    List<String> trueAnswerTexts;
    List<String> answerExtras;
    List<String> answerTexts;
    List<Integer> typeIds ;
    List<Integer> optionTypes ;
    TextView extraText;
    ArrayList<FileList> yourAttachmentArray;
    String yourAnswerBuffer = "";
    ArrayList<FileList> yourAttachmentArrays;
    String trueAnswerBuffer = "";

    /**
     * The type argument is the topic's index, not a topic type: it is stored under "type" and read
     * back into position by onCreateView.
     */
    public static AnswerResultFragment newInstance(int type, ArrayList<TopicListInfo> topicInfos) {
        AnswerResultFragment answerResultFragment = new AnswerResultFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        // The list is stored as a Serializable, so TopicListInfo and the entities nested in it
        // must stay serializable for the arguments bundle to be saved.
        bundle.putSerializable("mTopicInfo", topicInfos);
        answerResultFragment.setArguments(bundle);

        return answerResultFragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and reads arguments; initView looks up the views later and relies on the
        // position and topicInfos values set here.
        View view = inflater.inflate(R.layout.fragment_multiselect, container, false);
        //保存点击的是第几个的index
        Bundle bundle = getArguments();
        // Without arguments, position stays 0 and topicInfos stays null, so initView would fail on
        // topicInfos.size().
        if (bundle != null) {
            position = bundle.getInt("type");
            // The cast is unchecked, so a list with another element type would only fail when an
            // entry is read.
            topicInfos = (ArrayList<TopicListInfo>) bundle.getSerializable("mTopicInfo");
        }
        return view;
    }


    @Override
    protected void initView(final View view) {
        numText = (TextView) view.findViewById(R.id.text_viewpager_num);
        // The page label is one-based: position 2 shows "3".
        numText.setText("" + (position + 1));
        totalText = (TextView) view.findViewById(R.id.text_viewpager_totle);
        totalText.setText("" + topicInfos.size());
        correctIcon = (ImageView) view.findViewById(R.id.corret_ig);
        yourContentText = (TextView) view.findViewById(R.id.your_content);
        correctContentText = (TextView) view.findViewById(R.id.corrt_content);
        noCorrectedText = (TextView) view.findViewById(R.id.nocorrected_tv);
        typeText = (TextView) view.findViewById(R.id.text_type);


        // Answer states 0 and 3 both show the error icon, 1 shows the half-right icon and 2 the
        // correct icon. Any other value keeps the layout's default image, and the subjective
        // branch and the final visibility pass below can still change this icon.
        switch (topicInfos.get(position).getAnswerState()) {
            case 0:
                correctIcon.setImageResource(R.mipmap.icon_result_error);
                break;
            case 1://半对
                correctIcon.setImageResource(R.mipmap.icon_result_bandui);
                break;
            case 2://全对
                correctIcon.setImageResource(R.mipmap.icon_result_correct);
                break;
            case 3://全错
                correctIcon.setImageResource(R.mipmap.icon_result_error);
                break;
        }


        // Row holding the judgment and option widgets. It is attached to itemQuestionLayout only
        // when the topic has a topicId, and both widget groups stay hidden until the option count
        // picks one.
        final View questionItemView = View.inflate(getContext(), R.layout.item_select_layout, null);

        LinearLayout multiSelectLayout = (LinearLayout) questionItemView.findViewById(R.id.choice_dowork_fragment);
        LinearLayout radioLayout = (LinearLayout) questionItemView.findViewById(R.id.radio_dowork_fragment);

        itemQuestionLayout = (LinearLayout) view.findViewById(R.id.item_question_ll);
        readWebView = (WebView) view.findViewById(R.id.webview_read);
        multiSelectLayout.setVisibility(View.GONE);
        radioLayout.setVisibility(View.GONE);

        // 控件显示数据
        LinearLayout submitLayout = (LinearLayout) view.findViewById(R.id.submit_dowork_fragemnt);
        // Submitting is never offered on the result page, so the submit bar is hidden here and
        // again further down.
        submitLayout.setVisibility(View.GONE);
        correctText = (TextView) view.findViewById(R.id.corret_text);
        yourText = (TextView) view.findViewById(R.id.your_textview);
        judgeText = (TextView) view.findViewById(R.id.panduan_textview);
        analysisWebView = (WebView) view.findViewById(R.id.jiexi_webview);

        // The joined answer texts below walk every question of the topic, while the option widgets
        // further down use only the first question.
        int questionListSize = topicInfos.get(position).getQuestionLists().size();

        String mCorretText = "";
        String yourContent = "";
        // The topic type decides how answer texts are joined. This matters because the two joined
        // strings are later compared by exact equality to judge the answer.
        int anInt = Integer.valueOf(topicInfos.get(position).getTopicType());
        // Fill-in style types 3, 8, 10 and 12 number each question and end every answer with a
        // comma and a space: correct answers "x" and "y" in two questions give "(1)x, (2)y, ".
        // Only the first file of each answer entry is read. An entry without files is skipped, yet
        // the numbering still follows the question index, so later questions keep their numbers.
        if (anInt == 3 || anInt == 10 || anInt == 8||anInt==12) {
            for (int i = 0; i < questionListSize; i++) {
                QuestionList questionList = topicInfos.get(position).getQuestionLists().get(i);
                Logger.logInfo("mCorretText", "==q==" + questionList.toString());
                for (int j = 0; j < questionList.getSuccessAnswerList().size(); j++) {
                    if (questionList.getSuccessAnswerList().get(j).getFileLists() != null && questionList.getSuccessAnswerList().get(j).getFileLists().size() > 0) {
                        mCorretText += "(" + (i + 1) + ")" + questionList.getSuccessAnswerList().get(j).getFileLists().get(0).getAnswerContent() + ", ";
                    }
                }
                for (int j = 0; j < questionList.getMyAnswerList().size(); j++) {
                    if (questionList.getMyAnswerList().get(j).getFileLists() != null && questionList.getMyAnswerList().get(j).getFileLists().size() > 0) {
                        yourContent += "(" + (i + 1) + ")" + questionList.getMyAnswerList().get(j).getFileLists().get(0).getAnswerContent() + ", ";
                    }
                }
            }
        } else if (anInt==11) {

            for (int i = 0; i < questionListSize; i++) {
                QuestionList questionList = topicInfos.get(position).getQuestionLists().get(i);
                if (questionList.getSuccessAnswerList().size() > 0 && questionList.getSuccessAnswerList().get(0).getFileLists() != null && questionList.getSuccessAnswerList().get(0).getFileLists().size() > 0) {
                    mCorretText += questionList.getSuccessAnswerList().get(0).getFileLists().get(0).getAnswerContent() + " ";
                }
                if (questionList.getMyAnswerList().size() > 0 && questionList.getMyAnswerList().get(0).getFileLists() != null && questionList.getMyAnswerList().get(0).getFileLists().size() > 0) {
                    yourContent += questionList.getMyAnswerList().get(0).getFileLists().get(0).getAnswerContent() + " ";
                }
            }
        } else {
            // All other types join the first file content of every answer with a trailing space. A
            // multiple-choice answer of A and C becomes "A C ", and it must match the correct
            // string in the same order to count as right.
            for (int i = 0; i < questionListSize; i++) {
                QuestionList questionList = topicInfos.get(position).getQuestionLists().get(i);
                Logger.logInfo("mCorretText", "==q==" + questionList.toString());
                //正确答案
                for (int j = 0; j < questionList.getSuccessAnswerList().size(); j++) {
                    if (questionList.getSuccessAnswerList().get(j).getFileLists() != null && questionList.getSuccessAnswerList().get(j).getFileLists().size() > 0) {
                        mCorretText += questionList.getSuccessAnswerList().get(j).getFileLists().get(0).getAnswerContent() + " ";
                    }
                }
                // 自己选择的答案
                for (int j = 0; j < questionList.getMyAnswerList().size(); j++) {
                    if (questionList.getMyAnswerList().get(j).getFileLists() != null && questionList.getMyAnswerList().get(j).getFileLists().size() > 0) {
                        yourContent += questionList.getMyAnswerList().get(j).getFileLists().get(0).getAnswerContent() + " ";
                    }
                }
            }
        }

        // These are the raw joined strings; for judgment topics, bindJudgeAnswer may replace both
        // with localized labels.
        correctText.setText(mCorretText);
        yourText.setText(yourContent);

        // Colour on the learner's answer is only applied to single-choice topics when the session
        // position is 1; otherwise the layout colour stays.
        if (SessionData.getInstance().getPosition() == 1 && anInt == 1) {
            if (mCorretText.equals(yourContent)) {
                yourText.setTextColor(getResources().getColor(R.color.color_39af6f));
            } else {
                yourText.setTextColor(getResources().getColor(R.color.color_ff3c37));
            }

        }
        // Two empty strings count as equal, so a topic with no answers on either side is first
        // marked correct, though the final pass hides the judgment layout when the correct text is
        // blank. For judgment topics, bindJudgeAnswer may rewrite this text later.
        if (mCorretText.equals(yourContent)) {
            judgeText.setTextColor(getResources().getColor(R.color.color_39af6f));
            judgeText.setText(getResources().getString(R.string.text_true_your_answer));
        } else {
            judgeText.setTextColor(getResources().getColor(R.color.color_ff3c37));
            judgeText.setText(getResources().getString(R.string.text_fluse_your_answer));
        }
        // The label uses the same numeric type; a type outside 1 to 12 leaves the label unchanged.
        switch (Integer.valueOf(topicInfos.get(position).getTopicType())) {
            case 1:
                typeText.setText("单选题");
                break;
            case 2:
                typeText.setText("多选题");
                break;
            case 3:
                typeText.setText("填空题");
                break;
            case 4:
                typeText.setText("判断题");
                break;
            case 5:
                typeText.setText("阅读理解");
                break;
            case 6:
                typeText.setText("完形填空");
                break;
            case 7:
                typeText.setText("听力选择");
                break;
            case 8:
                typeText.setText("听力填空");
                break;
            case 9:
                typeText.setText("听力判断");
                break;
            case 10:
                typeText.setText("补全对话");
                break;
            case 11:
                typeText.setText("主观题");
                // For subjective topics, sortIndex 0 shows the not-yet-marked icon, and any other
                // value shows the score text that bindGridAnswers fills instead. The final
                // visibility pass still decides whether correctIcon is shown.
                if(topicInfos.get(position).getSortIndex()==0){
                    noCorrectedText.setVisibility(View.GONE);
                    correctIcon.setImageResource(R.mipmap.icon_zhuguanti_weipigai);
                    correctIcon.setVisibility(View.VISIBLE);
                }else {
                    noCorrectedText.setVisibility(View.VISIBLE);
                    correctIcon.setVisibility(View.GONE);
                }
                break;
            case 12:
                typeText.setText("综合题");
                break;

        }


        // The analysis HTML comes from the shared session title, with a fixed placeholder when
        // that title is empty; a null title reaches loadHtml and loads nothing.
        if (!"".equals(SessionData.getInstance().getTitle())) {
            loadHtml(analysisWebView, SessionData.getInstance().getTitle());
        } else {
            loadHtml(analysisWebView, "略");
        }
        if (topicInfos.get(position).getTopicContent() != null) {
            loadHtml(readWebView, topicInfos.get(position).getTopicContent());
        }
        // Only subjective topics get the two attachment grids and the score text.
        if (topicInfos.get(position).getTopicType() == 11) {
            bindGridAnswers(view);
        }
        submitLayout.setVisibility(View.GONE);
        // Option widgets are built only for topics with a non-empty topicId. The loop bound of 1
        // means only the first question's options are shown, so the topic then needs at least one
        // question.
        if (topicInfos.get(position).getTopicId() != null && !"".equals(topicInfos.get(position).getTopicId())) {
            int listSize = topicInfos.get(position).getQuestionLists().size();
            for (int i = 0; i < 1; i++) {
                itemQuestionLayout.addView(questionItemView);
                // The option count of the first question picks the widget group below.
                int size = topicInfos.get(position).getQuestionLists().get(i).getAnswerLists().size();
                QuestionList questionList = topicInfos.get(position).getQuestionLists().get(i);
                if (questionList.getAnswerLists().size() > 0) {
                    // With two options, types 4 and 9 are treated as judgments and use the
                    // multi-select container, while any other type becomes a choice list. Three or
                    // more options also become a choice list, and a single option leaves both
                    // containers hidden.
                    if (size == 2) {
                        AnswerInfo answerInfo = topicInfos.get(position).getQuestionLists().get(i).getAnswerLists().get(0);
                        if (topicInfos.get(position).getTopicType() == 4 || topicInfos.get(position).getTopicType() == 9) {
                            multiSelectLayout.setVisibility(View.VISIBLE);
                            bindJudgeAnswer(questionItemView, questionList);
                        } else {
                            radioLayout.setVisibility(View.VISIBLE);
                            bindOptionViews(questionItemView, questionList);
                        }
                    } else if (size != 1) {
                        radioLayout.setVisibility(View.VISIBLE);
                        bindOptionViews(questionItemView, questionList);
                    }
                }
            }
        }


        // Final visibility pass: when no correct text was built, every result widget is hidden;
        // otherwise the session position alone decides. It runs after the subjective branch, so it
        // overrides the visibility that branch gave correctIcon.
        correctSubmitLayout = (LinearLayout) view.findViewById(R.id.corrt_submit_linearlayout);
        judgeLayout = (LinearLayout) view.findViewById(R.id.panduan_linearLayout);
        correctContentLayout = (LinearLayout) view.findViewById(R.id.corrt_content_linearlayout);
        analysisIcon = (ImageView) view.findViewById(R.id.ig_jiexi);
        if (mCorretText == null || "".equals(mCorretText.trim())) {
            correctIcon.setVisibility(View.GONE);
            analysisIcon.setVisibility(View.GONE);
            analysisWebView.setVisibility(View.GONE);
            correctSubmitLayout.setVisibility(View.GONE);
            judgeLayout.setVisibility(View.GONE);
            correctContentLayout.setVisibility(View.GONE);
        } else {
            if (SessionData.getInstance().getPosition() == 1) {
                analysisWebView.setVisibility(View.VISIBLE);
                analysisIcon.setVisibility(View.VISIBLE);
                correctSubmitLayout.setVisibility(View.VISIBLE);
                judgeLayout.setVisibility(View.VISIBLE);
                correctContentLayout.setVisibility(View.VISIBLE);
                correctIcon.setVisibility(View.VISIBLE);
            } else {
                correctIcon.setVisibility(View.GONE);
                analysisIcon.setVisibility(View.GONE);
                analysisWebView.setVisibility(View.GONE);
                correctSubmitLayout.setVisibility(View.GONE);
                judgeLayout.setVisibility(View.GONE);
                correctContentLayout.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Overrides the click hook with no action, so clicks routed here do nothing.
     */
    @Override
    public void onClick(View view) {

    }

    //判断题
    private void bindJudgeAnswer(View questionItemView, QuestionList questionList) {
        // Starts from the neutral pair of true and false icons; every branch below sets both icons
        // again.
        leftChoiceIcon = (ImageView) questionItemView.findViewById(R.id.left_choice_dowork_fragment);
        rightChoiceIcon = (ImageView) questionItemView.findViewById(R.id.right_choice_dowork_fragment);
        leftChoiceIcon.setImageResource(R.drawable.btn_yuanjiao_correct);
        rightChoiceIcon.setImageResource(R.drawable.btn_f_error);
        String correctAnswer = "";
        String yourAnswer = "";
        // Both answers default to empty. Only the first file of the first entry is read, and a
        // missing list, file or content leaves the default in place.
        if (questionList.getSuccessAnswerList().size() > 0 && questionList.getSuccessAnswerList().get(0).getFileLists() != null && questionList.getSuccessAnswerList().get(0).getFileLists().size() > 0 && questionList.getSuccessAnswerList().get(0).getFileLists().get(0).getAnswerContent() != null) {
            correctAnswer = questionList.getSuccessAnswerList().get(0).getFileLists().get(0).getAnswerContent();
        }

        if (questionList.getMyAnswerList() != null && questionList.getMyAnswerList().size() > 0 && questionList.getMyAnswerList().get(0).getFileLists() != null && questionList.getMyAnswerList().get(0).getFileLists().size() > 0) {
            if (questionList.getMyAnswerList() != null && questionList.getMyAnswerList().size() > 0 && questionList.getMyAnswerList().get(0).getFileLists().get(0).getAnswerContent() != null) {
                yourAnswer = questionList.getMyAnswerList().get(0).getFileLists().get(0).getAnswerContent();
            }
        }
        // With session position 0, only the learner's pick is marked; correctText and judgeText
        // keep what initView set.
        if (SessionData.getInstance().getPosition() == 0) {

            // A learner answer counts as true for "A", "T" or the localized true label, and as
            // false for "B", "F" or the localized false label. Anything else, an empty answer
            // included, marks neither side.
            if ("A".equals(yourAnswer) || "T".equals(yourAnswer) || getResources().getString(R.string.text_true_S_answer).equals(yourAnswer)) {
                yourText.setText(getResources().getString(R.string.text_true_S_answer));
                leftChoiceIcon.setImageResource(R.drawable.btn_t_correct);
                rightChoiceIcon.setImageResource(R.drawable.btn_f_error);
            } else if ("B".equals(yourAnswer) || "F".equals(yourAnswer) || getResources().getString(R.string.text_fluse_S_answer).equals(yourAnswer)) {
                yourText.setText(getResources().getString(R.string.text_fluse_S_answer));
                leftChoiceIcon.setImageResource(R.drawable.btn_yuanjiao_correct);
                rightChoiceIcon.setImageResource(R.drawable.btn_yuanjiao_error);
            } else {
                leftChoiceIcon.setImageResource(R.drawable.btn_yuanjiao_correct);
                rightChoiceIcon.setImageResource(R.drawable.btn_f_error);
            }
        } else {
            // In every other mode the correct answer is read as well, but only "F" or "B" make it
            // false, so an empty or any other correct answer counts as true. Each branch rewrites
            // the answer and verdict texts with localized labels, while judgeText keeps the colour
            // initView chose.
            if ("A".equals(yourAnswer) || "T".equals(yourAnswer) || getResources().getString(R.string.text_true_S_answer).equals(yourAnswer)) {
                yourText.setText(getResources().getString(R.string.text_true_S_answer));
                if ("F".equals(correctAnswer) || "B".equals(correctAnswer)) {
                    correctText.setText(getResources().getString(R.string.text_fluse_S_answer));
                    rightChoiceIcon.setImageResource(R.drawable.succee_true_l);
                    leftChoiceIcon.setImageResource(R.drawable.hong_true);
                    judgeText.setText(getResources().getString(R.string.text_fluse_your_answer));
                } else {
                    correctText.setText(getResources().getString(R.string.text_true_S_answer));
                    rightChoiceIcon.setImageResource(R.drawable.btn_f_error);
                    leftChoiceIcon.setImageResource(R.drawable.succee_true_0);
                    judgeText.setText(getResources().getString(R.string.text_true_your_answer));
                }

            } else if ("B".equals(yourAnswer) || "F".equals(yourAnswer) || getResources().getString(R.string.text_fluse_S_answer).equals(yourAnswer)) {
                yourText.setText(getResources().getString(R.string.text_fluse_S_answer));
                if ("F".equals(correctAnswer) || "B".equals(correctAnswer)) {
                    correctText.setText(getResources().getString(R.string.text_fluse_S_answer));
                    leftChoiceIcon.setImageResource(R.drawable.btn_yuanjiao_correct);
                    rightChoiceIcon.setImageResource(R.drawable.succee_true);
                    judgeText.setText(getResources().getString(R.string.text_true_your_answer));
                } else {
                    correctText.setText(getResources().getString(R.string.text_true_S_answer));
                    rightChoiceIcon.setImageResource(R.drawable.hong_erro);
                    leftChoiceIcon.setImageResource(R.drawable.succee_true_2);
                    judgeText.setText(getResources().getString(R.string.text_fluse_your_answer));
                }
            } else {
                // No recognised learner answer: the correct side is highlighted and the verdict
                // becomes the no-answer text.
                if (!"F".equals(correctAnswer) && !"B".equals(correctAnswer)) {
                    correctText.setText(getResources().getString(R.string.text_true_S_answer));
                    leftChoiceIcon.setImageResource(R.drawable.succee_true_2);
                    rightChoiceIcon.setImageResource(R.drawable.btn_f_error);
                    judgeText.setText(getResources().getString(R.string.text_no_your_answer));
                } else {
                    correctText.setText(getResources().getString(R.string.text_fluse_S_answer));
                    rightChoiceIcon.setImageResource(R.drawable.succee_true_l);
                    leftChoiceIcon.setImageResource(R.drawable.btn_yuanjiao_correct);
                    judgeText.setText(getResources().getString(R.string.text_no_your_answer));
                }
            }
        }
    }


    // 选项
    private void bindOptionViews(View questionItemView, QuestionList questionList) {
        // Options go into the radio container of the shared row, one inflated item for each entry
        // of getAnswerLists.
        LinearLayout linearLayout = (LinearLayout) questionItemView.findViewById(R.id.radio_dowork_fragment);
        int size1 = questionList.getAnswerLists().size();
        // Correct and learner answers are collected as strings from the first file of each entry;
        // entries without files add nothing.
        final List<String> trueAnswer = new ArrayList<String>();
        int size = questionList.getSuccessAnswerList().size();
        for (int i = 0; i < size; i++) {
            AnswerInfo successAnswerInfo = questionList.getSuccessAnswerList().get(i);
            if (successAnswerInfo.getFileLists() != null && successAnswerInfo.getFileLists().size() > 0) {
                FileList successFile = successAnswerInfo.getFileLists().get(0);
                trueAnswer.add(successFile.getAnswerContent());
            }
        }
        final List<String> yourAnswer = new ArrayList<String>();
        int size2 = questionList.getMyAnswerList().size();
        for (int i = 0; i < size2; i++) {
            AnswerInfo myAnswerInfo = questionList.getMyAnswerList().get(i);
            if (myAnswerInfo.getFileLists() != null && myAnswerInfo.getFileLists().size() > 0) {
                FileList myFile = myAnswerInfo.getFileLists().get(0);
                yourAnswer.add(myFile.getAnswerContent());
            }
        }


        final List<TextView> textViews = new ArrayList<TextView>();
        for (int k = 0; k < size1; k++) {
            final AnswerInfo answerInfo = questionList.getAnswerLists().get(k);
            View view = View.inflate(getContext(), R.layout.item_read_layout, null);
            linearLayout.addView(view);
            WebView radioLayoutWebView = (WebView) view.findViewById(R.id.web_radio_dowork_fragment);
            TextView tv = (TextView) view.findViewById(R.id.tv_radio_dowork_fragment);
            // Each option starts in the neutral ring style; the passes below may restyle it, and
            // the last matching pass wins.
            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_ring_changtai));
            tv.setText(answerInfo.getAnswerTitle());
            tv.setTextColor(getResources().getColor(R.color.actionbar_bg));
            // Option HTML is loaded only when the content is non-empty, otherwise the item's web
            // view stays blank.
            if (answerInfo.getAnswerContent() != null && !"".equals(answerInfo.getAnswerContent())) {
                loadHtml(radioLayoutWebView, answerInfo.getAnswerContent());
            }
            textViews.add(tv);
            // Answer strings are split into single characters, and each character is compared to
            // the option title. So "AC" marks options A and C, while a title longer than one
            // character never matches.
            if (SessionData.getInstance().getPosition() == 0) {
                for (int i1 = 0; i1 < yourAnswer.size(); i1++) {
                    char[] charArray = yourAnswer.get(i1).toCharArray();
                    for (int i = 0; i < charArray.length; i++) {
                        String cList = String.valueOf(charArray[i]);
                        if (answerInfo.getAnswerTitle().equals(cList)) {
                            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_press_circle));
                            tv.setText(answerInfo.getAnswerTitle());
                            tv.setTextColor(getResources().getColor(R.color.white));
                        }
                    }
                }
            } else {
                // In any other mode, learner picks are first drawn as wrong. The correct-answer
                // pass then redraws correct options and uses the key style when the learner picked
                // them too. With learner "AB" against correct "AC", A ends in the key style, B
                // stays wrong and C gets the standard style.
                for (int i1 = 0; i1 < yourAnswer.size(); i1++) {
                    char[] charArray = yourAnswer.get(i1).toCharArray();
                    for (int i = 0; i < charArray.length; i++) {
                        String cList = String.valueOf(charArray[i]);
                        if (answerInfo.getAnswerTitle().equals(cList)) {
                            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_circle_press_error));
                            tv.setText(answerInfo.getAnswerTitle());
                            tv.setTextColor(getResources().getColor(R.color.white));

                        }
                    }

                }
                for (int i1 = 0; i1 < trueAnswer.size(); i1++) {
                    char[] charArray = trueAnswer.get(i1).toCharArray();
                    for (int i = 0; i < charArray.length; i++) {
                        String cList = String.valueOf(charArray[i]);
                        if (answerInfo.getAnswerTitle().equals(cList)) {
                            tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_standard_a));
                            tv.setText(answerInfo.getAnswerTitle());
                            tv.setTextColor(getResources().getColor(R.color.actionbar_bg));
                            // Rechecks the learner's letters for this correct option, so a correct
                            // pick ends in the key style rather than the standard one.
                            for (int yourIndex = 0; yourIndex < yourAnswer.size(); yourIndex++) {
                                char[] yourChars = yourAnswer.get(yourIndex).toCharArray();
                                for (int yourCharIndex = 0; yourCharIndex < yourChars.length; yourCharIndex++) {
                                    String yourLetter = String.valueOf(yourChars[yourCharIndex]);
                                    if (cList.equals(yourLetter)) {
                                        tv.setText(yourLetter);
                                        tv.setTextColor(getResources().getColor(R.color.white));
                                        tv.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_key_a));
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
     * Client that loadHtml installs on every HTML view of this fragment.
     */
    private class ResultWebViewClient extends WebViewClient{
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link navigation is handed to an external ACTION_VIEW activity, and true is
            // returned, so the WebView itself stays on the loaded page. If starting the activity
            // throws, the exception is printed and the click has no effect.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));//在外部浏览器中打开链接
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // Each finished page, option and analysis views included, calls the shared
            // loading-dialog hide.
            super.onPageFinished(webView, s);
            LoadingDialogUtils.hideLoading();
        }
    }

    //主观题
    private void bindGridAnswers(View view) {
        // Two grids with separate adapters, one for the learner's files and one for the reference
        // files, both taken from the first question only.
        GridView yourGridView = (GridView) view.findViewById(R.id.gridview_your);
        GridView trueGridView = (GridView) view.findViewById(R.id.gridview_true);
        WorkHelpImageAdapter yourAdapter = new WorkHelpImageAdapter(getContext());
        WorkHelpImageAdapter trueAdapter = new WorkHelpImageAdapter(getContext());
        yourGridView.setAdapter(yourAdapter);
        trueGridView.setAdapter(trueAdapter);
        List<Drawable> trueResLists = new ArrayList<>();
        TextView textViewType = (TextView) view.findViewById(R.id.text_your_answer);



        ArrayList<Integer> optionTypeTrue = new ArrayList<>();
        List<Drawable> yourResLists = new ArrayList<>();
        //我的答案类型、url、提取内容
        ArrayList<Integer> optionTypeMy = new ArrayList<>();
        // The field lists are replaced on each call, so a repeated call does not mix in files from
        // an earlier one.
        trueAnswerExtras = new ArrayList<>();
        trueAnswerTexts = new ArrayList<>();
        answerExtras = new ArrayList<>();
        answerTexts = new ArrayList<>();
        optionTypes = new ArrayList<>();
        typeIds = new ArrayList<>();
        yourAttachmentArray = new ArrayList<>();
        yourAttachmentArrays = new ArrayList<>();

        // Number of files in the first learner answer, or 0 when there is no entry or its file
        // list is null.
        int size2 = topicInfos.get(position).getQuestionLists().get(0).getMyAnswerList().size() > 0 && topicInfos.get(position).getQuestionLists().get(0).getMyAnswerList().get(0).getFileLists() != null ? topicInfos.get(position).getQuestionLists().get(0).getMyAnswerList().get(0).getFileLists().size() : 0;
        String yourContent = "";
        if (topicInfos.get(position).getQuestionLists().get(0).getMyAnswerList().size() > 0) {
            AnswerInfo answerInfo2 = topicInfos.get(position).getQuestionLists().get(0).getMyAnswerList().get(0);
            // Only files whose extra is not the empty string become attachments, and a null extra
            // still passes. The shown text is the first file's content, set again on each loop
            // pass.
            for (int i = 0; answerInfo2.getFileLists() != null && i < answerInfo2.getFileLists().size(); i++) {
                FileList fileLists = answerInfo2.getFileLists().get(i);
                if (!"".equals(fileLists.getAnswerExtra())) {
                    yourAttachmentArray.add(fileLists);
                }
                yourContent = answerInfo2.getFileLists().get(0).getAnswerContent();
            }
            // collectAnswers appends to yourResLists, optionTypeMy, answerTexts and answerExtras
            // in step, so index i of each list describes the same file.
            collectAnswers(size2, yourAttachmentArray, yourResLists, optionTypeMy, yourAnswerBuffer, answerTexts, answerExtras);
        }
        // Without a learner entry, the adapter receives empty lists and a count of 0.
        yourAdapter.setImages(yourResLists, yourResLists.size(), answerTexts, optionTypeMy, answerExtras);

        int size1 = topicInfos.get(position).getQuestionLists().get(0).getSuccessAnswerList().size() > 0 && topicInfos.get(position).getQuestionLists().get(0).getSuccessAnswerList().get(0).getFileLists() != null ? topicInfos.get(position).getQuestionLists().get(0).getSuccessAnswerList().get(0).getFileLists().size() : 0;
        //求出答案
        String trueContent = "";
        if (topicInfos.get(position).getQuestionLists().get(0).getSuccessAnswerList().size() > 0) {
            AnswerInfo answerInfo1 = topicInfos.get(position).getQuestionLists().get(0).getSuccessAnswerList().get(0);
            // The reference side follows the same rules as the learner side: first entry only,
            // files with an empty extra dropped, and the first file's content as text.
            for (int i = 0; answerInfo1.getFileLists() != null && i < answerInfo1.getFileLists().size(); i++) {
                FileList fileLists = answerInfo1.getFileLists().get(i);
                if (!"".equals(fileLists.getAnswerExtra())) {
                    yourAttachmentArrays.add(fileLists);

                }
                trueContent = answerInfo1.getFileLists().get(0).getAnswerContent();

            }
            // Here trueAnswerExtras receives each file's getAnswerFile and trueAnswerTexts its
            // getAnswerExtra. As a result, in both setImages calls the third list holds files and
            // the fifth holds extras.
            collectAnswers(size1, yourAttachmentArrays, trueResLists, optionTypeTrue, trueAnswerBuffer, trueAnswerExtras, trueAnswerTexts);
        }

        trueAdapter.setImages(trueResLists, trueResLists.size(), trueAnswerExtras, optionTypeTrue, trueAnswerTexts);
        // Score text such as "8/10", built from score and maxScore; initView shows it only when
        // sortIndex is not 0.
        String score = topicInfos.get(position).getScore() + "/" + topicInfos.get(position).getMaxScore();
        noCorrectedText.setText(score);

        //判断题的结果 正确 错误
        if (Integer.valueOf(topicInfos.get(position).getTopicType()) == 4 || Integer.valueOf(topicInfos.get(position).getTopicType()) == 9) {
            if ("A".equals(trueContent) || "T".equals(trueContent)) {
                trueContent = "正确";
            }
            if ("B".equals(trueContent) || "F".equals(trueContent)) {
                trueContent = "错误";
            }

            if ("A".equals(yourContent) || "T".equals(yourContent)) {
                yourContent = "正确";
            }
            if ("B".equals(yourContent) || "F".equals(yourContent)) {
                yourContent = "错误";
            }

        }
        // The content labels show the first file's content from each side unchanged.
        yourContentText.setText(yourContent);
        correctContentText.setText(trueContent);

    }

    /**
     * Turns attachment files into grid data. For each file it appends one icon to trueResList, its
     * type to both optionType and the shared optionTypes field, its file to answerText and its
     * extra to answerExtra. It returns the first file's content, or yourAddress unchanged when the
     * list is empty.
     */
    private String collectAnswers(final int typeSize, final ArrayList<FileList> tempYourAttachmentArray, List<Drawable> trueResList, ArrayList<Integer> optionType, String yourAddress, List<String> answerText, List<String> answerExtra) {
        if (tempYourAttachmentArray.size() != 0) {
            for (int i = 0; i < tempYourAttachmentArray.size(); i++) {
                Drawable bitmaps = null;
                FileList fileList = tempYourAttachmentArray.get(i);

                // The value is read from index 0 on every pass, so the result is the first file's
                // content however many files follow.
                yourAddress = tempYourAttachmentArray.get(0).getAnswerContent();
                // optionTypes is one field shared by both calls, so after bindGridAnswers it holds
                // the learner's types followed by the reference types.
                optionTypes.add(fileList.getAnswerType());
                answerText.add(fileList.getAnswerFile());
                answerExtra.add(fileList.getAnswerExtra());
                // Types map to icons as follows: 1 Word, 2 PowerPoint, 3 Excel, 4 PDF, 5 video, 6
                // image and 8 MP3; 7 and any other value get the generic icon.
                if (fileList.getAnswerType() == 1) {//word
                    bitmaps = getResources().getDrawable(R.drawable.word_small);
                } else if (fileList.getAnswerType() == 2) {//ppt
                    bitmaps = getResources().getDrawable(R.drawable.ppt_small);
                } else if (fileList.getAnswerType() == 3) {//exl
                    bitmaps = getResources().getDrawable(R.drawable.exl_small);
                } else if (fileList.getAnswerType() == 4) {//pdf
                    bitmaps = getResources().getDrawable(R.drawable.pdf_small);
                } else if (fileList.getAnswerType() == 5) {//video
                    bitmaps = getResources().getDrawable(R.drawable.vid_small);
                } else if (fileList.getAnswerType() == 6) {//img
                    bitmaps = getResources().getDrawable(R.drawable.pic_small);
                } else if (fileList.getAnswerType() == 8) {//mp3
                    bitmaps = getResources().getDrawable(R.drawable.mp3_small);
                } else {
                    bitmaps = getResources().getDrawable(R.drawable.other_small);
                }
                optionType.add(fileList.getAnswerType());
                // The icon is appended last, at the same index as the type, file and extra entries
                // added above.
                trueResList.add(bitmaps);

            }

        }
        return yourAddress;
    }


    //加载html
    private void loadHtml(WebView mRealWebView, String topicContent) {
        // A null body loads nothing and leaves the view's settings and client unchanged.
        if (topicContent == null) {
            return;
        }
        WebSettings mWebSetting = mRealWebView.getSettings();
        // A wide viewport with overview mode scales the page to the width of the view.
        mWebSetting.setUseWideViewPort(true);
        mWebSetting.setLoadWithOverviewMode(true);
        mRealWebView.getSettings();
        // JavaScript runs the bundled jQuery and page script. The bridge below is exposed to page
        // scripts under the name "android", and its results only reach logCallback.
        mRealWebView.getSettings().setJavaScriptEnabled(true);

        JavascriptInte bridge = new JavascriptInte();
        mRealWebView.addJavascriptInterface(bridge, "android");
        bridge.setJavascriptCallback(new JavascriptInte.JavascriptCallback() {
            @Override
            public void onResult(String paramStr, int paramInt) {
                logCallback(paramStr, paramInt);
            }
        });
        String mHtmStr = "";
        // The body is inserted as-is into a page that links its css and js files by relative
        // paths. The inline script calls the page script's init once jQuery reports the document
        // ready.
        mHtmStr = "<html >\n" +
                "<head>\n" +
                "<meta name=\"viewport\" content=\"initial-scale=1, user-scalable=0, minimal-ui\" charset=\"UTF-8\"><title></title>\n" +
                "<link rel=\"stylesheet\" href=\"css/stuque.css\">" +
                "<link rel=\"stylesheet\" href=\"css/mathquill.css\">" +
                "<script src=\"js/jquery.min.js\"></script>" +
                "<script src=\"js/stuque.js\"></script>" +
                "</head>" +
                "<body>" + topicContent + "<script>$(function(){var data = \"\";init(data) });</script></body></html>";
        mRealWebView.loadDataWithBaseURL("file:///android_asset/", mHtmStr, "text/html", "utf-8", null);
        // The client is set on each call, so external link handling and the loading-dialog hide
        // apply to every view passed here.
        mRealWebView.setWebViewClient(new ResultWebViewClient());
    }

    /**
     * Only logs the bridge result: a string "ok" with 1 is written as "=====ok1".
     */
    private void logCallback(final String paramStr, final int paramInt) {
        Logger.logInfo("gestalt", "=====" + paramStr + paramInt);

    }

}
