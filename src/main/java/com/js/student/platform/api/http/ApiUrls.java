/*
 * Holds the endpoint strings the HTTP layer requests, as constants only, with no methods or state.
 * Two kinds sit side by side. PATH_ values are bare paths with no scheme or host. URL_ values are
 * full addresses built by putting AppConfig.SERVER_URL in front of a path. A PATH_ value needs a
 * host joined to it before it forms a complete URL, so the kind passed to a request helper
 * matters.
 */
package com.js.student.platform.api.http;

import com.js.student.platform.base.utils.AppConfig;

/**
 * 说明：ApiUrls中记录着所有Api的路径或URL
 */
public class ApiUrls {

    /**
     * Every PATH_ constant from here down is a path starting with /spr/mob/stu/, then a module
     * segment (english, work, personal or login), then an action name. None of them carries a host
     * or query string. They are compile-time constants, so Java inlines them into the classes that
     * read them, and changing one means recompiling those classes as well.
     */
    public static final String PATH_ENGLISH_BOOK = "/spr/mob/stu/english/getEnglishBook";// 英语教材书籍数据接口
    public static final String PATH_BOOK_UNIT = "/spr/mob/stu/english/getBookUnit";// 获取单元数据
    public static final String PATH_LISTEN_WORD_LIST = "/spr/mob/stu/english/getListenWordList";// 获取听单词数据
    public static final String PATH_SENTENCES_LIST = "/spr/mob/stu/english/getSentencesList";// 获取句子数据
    public static final String PATH_BOOK_LESSON = "/spr/mob/stu/english/getBookLesson";// 获取课数据
    public static final String PATH_UPLOAD_AUDIO = "/spr/mob/stu/english/uploadAudio";// 录音文件上传
    /**
     * This bindingAudio action sits under the english module. PATH_WORK_BINDING_AUDIO further down
     * ends in the same action name but lives under the work module, so the two are different
     * endpoints and not interchangeable.
     */
    public static final String PATH_BINDING_AUDIO = "/spr/mob/stu/english/bindingAudio";// 录音文件绑定
    public static final String PATH_UPLOAD_QUE_FILE = "/spr/mob/stu/work/uploadQueFile";// 作业题图片文件上传
    public static final String PATH_BINDING_FILE = "/spr/mob/stu/work/bindingFile";// 作业题图片文件绑定
    public static final String PATH_ERROR_RECOVERY = "/spr/mob/stu/work/errorRecovery";// 重新提交作业异常恢复接口
    /**
     * PATH_PERSONAL_BOOK_LIST and PATH_BOOK_DETAIL below belong to the personal module.
     * PATH_ENGLISH_BOOK, PATH_BOOK_UNIT and PATH_BOOK_LESSON above belong to english, despite the
     * shared BOOK naming.
     */
    public static final String PATH_HOME = "/spr/mob/stu/personal/home";// 个人主页
    public static final String PATH_BLOG_LIST = "/spr/mob/stu/personal/getBlogList";// 评论列表
    public static final String PATH_BLOG_DETAIL = "/spr/mob/stu/personal/getBlogDetail";// 评论详情
    public static final String PATH_PERSONAL_BOOK_LIST = "/spr/mob/stu/personal/getBookList";// 个人书籍列表
    public static final String PATH_BOOK_DETAIL = "/spr/mob/stu/personal/getBookDetail";// 个人书籍详情
    public static final String PATH_EXERCISE_LIST = "/spr/mob/stu/english/getExerciseList";// 独立练习题
    public static final String PATH_EXERCISE_TYPE = "/spr/mob/stu/english/getExerciseType";// 独立练习题类型列表
    public static final String PATH_PICTURE_BOOK = "/spr/mob/stu/english/getPictureBook";// 英语绘本
    public static final String PATH_ENGLISH_CONTENT = "/spr/mob/stu/english/getEnglishContent";// 获取英语内容
    public static final String PATH_ENGLISH_BOOK_VERSION_TYPE = "/spr/mob/stu/english/getEnglishBookVersionType";// 英语各种版本的教材类型
    public static final String PATH_CLASS_SCORE = "/spr/mob/stu/english/getStuClassScore";// 获取班级积分
    public static final String PATH_BOOK_VIEWS_COUNT = "/spr/mob/stu/english/bookViewsCount";// 记录学生浏览书籍的次数
    public static final String PATH_HONOR_LIST = "/spr/mob/stu/english/getHonorList";// 获取荣耀榜学生列表
    public static final String PATH_DAILY_TASKS = "/spr/mob/stu/english/getDailyTasks";// 获取每日任务
    public static final String PATH_LOGIN_SERVER = "/spr/mob/stu/login/loginServer";
    public static final String PATH_WORK_LIST = "/spr/mob/stu/work/workList";// 获取作业列表
    public static final String PATH_WORK_DETAIL = "/spr/mob/stu/work/workDetail";// 获取作业详情
    public static final String PATH_WORK_REPORT = "/spr/mob/stu/work/workReport";// 获取作业报告
    public static final String PATH_STAR_WORK_DETAIL = "/spr/mob/stu/work/starWorkDetail";// 获取明星作业详情
    public static final String PATH_WORK_CHART = "/spr/mob/stu/work/workChart";// 作业报告图表信息
    public static final String PATH_SPOKEN_WORK_DETAIL = "/spr/mob/stu/work/spokenWorkDetail"; // 口语作业详情
    public static final String PATH_PREPARE_WORK_DETAIL = "/spr/mob/stu/work/prepareWorkDetail"; // 课前预习作业详情
    public static final String PATH_PUSH_MSG_LIST = "/spr/mob/stu/personal/pushMsgList";// 获取推送列表
    public static final String PATH_UPDATE_PUSH_MSG = "/spr/mob/stu/personal/updatePushMsg";// 修改推送状态(已读状态)
    /**
     * Unlike every other entry, this one is an absolute address with its own host and port written
     * in, not taken from AppConfig.SERVER_URL. It already ends in a query string that fixes
     * mobile=Android, so any further parameter must be joined with & rather than ?.
     */
    public static final String URL_UPDATE_APP = "http://203.0.113.10:9999/le3/spr/mob/stu/personal/updateApp?mobile=Android";// 获取app最新版本信息
    public static final String PATH_SPOKEN_LIST = "/spr/mob/stu/work/spokenList";// 口语作业列表
    public static final String PATH_WORK_TYPE_LIST = "/spr/mob/stu/work/getWorkTypeList";//作业类型列表
    public static final String PATH_STAR_PREPARE_LIST = "/spr/mob/stu/work/getStarPrepareList";//课前明星列表
    public static final String PATH_COLLECTION = "/spr/mob/stu/work/collection";//修改收藏状态
    public static final String PATH_TOPIC_PARSING = "/spr/mob/stu/work/getTopicParsing"; // 获取试题解析
    public static final String PATH_UPLOAD_SPOKEN = "/spr/mob/stu/work/uploadSpoken"; // 口语作业录音上传
    public static final String PATH_WORK_BINDING_AUDIO = "/spr/mob/stu/work/bindingAudio"; // 提交作业录音文件绑定接口

    /**
     * Each URL_ value is built by string concatenation with AppConfig.SERVER_URL when ApiUrls is
     * initialized, and it keeps whatever the base held at that moment. Every appended path starts
     * with a slash, so a base ending in a slash would give a double slash.
     */
    public static final String URL_LOGIN = AppConfig.SERVER_URL + "/spr/mob/stu/login/login";// 用户登陆
    public static final String URL_WORK_HELP = AppConfig.SERVER_URL + "/spr/mob/stu/work/workHelp";// 作业帮助
    public static final String URL_PERSONAL_CENTRE = AppConfig.SERVER_URL + "/spr/mob/stu/personal/personalCentre";// 个人中心
    public static final String URL_UPLOAD_AVATAR = AppConfig.SERVER_URL + "/spr/mob/stu/personal/uploadAvatar";// 学生头像上传接口
    public static final String URL_BINDING_AVATAR = AppConfig.SERVER_URL + "/spr/mob/stu/personal/bindingAvatar";// 头像文件绑定接口
    public static final String URL_UPDATE_PWD = AppConfig.SERVER_URL + "/spr/mob/stu/login/updatePwd";// 修改密码接口
    public static final String URL_FEEDBACK = AppConfig.SERVER_URL + "/spr/mob/stu/personal/feedback";// 个人中心反馈信息提交接口
    public static final String URL_BINDING_LIST = AppConfig.SERVER_URL + "/spr/mob/stu/login/bindingList";// 关联学生列表接口
    public static final String URL_CHANGE_BINDING = AppConfig.SERVER_URL + "/spr/mob/stu/login/changeBinding";// 切换关联学生接口
    public static final String URL_UPDATE_PHONE_NAME = AppConfig.SERVER_URL + "/spr/mob/stu/login/updatePhoneName";// 修改手机号保存姓名
    /**
     * These three point at static .html pages under /mobile/student/about_app/ rather than at
     * /spr/mob/stu/ actions like the rest of the URL_ group.
     */
    public static final String URL_INTRODUCE = AppConfig.SERVER_URL + "/mobile/student/about_app/introduce.html";// 应用程序简介
    public static final String URL_FUNCTIONS = AppConfig.SERVER_URL + "/mobile/student/about_app/functions.html";// 应用程序功能
    public static final String URL_PRODUCTION = AppConfig.SERVER_URL + "/mobile/student/about_app/production.html";// 应用程序开发
    public static final String URL_SET_SECURITY_LIST = AppConfig.SERVER_URL+ "/spr/mob/stu/login/setSecurityList";// 获取安全问题列表
    public static final String URL_SAVE_SECURITY = AppConfig.SERVER_URL + "/spr/mob/stu/login/saveSecurity";// 设置安全问题
    public static final String URL_SECURITY_QUESTION = AppConfig.SERVER_URL + "/spr/mob/stu/login/securityQuestion";// 检查学生设置的安全问题信息
    public static final String URL_VER_SECURITY = AppConfig.SERVER_URL+ "/spr/mob/stu/login/verSecurity";// 验证安全问题答案
}
