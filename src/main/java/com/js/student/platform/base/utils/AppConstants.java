/*
 * Collects the app's shared string keys and integer request or result codes as static fields of
 * one class, grouped under section banners by screen or feature. There are no methods, and callers
 * read the fields directly by class name. Many fields in different groups hold the same text, such
 * as "book_id", "learn_type", "workId" or "star_count". When keys from different groups are used
 * with one key-value container, they therefore address the same entry. From the work report
 * section onward the fields are static but not final, so their values can be reassigned at run
 * time.
 */
package com.js.student.platform.base.utils;

/**
 * Every member is static, so each field is read through the class name without an instance.
 */
public class AppConstants {

	/**
	 * ----------------------------------家社会-------------------------------------------
	 */
	public static final String BLOG_ID = "blog_id";
	/**
	 * Same text as HOME_IS_READ, so a value put under one key is read back through the other.
	 */
	public static final String BLOG_IS_READ = "is_read";
	public static final String BLOG_POSITION = "position";

	/**
	 * -----------------------------消息 mPositionList---------------------------------------
	 */
	public final static int MESSAGE_POSITION_LIST_CODE = 2222;

	/**
	 * 主页Content的bookModel
	 */
	public final static String HOME_BOOK_ID = "book_id";

	/** --------------主页book和unit 相关Keys------------------------------------- */
	public final static String HOME_IS_READ = "is_read"; // true or false
	/**
	 * Differs from BLOG_POSITION ("position"), so a position stored with one key is not found with
	 * the other.
	 */
	public final static String HOME_READ_POSITION = "read_position";// int

	/** --------------作业相关Keys------------------------------------- */
	public final static int WORK_REQUEST_CODE = 2223;

	/**
	 * The same exercise_id, book_id and unit_id strings recur in the LEARN_, KNOWLEDGE_, DUB_ and
	 * LOCAL_RECORD_ groups. Changing the text of one field splits it from its same-text fields
	 * elsewhere, and they stop matching.
	 */
	public final static String WORK_EXERCISE_ID = "exercise_id";
	public final static String WORK_BOOK_ID = "book_id";
	public final static String WORK_UNIT_ID = "unit_id";
	/**
	 * Same text as PARENT_PAGE_FROM.
	 */
	public final static String WORK_PAGE_FROM = "page_from";

	/**
	 * The only key in this group whose text no other field shares.
	 */
	public final static String WORK_IS_TEACHER_SET = "is_teacher_set";
	/**
	 * LEARN_ keys reuse the WORK_ strings for exercise, book and unit ids, and share learn_type
	 * and learn_id with several later groups.
	 */
	public final static String LEARN_EXERCISE_ID = "exercise_id";
	public final static String LEARN_BOOK_ID = "book_id";
	public final static String LEARN_BOOK_NAME = "book_name";
	public final static String LEARN_UNIT_ID = "unit_id";
	public final static String LEARN_TYPE = "learn_type";
	public final static String LEARN_ID = "learn_id";
	public final static String SHOW_WORK_FRAGMENT = "show_work_fr";
	/**
	 * Meant to be read with the two int values below; 1 and 2 are its only named values.
	 */
	public final static String FAMILY_TO_PAGE = "family_to_page";
	public final static int FAMILY_TO_PAGE_ONE = 1;
	public final static int FAMILY_TO_PAGE_TWO = 2;

	public static final String FAMILY_CHILD_ID = "family_child_id";

	/**
	 * ------------------家长相关--------------------------------
	 */
	public static final String PARENT_PAGE_FROM = "page_from";

	/** -----------------查看视频--------------------------------------------- */
	public final static String VIDEO_URL = "video_url";

	/** -----------------查看本地录音--------------------------------------------- */
	public final static String LOCAL_RECORD_BOOK_ID = "book_id";
	/**
	 * Same text as LEARN_TYPE, LEARN_ID and the other learn keys; LOCAL_RECORD_SUB_TIME is the
	 * only key unique to this group.
	 */
	public final static String LOCAL_RECORD_LEARN_TYPE = "learn_type";
	public final static String LOCAL_RECORD_UNIT_ID = "unit_id";
	public final static String LOCAL_RECORD_LEARN_ID = "learn_id";
	public final static String LOCAL_RECORD_SUB_TIME = "sub_time";

	/** -----------------知识点--------------------------------------------- */
	public final static String KNOWLEDGE_EXERCISE_ID = "exercise_id";
	/**
	 * Same text as LEARN_BOOK_NAME, DUB_BOOK_NAME and the other book_name keys.
	 */
	public final static String KNOWLEDGE_BOOK_NAME = "book_name";
	public final static String KNOWLEDGE_BOOK_ID = "book_id";
	public final static String KNOWLEDGE_UNIT_ID = "unit_id";

	/** -----------------词语联动--------------------------------------------- */
	public final static String WORD_LINK_LEARN_TYPE = "learn_type";
	public final static String WORD_LINK_LEARN_ID = "learn_id";
	/**
	 * Six fields in this class hold "star_count"; DUB_TOTAL_STAR uses the different key
	 * "total_star".
	 */
	public final static String WORD_LINK_STAR_COUNT = "star_count";

	/** -----------------趣味配音list-------------------------------------------- */
	public final static String DUB_VIDEO_LIST = "video_dub_list";

	/** -----------------趣味配音video-------------------------------------------- */
	public final static String DUB_BOOK_NAME = "book_name";
	public final static String DUB_BOOK_ID = "book_id";
	public final static String DUB_UNIT_ID = "unit_id";
	public final static String DUB_EXERCISE_ID = "exercise_id";
	public final static String DUB_LEARN_TYPE = "learn_type";
	public final static String DUB_LEARN_ID = "learn_id";
	public final static String DUB_TOTAL_STAR = "total_star";
	public final static String DUB_LOCAL_COMPOSE_URL = "local_compose_url";

	/** -----------------作业本--------------------------------------------- */
	public final static String WORKBOOK_BOOK_NAME = "book_name";
	public final static String WORKBOOK_SERVER_URL = "server_url";
	public final static String WORKBOOK_INIT_TYPE = "init_type";

	/** ----------------Work report---------------------------------------- */
	public static String REPORT_SCORE = "score";
	/**
	 * Report keys are camelCase ("workId"), unlike the snake_case "work_id" of
	 * ORAL_REPORT_WORK_ID, so the two never match.
	 */
	public static String REPORT_WORK_ID = "workId";
	public static String REPORT_STAR_ID = "starId";
	public static String REPORT_STAR_WORK_ID = "starWorkId";
	public static String REPORT_SUBJECT_NAME = "subjectName";
	public static String REPORT_SUBJECTS = "subjects";
	// rankingFr
	public static String RANKING_SCORE = "score";
	/**
	 * RANKING_ repeats the REPORT_ strings, except that it has subjectId where REPORT_ has starId
	 * and starWorkId.
	 */
	public static String RANKING_WORK_ID = "workId";
	public static String RANKING_SUBJECT_ID = "subjectId";
	public static String RANKING_SUBJECT_NAME = "subjectName";
	public static String RANKING_SUBJECTS = "subjects";

	/**
	 * SUBJECT_DETAIL_ below uses these same strings without score, so a container filled with
	 * these keys also answers the detail keys.
	 */
	public static String SUBJECT_REPORT_SCORE = "score";
	public static String SUBJECT_REPORT_WORK_ID = "workId";
	public static String SUBJECT_REPORT_SUBJECT_ID = "subjectId";
	public static String SUBJECT_REPORT_SUBJECT_NAME = "subjectName";
	public static String SUBJECT_REPORT_SOURCE = "source";
	public static String SUBJECT_DETAIL_SUBJECT_NAME = "subjectName";
	public static String SUBJECT_DETAIL_SUBJECT_ID = "subjectId";
	public static String SUBJECT_DETAIL_WORK_ID = "workId";
	public static String SUBJECT_DETAIL_SOURCE = "source";

	public static String STAR_SUBJECT_ID = "subjectId";
	public static String STAR_SUBJECT_WORK_ID = "workId";
	public static String STAR_SUBJECT_NAME = "subjectName";
	/**
	 * Same text as STAR_DETAIL_TYPE.
	 */
	public static String STAR_SUBJECT_TYPE = "type_star";

	public static String STAR_DETAIL_STAR_ID = "starId";
	public static String STAR_DETAIL_WORK_ID = "workId";
	public static String STAR_DETAIL_TYPE = "type_star";

	/**
	 * REPORT_ITEM_ and REPORT_SOURCE_ reuse subjectId and workId; REPORT_SOURCE shares "source"
	 * with the SUBJECT_ keys.
	 */
	public static String REPORT_ITEM_SUBJECT_ID = "subjectId";
	public static String REPORT_ITEM_WORK_ID = "workId";
	public static String REPORT_ITEM_SUBJECT_NAME = "subjectName";

	public static String REPORT_SOURCE_SUBJECT_ID = "subjectId";
	public static String REPORT_SOURCE_WORK_ID = "workId";
	public static String REPORT_SOURCE = "source";

	/** ----------------Detail Report Fr---------------------------------------- */
	public static String DETAIL_TO_REPORT_WORK_ID = "detailToReportWorkId";

	/** ----------------Detail DoSpokenFr---------------------------------------- */
	public static String DETAIL_TO_DO_SPOKEN_WORK_ID = "detailToDoSpokenWorkId";
	/**
	 * The FROM_HELP file keys and WORK_ID_TO_HELP are camelCase strings that no other field in
	 * this class repeats.
	 */
	public static String DETAIL_TO_DO_SPOKEN_HAS_HELP = "detailToDoSpokenHasHelp";
	public static String FILE_NAME_FROM_HELP = "fileNameFromHelp";
	public static String FILE_TYPE_FROM_HELP = "fileTypeFromHelp";
	public static String FILE_PATH_FROM_HELP = "filePathFromHelp";
	public static String FILE_SIZE_FROM_HELP = "fileSizeFromHelp";
	public static String WORK_ID_TO_HELP = "workIdToHelp";
	/**
	 * Neither 500 nor 600 collides with any other int code in this class.
	 */
	public static int DO_SPOKEN_CODE_500 = 500;
	public static int DO_SPOKEN_CODE_600 = 600;

	/** ----------------Doing Spoken---------------------------------------- */
	public static String DOING_SPOKEN_WORK_ID = "workId";
	/**
	 * These keys mix camelCase and member-style text such as "mSpokenListUnits"; lookups must use
	 * these fields rather than retyped strings.
	 */
	public static String DOING_SPOKEN_LIST_UNITS = "mSpokenListUnits";
	public static String DOING_SPOKEN_TIMES = "times";
	public static String DOING_SPOKEN_STOP_TIMES = "stopTimes";
	public static String DO_WORK_ANSWER_SHEET = "doworkanswersheet";
	public static String DO_WORK_RESULT_INFO = "doworktresultinfo";
	/** Request code for opening an answer sheet (AnswerWorkSheetActivity from DoWorkActivity, AnswerSheetActivity from DoSpokenActivity). */
	public static int REQUEST_CODE_ANSWER_SHEET = 700;
	/** Result code AnswerSheetActivity returns to DoSpokenActivity, which then resumes timing. */
	public static int RESULT_ANSWER_SHEET = 701;
	/** Result code AnswerWorkSheetActivity returns after saving the answers; DoWorkActivity resumes timing. */
	public static int DO_WORK_SAVE_CODE = 702;
	/** Result code AnswerWorkSheetActivity returns with "mStarStatus"; DoWorkActivity reloads the work. */
	public static int DO_WORK_RELOAD_CODE = 703;
	/** Result code that makes DoWorkActivity jump to the last topic. */
	public static int DO_WORK_LAST_TOPIC_CODE = 704;

	/** ----------------ReviewingActivity---------------------------------------- */
	public static int REVIEWING_CODE_100 = 100;
	/**
	 * 100, 200 and 300 are distinct from each other, but 300 also equals REVIEWING_UNIT_CODE_300.
	 */
	public static int REVIEWING_CODE_200 = 200;
	public static int REVIEWING_CODE_300 = 300;

	/** ----------------ReviewingA SpokenListUnit---------------------------------------- */
	public static String REVIEWING_SPOKEN_LIST_UNIT = "SpokenListUnit";
	public static String REVIEWING_UNIT_POSITION = "mUnitPosition";
	public static String REVIEWING_UNITS = "mUnits";
	public static String REVIEWING_SCORES = "mScores";
	public static String REVIEWING_TAG = "tag";
	/**
	 * Equal to REVIEWING_CODE_300 (both 300), so a comparison against either value accepts both.
	 */
	public static int REVIEWING_UNIT_CODE_300 = 300;
	public static int REVIEWING_UNIT_CODE_400 = 400;
	/**
	 * Same text as the other workId keys in the report groups.
	 */
	public static String REVIEWING_WORK_ID = "workId";

	/** ------------------个人信息相关---------------------------------- */
	public static String PERSONAL_INFO = "mPersonalInfo";
	public static String ABOUT_URL = "urlinabout";
	public static String ABOUT_TITLE = "titleinabout";
	public static String MESSAGE_CONTENT = "msgcontent";

	public static String QUESTION_LIST = "questionlist";

	public static String USERNAME = "username";
	/**
	 * Distinct from USERNAME, so the reset flow's user name is kept apart from "username".
	 */
	public static String RESET_PASSWORD_USERNAME = "resetpwdusername";

	/** ----------------广告主页---------------------------------------- */
	
	/** book信息**/
	public static String AD_BOOK_ID = "book_id";
	public static String AD_BOOK_NAME = "book_name";
	/**
	 * book_volume and book_type appear only in this group.
	 */
	public static String AD_BOOK_VOLUME = "book_volume";
	public static String AD_BOOK_TYPE = "book_type";
	
	/** unit_id**/
	public static String AD_UNIT_ID = "unit_id";
	/**
	 * unit_name appears only here; AD_UNIT_ID shares "unit_id" with the other unit keys.
	 */
	public static String AD_UNIT_NAME = "unit_name";

	/** ----------------个人非进度报告查看star---------------------------------------- */
	public static String PERSONAL_STAR_BOOK_ID = "book_id";
	public static String PERSONAL_STAR_BOOK_NAME = "book_name";
	/**
	 * The speech_ prefix keeps these four ids apart from the plain book_id, unit_id, learn_type
	 * and learn_id keys, even in one container.
	 */
	public static String PERSONAL_STAR_SPEECH_BOOK_ID = "speech_book_id";
	public static String PERSONAL_STAR_SPEECH_UNIT_ID = "speech_unit_id";
	public static String PERSONAL_STAR_SPEECH_LEARN_TYPE = "speech_learn_type";
	public static String PERSONAL_STAR_SPEECH_LEARN_ID = "speech_learn_id";
	public static String PERSONAL_STAR_COUNT = "star_count";
	/** ----------------学习list的星狮子---------------------------------------- */

	public static String LEARN_LIST_BOOK_ID = "book_id";
	/**
	 * LEARN_LIST_, FOLLOW_WORD_, DUB_STAR_ and SMART_SPOKEN_ hold the same five strings, so at run
	 * time they are interchangeable.
	 */
	public static String LEARN_LIST_UNIT_ID = "unit_id";
	public static String LEARN_LIST_LEARN_TYPE = "learn_type";
	public static String LEARN_LIST_LEARN_ID = "learn_id";
	public static String LEARN_LIST_STAR_COUNT = "star_count";

	/** ----------------跟随学习词语联动的星狮子---------------------------------------- */

	public static String FOLLOW_WORD_BOOK_ID = "book_id";
	public static String FOLLOW_WORD_UNIT_ID = "unit_id";
	public static String FOLLOW_WORD_LEARN_TYPE = "learn_type";
	public static String FOLLOW_WORD_LEARN_ID = "learn_id";
	public static String FOLLOW_WORD_STAR_COUNT = "star_count";

	/** ----------------趣味配音的星狮子---------------------------------------- */

	public static String DUB_STAR_BOOK_ID = "book_id";
	public static String DUB_STAR_UNIT_ID = "unit_id";
	public static String DUB_STAR_LEARN_TYPE = "learn_type";
	public static String DUB_STAR_LEARN_ID = "learn_id";
	public static String DUB_STAR_COUNT = "star_count";

	/** ----------------智能口语---------------------------------------- */
	public static String SMART_SPOKEN_BOOK_ID = "book_id";
	public static String SMART_SPOKEN_UNIT_ID = "unit_id";
	public static String SMART_SPOKEN_LEARN_TYPE = "learn_type";
	public static String SMART_SPOKEN_LEARN_ID = "learn_id";
	public static String SMART_SPOKEN_STAR_COUNT = "star_count";

	/**
	 * The return_ prefix separates these values from the request keys above, so writing them does
	 * not overwrite star_count, learn_type or learn_id.
	 */
	public static String RETURN_STAR_COUNT = "return_star_count";
	public static String RETURN_LEARN_TYPE = "return_learn_type";
	public static String RETURN_LEARN_ID = "return_learn_id";

	/** ----------------口算点读报告---------------------------------------- */
	public static String ORAL_REPORT_WORK_ID = "work_id";
	/**
	 * Snake_case "work_id" here, unlike the camelCase "workId" of the report keys.
	 */
	public static String ORAL_REPORT_WORK_HELP = "work_help";
	public static String ORAL_REPORT_WORK_TYPE = "work_type";
	public static String ORAL_REPORT_TYPE_ID = "type_id";

	/** ----------------我的帮助中心---------------------------------------- */
	public static String HELP_TOPIC_ID = "topic_id";
	public static String HELP_ANSWER_TYPE = "answer_type";

	/** -----------------DIY setting----------------------------------------------- */
	public static int DIY_SETTING_CODE_999 = 999;
	/**
	 * 999 and 998 are the only codes in the 9xx range.
	 */
	public static int DIY_SETTING_CODE_998 = 998;
	

	/** -----------------上传头像----------------------------------------------- */
	public static int AVATAR_CODE_887 = 887;
	/**
	 * Seven consecutive codes from 887 down to 881, none of them shared with any other code here.
	 */
	public static int AVATAR_CODE_886 = 886;
	public static int AVATAR_CODE_885 = 885;
	public static int AVATAR_CODE_884 = 884;
	public static int AVATAR_CODE_883 = 883;
	public static int AVATAR_CODE_882 = 882;
	public static int AVATAR_CODE_881 = 881;
}
