/*
 * Builds a four-level tree from a topic response. result_data holds header values and
 * main_topic_list; each main topic holds topic_list, each topic holds question_list, each question
 * holds three answer lists, and each answer holds file_list. The constructor fills the header
 * through getText and getNumber, then calls parseMainTopics. That call descends through
 * parseTopics, parseQuestions, parseAnswers and parseFiles, and each of these returns a fresh list
 * that its caller attaches to the parent entity. No exception is caught: a missing main topic,
 * topic or question id, or a malformed element, makes the constructor itself throw.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.AnswerInfo;
import com.js.student.platform.api.entity.FileList;
import com.js.student.platform.api.entity.MainTopicList;
import com.js.student.platform.api.entity.QuestionList;
import com.js.student.platform.api.entity.TopicListInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 题目解析
 * The topic tree of one work part: main topics, their sub topics, questions, answers and answer
 * files. Also used for the collection toggle, whose answer has no result_data.
 */
public class TopicParsingResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
    /**
     * Keys run from the top of result_data down to the file entries. answer_state is read both in
     * result_data and in each topic. answer_content is read both in each answer and in each file
     * entry.
     */
    private static final String TOPIC_COUNT_KEY = "topic_count";
    private static final String TYPE_TITLE_KEY = "type_title";
    private static final String FILE_TYPE_KEY = "file_type";
    private static final String FILE_PATH_KEY = "file_path";
    private static final String FILE_SIZE_KEY = "file_size";
    private static final String ANSWER_STATE_KEY = "answer_state";
    private static final String MAIN_TOPIC_LIST_KEY = "main_topic_list";
    private static final String MAIN_TOPIC_ID_KEY = "main_topic_id";
    private static final String MAIN_TOPIC_TITLE_KEY = "main_topic_title";
    private static final String MAIN_TOPIC_CONTENT_KEY = "main_topic_content";
    private static final String MAIN_TOPIC_TYPE_KEY = "main_topic_type";
    private static final String MAIN_TOPIC_ANSWER_STATE_KEY = "main_topic_answer_state";
    private static final String MAIN_TOPIC_ANALYSIS_KEY = "main_topic_analysis";
    private static final String IS_COLLECTION_KEY = "is_collection";
    private static final String MAIN_TOPIC_EXTRA_KEY = "main_topic_extra";
    private static final String MAIN_TOPIC_SUBTITLE_KEY = "main_topic_subtitle";
    private static final String MAIN_TOPIC_NOTE_KEY = "main_topic_note";
    private static final String SORT_ORDER_KEY = "sort_order";
    private static final String TOPIC_LIST_KEY = "topic_list";
    private static final String TOPIC_ID_KEY = "topic_id";
    private static final String TOPIC_TITLE_KEY = "topic_title";
    private static final String TOPIC_CONTENT_KEY = "topic_content";
    private static final String TOPIC_TYPE_KEY = "topic_type";
    private static final String SCORE_KEY = "score";
    private static final String MAX_SCORE_KEY = "max_score";
    private static final String SORT_INDEX_KEY = "sort_index";
    private static final String REMARK_KEY = "remark";
    private static final String QUESTION_LIST_KEY = "question_list";
    private static final String QUESTION_ID_KEY = "question_id";
    private static final String QUESTION_TITLE_KEY = "question_title";
    private static final String QUESTION_CONTENT_KEY = "question_content";
    private static final String ANSWER_LIST_KEY = "answer_list";
    private static final String SUCCESS_ANSWER_LIST_KEY = "success_answer_list";
    private static final String MY_ANSWER_LIST_KEY = "my_answer_list";
    private static final String ANSWER_ID_KEY = "answer_id";
    private static final String ANSWER_TITLE_KEY = "answer_title";
    private static final String ANSWER_CONTENT_KEY = "answer_content";
    private static final String FILE_LIST_KEY = "file_list";
    private static final String ANSWER_FILE_KEY = "answer_file";
    private static final String ANSWER_TYPE_KEY = "answer_type";
    private static final String ANSWER_EXTRA_KEY = "answer_extra";
    /**
     * 题目总数
     */
    private String topicCount;
    /**
     * 题型标题
     */
    private String typeTitle;
    /**
     * 附件类型, 0 无附件
     */
    private int fileType;
    /**
     * 附件地址
     */
    private String filePath;
    /**
     * 附件大小
     */
    private String fileSize;
    /**
     * 作答状态, 1 显示解析
     */
    private int answerState;
    /**
     * 主题目列表
     */
    private ArrayList<MainTopicList> mainTopicList;

    /**
     * Only code 1001 with a result_data is parsed. Apart from the ids, every key is optional:
     * absent texts stay null, absent numbers 0 and absent lists are empty. Numbers go through
     * parseInt/parseFloat, so a non-numeric value becomes -1.
     */
    public TopicParsingResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        // Any other code leaves the defaults: texts null, numbers 0 and mainTopicList null.
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            // The collection toggle's reply ends here. mainTopicList then stays null, unlike a
            // result_data without main_topic_list, which gives an empty list.
            if (resultObject.has(RESULT_DATA)) {
                JSONObject result_data = resultObject.getJSONObject(RESULT_DATA);
                topicCount = getText(result_data, TOPIC_COUNT_KEY);
                typeTitle = getText(result_data, TYPE_TITLE_KEY);
                // Trace through getNumber: {"file_type":"2"} gives 2. With no file_type key the
                // result is 0, the value the field comment reads as no attachment.
                fileType = getNumber(result_data, FILE_TYPE_KEY);
                filePath = getText(result_data, FILE_PATH_KEY);
                fileSize = getText(result_data, FILE_SIZE_KEY);
                answerState = getNumber(result_data, ANSWER_STATE_KEY);
                // Called last. Because any throw escapes the constructor, callers never see a
                // partly built tree.
                mainTopicList = parseMainTopics(result_data);
            }
        }
    }

    /**
     * Returns null instead of throwing when the key is absent, so optional texts never abort the
     * parse. A present key is read with getString.
     */
    private String getText(JSONObject object, String key) throws JSONException {
        return object.has(key) ? object.getString(key) : null;
    }

    /**
     * An absent key gives 0 without calling parseInt. A present key is read as text and converted,
     * so "3" gives 3.
     */
    private int getNumber(JSONObject object, String key) throws JSONException {
        return object.has(key) ? parseInt(object.getString(key)) : 0;
    }

    /**
     * Always returns a list, which is empty when main_topic_list is absent or has no elements.
     * Elements keep their array order.
     */
    private ArrayList<MainTopicList> parseMainTopics(JSONObject data) throws JSONException {
        ArrayList<MainTopicList> mainTopics = new ArrayList<MainTopicList>();
        if (data.has(MAIN_TOPIC_LIST_KEY)) {
            JSONArray array = data.getJSONArray(MAIN_TOPIC_LIST_KEY);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MainTopicList mainTopic = new MainTopicList();
                // This uses getString, not getText, so a main topic without main_topic_id throws
                // and aborts the whole response.
                mainTopic.setMainTopicId(object.getString(MAIN_TOPIC_ID_KEY));
                mainTopic.setMainTopicTitle(getText(object, MAIN_TOPIC_TITLE_KEY));
                mainTopic.setMainTopicContent(getText(object, MAIN_TOPIC_CONTENT_KEY));
                mainTopic.setMainTopicType(getNumber(object, MAIN_TOPIC_TYPE_KEY));
                mainTopic.setMainTopicAnswerState(getNumber(object, MAIN_TOPIC_ANSWER_STATE_KEY));
                mainTopic.setMainTopicAnalysis(getText(object, MAIN_TOPIC_ANALYSIS_KEY));
                mainTopic.setIsCollection(getNumber(object, IS_COLLECTION_KEY));
                mainTopic.setMainTopicExtra(getText(object, MAIN_TOPIC_EXTRA_KEY));
                mainTopic.setMainTopicSubtitle(getText(object, MAIN_TOPIC_SUBTITLE_KEY));
                mainTopic.setMainTopicNote(getText(object, MAIN_TOPIC_NOTE_KEY));
                // sort_order is kept as text, while the topic-level sort_index below is converted
                // to a number.
                mainTopic.setSortOrder(getText(object, SORT_ORDER_KEY));
                // Each main topic gets its own topic list, built from its own object, so topics
                // are never shared between main topics.
                mainTopic.setTopicLists(parseTopics(object));
                mainTopics.add(mainTopic);
            }
        }
        return mainTopics;
    }

    private ArrayList<TopicListInfo> parseTopics(JSONObject mainTopic) throws JSONException {
        ArrayList<TopicListInfo> topics = new ArrayList<TopicListInfo>();
        if (mainTopic.has(TOPIC_LIST_KEY)) {
            JSONArray array = mainTopic.getJSONArray(TOPIC_LIST_KEY);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                TopicListInfo topic = new TopicListInfo();
                // Required like the main topic id: an absent topic_id throws.
                topic.setTopicId(object.getString(TOPIC_ID_KEY));
                topic.setTopicTitle(getText(object, TOPIC_TITLE_KEY));
                topic.setTopicContent(getText(object, TOPIC_CONTENT_KEY));
                topic.setTopicType(getNumber(object, TOPIC_TYPE_KEY));
                topic.setAnswerState(getNumber(object, ANSWER_STATE_KEY));
                // Scores are set only when present, so an absent score leaves whatever value
                // TopicListInfo starts with. A present score goes through parseFloat.
                if (object.has(SCORE_KEY)) {
                    topic.setScore(parseFloat(object.getString(SCORE_KEY)));
                }
                if (object.has(MAX_SCORE_KEY)) {
                    topic.setMaxScore(parseFloat(object.getString(MAX_SCORE_KEY)));
                }
                topic.setSortIndex(getNumber(object, SORT_INDEX_KEY));
                topic.setRemark(getText(object, REMARK_KEY));
                topic.setQuestionLists(parseQuestions(object));
                topics.add(topic);
            }
        }
        return topics;
    }

    private ArrayList<QuestionList> parseQuestions(JSONObject topic) throws JSONException {
        ArrayList<QuestionList> questions = new ArrayList<QuestionList>();
        if (topic.has(QUESTION_LIST_KEY)) {
            JSONArray array = topic.getJSONArray(QUESTION_LIST_KEY);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                QuestionList question = new QuestionList();
                // question_id is required. The three answer lists below are never null; each is
                // empty when its key is missing.
                question.setQuestionId(object.getString(QUESTION_ID_KEY));
                question.setQuestionTitle(getText(object, QUESTION_TITLE_KEY));
                question.setQuestionContent(getText(object, QUESTION_CONTENT_KEY));
                // One parser serves all three lists and only the key differs, so entries in every
                // list share one shape.
                question.setAnswerLists(parseAnswers(object, ANSWER_LIST_KEY));
                question.setSuccessAnswerList(parseAnswers(object, SUCCESS_ANSWER_LIST_KEY));
                question.setMyAnswerList(parseAnswers(object, MY_ANSWER_LIST_KEY));
                questions.add(question);
            }
        }
        return questions;
    }

    /**
     * Used for answer_list (the choices), success_answer_list and my_answer_list.
     */
    private ArrayList<AnswerInfo> parseAnswers(JSONObject question, String listKey) throws JSONException {
        ArrayList<AnswerInfo> answers = new ArrayList<AnswerInfo>();
        if (question.has(listKey)) {
            JSONArray array = question.getJSONArray(listKey);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                AnswerInfo answer = new AnswerInfo();
                // answer_id is read with getText. Unlike the ids above, a missing answer id gives
                // null instead of throwing.
                answer.setAnswerId(getText(object, ANSWER_ID_KEY));
                answer.setAnswerTitle(getText(object, ANSWER_TITLE_KEY));
                answer.setAnswerContent(getText(object, ANSWER_CONTENT_KEY));
                answer.setFileLists(parseFiles(object));
                answers.add(answer);
            }
        }
        return answers;
    }

    /**
     * Returns an empty list when file_list is absent, so every answer carries a non-null file
     * list.
     */
    private ArrayList<FileList> parseFiles(JSONObject answer) throws JSONException {
        ArrayList<FileList> files = new ArrayList<FileList>();
        if (answer.has(FILE_LIST_KEY)) {
            JSONArray array = answer.getJSONArray(FILE_LIST_KEY);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                FileList file = new FileList();
                file.setAnswerFile(getText(object, ANSWER_FILE_KEY));
                file.setAnswerType(getNumber(object, ANSWER_TYPE_KEY));
                // File entries reuse answer_content, the same key the enclosing answer uses for
                // its own content; the two are read from different objects.
                file.setAnswerContent(getText(object, ANSWER_CONTENT_KEY));
                file.setAnswerExtra(getText(object, ANSWER_EXTRA_KEY));
                files.add(file);
            }
        }
        return files;
    }

    /**
     * 题目总数
     */
    public String getTopicCount() {
        return topicCount;
    }

    /**
     * 题型标题
     */
    public String getTypeTitle() {
        return typeTitle;
    }

    /**
     * 附件类型
     */
    public int getFileType() {
        return fileType;
    }

    /**
     * 附件地址
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * 附件大小
     */
    public String getFileSize() {
        return fileSize;
    }

    /**
     * 作答状态
     */
    public int getAnswerState() {
        return answerState;
    }

    /**
     * 主题目列表
     */
    public ArrayList<MainTopicList> getMainTopicList() {
        return mainTopicList;
    }

    /**
     * Replaces the whole tree. The header fields are not touched.
     */
    public void setMainTopicList(ArrayList<MainTopicList> mainTopicList) {
        this.mainTopicList = mainTopicList;
    }
}
