/*
 * Holds the string keys used for request parameters and JSON fields exchanged with the server,
 * grouped by feature area, along with a few fixed values sent or compared alongside them. Nothing
 * here has behavior; callers refer to these names instead of repeating literals. Some keys, such
 * as msgcode and result_data, are also declared separately as constants in the response classes,
 * so changing a value here does not change those copies.
 */
package com.js.student.platform.api;

/**
 * Most members are static final constants, but the last five (UUID, SERVER_UUID, TYPE_ID,
 * TOPIC_ID, COLLECTION_TYPE) are static and not final, so they can be reassigned at run time and
 * every user sees the new value. Values come in two forms: String keys and codes such as TYPE_ONE
 * and VALUE_ONE (both "1"), and int codes such as FLAG_ON and CODE_ONE (both 1) and FLAG_OFF (0),
 * so the type must match how the value is compared or sent. SAVE_DATA is the one camel-case key,
 * "saveData".
 */
public final class RequestKeys {

    /**
     * 页码
     */
    public static final String PAGE_INDEX = "page_index";

    /*
        个人信息模块
     */

    /**
     * 头像
     */
    public static final String AVATAR = "avatar";
    /**
     * 头像id
     */
    public static final String AVATAR_ID = "avatar_id";
    /**
     * 姓名
     */
    public static final String NAME = "name";
    /**
     * 身份
     */
    public static final String IDENTITY = "identity";
    /**
     * 手机号
     */
    public static final String PHONE = "phone";
    /**
     * 绑定数
     */
    public static final String BINDING_COUNT = "binding_count";
    /**
     * 孩子姓名
     */
    public static final String CHILD_NAME = "child_name";
    /**
     * 学分
     */
    public static final String SCORE = "score";
    /**
     * 学分排名
     */
    public static final String RANKING = "ranking";
    /**
     * 新消息数
     */
    public static final String NEW_MSG_COUNT = "new_msg_count";
    /**
     * 消息记录ID
     */
    public static final String MESSAGE_ID = "message_id";
    /**
     * 升级类型
     */
    public static final String UPDATE_TYPE = "update_type";
    /**
     * 用户反馈内容
     */
    public static final String FEEDBACK_CONTENT = "feedback_content";
    /**
     * 类型为1
     */
    public static final String TYPE_ONE = "1";
    /**
     * 类型为2
     */
    public static final String TYPE_TWO = "2";
    /**
     * 值为1
     */
    public static final int FLAG_ON = 1;
    /**
     * 值为0
     */
    public static final int FLAG_OFF = 0;
    /**
     * 错误代码
     */
    public static final String MSG_CODE = "msgcode";
    /**
     * 结果数据字段
     */
    public static final String RESULT_DATA = "result_data";
    /**
     * 缓存数据字段
     */
    public static final String SAVE_DATA = "saveData";


    /*
        关联孩子模块
     */

    /**
     * 家长ID
     */
    public static final String PARENT_ID = "parent_id";
    /**
     * 绑定类型
     */
    public static final String BINDING_TYPE = "binding_type";
    /**
     * 教材ID
     */
    public static final String BOOK_ID = "book_id";
    /**
     * 单元ID
     */
    public static final String UNIT_ID = "unit_id";
    /**
     * 返回值为1
     */
    public static final int CODE_ONE = 1;

    /*
        知识保温模块
     */

    /**
     * 学装类型
     */
    public static final String LEARN_TYPE = "learn_type";
    /**
     * 学装ID
     */
    public static final String LEARN_ID = "learn_id";
    /**
     * 博客ID
     */
    public static final String BLOG_ID = "blog_id";
    /**
     * 是否阅读
     */
    public static final String IS_READ = "is_read";


    /*
        微课视频模块
     */

    /**
     * 练习ID
     */
    public static final String EXERCISE_ID = "exercise_id";
    /**
     * 教材类型
     */
    public static final String BOOK_TYPE = "book_type";
    /**
     * 版本类型ID
     */
    public static final String VERSION_TYPE_ID = "version_type_id";
    /**
     * 视频ID
     */
    public static final String VIDEO_ID = "video_id";
    /**
     * 本地视频路径
     */
    public static final String LOCAL_VIDEO_URL = "local_video_url";
    /**
     * 无声本地视频路径
     */
    public static final String LOCAL_NO_SOUND_VIDEO_URL = "local_no_sound_video_url";
    /**
     * 合成视频路径
     */
    public static final String LOCAL_COMPOSE_VIDEO_URL = "local_compose_video_url";
    /**
     * 句子ID
     */
    public static final String SENTENCES_ID = "sentences_id";
    /**
     * 英文字幕
     */
    public static final String ENGLISH_SUBTITLE = "english_subtitle";
    /**
     * 中文字幕
     */
    public static final String CHINESE_SUBTITLE = "chinese_subtitle";
    /**
     * 星星数
     */
    public static final String STAR_COUNT = "star_count";
    /**
     * 视频合成星星数
     */
    public static final String COMPOSE_STAR_COUNT = "compose_star_count";
    /**
     * 视频完成数
     */
    public static final String FINISH_VIDEO_COUNT = "finish_video_count";
    /**
     * 接口版本信息
     */
    public static final String API_VERSION = "api_version";
    /**
     * 返回值为2
     */
    public static final int CODE_TWO = 2;

    /*
        家庭作业模块
     */

    /**
     * 孩子ID
     */
    public static final String CHILD_ID = "child_id";
    /**
     * 科目ID
     */
    public static final String SUBJECT_ID = "subject_id";
    /**
     * 作业ID
     */
    public static final String WORK_ID = "work_id";
    /**
     * 星作业ID
     */
    public static final String STAR_WORK_ID = "star_work_id";
    /**
     * 星级ID
     */
    public static final String STAR_ID = "star_id";
    /**
     * 预习ID
     */
    public static final String PREPARE_ID = "prepare_id";
    /**
     * 口语ID
     */
    public static final String SPOKEN_ID = "spoken_id";

    /*
        登录
     */
    /**
     * 数据
     */
    public static final String DATA = "data";
    /**
     * 用户名
     */
    public static final String USERNAME = "username";
    /**
     * 密码
     */
    public static final String PASSWORD = "password";
    /**
     * push deviceToken
     */
    public static final String DEVICE_TOKEN = "device_token";
    /**
     * server_token
     */
    public static final String SERVER_TOKEN = "server_token";
    /**
     * 服务器key键值
     */
    public static final String SERVER_KEY = "server_key";

    /*
        修改密码
     */
    /**
     * 新密码
     */
    public static final String NEW_PASSWORD = "new_password";

    /**
     * 旧密码
     */
    public static final String OLD_PASSWORD = "old_password";
    /**
     * 值为1
     */
    public static final String VALUE_ONE = "1";
    /**
     * 值为2
     */
    public static final String VALUE_TWO = "2";

    /**
     * 标记(作业模块)
     */
    public static final String SIGN_STATUS = "sign_status";
    /**
     * 作业模块type
     */
    public static final String WORK_TYPE = "work_type";
    /**
     * 作业模块answer_type
     */
    public static final String ANSWER_TYPE = "answer_type";

    /**
     * 设备ID
     */
    public static String UUID = "uuid";
    /**
     * 服务器UUID
     */
    public static String SERVER_UUID = "server_uuid";
    /**
     * 分类类型
     */
    public static String TYPE_ID = "type_id";
    /**
     * 话题ID
     */
    public static String TOPIC_ID = "topic_id";
    /**
     * collection_type
     */
    public static String COLLECTION_TYPE = "collection_type";
}
