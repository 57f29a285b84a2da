/*
 * Saves and restores a spoken-practice attempt through StudentCacheDb. The two save methods upsert
 * a row, choosing between update and insert with a has-check on the row's two keys.
 * buildSpokenJson turns the in-memory units, scores, time intervals and uploaded audio ids into
 * one JSON document with work_time, time_list and unit_list → spoken_list entries. loadSpokenUnits
 * and loadWorkTime both fetch the stored document through querySpokenData and read it back.
 * loadSpokenUnits copies titles, scores, ids and word results onto the caller's units by list
 * position.
 */
package com.js.student.platform.base.cache.dispatch;

import android.content.Context;
import android.database.Cursor;

import com.js.student.platform.api.entity.TripleStringInfo;
import com.js.student.platform.api.entity.UploadSpokenInfo;
import com.js.student.platform.api.entity.UploadSpokenResultInfo;
import com.js.student.platform.util.Logger;
import com.js.student.platform.base.bean.SectionResult;
import com.js.student.platform.base.bean.SpokenSection;
import com.js.student.platform.base.bean.SpokenUnit;
import com.js.student.platform.base.bean.SpokenWord;
import com.js.student.platform.base.bean.WordResult;
import com.js.student.platform.base.bean.WorkTime;
import com.js.student.platform.base.cache.CacheSchema;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name 口语数据缓存
 */
public class SpokenCache {
    /**
     * 缓存小V口语点击做题拿到数据存储到数据库中
     */
    public static void saveSpokenWorkDetail(Context context, UploadSpokenInfo infoResult) {
        // A row is found by audio id and upload key. Saving the same pair again updates that row
        // instead of adding a second one.
        if (StudentCacheDb.hasSpokenAudio(context, infoResult.getAudioId(), infoResult.getUploadKey())) {
            StudentCacheDb.updateSpokenAudio(context, infoResult);
        } else {
            StudentCacheDb.insertSpokenAudio(context, infoResult);
        }
    }

    /**
     * 保存做题过程中的做题请求数据
     *
     * @param infoResult 作题缓存数据
     */
    public static void saveWorkHelp(Context context, TripleStringInfo infoResult) {
        // Upserts the attempt data row found by the info's first and second strings. Repeated
        // saves during one attempt overwrite the stored JSON.
        if (StudentCacheDb.hasSpokenData(context, infoResult.getFirst(), infoResult.getSecond())) {
            StudentCacheDb.updateSpokenData(context, infoResult);
        } else {
            StudentCacheDb.insertSpokenData(context, infoResult);
        }
    }

    /**
     * 生成小V口语的新数据JSON
     */
    public static String buildSpokenJson(ArrayList<SpokenUnit> sections, String workTime, ArrayList<WorkTime> orderList, ArrayList<UploadSpokenResultInfo> uploadSpokenResultInfos) {
        // Any exception other than JSONException, such as a null sections list, is not caught
        // here.
        JSONObject root = new JSONObject();
        try {
            root.put("work_time", workTime);
            // time_list is written only when orderList is non-null, so readers cannot rely on it
            // being present. Each entry copies the start and end values as they are.
            if (orderList != null) {
                JSONArray timeList = new JSONArray();
                root.put("time_list", timeList);
                for (int i = 0; i < orderList.size(); i++) {
                    JSONObject timeObject = new JSONObject();
                    timeObject.put("start_time", orderList.get(i).getStartTime());
                    timeObject.put("end_time", orderList.get(i).getEndTime());
                    timeList.put(timeObject);
                }
            }
            JSONArray unitArray = new JSONArray();
            root.put("unit_list", unitArray);
            // Units and their items keep their list order in the JSON. loadSpokenUnits depends on
            // this, because it maps entries back by index.
            for (int i = 0; i < sections.size(); i++) {
                JSONObject unitObject = new JSONObject();
                unitObject.put("unit_title", sections.get(i).getUnitTitle());
                unitObject.put("spoken_score", sections.get(i).getUnitScore());
                JSONArray spokenArray = new JSONArray();
                unitObject.put("spoken_list", spokenArray);
                for (int j = 0; j < sections.get(i).getDetails().size(); j++) {
                    JSONObject spokenObject = new JSONObject();
                    spokenObject.put("spoken_id", sections.get(i).getDetails().get(j).getSpokenId());
                    spokenObject.put("spoken_score", sections.get(i).getDetails().get(j).getScore());
                    // audio_id is looked up only when upload results are given. Otherwise spoken
                    // entries carry just id, score and words data.
                    if (uploadSpokenResultInfos != null) {
                        String uploadKey = null;
                        // Upload keys count items across all units in one flat sequence. Items in
                        // the first unit use their own index, for example the third item maps to
                        // "audio[2]".
                        if (i == 0) {
                            uploadKey = "audio[" + j + "]";
                        } else if (i > 0) {
                            // The flat audio index counts the items of every earlier unit. For
                            // example, with 3 items per unit, unit 2 item 1 maps to
                            // 3 + 3 + 1 = audio[7].
                            int total = j;
                            for (int p = 0; p < i; p++) {
                                total += sections.get(p).getDetails().size();
                            }
                            uploadKey = "audio[" + total + "]";
                        }
                        // Every upload result is checked against the key. If several share a key,
                        // the last match's audio id overwrites the earlier ones. If none matches,
                        // audio_id is left out.
                        for (int k = 0; k < uploadSpokenResultInfos.size(); k++) {
                            UploadSpokenResultInfo uploadSpokenResultInfo = uploadSpokenResultInfos.get(k);
                            Logger.logInfo("equals", uploadSpokenResultInfo.getUploadKey() + "--" + uploadKey);
                            if (uploadSpokenResultInfo.getUploadKey().equals(uploadKey)) {
                                Logger.logInfo("add", uploadKey);
                                spokenObject.put("audio_id", uploadSpokenResultInfo.getAudioId());
                            }
                        }
                    }
                    // Written after audio_id, for every item, whether or not an upload result
                    // matched.
                    spokenObject.put("words_data", sections.get(i).getDetails().get(j).getWordsData());
                    spokenArray.put(spokenObject);
                }
                unitArray.put(unitObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return root.toString();
    }

    /**
     * 设定JSON数据到问题对应的unit列表中,本地录音文件的读入区分
     */
    public static ArrayList<SpokenUnit> loadSpokenUnits(Context context, ArrayList<SpokenUnit> units, String worldId, String spokenId) {
        // Only the first row of the result is read. If there is no row, the units are returned
        // unchanged.
        Cursor cursor = StudentCacheDb.querySpokenData(context, worldId, spokenId);
        if (cursor.moveToNext()) {
            String spokenData = cursor.getString(cursor.getColumnIndex(CacheSchema.SPOKEN_DATA));

            Logger.logInfo("httpData", units.toString());
            Logger.logInfo("savedData", spokenData);
            try {
                JSONObject root = new JSONObject(spokenData);
                // getJSONArray throws JSONException when unit_list is missing. The catch below
                // then returns the units with whatever was updated before the failure.
                JSONArray unitArray = root.getJSONArray("unit_list");
                for (int i = 0; i < unitArray.length(); i++) {
                    JSONObject unitObject = unitArray.getJSONObject(i);
                    // The stored units are mapped onto the server units by position. If the cache
                    // holds more units or items than the server list, get throws
                    // IndexOutOfBoundsException and the user is asked to redo the section.
                    units.get(i).setUnitTitle(unitObject.getString("unit_title"));
                    units.get(i).setUnitScore(unitObject.getString("spoken_score"));
                    JSONArray spokenArray = unitObject.getJSONArray("spoken_list");
                    ArrayList<SpokenSection> spokens = units.get(i).getDetails();
                    for (int j = 0; j < spokenArray.length(); j++) {
                        JSONObject spokenObject = spokenArray.getJSONObject(j);
                        SpokenSection spoken = spokens.get(j);
                        spoken.setSpokenId(spokenObject.getString("spoken_id"));
                        spoken.setScore(spokenObject.getString("spoken_score"));
                        // The recording path is looked up after setSpokenId, so the lookup uses
                        // the spoken id just read from the cache, not the one from the server.
                        String localRecordData = StudentCacheDb.getSpokenAudioPath(context, worldId, units.get(i).getDetails().get(j).getSpokenId());
                        spoken.setRecordPath(localRecordData);
                        // isNull is true both when words_data is absent and when it is JSON null.
                        // In either case the item keeps its existing words.
                        if (!spokenObject.isNull("words_data")) {
                            String wordDatas = spokenObject.getString("words_data");
                            spoken.setWordsData(wordDatas);
                            // SectionResult turns the stored words text into word results. Each
                            // one becomes a SpokenWord whose score is converted to a string.
                            SectionResult sectionResult = new SectionResult(wordDatas);
                            List<WordResult> results = sectionResult.getWordResults();
                            ArrayList<SpokenWord> words = new ArrayList<SpokenWord>();
                            for (int k = 0; k < results.size(); k++) {
                                SpokenWord word = new SpokenWord();
                                word.setWord(results.get(k).getText());
                                word.setWordScore(String.valueOf(results.get(k).getScore()));
                                words.add(word);
                                spoken.setWords(words);
                            }
                        }
                        // The details list is the same list fetched above and was changed in
                        // place. Setting it again keeps the unit pointing at it.
                        units.get(i).setDetails(spokens);
                    }
                }
            } catch (IndexOutOfBoundsException e) {
                ToastUtil.showToast(context, "服务器数据异常，请重做本章！");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The cursor is closed whether or not a row was found.
        cursor.close();
        return units;
    }

    /**
     * 读取缓存的口语做题用时，无缓存时返回空字符串
     */
    public static String loadWorkTime(Context context, String worldId, String spokenId) {
        // Has three possible results: "" when no cached row exists, the stored work_time
        // otherwise, and null when the row's JSON cannot be parsed or has no work_time.
        Cursor cursor = StudentCacheDb.querySpokenData(context, worldId, spokenId);
        String workTime = null;
        if (cursor.moveToNext()) {
            String spokenData = cursor.getString(cursor.getColumnIndex(CacheSchema.SPOKEN_DATA));
            try {
                JSONObject root = new JSONObject(spokenData);
                workTime = root.getString("work_time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            workTime = "";
        }
        cursor.close();
        return workTime;
    }
}
