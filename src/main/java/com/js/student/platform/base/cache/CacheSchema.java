package com.js.student.platform.base.cache;

/**
 * @name 数据存储的字段属性设定
 */
public final class CacheSchema {
    //数据缓存数据库的描述属性
    /**
     * 数据缓存数据库的名称
     */
    public static final String DATABASE_NAME = "studentCacheData.db";
    /**
     * 数据缓存数据库的版本号
     */
    public static final int DATABASE_VERSION = 3;
    /**
     * 数据内容列名
     */
    public static final String CONTENT_COLUMN = "content";
    //数据列表名
    public static final String TABLE_WORK_LIST = "workList";
    /**
     * 做题详情的表名
     */
    public static final String TABLE_WORK_DETAIL = "workDetail";
    /**
     * 做题详情表中和服务器uuid相对应的本地列名
     */
    public static final String SERVER_UUID_COLUMN = "server_uuid";
    /**
     * 个人中心缓存表中的uuid列名
     */
    public static final String UUID_COLUMN = "uuid";
    /**
     * 做题详情表中和服务器workid相对应的本地列名
     */
    public static final String WORKID_COLUMN = "workid";
    /**
     * 做题详情表中本地数据表的主键_ID列名
     */
    public static final String ID_COLUMN = "_id";
    /**
     * 作业类型
     */
    public static final String WORK_TYPE_COLUMN = "worktype";
    /**
     * 题目列表页面科目id
     */
    public static final String SUBJECT_ID_COLUMN = "subjectid";
    /**
     * 求助缓存表的表名
     */
    public static final String TABLE_WORK_HELP = "workHelp";
    /**
     * 听后记录缓存表的表名
     */
    public static final String TABLE_WORK_REPORT = "workReport";
    /**
     * 统计图缓存表的表名
     */
    public static final String TABLE_WORK_CHART = "workChart";
    /**
     * 课中测试缓存表的表名
     */
    public static final String TABLE_WORK_SITUATION = "workSituation";
    /**
     * 小V口语缓存表的表名
     */
    public static final String TABLE_WORK_SPOKEN = "workSpoken";

    /**
     * 小V口语做题过程中文件数据存储缓存表
     */
    public static final String TABLE_DO_SPOKEN_DATA = "doSpokenData";

    /**
     * 小V口语做题过程中文件存储缓存表
     */
    public static final String TABLE_DO_SPOKEN_AUDIO = "doSpokenAudio";
    /**
     * 星标预留考试中每次做题过程中数据缓存表（内容为作答ID、时间以及选中的选项）
     */
    public static final String TABLE_DO_STAR_PRE_DATA = "doStarPreData";
    /**
     * 星标预留考试中每次做题过程中图片缓存表（图片的id以及存在本地的路径）
     */
    public static final String TABLE_DO_STAR_PRE_PATH = "doStarPrePath";
    /**
     * 个人中心缓存表的表名
     */
    public static final String TABLE_PERSONAL_CENTRE = "personalCentre";

    /**
     * 推送消息缓存表的表名
     */
    public static final String TABLE_PUSH_MESSAGE = "pushMessage";
    /**
     * 做题时间缓存表的表名
     */
    public static final String TABLE_WORK_TIMES = "workTimes";
    /**
     * 绘本列表缓存表的表名
     */
    public static final String TABLE_GET_ENGLISH_BOOK = "getEnglishBook";
    /**
     * 配音视频信息缓存表的表名
     */
    public static final String TABLE_DUB_VIDEO_INFO = "dubVideoInfo";
    /**
     * 整套书的合成视频信息缓存
     */
    public static final String TABLE_DUB_INFO = "dubInfo";
    //表中的字段名
    /**
     * 题目列表页面页码
     */
    public static final String PAGE_INDEX = "pageindex";

    /**
     * 课中测试准备id
     */
    public static final String PREPARE_ID = "prepare_id";
    /**
     * 课中测试星标考点id
     */
    public static final String STAR_ID = "starid";
    /**
     * 小V口语id
     */
    public static final String SPOKEN_ID = "spokenid";
    /**
     * 小V口语做题数据
     */
    public static final String SPOKEN_DATA = "spokendata";
    /**
     * 星标或者预留考试做题数据
     */
    public static final String STAR_PRE_DATA = "starpredata";
    /**
     * 试题的本地图片路径
     */
    public static final String STAR_PRE_FILE_PATH = "starprefilepath";
    /**
     * 星标或者预留考试中的考试id
     */
    public static final String STAR_PRE_ID = "starpreid";
    /**
     * 考点的类型id，为星标考点的id或者预留考点的id
     */
    public static final String TYPE_ID = "typeid";
    /**
     * 试题的主id
     */
    public static final String QUESTION_ID = "questionid";
    /**
     * 小V口语录音文件本地路径
     */
    public static final String SPOKEN_AUDIO_PATH = "spokenaudiopath";
    /**
     * 开始做题时间
     */
    public static final String START_TIME = "starttime";
    /**
     * 结束做题时间
     */
    public static final String END_TIME = "endtime";
    /**
     * 消息标题
     */
    public static final String MESSAGE_TITLE = "message_title";
    /**
     * 消息内容
     */
    public static final String MESSAGE_CONTENT = "message_content";
    /**
     * 消息的发送时间
     */
    public static final String MESSAGE_TIME = "message_time";
    /**
     * 消息的种类
     */
    public static final String MESSAGE_TYPE = "message_type";
    /**
     * 做题还是解析角标
     */
    public static final String PUSH_TYPE = "push_type";
    /**
     * 消息是否完成的做题作业id
     */
    public static final String WORK_ID = "work_id";
    /**
     * 消息是否完成的做题孩子id
     */
    public static final String CHILD_ID = "child_id";
    /**
     * 消息是阅读状态
     */
    public static final String IS_READ = "is_read";
    /**
     * 消息的唯一标识id，用于完成消息的完成状态唯一式相同身份的唯一标记
     */
    public static final String MESSAGE_ID = "message_id";
    //绘本缓存所需字段
    /**
     * 书本id
     */
    public static final String BOOK_ID = "book_id";
    /**
     * 单元id
     */
    public static final String UNIT_ID = "unit_id";
    /**
     * 视频id
     */
    public static final String VIDEO_ID = "video_id";
    /**
     * 本地下载的视频路径
     */
    public static final String LOCAL_VIDEO_URL = "local_video_url";
    /**
     * 本地抽取原声后视频路径
     */
    public static final String LOCAL_NO_SOUND_VIDEO_URL = "local_no_sound_video_url";
    /**
     * 本地合成视频路径
     */
    public static final String LOCAL_COMPOSE_VIDEO_URL = "local_compose_video_url";
    /**
     * 英文字幕字段
     */
    public static final String ENGLISH_SUBTITLE = "english_subtitle";
    /**
     * 中文字幕字段
     */
    public static final String CHINESE_SUBTITLE = "chinese_subtitle";
    /**
     * 句子id
     */
    public static final String SENTENCES_ID = "sentences_id";
    /**
     * 合成视频的星星数量
     */
    public static final String STAR_COUNT = "star_count";
    /**
     * 单元视频合成的星星数量
     */
    public static final String COMPOSE_STAR_COUNT = "compose_star_count";
    /**
     * 视频完成数量
     */
    public static final String FINISH_VIDEO_COUNT = "finish_video_count";

}
