/*
 * Turns the detail reply for one submitted homework into scalar fields plus up to three optional
 * sections. On status 1001 the constructor reads the scalar keys from result_data, then calls
 * parseStarWork, parseSpokenWork and parsePrepareWork. Each of these fills its section from the
 * matching object, or sets the section to null when that key is absent. The sections reuse general
 * entity types, so each JSON key lands in a setter with a different name; the helper comments
 * record that mapping. rawJson is set last, after every step succeeded.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ChapterInfo;
import com.js.student.platform.api.entity.LessonInfo;
import com.js.student.platform.api.entity.ModuleInfo;
import com.js.student.platform.api.entity.ModuleItemInfo;
import com.js.student.platform.api.entity.SentenceGroupInfo;
import com.js.student.platform.api.entity.SentenceInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeworkCommitDetailResponse extends BaseResponse {
	/**
	 * The scalar fields below keep their Java defaults (0, 0f, null) when the code is not 1001.
	 */
	private int commitType;
	private int commitIndex;
	private float percentage;
	private String finishTime;
	private String time;
	private String averageTime;
	private int grade;
	private String comment;
	private int stamp;
	private int childStatus;
	private SentenceGroupInfo starWork;
	private ModuleInfo spokenWork;
	private ChapterInfo prepareWork;
	private String rawJson;
	private static final String WORK_TIME_KEY = "work_time";
	private static final String WORK_LIST_KEY = "work_list";
	private static final String STAR_TYPE_KEY = "star_type";
	private static final String WORK_SCORE_KEY = "work_score";
	private static final String APPROVE_STATUS_KEY = "approve_status";
	private static final String STAR_WORK_ID_KEY = "star_work_id";
	private static final String STAR_ID_KEY = "star_id";
	private static final String SPOKEN_WORK_KEY = "spoken_work";
	private static final String TOTAL_SCORE_KEY = "total_score";
	private static final String SPOKEN_TYPE_KEY = "spoken_type";
	private static final String SPOKEN_ID_KEY = "spoken_id";
	private static final String PREPARE_WORK_KEY = "prepare_work";
	private static final String FILE_TYPE_KEY = "file_type";
	private static final String FILE_SIZE_KEY = "file_size";
	private static final String HAS_QUESTIONS_KEY = "has_questions";
	private static final String FILE_PATH_KEY = "file_path";
	private static final String WORK_TITLE_KEY = "work_title";
	private static final String IS_COMMIT_KEY = "is_commit";
	private static final String PREPARE_ID_KEY = "prepare_id";
	private static final long VALUE_ONE = 1L;
	private static final String COMMIT_TYPE_KEY = "commit_type";
	private static final String COMMIT_INDEX_KEY = "commit_index";
	private static final String PERCENTAGE_KEY = "percentage";
	private static final String FINISH_TIME_KEY = "finish_time";
	private static final String TIME_KEY = "time";
	private static final String AVERAGE_TIME_KEY = "average_time";
	private static final String GRADE_KEY = "grade";
	private static final String COMMENT_KEY = "comment";
	private static final String STAMP_KEY = "stamp";
	private static final String CHILD_STATUS_KEY = "child_status";
	private static final String STAR_WORK_KEY = "star_work";
	private static final String WORK_STAR_KEY = "work_star";
	private static final String COMMIT_STAR_KEY = "commit_star";

	public HomeworkCommitDetailResponse(String responeText, Context context)
			throws JSONException {
		super(responeText, context);
		if (code == 1001) {
			JSONObject result = this.parseJson(responeText);
			JSONObject dataObject = result.getJSONObject("result_data");
			// commit_type is required and converted with the inherited parseInt, as grade, stamp
			// and child_status are below.
			commitType = parseInt(dataObject.getString(COMMIT_TYPE_KEY));
			// commit_index is optional. When it is absent, commitIndex keeps 0, and a caller
			// cannot tell that from an explicit index of 0.
			if (dataObject.has(COMMIT_INDEX_KEY)) {
				commitIndex = parseInt(dataObject.getString(COMMIT_INDEX_KEY));
			}
			// percentage is required and converted with the inherited parseFloat.
			percentage = parseFloat(dataObject.getString(PERCENTAGE_KEY));
			// finish_time, time and average_time are kept as the server's strings, with no
			// parsing.
			finishTime = dataObject.getString(FINISH_TIME_KEY);
			time = dataObject.getString(TIME_KEY);
			averageTime = dataObject.getString(AVERAGE_TIME_KEY);
			grade = parseInt(dataObject.getString(GRADE_KEY));
			comment = dataObject.getString(COMMENT_KEY);
			stamp = parseInt(dataObject.getString(STAMP_KEY));
			childStatus = parseInt(dataObject.getString(CHILD_STATUS_KEY));
			// The three section parsers run in this order. Each can throw JSONException, which
			// ends the constructor before rawJson is assigned.
			parseStarWork(dataObject);
			parseSpokenWork(dataObject);
			parsePrepareWork(dataObject);
			// Assigned only after all parsing succeeded; with any code other than 1001 it stays
			// null.
			rawJson = responeText;
		}
	}

	/**
	 * Maps prepare_work onto a ChapterInfo: work_time goes to chapterId, total_score to
	 * chapterName, and each work_list entry becomes a LessonInfo. The section is optional, but
	 * when it is present every key inside it is required.
	 */
	private void parsePrepareWork(JSONObject dataObject) throws JSONException {
		if (dataObject.has(PREPARE_WORK_KEY)) {
			JSONObject prepareObject = dataObject.getJSONObject(PREPARE_WORK_KEY);
			prepareWork = new ChapterInfo();
			String workTime = prepareObject.getString(WORK_TIME_KEY);
			prepareWork.setChapterId(workTime);
			String totalScore = prepareObject.getString(TOTAL_SCORE_KEY);
			prepareWork.setChapterName(totalScore);
			JSONArray workArrays = prepareObject.getJSONArray(WORK_LIST_KEY);
			ArrayList<LessonInfo> workList = new ArrayList<LessonInfo>();
			for (int i = 0; i < workArrays.length(); i++) {
				JSONObject workObject = workArrays.getJSONObject(i);
				LessonInfo workInfo = new LessonInfo();
				// Per entry, file_type goes to lessonId and has_questions to sortOrder, both
				// through parseInt. file_path, file_size, work_title and work_score go to name,
				// cover, desc and url as strings.
				workInfo.setLessonId(parseInt(workObject.getString(FILE_TYPE_KEY)));
				workInfo.setSortOrder(parseInt(workObject.getString(HAS_QUESTIONS_KEY)));
				workInfo.setName(workObject.getString(FILE_PATH_KEY));
				workInfo.setCover(workObject.getString(FILE_SIZE_KEY));
				workInfo.setDesc(workObject.getString(WORK_TITLE_KEY));
				workInfo.setUrl(workObject.getString(WORK_SCORE_KEY));
				// approve_status becomes duration and is_commit becomes progress, both as ints.
				// prepare_id is kept as the remark string.
				workInfo.setDuration(parseInt(workObject.getString(APPROVE_STATUS_KEY)));
				workInfo.setProgress(parseInt(workObject.getString(IS_COMMIT_KEY)));
				workInfo.setRemark(workObject.getString(PREPARE_ID_KEY));
				workList.add(workInfo);
			}
			// An empty work_list gives an empty lesson list, not null.
			prepareWork.setLessons(workList);
		} else {
			// Clears the section so a missing prepare_work reads as null through getPrepareWork.
			prepareWork = null;
		}
	}

	/**
	 * Maps spoken_work onto a ModuleInfo: work_time becomes moduleId, total_score becomes
	 * moduleName, and each work_list entry becomes a ModuleItemInfo with spoken_type as itemId,
	 * work_score as itemName and spoken_id as itemUrl, all required.
	 */
	private void parseSpokenWork(JSONObject dataObject) throws JSONException {
		if (dataObject.has(SPOKEN_WORK_KEY)) {
			JSONObject spokenObject = dataObject.getJSONObject(SPOKEN_WORK_KEY);
			spokenWork = new ModuleInfo();
			String moduleTime = spokenObject.getString(WORK_TIME_KEY);
			spokenWork.setModuleId(moduleTime);
			String totalScore = spokenObject.getString(TOTAL_SCORE_KEY);
			spokenWork.setModuleName(totalScore);
			JSONArray itemArrays = spokenObject.getJSONArray(WORK_LIST_KEY);
			ArrayList<ModuleItemInfo> itemsList = new ArrayList<ModuleItemInfo>();
			for (int i = 0; i < itemArrays.length(); i++) {
				JSONObject itemObject = itemArrays.getJSONObject(i);
				ModuleItemInfo info = new ModuleItemInfo();
				info.setItemId(itemObject.getString(SPOKEN_TYPE_KEY));
				info.setItemName(itemObject.getString(WORK_SCORE_KEY));
				info.setItemUrl(itemObject.getString(SPOKEN_ID_KEY));
				itemsList.add(info);
			}
			spokenWork.setItems(itemsList);
		} else {
			// An absent spoken_work leaves spokenWork null.
			spokenWork = null;
		}
	}

	/**
	 * Maps star_work onto a SentenceGroupInfo: work_star and commit_star are parsed as ints into
	 * groupId and groupIndex, work_time becomes groupTitle, and each work_list entry becomes a
	 * SentenceInfo.
	 */
	private void parseStarWork(JSONObject dataObject) throws JSONException {
		if (dataObject.has(STAR_WORK_KEY)) {
			JSONObject starObject = dataObject.getJSONObject(STAR_WORK_KEY);
			starWork = new SentenceGroupInfo();
			int groupId = parseInt(starObject.getString(WORK_STAR_KEY));
			starWork.setGroupId(groupId);
			int groupIndex = parseInt(starObject.getString(COMMIT_STAR_KEY));
			starWork.setGroupIndex(groupIndex);
			String workTime = starObject.getString(WORK_TIME_KEY);
			starWork.setGroupTitle(workTime);

			JSONArray sentencesArrays = starObject.getJSONArray(WORK_LIST_KEY);
			ArrayList<SentenceInfo> sentencesList = new ArrayList<SentenceInfo>();
			for (int i = 0; i < sentencesArrays.length(); i++) {
				JSONObject sentenceObject = sentencesArrays.getJSONObject(i);
				SentenceInfo sentenceInfo = new SentenceInfo();
				// Per entry, star_type goes to sentenceId, work_score to text, approve_status as
				// an int to star, star_id to startTime and star_work_id to endTime.
				sentenceInfo.setSentenceId(sentenceObject.getString(STAR_TYPE_KEY));
				sentenceInfo.setText(sentenceObject.getString(WORK_SCORE_KEY));
				sentenceInfo.setStar(parseInt(sentenceObject.getString(APPROVE_STATUS_KEY)));
				sentenceInfo.setStartTime(sentenceObject.getString(STAR_ID_KEY));
				sentenceInfo.setEndTime(sentenceObject.getString(STAR_WORK_ID_KEY));
				sentencesList.add(sentenceInfo);
			}
			starWork.setSentences(sentencesList);
		} else {
			// An absent star_work leaves starWork null.
			starWork = null;
		}
	}

	public int getCommitType() {
		return commitType;
	}

	public int getCommitIndex() {
		return commitIndex;
	}

	public float getPercentage() {
		return percentage;
	}

	public String getFinishTime() {
		return finishTime;
	}

	public String getTime() {
		return time;
	}

	public String getAverageTime() {
		return averageTime;
	}

	public int getGrade() {
		return grade;
	}

	public String getComment() {
		return comment;
	}

	public int getStamp() {
		return stamp;
	}

	public int getChildStatus() {
		return childStatus;
	}

	public SentenceGroupInfo getStarWork() {
		return starWork;
	}

	public ModuleInfo getSpokenWork() {
		return spokenWork;
	}

	public ChapterInfo getPrepareWork() {
		return prepareWork;
	}


	/**
	 * The setters only overwrite fields. rawJson is never updated by them, so after a setter call
	 * it no longer matches the values.
	 */
	public void setCommitType(int commitType) {
		this.commitType = commitType;
	}

	public void setCommitIndex(int commitIndex) {
		this.commitIndex = commitIndex;
	}

	public void setPercentage(float percentage) {
		this.percentage = percentage;
	}

	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAverageTime(String averageTime) {
		this.averageTime = averageTime;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setStamp(int stamp) {
		this.stamp = stamp;
	}

	public void setChildStatus(int childStatus) {
		this.childStatus = childStatus;
	}

	public void setStarWork(SentenceGroupInfo starWork) {
		this.starWork = starWork;
	}

	public void setSpokenWork(ModuleInfo spokenWork) {
		this.spokenWork = spokenWork;
	}

	public void setPrepareWork(ChapterInfo prepareWork) {
		this.prepareWork = prepareWork;
	}

	/**
	 * Returns the exact reply text that was parsed, or null if the code was not 1001.
	 */
	public String getRawJson() {
		return rawJson;
	}
}
