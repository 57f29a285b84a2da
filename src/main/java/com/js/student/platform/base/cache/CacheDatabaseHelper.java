/*
 * Creates and upgrades the SQLite cache database that the cache classes read and write. Each
 * table's CREATE statement is built once from CacheSchema names when the class loads; every table
 * gets an auto-increment `_id` key plus text columns. onCreate runs all of these statements.
 * onUpgrade drops every table and then calls onCreate again, so an upgrade rebuilds an empty
 * schema. A new table needs three edits to stay consistent: its SQL constant, its line in onCreate
 * and its DROP line in onUpgrade.
 */
package com.js.student.platform.base.cache;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * @name 学生缓存数据库的创建、更新
 */
public class CacheDatabaseHelper extends SQLiteOpenHelper {
    /**
     * 数据表删除语句
     */
    private static final String DROP_TABLE = "DROP TABLE if EXISTS ";
    /**
     * 数据表创建语句
     */
    private static final String CREATE_TABLE = "CREATE TABLE ";
    /**
     * 主键定义规则后缀
     */
    private static final String PRIMARY_KEY_SUFFIX = " integer primary key autoincrement, ";
    /**
     * 创建做题详情缓存表的SQL语句
     */
    private static final String SQL_CREATE_WORK_DETAIL = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_WORK_DETAIL).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.WORKID_COLUMN + " text, ")
            .append(CacheSchema.CONTENT_COLUMN).append(" text not null)").toString();
    /**
     * 创建题目列表缓存表的SQL语句
     */
    private static final String SQL_CREATE_WORK_LIST = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_WORK_LIST).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.SUBJECT_ID_COLUMN + " text, ")
            .append(CacheSchema.WORK_TYPE_COLUMN + " text, ")
            .append(CacheSchema.PAGE_INDEX + " text, ")
            .append(CacheSchema.CONTENT_COLUMN).append(" text not null)").toString();
    /**
     * 创建求助缓存表的SQL语句
     */
    private static final String SQL_CREATE_WORK_HELP = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_WORK_HELP).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.WORKID_COLUMN + " text, ")
            .append(CacheSchema.CONTENT_COLUMN).append(" text not null)").toString();
    /**
     * 创建听后记录缓存表的SQL语句
     */
    private static final String SQL_CREATE_WORK_REPORT = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_WORK_REPORT).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.WORKID_COLUMN + " text, ")
            .append(CacheSchema.CONTENT_COLUMN).append(" text not null)").toString();
    /**
     * 创建统计图缓存表的SQL语句
     */
    private static final String SQL_CREATE_WORK_CHART = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_WORK_CHART).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.WORKID_COLUMN + " text, ")
            .append(CacheSchema.WORK_TYPE_COLUMN + " text, ")
            .append(CacheSchema.STAR_ID + " text, ")
            .append(CacheSchema.CONTENT_COLUMN).append(" text not null)").toString();

    /**
     * 创建课中测试缓存表的SQL语句
     */
    private static final String SQL_CREATE_WORK_SITUATION = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_WORK_SITUATION).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.WORKID_COLUMN + " text, ")
            .append(CacheSchema.STAR_ID + " text, ")
            .append(CacheSchema.PREPARE_ID + " text, ")
            .append(CacheSchema.CONTENT_COLUMN).append(" text not null)").toString();
    /**
     * 创建小V口语缓存表的SQL语句
     */
    private static final String SQL_CREATE_WORK_SPOKEN = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_WORK_SPOKEN).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.WORKID_COLUMN + " text, ")
            .append(CacheSchema.SPOKEN_ID + " text, ")
            .append(CacheSchema.CONTENT_COLUMN).append(" text not null)").toString();
    /**
     * 创建小V口语做题过程中数据存储缓存表的SQL语句
     */
    private static final String SQL_CREATE_DO_SPOKEN_DATA = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_DO_SPOKEN_DATA).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.WORKID_COLUMN + " text, ")
            .append(CacheSchema.SPOKEN_DATA + " text not null)").toString();
    /**
     * 星标预留考试中每次做题过程中数据缓存表（内容为作答ID、时间以及选中的选项）的SQL语句
     */
    private static final String SQL_CREATE_DO_STAR_PRE_DATA = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_DO_STAR_PRE_DATA).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.WORKID_COLUMN + " text, ")
            .append(CacheSchema.TYPE_ID + " text, ")
            .append(CacheSchema.STAR_PRE_DATA + " text not null)").toString();
    /**
     * 星标预留考试中每次做题过程中图片缓存表（图片的id以及存在本地的路径）的SQL语句
     */
    private static final String SQL_CREATE_DO_STAR_PRE_PATH = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_DO_STAR_PRE_PATH).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.WORKID_COLUMN + " text, ")
            .append(CacheSchema.TYPE_ID + " text, ")
            .append(CacheSchema.QUESTION_ID + " text, ")
            .append(CacheSchema.STAR_PRE_FILE_PATH + " text not null)").toString();
    /**
     * 创建小V口语做题过程中AUDIO数据存储缓存表的SQL语句
     */
    private static final String SQL_CREATE_DO_SPOKEN_AUDIO = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_DO_SPOKEN_AUDIO).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.SPOKEN_ID + " text, ")
            .append(CacheSchema.SPOKEN_AUDIO_PATH + " text not null)").toString();
    /**
     * 创建做题时间缓存表的SQL语句
     */
    private static final String SQL_CREATE_WORK_TIMES = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_WORK_TIMES).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.WORKID_COLUMN + " text, ")
            .append(CacheSchema.WORK_TYPE_COLUMN + " text, ")
            .append(CacheSchema.START_TIME + " text not null, ")
            .append(CacheSchema.END_TIME + " text not null)").toString();
    /**
     * 创建个人中心缓存表的SQL语句
     */
    private static final String SQL_CREATE_PERSONAL_CENTRE = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_PERSONAL_CENTRE).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.UUID_COLUMN + " text, ")
            .append(CacheSchema.CONTENT_COLUMN).append(" text not null)").toString();
    /**
     * 创建推送消息缓存表的SQL语句
     */
    private static final String SQL_CREATE_PUSH_MESSAGE = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_PUSH_MESSAGE).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.CONTENT_COLUMN).append(" text not null)").toString();
    /**
     * 创建绘本缓存表的SQL语句
     */
    private static final String SQL_CREATE_GET_ENGLISH_BOOK = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_GET_ENGLISH_BOOK).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.CONTENT_COLUMN).append(" text not null)").toString();

    /**
     * 创建配音视频信息缓存表的SQL语句
     */
    private static final String SQL_CREATE_DUB_VIDEO_INFO = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_DUB_VIDEO_INFO).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.BOOK_ID + " text, ")
            .append(CacheSchema.UNIT_ID + " text, ")
            .append(CacheSchema.VIDEO_ID + " text, ")
            .append(CacheSchema.LOCAL_VIDEO_URL + " text, ")
            .append(CacheSchema.LOCAL_NO_SOUND_VIDEO_URL + " text, ")
            .append(CacheSchema.LOCAL_COMPOSE_VIDEO_URL + " text, ")
            .append(CacheSchema.SENTENCES_ID + " text, ")
            .append(CacheSchema.ENGLISH_SUBTITLE + " text, ")
            .append(CacheSchema.CHINESE_SUBTITLE + " text, ")
            .append(CacheSchema.STAR_COUNT + " text)").toString();

    /**
     * 创建整套书的合成视频信息缓存表的SQL语句
     * finish_video_count 视频完成数量
     * compose_star_count 合成视频星星数量
     */
    private static final String SQL_CREATE_DUB_INFO = new StringBuilder(CREATE_TABLE)
            .append(CacheSchema.TABLE_DUB_INFO).append(" (")
            .append(CacheSchema.ID_COLUMN + PRIMARY_KEY_SUFFIX)
            .append(CacheSchema.SERVER_UUID_COLUMN + " text, ")
            .append(CacheSchema.BOOK_ID + " text, ")
            .append(CacheSchema.UNIT_ID + " text, ")
            .append(CacheSchema.LOCAL_COMPOSE_VIDEO_URL + " text, ")
            .append(CacheSchema.FINISH_VIDEO_COUNT + " text, ")
            .append(CacheSchema.COMPOSE_STAR_COUNT + " text)").toString();

    /**
     * 创建缓存数据库的帮助类
     */
    public CacheDatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        // Only passes the arguments to SQLiteOpenHelper. The database file is not opened or
        // created until getReadableDatabase or getWritableDatabase is first called. At that point,
        // the version given here is compared with the version stored in the file to decide between
        // onCreate and onUpgrade.
        super(context, name, factory, version);
    }


    /**
     * Same as the constructor above, but also passes a DatabaseErrorHandler. The platform calls
     * this handler when it finds that the database file is corrupt, instead of using its default
     * handling.
     */
    public CacheDatabaseHelper(Context context, String name,
                               SQLiteDatabase.CursorFactory factory, int version,
                               DatabaseErrorHandler errorHandler) {
        // A version lower than the one stored in the file goes to SQLiteOpenHelper's default
        // onDowngrade, which throws, because this class does not override it.
        super(context, name, factory, version, errorHandler);
    }

    /**
     * Runs once, when no database file exists yet. SQLiteOpenHelper runs it inside a transaction,
     * so if any statement throws, none of the tables are kept.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The statements look like this example for workDetail: "CREATE TABLE workDetail (_id
        // integer primary key autoincrement, server_uuid text, workid text, content text not
        // null)". An insert that leaves content null fails the NOT NULL constraint.
        db.execSQL(SQL_CREATE_WORK_DETAIL);
        // workHelp has no server_uuid column, only workid and content. Rows in it cannot be told
        // apart by user.
        db.execSQL(SQL_CREATE_WORK_HELP);
        // workReport has the same columns as workDetail.
        db.execSQL(SQL_CREATE_WORK_REPORT);
        // workChart adds worktype and starid to the server uuid and work id columns. All of them
        // are stored as text.
        db.execSQL(SQL_CREATE_WORK_CHART);
        // workSituation carries both starid and prepare_id next to the work id.
        db.execSQL(SQL_CREATE_WORK_SITUATION);
        // workSpoken adds a spokenid column next to the work id.
        db.execSQL(SQL_CREATE_WORK_SPOKEN);
        // In doSpokenData, the payload column is spokendata, not content. SpokenCache reads the
        // JSON from this column by that name.
        db.execSQL(SQL_CREATE_DO_SPOKEN_DATA);
        // doSpokenAudio has no workid column. Its rows are identified by server uuid and spokenid,
        // and the local path in spokenaudiopath must not be null.
        db.execSQL(SQL_CREATE_DO_SPOKEN_AUDIO);
        // workList stores subject id, work type and page index as text. A numeric page index is
        // therefore compared as a string in any query on this table.
        db.execSQL(SQL_CREATE_WORK_LIST);
        // workTimes requires both starttime and endtime. A row cannot be inserted before the end
        // time is known.
        db.execSQL(SQL_CREATE_WORK_TIMES);
        // personalCentre is keyed by a uuid column instead of server_uuid, unlike the other
        // tables.
        db.execSQL(SQL_CREATE_PERSONAL_CENTRE);
        // pushMessage stores each message as a content blob. The message_* column names in
        // CacheSchema are not columns of this table.
        db.execSQL(SQL_CREATE_PUSH_MESSAGE);
        // The English book table holds only server uuid and content.
        db.execSQL(SQL_CREATE_GET_ENGLISH_BOOK);
        // doStarPreData rows are identified by server uuid, workid and typeid. The answer JSON is
        // stored in starpredata, which StarPreCache reads by name.
        db.execSQL(SQL_CREATE_DO_STAR_PRE_DATA);
        // doStarPrePath adds questionid, so one row can exist per question within a work and type.
        // The image path text must not be null.
        db.execSQL(SQL_CREATE_DO_STAR_PRE_PATH);
        // Neither dub table has a NOT NULL column. Counts such as finish_video_count and
        // compose_star_count are stored as text, so callers must parse them.
        db.execSQL(SQL_CREATE_DUB_INFO);
        // dubVideoInfo keeps one row per video, with three local file paths, subtitles and
        // sentence ids, all as nullable text.
        db.execSQL(SQL_CREATE_DUB_VIDEO_INFO);
    }

    /**
     * Ignores oldVersion and newVersion. Any version increase throws away all cached rows in every
     * table, so the cache must be data that can be fetched again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // "DROP TABLE if EXISTS " plus the name gives, for example, "DROP TABLE if EXISTS
        // workDetail". IF EXISTS stops the upgrade from failing when the old file lacks one of
        // these tables.
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_WORK_DETAIL);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_WORK_HELP);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_WORK_REPORT);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_WORK_CHART);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_WORK_SITUATION);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_WORK_SPOKEN);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_DO_SPOKEN_DATA);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_DO_SPOKEN_AUDIO);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_WORK_LIST);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_WORK_TIMES);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_PERSONAL_CENTRE);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_PUSH_MESSAGE);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_GET_ENGLISH_BOOK);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_DO_STAR_PRE_DATA);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_DO_STAR_PRE_PATH);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_DUB_INFO);
        db.execSQL(DROP_TABLE + CacheSchema.TABLE_DUB_VIDEO_INFO);
        // Recreates every table after the drops. Without this call, the upgraded database would
        // have no tables and every later query would fail.
        onCreate(db);
    }
}
