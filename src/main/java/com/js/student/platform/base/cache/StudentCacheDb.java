/*
 * Caches server responses and local work progress for the student app in a SQLite file named
 * studentCacheData.db, with one table per kind of data. Most responses are stored as raw text in a
 * content column, keyed by the account's server uuid plus ids such as work id, page index or star
 * id. The response query methods read the first matching row and rebuild a response object from
 * it, returning null when nothing matches or parsing throws JSONException. Every method opens the
 * shared static database on entry; all but the two that hand back a Cursor close it before
 * returning. Writes run inside a synchronized block on one lock, and reads do not take it.
 */
package com.js.student.platform.base.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ClassScoreInfo;
import com.js.student.platform.api.entity.SubtitleInfo;
import com.js.student.platform.api.entity.TripleStringInfo;
import com.js.student.platform.api.entity.UploadSpokenInfo;
import com.js.student.platform.api.entity.UploadStarOrPreInfo;
import com.js.student.platform.api.entity.VideoDubInfo;
import com.js.student.platform.api.response.BookListResponse2;
import com.js.student.platform.api.response.FileListResponse;
import com.js.student.platform.api.response.GradeChartResponse;
import com.js.student.platform.api.response.HomeworkCommitDetailResponse;
import com.js.student.platform.api.response.HomeworkOverviewResponse;
import com.js.student.platform.api.response.PrepareDetailResponse;
import com.js.student.platform.api.response.PushMessageData;
import com.js.student.platform.api.response.SpokenData;
import com.js.student.platform.api.response.StarSituationData;
import com.js.student.platform.api.response.UserInfoResponse;
import com.js.student.platform.api.response.WorkDetailResponse;
import com.js.student.platform.base.bean.WorkTime;
import com.js.student.platform.base.utils.PrefKeys;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

/**
 * Nothing here is instantiated; each static method takes a Context. openDatabase builds the helper
 * from the context of whichever call finds it null. Most methods end with closeDatabase, which
 * clears the helper, so in practice each of those calls rebuilds it from its own context.
 */
public class StudentCacheDb {
	/**
	 * Created lazily by openDatabase and reset to null by closeDatabase. It lives only as long as
	 * one open–use–close sequence.
	 */
	private static CacheDatabaseHelper helper;
	/**
	 * The one handle shared by every method. Between calls it can be null or closed, which is why
	 * each method calls openDatabase before touching it.
	 */
	private static SQLiteDatabase database;
	/**
	 * Zero-length array used only as a monitor. The insert, update, delete and replace methods
	 * hold it across their whole open–write–close sequence, so one writer cannot close the shared
	 * handle while another is still writing.
	 */
	private static final byte[] lock = new byte[0];

	/**
	 * Safe to call repeatedly: the helper is built only when missing, and the handle is reopened
	 * only when it is null or has been closed. This way a method can rely on a usable handle even
	 * after another method closed it.
	 */
	private static void openDatabase(Context context) {
		if (helper == null) {
			// The file name and version 3 are fixed here, so every method in this class works
			// against the same database file.
			helper = new CacheDatabaseHelper(context, "studentCacheData.db",
					null, 3);
		}

		if (database == null || !database.isOpen()) {
			// If opening a writable handle throws SQLiteException, the method falls back to
			// getReadableDatabase. The write methods then run against whatever handle that call
			// returns.
			try {
				database = helper.getWritableDatabase();
			} catch (SQLiteException e) {
				database = helper.getReadableDatabase();
			}
		}
	}

	/**
	 * Closes the handle before the helper and then nulls both fields, so the next openDatabase
	 * starts over with a fresh helper. A second call in a row does nothing, because both null
	 * checks then fail.
	 */
	private static void closeDatabase() {
		if (database != null) {
			database.close();
		}
		if (helper != null) {
			helper.close();
		}
		database = null;
		helper = null;
	}

	/**
	 * 缓存作业列表
	 * 
	 * @param context
	 * @param values
	 * @param responseData
	 */
	public static void insertWorkList(Context context,
			Map<String, String> values, String responseData) {
		// Always adds a new row and never checks for an existing one with the same keys, so the
		// caller chooses between this and updateWorkList. Any key missing from the map is stored
		// as a null column value.
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("pageindex",
					values.get(PrefKeys.pageIndex));
			cv.put("worktype",
					values.get(PrefKeys.workType));
			cv.put("subjectid",
					values.get(PrefKeys.subjectId));

			cv.put("content", responseData);
			database.insert("workList", null, cv);
			closeDatabase();
		}
	}

	public static void updateWorkList(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("pageindex",
					values.get(PrefKeys.pageIndex));
			cv.put("worktype",
					values.get(PrefKeys.workType));
			cv.put("subjectid",
					values.get(PrefKeys.subjectId));
			cv.put("content", responseData);
			// TextUtils.isEmpty treats both null and "" as empty. With no subject id, the match
			// uses only uuid, page index and work type, so every subject's row for that page is
			// rewritten, including its subjectid column, which takes the empty value put above.
			// Example: subjectId "" with rows for subjects 1 and 2 on page 1 gives both rows the
			// new content and subjectid "".
			if (TextUtils.isEmpty(values.get(PrefKeys.subjectId))) {

				// update changes zero rows when nothing matches and this method reports no count,
				// so a missing row stays missing until insertWorkList is called.
				database.update("workList", cv,
						"server_uuid =? and pageindex =? and worktype =?",
						new String[] { values.get(PrefKeys.serverUuid),
								values.get(PrefKeys.pageIndex),
								values.get(PrefKeys.workType) });
			} else {
				database.update("workList", cv,
						"server_uuid =? and pageindex =? and worktype =? and subjectid =?",
						new String[] { values.get(PrefKeys.serverUuid),
								values.get(PrefKeys.pageIndex),
								values.get(PrefKeys.workType),
								values.get(PrefKeys.subjectId) });
			}
			closeDatabase();
		}
	}

	/**
	 * 删除作业列表缓存
	 * 
	 * @param context
	 */
	public static void clearWorkList(Context context) {
		// The delete has no where clause, so every cached work list row goes, for all accounts on
		// the device.
		synchronized (lock) {
			openDatabase(context);
			database.delete("workList", null, null);
			closeDatabase();
		}
	}

	public static void deleteWorkList(Context context,
										  Map<String, String> values) {
		synchronized (lock) {
			openDatabase(context);
			String whereClause;
			String[] whereArgs;
			// The page index is never part of this match, so all cached pages for the account and
			// work type are removed at once. When a subject id is given, only that subject's pages
			// are removed.
			if (CommonUtils.isBlankOrNull(values.get(PrefKeys.subjectId))) {
				whereClause = "server_uuid=? and worktype=?";
				whereArgs = new String[] { values.get(PrefKeys.serverUuid),
						values.get(PrefKeys.workType) };
			} else {
				whereClause = "server_uuid=? and subjectid =? and worktype=?";
				whereArgs = new String[] { values.get(PrefKeys.serverUuid),
						values.get(PrefKeys.subjectId),
						values.get(PrefKeys.workType) };
			}
			database.delete("workList",
					whereClause, whereArgs);
			closeDatabase();
		}
	}



	/**
	 * The argument order follows the SQL text: uuid, work type, page index, then subject id. If
	 * the column order in the statement changes, the selectionArgs must change with it.
	 */
	public static HomeworkOverviewResponse queryWorkList(Context context,
			Map<String, String> values) {
		openDatabase(context);
		HomeworkOverviewResponse response = null;
		String sql;
		String[] selectionArgs;
		// An empty subject id leaves subjectid out of the filter, so a row stored under any
		// subject for that page can be returned.
		if (TextUtils.isEmpty(values.get(PrefKeys.subjectId))) {
			sql = "select * from workList where server_uuid =? and worktype =? and pageindex =?";
			selectionArgs = new String[] { values.get(PrefKeys.serverUuid),
					values.get(PrefKeys.workType),
					values.get(PrefKeys.pageIndex) };
		} else {
			sql = "select * from workList where server_uuid =? and worktype =? and pageindex =? and subjectid =?";
			selectionArgs = new String[] { values.get(PrefKeys.serverUuid),
					values.get(PrefKeys.workType),
					values.get(PrefKeys.pageIndex),
					values.get(PrefKeys.subjectId) };
		}
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		// Only the first row is read when several match, as can happen after repeated
		// insertWorkList calls with the same keys.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				// The response constructor parses the stored text and throws JSONException on
				// malformed content. That case returns null just like a cache miss, so callers
				// cannot tell the two apart.
				response = new HomeworkOverviewResponse(content, context);
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}

		cursor.close();
		closeDatabase();
		return response;
	}

	/**
	 * Keyed by server uuid and work id; updateWorkDetail and queryWorkDetail match on the same two
	 * columns.
	 */
	public static void insertWorkDetail(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("workid",
					values.get(PrefKeys.workId));
			cv.put("content", responseData);
			database.insert("workDetail", null, cv);
			closeDatabase();
		}
	}

	/**
	 * Same read pattern as queryWorkList: the first matching row's content is parsed, and null is
	 * returned on a miss or on a JSONException.
	 */
	public static WorkDetailResponse queryWorkDetail(Context context,
			Map<String, String> values) {
		openDatabase(context);
		WorkDetailResponse response;
		String sql = "select * from workDetail where server_uuid = ? and workid = ?";
		String[] selectionArgs = new String[] { values.get(PrefKeys.serverUuid),
				values.get(PrefKeys.workId) };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				response = new WorkDetailResponse(content, context);
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}
		cursor.close();
		closeDatabase();
		return response;
	}

	public static void updateWorkDetail(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("workid",
					values.get(PrefKeys.workId));
			cv.put("content", responseData);

			// The key columns are rewritten with the same values they are matched on, so in effect
			// only the content changes.
			database.update("workDetail", cv,
					"workid =? and server_uuid =?",
					new String[] { values.get(PrefKeys.workId),
							values.get(PrefKeys.serverUuid) });
			closeDatabase();
		}
	}

	/**
	 * workHelp rows carry no server uuid, so the file list cached for a work id is shared by every
	 * account that uses this database.
	 */
	public static void insertWorkHelp(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("workid",
					values.get(PrefKeys.workId));
			cv.put("content", responseData);
			database.insert("workHelp", null, cv);
			closeDatabase();
		}
	}

	/**
	 * Looks up the cached help by work id alone and rebuilds a FileListResponse from the first
	 * match, or returns null.
	 */
	public static FileListResponse queryWorkHelp(Context context,
			Map<String, String> values) {
		openDatabase(context);
		String sql = "select * from workHelp where workid = ? ";
		FileListResponse response;
		String[] selectionArgs = new String[] { values.get(PrefKeys.workId) };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				response = new FileListResponse(content, context);
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}
		cursor.close();
		closeDatabase();
		return response;
	}

	public static void updateWorkHelp(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("workid",
					values.get(PrefKeys.workId));
			cv.put("content", responseData);
			database.update("workHelp", cv,
					"workid =?",
					new String[] { values.get(PrefKeys.workId) });
			closeDatabase();
		}
	}

	/**
	 * Matches on work id and server uuid, the same pair insertWorkReport stores. No row changes if
	 * the report was never inserted.
	 */
	public static void updateWorkReport(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("workid",
					values.get(PrefKeys.workId));
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("content", responseData);
			database.update("workReport", cv,
					"workid =? and server_uuid =?",
					new String[] { values.get(PrefKeys.workId),
							values.get(PrefKeys.serverUuid) });
			closeDatabase();
		}
	}

	public static HomeworkCommitDetailResponse queryWorkReport(Context context,
			Map<String, String> values) {
		openDatabase(context);
		HomeworkCommitDetailResponse response;
		// The filter lists work id before server uuid, the reverse of the column order in
		// insertWorkReport. selectionArgs must follow this SQL's order, not the insert's.
		String sql = "select * from workReport where workid =? and server_uuid =? ";
		String[] selectionArgs = new String[] { values.get(PrefKeys.workId),
				values.get(PrefKeys.serverUuid) };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				response = new HomeworkCommitDetailResponse(content, context);
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}

		cursor.close();
		closeDatabase();
		return response;
	}

	/**
	 * Adds a report row under server uuid and work id; repeated calls create duplicates, and
	 * queryWorkReport reads only the first of them.
	 */
	public static void insertWorkReport(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("workid",
					values.get(PrefKeys.workId));
			cv.put("content", responseData);
			database.insert("workReport", null, cv);
			closeDatabase();
		}
	}

	/**
	 * starid is stored as null when the map has no PrefKeys.starId. For such rows queryWorkChart
	 * and updateWorkChart drop the star filter.
	 */
	public static void insertWorkChart(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("workid",
					values.get(PrefKeys.workId));
			cv.put("worktype",
					values.get(PrefKeys.workType));
			cv.put("starid",
					values.get(PrefKeys.starId));
			cv.put("content", responseData);
			database.insert("workChart", null, cv);
			closeDatabase();
		}
	}

	public static GradeChartResponse queryWorkChart(Context context,
			Map<String, String> values) {
		openDatabase(context);
		GradeChartResponse response;
		String[] selectionArgs;
		String sql;
		// With an empty star id the filter omits starid, so rows for any star id under that work
		// and type match, and the first one is returned. Example: rows for star ids 7 and 9 under
		// the same work mean a query with no star id returns whichever the cursor yields first.
		if (TextUtils.isEmpty(values.get(PrefKeys.starId))) {
			sql = "select * from workChart where workid =? and server_uuid =? and worktype =?";
			selectionArgs = new String[] { values.get(PrefKeys.workId),
					values.get(PrefKeys.serverUuid),
					values.get(PrefKeys.workType) };
		} else {
			sql = "select * from workChart where workid =? and server_uuid =? and worktype =? and starid =?";
			selectionArgs = new String[] { values.get(PrefKeys.workId),
					values.get(PrefKeys.serverUuid),
					values.get(PrefKeys.workType),
					values.get(PrefKeys.starId) };
		}
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				response = new GradeChartResponse(content, context);
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}
		cursor.close();
		closeDatabase();
		return response;
	}

	public static void updateWorkChart(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("workid",
					values.get(PrefKeys.workId));
			cv.put("worktype",
					values.get(PrefKeys.workType));
			cv.put("starid",
					values.get(PrefKeys.starId));
			cv.put("content", responseData);
			// An empty star id widens the update to every chart row of that work and type. It also
			// overwrites their starid column with the empty value put above.
			if (TextUtils.isEmpty(values.get(PrefKeys.starId))) {
				database.update("workChart", cv,
						"server_uuid =? and workid =? and worktype =?",
						new String[] { values.get(PrefKeys.serverUuid),
								values.get(PrefKeys.workId),
								values.get(PrefKeys.workType) });
			} else {
				database.update("workChart", cv,
						"server_uuid =? and workid =? and worktype =? and starid =?",
						new String[] { values.get(PrefKeys.serverUuid),
								values.get(PrefKeys.workId),
								values.get(PrefKeys.workType),
								values.get(PrefKeys.starId) });
			}
			closeDatabase();
		}
	}

	/**
	 * 缓存备课、星星作业的情况列表
	 * @param context
	 * @param values
	 * @param contentData
	 */
	public static void insertWorkSituation(Context context,
			Map<String, String> values, String contentData) {
		// Inserts one situation row per call. Repeated calls with the same keys add duplicates,
		// and the two situation queries read only the first.
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("workid",
					values.get(PrefKeys.workId));
			// starid and prepare_id are written only when non-empty. A star-work row therefore
			// leaves prepare_id unset and a prepare row leaves starid unset. querySituationByStar
			// and querySituationByPrepare each find a row by whichever of the two was set.
			if (!TextUtils.isEmpty(values.get(PrefKeys.starWorkId))) {
				cv.put("starid",
						values.get(PrefKeys.starWorkId));

			}
			if (!TextUtils.isEmpty(values.get(PrefKeys.prepareId))) {
				cv.put("prepare_id",
						values.get(PrefKeys.prepareId));
			}
			cv.put("content", contentData);
			database.insert("workSituation", null,
					cv);
			closeDatabase();
		}
	}

	/**
	 * 根据星星作业id查询对应作业情况
	 */
	public static StarSituationData querySituationByStar(Context context,
			Map<String, String> values) {
		openDatabase(context);
		StarSituationData response;
		// The star filter is fed from PrefKeys.starWorkId, the id insertWorkSituation stores.
		String sql = "select * from workSituation where workid =? and server_uuid =? and starid =?";
		String[] selectionArgs = new String[] { values.get(PrefKeys.workId),
				values.get(PrefKeys.serverUuid),
				values.get(PrefKeys.starWorkId), };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				response = new StarSituationData(content, context);
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}
		cursor.close();
		closeDatabase();
		return response;
	}

	/**
	 * 根据备课id查询对应作业情况
	 */
	public static PrepareDetailResponse querySituationByPrepare(
			Context context, Map<String, String> values) {
		openDatabase(context);
		PrepareDetailResponse response;
		// Mirror of querySituationByStar keyed by prepare id, parsing the row as a
		// PrepareDetailResponse instead.
		String sql = "select * from workSituation where workid =? and server_uuid =? and prepare_id =?";
		String[] selectionArgs = new String[] { values.get(PrefKeys.workId),
				values.get(PrefKeys.serverUuid),
				values.get(PrefKeys.prepareId), };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				response = new PrepareDetailResponse(content, context);
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}

		cursor.close();
		closeDatabase();
		return response;
	}

	public static void updateWorkSituation(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			// Unlike the insert, both starid and prepare_id are put here unconditionally. The id
			// the caller did not supply is therefore written as the map's empty or null value.
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("workid",
					values.get(PrefKeys.workId));
			cv.put("starid",
					values.get(PrefKeys.starWorkId));
			cv.put("prepare_id",
					values.get(PrefKeys.prepareId));
			cv.put("content", responseData);

			// The star work id decides the match. When it is empty, rows are found by prepare_id;
			// otherwise they are found by starid and prepare_id is ignored in the filter.
			if (TextUtils.isEmpty(values.get(PrefKeys.starWorkId))) {
				database.update("workSituation", cv,
						"server_uuid =? and workid =? and prepare_id =?",
						new String[] { values.get(PrefKeys.serverUuid),
								values.get(PrefKeys.workId),
								values.get(PrefKeys.prepareId) });
			} else {
				database.update("workSituation", cv,
						"server_uuid =? and workid =? and starid =?",
						new String[] { values.get(PrefKeys.serverUuid),
								values.get(PrefKeys.workId),
								values.get(PrefKeys.starWorkId) });
			}
			closeDatabase();
		}
	}

	/**
	 * Spoken work rows are keyed by server uuid, work id and spoken id; querySpoken and
	 * updateWorkSpoken use the same three.
	 */
	public static void insertWorkSpoken(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("workid",
					values.get(PrefKeys.workId));
			cv.put("spokenid",
					values.get(PrefKeys.spokenId));
			cv.put("content", responseData);
			database.insert("workSpoken", null, cv);
			closeDatabase();
		}
	}

	public static SpokenData querySpoken(Context context,
			Map<String, String> values) {
		openDatabase(context);
		SpokenData response;
		// The filter order is work id, server uuid, spoken id, and the selectionArgs below follow
		// that order.
		String sql = "select * from workSpoken where workid =? and server_uuid =? and spokenid =?";
		String[] selectionArgs = new String[] { values.get(PrefKeys.workId),
				values.get(PrefKeys.serverUuid), values.get(PrefKeys.spokenId), };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				String content = cursor.getString(cursor
						.getColumnIndex("content"));
				response = new SpokenData(content, context);
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}

		cursor.close();
		closeDatabase();
		return response;
	}

	public static void updateWorkSpoken(Context context,
			Map<String, String> values, String responseData) {
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",
					values.get(PrefKeys.serverUuid));
			cv.put("workid",
					values.get(PrefKeys.workId));
			cv.put("spokenid",
					values.get(PrefKeys.spokenId));
			cv.put("content", responseData);
			// Rewrites the three key columns with their own matched values plus the new content,
			// so only content effectively changes.
			database.update(
					"workSpoken",
					cv,
					"server_uuid =? and workid =? and spokenid =?",
					new String[] { values.get(PrefKeys.serverUuid),
							values.get(PrefKeys.workId),
							values.get(PrefKeys.spokenId), });
			closeDatabase();
		}
	}

	public static void insertSpokenAudio(Context context, UploadSpokenInfo info) {

		synchronized (lock) {
			openDatabase(context);
			// Columns take the info's getters in this pairing: audio id into server_uuid, upload
			// key into spokenid, success flag into spokenaudiopath. To find the row, callers of
			// hasSpokenAudio and getSpokenAudioPath pass the audio id and upload key as their uuid
			// and spoken id.
			database.execSQL(
					"insert into doSpokenAudio(server_uuid,spokenid,spokenaudiopath) values(?,?,?)",
					new Object[] { info.getAudioId(), info.getUploadKey(),
							info.getIsSuccess() });
			// 关闭数据库
			closeDatabase();
		}
	}

	public static void insertSpokenData(Context context,
			TripleStringInfo spokenInfo) {
		synchronized (lock) {
			openDatabase(context);
			// Positional binding: first goes to server_uuid, second to workid, third to
			// spokendata. updateSpokenData and querySpokenData rely on the same roles.
			database.execSQL(
					"insert into doSpokenData(server_uuid,workid,spokendata) values(?,?,?)",
					new Object[] { spokenInfo.getFirst(),
							spokenInfo.getSecond(), spokenInfo.getThird() });
			closeDatabase();
		}
	}

	public static void updateSpokenAudio(Context context,
			UploadSpokenInfo spokenInfo) {

		synchronized (lock) {
			openDatabase(context);
			// Only spokenaudiopath changes. The bind array lists the new value first, then the
			// audio id and upload key for the two placeholders in the where clause.
			database.execSQL(
					"update doSpokenAudio set spokenaudiopath=? where server_uuid=? and spokenid=?",
					new Object[] { spokenInfo.getIsSuccess(),
							spokenInfo.getAudioId(), spokenInfo.getUploadKey() });
			closeDatabase();
		}
	}

	public static void updateSpokenData(Context context,
			TripleStringInfo spokenInfo) {
		synchronized (lock) {
			openDatabase(context);
			// The bind array puts third first because the new spokendata fills the first
			// placeholder; first and second then match server_uuid and workid.
			database.execSQL(
					"update doSpokenData set spokendata=? where server_uuid=? and workid=?",
					new Object[] { spokenInfo.getThird(),
							spokenInfo.getFirst(), spokenInfo.getSecond() });
			closeDatabase();
		}
	}

	/**
	 * moveToNext on a fresh cursor moves to the first row, so the result is true when at least one
	 * row matches. The boxed Boolean returned here is never null.
	 */
	public static Boolean hasSpokenAudio(Context context, String serverUuid,
			String spokenId) {
		Boolean flag = false;
		openDatabase(context);
		Cursor cursor = database.rawQuery(
				"select * from doSpokenAudio where server_uuid=? and spokenid=?",
				new String[] { serverUuid, spokenId });
		if (cursor.moveToNext()) {
			flag = true;
			closeDatabase();
		}
		cursor.close();
		closeDatabase();
		return flag;
	}

	public static Boolean hasSpokenData(Context context, String serverUuid,
			String workId) {
		Boolean flag = false;
		openDatabase(context);
		Cursor cursor = database.rawQuery(
				"select * from doSpokenData where server_uuid=? and workid=?",
				new String[] { serverUuid, workId });
		if (cursor.moveToNext()) {
			flag = true;
			closeDatabase();
		}
		cursor.close();
		closeDatabase();
		return flag;
	}

	/**
	 * Returns the spokenaudiopath of the first matching row. It returns null when no row matches
	 * or when the column itself is NULL.
	 */
	public static String getSpokenAudioPath(Context context, String serverUuid,
			String spokenId) {
		String spokenAudioPath = null;
		openDatabase(context);
		Cursor cursor = database
				.rawQuery(
						"select spokenaudiopath from doSpokenAudio where server_uuid=? and spokenid=?",
						new String[] { serverUuid, spokenId });
		if (cursor.moveToNext()) {
			spokenAudioPath = cursor
					.getString(cursor.getColumnIndex("spokenaudiopath"));
		}
		cursor.close();
		closeDatabase();
		return spokenAudioPath;
	}

	/**
	 * Looks the row up by its _id column rather than by the uuid and spoken id pair.
	 */
	public static String getSpokenAudioPathById(Context context, String id) {
		String spokenAudioPath = null;
		openDatabase(context);
		Cursor cursor = database.rawQuery(
				"select spokenaudiopath from doSpokenAudio where _id=?",
				new String[] { id });
		if (cursor.moveToNext()) {
			spokenAudioPath = cursor
					.getString(cursor.getColumnIndex("spokenaudiopath"));
		}
		cursor.close();
		closeDatabase();
		return spokenAudioPath;
	}

	/**
	 * Hands back an open cursor and leaves the database open. The caller must close the cursor and
	 * should read it fully before calling another method here, because those methods end with
	 * closeDatabase.
	 */
	public static Cursor querySpokenData(Context context, String serverUuid,
			String workId) {
		openDatabase(context);
		Cursor cursor = database
				.rawQuery(
						"select spokendata from doSpokenData where server_uuid=? and workid=?",
						new String[] { serverUuid, workId });
		return cursor;
	}

	/**
	 * Four-part key: server uuid, work id, type id and question id must all match for a path to be
	 * returned; otherwise the result is null.
	 */
	public static String getStarPrePath(Context context, String serverUuid,
			String workId, String typeId, String questionId) {
		String starPrePath = null;
		openDatabase(context);
		Cursor cursor = database
				.rawQuery(
						"select starprefilepath from doStarPrePath where server_uuid=? and workid=? and typeid=? and questionid=?",
						new String[] { serverUuid, workId, typeId, questionId });
		if (cursor.moveToNext()) {
			starPrePath = cursor.getString(cursor
					.getColumnIndex("starprefilepath"));
		}
		cursor.close();
		closeDatabase();
		return starPrePath;
	}

	/**
	 * True when at least one doStarPrePath row matches the same four-part key that getStarPrePath
	 * uses.
	 */
	public static Boolean hasStarPrePath(Context context, String serverUuid,
			String workId, String typeId, String questionId) {
		Boolean flag = false;
		openDatabase(context);
		Cursor cursor = database
				.rawQuery(
						"select * from doStarPrePath where server_uuid=? and workid=? and typeid=? and questionid=?",
						new String[] { serverUuid, workId, typeId, questionId });
		if (cursor.moveToNext()) {
			flag = true;
			closeDatabase();
		}
		cursor.close();
		closeDatabase();
		return flag;
	}

	/**
	 * Columns take the info's getters in order: uuid, work id, type id, question id, then the file
	 * path. Repeated calls for the same key add duplicate rows.
	 */
	public static void insertStarPrePath(Context context,
			UploadStarOrPreInfo starpreInfo) {
		synchronized (lock) {
			openDatabase(context);
			database.execSQL(
					"insert into doStarPrePath(server_uuid,workid,typeid,questionid,starprefilepath) values(?,?,?,?,?)",
					new Object[] { starpreInfo.getUuid(),
							starpreInfo.getWorkId(), starpreInfo.getTypeId(),
							starpreInfo.getQuestionId(),
							starpreInfo.getStarpreFilePath() });
			closeDatabase();
		}
	}

	public static void updateStarPrePath(Context context,
			UploadStarOrPreInfo starpreInfo) {
		synchronized (lock) {
			openDatabase(context);
			// Only starprefilepath changes. The new path is bound first, followed by the four key
			// values in the order of the where clause.
			database.execSQL(
					"update doStarPrePath set starprefilepath=? where server_uuid=? and workid=? and typeid=? and questionid=?",
					new Object[] { starpreInfo.getStarpreFilePath(),
							starpreInfo.getUuid(), starpreInfo.getWorkId(),
							starpreInfo.getTypeId(),
							starpreInfo.getQuestionId() });
			closeDatabase();
		}
	}

	/**
	 * True when at least one doStarPreData row matches server uuid, work id and type id.
	 */
	public static Boolean hasStarPreData(Context context, String serverUuid,
			String workId, String typeId) {
		Boolean flag = false;
		openDatabase(context);
		Cursor cursor = database
				.rawQuery(
						"select * from doStarPreData where server_uuid=? and workid=? and typeid=?",
						new String[] { serverUuid, workId, typeId });
		if (cursor.moveToNext()) {
			flag = true;
			closeDatabase();
		}
		cursor.close();
		closeDatabase();
		return flag;
	}

	public static void insertStarPreData(Context context,
			ClassScoreInfo classScoreInfo) {
		synchronized (lock) {
			openDatabase(context);
			// ClassScoreInfo serves as the carrier here. Class score id goes to server_uuid,
			// creation time to workid, comment content to typeid, and teacher name to starpredata.
			// Callers must fill those fields in these roles for hasStarPreData and
			// queryStarPreData to find the row.
			database.execSQL(
					"insert into doStarPreData(server_uuid,workid,typeid,starpredata) values(?,?,?,?)",
					new Object[] { classScoreInfo.getClassScoreId(),
							classScoreInfo.getCreatTime(),
							classScoreInfo.getCommentContent(),
							classScoreInfo.getTeacherName() });
			closeDatabase();
		}
	}

	public static void updateStarPreData(Context context,
			ClassScoreInfo classScoreInfo) {
		synchronized (lock) {
			openDatabase(context);
			// Uses the same field roles as insertStarPreData. The teacher name is bound first as
			// the new starpredata, then the three key fields.
			database.execSQL(
					"update  doStarPreData set starpredata=? where server_uuid=? and workid=? and typeid=?",
					new Object[] { classScoreInfo.getTeacherName(),
							classScoreInfo.getClassScoreId(),
							classScoreInfo.getCreatTime(),
							classScoreInfo.getCommentContent() });
			closeDatabase();
		}
	}
	
	/**
	 * Like querySpokenData, this returns an open cursor over starpredata and leaves the database
	 * open. The caller closes the cursor and should finish with it before any other call here
	 * closes the database.
	 */
	public static Cursor queryStarPreData(Context context,String serverUuid,String workId,String typeId){
		openDatabase(context);
		return database.rawQuery("select starpredata from doStarPreData where server_uuid=? and workid=? and typeid=?", new String[]{serverUuid,workId,typeId});
	}
	
	
	/**
	 * 保存进入和离开作业的时间
	 * @param context
	 * @param serverUuid
	 * @param workId
	 */
	public static void insertWorkTimes(Context context,String serverUuid,String workId,String workType,WorkTime workTimeInfo){
		// Writes one row per call, so repeated visits to the same work accumulate. Nothing in this
		// class removes them.
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid", serverUuid);
			cv.put("workid", workId);
			cv.put("worktype", workType);
			cv.put("starttime", workTimeInfo.getStartTime());
			cv.put("endtime", workTimeInfo.getEndTime());
			database.insert("workTimes", null, cv);
			closeDatabase();
		}
	}
	
	/**
	 * 查询缓存的进入和离开作业的时间
	 * @param context
	 * @param serverUuid
	 * @param workId
	 * @param workType
	 * @return
	 */
	public static ArrayList<WorkTime> queryWorkTimes(Context context,String serverUuid,String workId,String workType){
		openDatabase(context);
		ArrayList<WorkTime> workTimesList = new ArrayList<WorkTime>();
		// Every matching row becomes one WorkTime, in the order the cursor yields them. No match
		// gives an empty list, never null. Example: three inserts for work 5 of type 2 produce a
		// list of three start/end pairs.
		Cursor cursor = database.rawQuery("select * from workTimes where workid =? and server_uuid =? and worktype =?",new String[]{workId,serverUuid,workType});
		while(cursor.moveToNext()){
			WorkTime workTime = new WorkTime(cursor.getString(cursor.getColumnIndex("starttime")), cursor.getString(cursor.getColumnIndex("endtime")));
			workTimesList.add(workTime);
		}
		cursor.close();
		closeDatabase();
		return workTimesList;
	}
	/**
	 * 缓存个人中心
	 * @param context
	 * @param values
	 * @param responseData
	 */
	public static void insertPersonalCentre(Context context,Map<String, String> values, String responseData){
		// personalCentre is keyed by RequestKeys.UUID, not by the server uuid used by the work
		// tables.
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("uuid", values.get(RequestKeys.UUID));
			cv.put("content", responseData);
			database.insert("personalCentre", null, cv);
			closeDatabase();
		}
	}
	/**
	 * 更新缓存的个人中心
	 * @param context
	 * @param values
	 * @param responseData
	 */
	public static void updatePersonalCentre(Context context,Map<String, String> values, String responseData){
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("uuid", values.get(RequestKeys.UUID));
			cv.put("content", responseData);
			String whereClause = "uuid =?";
			String[] whereArgs = new String[]{values.get(RequestKeys.UUID)};
			// Matches on the same uuid the insert stored. Content is replaced, and no row is added
			// when none exists.
			database.update("personalCentre", cv, whereClause, whereArgs);
			closeDatabase();
		}
	}
	/**
	 * 查询缓存的个人中心
	 * @param context
	 * @param values
	 * @return
	 */
	public static UserInfoResponse queryPersonalCentre(Context context, Map<String, String> values) {
		openDatabase(context);
		UserInfoResponse response;
		String sql = "select * from personalCentre where uuid = ?";
		String[] selectionArgs = new String[] { values.get(RequestKeys.UUID) };
		// Reads the first personalCentre row for the uuid and rebuilds a UserInfoResponse from it.
		// It returns null on a miss or a parse failure.
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				String content = cursor.getString(cursor.getColumnIndex("content"));
				response = new UserInfoResponse(content, context);
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}
		cursor.close();
		closeDatabase();
		return response;
	}
	/**
	 * 缓存推送消息
	 * @param context
	 * @param values
	 * @param responseData
	 */
	public static void replacePushMessage(Context context,Map<String, String> values, String responseData){
		// Delete and insert run under one hold of the lock. After a successful insert, the new row
		// is the only pushMessage row for that server uuid, however many existed before.
		synchronized (lock) {
			openDatabase(context);
			String whereClause = "server_uuid=?";
			String[] whereArgs = new String[] { values.get(RequestKeys.SERVER_UUID)};
			database.delete("pushMessage", whereClause, whereArgs);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid", values.get(RequestKeys.SERVER_UUID));
			cv.put("content", responseData);
			database.insert("pushMessage", null, cv);
			closeDatabase();
		}
	}

	/**
	 * 查询推送消息
	 * @param context
	 * @param values
	 * @return
	 */
	public static PushMessageData queryPushMessage(Context context, Map<String, String> values) {
		// Because replacePushMessage keeps a single row per server uuid, the first row read here
		// is the latest cached message list.
		openDatabase(context);
		PushMessageData response;
		String sql = "select * from pushMessage where server_uuid = ?";
		String[] selectionArgs = new String[] { values.get(RequestKeys.SERVER_UUID) };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				String content = cursor.getString(cursor.getColumnIndex("content"));
				response = new PushMessageData(content, context);
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}
		cursor.close();
		closeDatabase();
		return response;
	}
	/**
	 * 缓存教材列表
	 * @param context
	 * @param values
	 * @param responseData
	 */
	public static void insertEnglishBook(Context context,Map<String, String> values, String responseData){
		// The table is named getEnglishBook and is keyed only by RequestKeys.SERVER_UUID; each
		// call adds a row.
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid", values.get(RequestKeys.SERVER_UUID));
			cv.put("content", responseData);
			database.insert("getEnglishBook", null, cv);
			closeDatabase();
		}
	}

	/**
	 * 更新缓存的教材列表
	 * @param context
	 * @param values
	 * @param responseData
	 */
	public static void updateEnglishBook(Context context,Map<String, String> values, String responseData){
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid", values.get(RequestKeys.SERVER_UUID));
			cv.put("content", responseData);
			String whereClause = "server_uuid =?";
			String[] whereArgs = new String[]{values.get(RequestKeys.SERVER_UUID)};
			// Replaces the content of every getEnglishBook row for the server uuid. No row is
			// created when none exists.
			database.update("getEnglishBook", cv, whereClause, whereArgs);
			closeDatabase();
		}
	}
	/**
	 * 查询缓存的教材列表
	 * @param context
	 * @param values
	 * @return
	 */
	public static BookListResponse2 queryEnglishBook(Context context, Map<String, String> values) {
		openDatabase(context);
		BookListResponse2 response;
		String sql = "select * from getEnglishBook where server_uuid = ?";
		String[] selectionArgs = new String[] { values.get(RequestKeys.SERVER_UUID) };
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		// Reads the first getEnglishBook row for the server uuid and parses it as a
		// BookListResponse2, or returns null.
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			try {
				String content = cursor.getString(cursor.getColumnIndex("content"));
				response = new BookListResponse2(content, context);
			} catch (JSONException e) {
				e.printStackTrace();
				response = null;
			}
		} else {
			response = null;
		}
		cursor.close();
		closeDatabase();
		return response;
	}

	/**
	 * Reads book_id and unit_id with literal string keys, and the server uuid with
	 * RequestKeys.SERVER_UUID.
	 */
	public static void insertDubVideo(Context context,Map<String, String> values,VideoDubInfo videoDubInfo){
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",values.get(RequestKeys.SERVER_UUID));
			cv.put("book_id",values.get("book_id"));
			cv.put("unit_id",values.get("unit_id"));
			cv.put("video_id",videoDubInfo.getVideoId());
			cv.put("local_video_url",videoDubInfo.getVideoUrl());
			cv.put("local_no_sound_video_url",videoDubInfo.getVideoNoSoundUrl());
			cv.put("local_compose_video_url",videoDubInfo.getVideoComposeUrl());
			// Only the first entry of the subtitle list is stored. The list must hold at least one
			// subtitle, or get(0) throws before anything is inserted.
			cv.put("sentences_id",videoDubInfo.getSubtitleList().get(0).getSentencesId());
			cv.put("chinese_subtitle",videoDubInfo.getSubtitleList().get(0).getChineseSubtitle());
			cv.put("english_subtitle",videoDubInfo.getSubtitleList().get(0).getEnglishSubtitle());
			cv.put("star_count",videoDubInfo.getStarCount());
			database.insert("dubVideoInfo", null, cv);
			closeDatabase();
		}

	}

	public static void updateDubVideo(Context context,Map<String, String> values,VideoDubInfo videoDubInfo){
		synchronized (lock) {
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",values.get(RequestKeys.SERVER_UUID));
			cv.put("video_id",videoDubInfo.getVideoId());
			cv.put("local_video_url",videoDubInfo.getVideoUrl());
			cv.put("local_no_sound_video_url",videoDubInfo.getVideoNoSoundUrl());
			cv.put("local_compose_video_url",videoDubInfo.getVideoComposeUrl());
			cv.put("star_count",videoDubInfo.getStarCount());
			// Rows are found through the map's PrefKeys.serverUuid and PrefKeys.videoId entries,
			// while the stored server uuid comes from RequestKeys.SERVER_UUID, so the caller fills
			// all three. Book, unit and subtitle columns keep the values they were inserted with.
			database.update("dubVideoInfo", cv, "server_uuid =? and video_id =?",new String[]{values.get(PrefKeys.serverUuid),values.get(PrefKeys.videoId)});
			closeDatabase();
		}

	}

	/**
	 * True when any dubVideoInfo row matches the server uuid and video id. The database is closed
	 * on both branches before the cursor is closed.
	 */
	public static Boolean hasDubVideo(Context context,String serverUuid,String videoId){
		Boolean result=false;
		openDatabase(context);
		Cursor cursor=database.rawQuery("select * from dubVideoInfo where server_uuid=? and video_id=?",new String[]{serverUuid,videoId});
		if(cursor.getCount()>0){
			closeDatabase();
			result=true;
		}else{
			closeDatabase();
			result=false;
		}
		cursor.close();
		return result;
	}

	public static ArrayList<VideoDubInfo> queryDubVideos(Context context,Map<String,String > values){
		ArrayList<VideoDubInfo> list = new ArrayList<VideoDubInfo>();
		openDatabase(context);
		String sql = "select * from dubVideoInfo where server_uuid = ? and book_id = ? and unit_id = ?";
		String server_uuid = values.get(PrefKeys.serverUuid);
		String book_id = values.get(PrefKeys.bookId);
		String unit_id = values.get(PrefKeys.unitId);
		// Key values come from PrefKeys.serverUuid, bookId and unitId, in the same order as the
		// placeholders in the SQL.
		Cursor cursor = database.rawQuery(sql,new String[]{server_uuid,book_id,unit_id});
		// Each row becomes one VideoDubInfo carrying a one-element subtitle list rebuilt from the
		// three subtitle columns. No match returns an empty list.
		while(cursor.moveToNext()){
			VideoDubInfo info = new VideoDubInfo();
			info.setVideoNoSoundUrl(cursor.getString(cursor.getColumnIndex("local_no_sound_video_url")));
			info.setVideoUrl(cursor.getString(cursor.getColumnIndex("local_video_url")));
			info.setStarCount(cursor.getString(cursor.getColumnIndex("star_count")));
			info.setVideoComposeUrl(cursor.getString(cursor.getColumnIndex("local_compose_video_url")));
			ArrayList<SubtitleInfo> subtitleInfoList = new ArrayList<SubtitleInfo>();
			SubtitleInfo subtitleInfo = new SubtitleInfo();
			subtitleInfo.setSentencesId(cursor.getString(cursor.getColumnIndex("sentences_id")));
			subtitleInfo.setEnglishSubtitle(cursor.getString(cursor.getColumnIndex("english_subtitle")));
			subtitleInfo.setChineseSubtitle(cursor.getString(cursor.getColumnIndex("chinese_subtitle")));
			subtitleInfoList.add(subtitleInfo);
			info.setSubtitleList(subtitleInfoList);
			info.setVideoId(cursor.getString(cursor.getColumnIndex("video_id")));
			list.add(info);
		}
		cursor.close();
		closeDatabase();
		return list;

	}
	/**
	 * All six values are read from the map with literal keys except the server uuid. Each call
	 * adds a new dubInfo row.
	 */
	public static void insertDubInfo(Context context,Map<String, String> values){
		synchronized (lock){
			openDatabase(context);
			ContentValues cv = new ContentValues();
			cv.put("server_uuid",values.get(RequestKeys.SERVER_UUID));
			cv.put("book_id",values.get("book_id"));
			cv.put("unit_id",values.get("unit_id"));
			cv.put("local_compose_video_url",values.get("local_compose_video_url"));
			cv.put("finish_video_count",values.get("finish_video_count"));
			cv.put("compose_star_count",values.get("compose_star_count"));
			database.insert("dubInfo", null, cv);
			closeDatabase();
		}
	}
	public static int countDubInfo(Context context,Map<String,String> values){
		openDatabase(context);
		// -1 stands for "no row" instead of 0. Example: no matching rows return -1, and three
		// matching rows return 3. Only the cursor's row count is used; no column is read.
		int count=-1;
		String sql = "select * from dubInfo where server_uuid = ? and book_id = ? and unit_id = ?";
		String server_uuid = values.get(PrefKeys.serverUuid);
		String book_id = values.get(PrefKeys.bookId);
		String unit_id = values.get(PrefKeys.unitId);
		Cursor cursor = database.rawQuery(sql,new String[]{server_uuid,book_id,unit_id});
		if(cursor.getCount()>0){
			count=cursor.getCount();
		}else{
			closeDatabase();
		}
		cursor.close();
		closeDatabase();
		return count;
	}
}
