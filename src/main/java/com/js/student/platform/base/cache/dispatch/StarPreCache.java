/*
 * Caches a star or reserved exam attempt in two stores through StudentCacheDb. One holds
 * per-question local image paths and the other holds answer data; each is an upsert guarded by a
 * has-check. The two build methods produce upload JSON with work_time, an optional time_list and
 * main_topic_list → topic_list → question_list. The variant with files maps each question's images
 * to uploaded file ids through a flat "file[n]" counter. loadStarPreTopics and loadStarPreWorkTime
 * read the cached answer JSON back, the first copying ids and answers onto the server's topic tree
 * by position and restoring local image ids.
 */
package com.js.student.platform.base.cache.dispatch;

import android.content.Context;
import android.database.Cursor;

import com.js.student.platform.api.entity.ClassScoreInfo;
import com.js.student.platform.api.entity.MainTopicResultInfo;
import com.js.student.platform.api.entity.OptionInfo;
import com.js.student.platform.api.entity.SubTopicInfo;
import com.js.student.platform.api.entity.UploadQueFileResultInfo;
import com.js.student.platform.api.entity.UploadStarOrPreInfo;
import com.js.student.platform.api.response.FileUploadResponse;
import com.js.student.platform.util.Logger;
import com.js.student.platform.base.bean.WorkTime;
import com.js.student.platform.base.cache.CacheSchema;
import com.js.student.platform.base.cache.StudentCacheDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @name 星标预留缓存
 */
public class StarPreCache {
    /**
     * 缓存星标预留数据到数据库中
     */
    public static void saveStarPreDetail(Context context, UploadStarOrPreInfo resultInfo) {
        // A null info is ignored. Otherwise the path row is found by uuid, work id, type id and
        // question id, and is updated if present or inserted if not.
        if (null != resultInfo) {
            if (StudentCacheDb.hasStarPrePath(context, resultInfo.getUuid(), resultInfo.getWorkId(), resultInfo.getTypeId(), resultInfo.getQuestionId())) {
                StudentCacheDb.updateStarPrePath(context, resultInfo);
            } else {
                StudentCacheDb.insertStarPrePath(context, resultInfo);
            }
        }
    }

    /**
     * 缓存星标预留数据到数据库中
     */
    public static void saveSpokenDetail(Context context, ClassScoreInfo classScoreInfo) {
        // Upsert keyed by the three values the row is stored under: class score id, creation time
        // and comment content (server uuid, work id and type id).
        if (StudentCacheDb.hasStarPreData(context, classScoreInfo.getClassScoreId(), classScoreInfo.getCreatTime(), classScoreInfo.getCommentContent())) {
            // Update and insert both take the whole ClassScoreInfo. Which stored columns it fills
            // is decided inside StudentCacheDb.
            StudentCacheDb.updateStarPreData(context, classScoreInfo);
        } else {
            StudentCacheDb.insertStarPreData(context, classScoreInfo);
        }
    }

    /**
     * 生成只含做题时间的星标预留做题数据JSON，题目列表为空
     */
    public static String buildStarPreJson(ArrayList<MainTopicResultInfo> mainTitles, String workTime,
                                          ArrayList<WorkTime> orderList, FileUploadResponse imageData) {
        // Produces the same work_time and time_list layout as buildStarPreJsonWithFiles. When
        // orderList is null, time_list is left out.
        JSONObject object = new JSONObject();
        JSONArray uploadList = new JSONArray();
        Map<String, String> map = new HashMap<String, String>();
        if (imageData != null && imageData.getFiles().size() > 0) {
            map = buildFileIdMap(imageData);
        }
        try {
            object.put("work_time", workTime);
            if (orderList != null) {
                JSONArray timeList = new JSONArray();
                for (int i = 0; i < orderList.size(); i++) {
                    JSONObject timeObject = new JSONObject();
                    timeObject.put("start_time", orderList.get(i).getStartTime());
                    timeObject.put("end_time", orderList.get(i).getEndTime());
                    timeList.put(timeObject);
                }
                object.put("time_list", timeList);
            }
            // Any exception during building is printed, and the object as built so far is
            // returned.
            object.put("main_topic_list", uploadList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 生成含题目作答与上传文件id的星标预留做题数据JSON
     */
    public static String buildStarPreJsonWithFiles(ArrayList<MainTopicResultInfo> mainTitles, String workTime,
                                                   ArrayList<WorkTime> orderList, FileUploadResponse imageData) {
        // index is the running position in the flat upload sequence of all question images. It is
        // shared across every main topic, sub topic and question, not reset per question.
        JSONObject object = new JSONObject();
        int index = 0;
        Map<String, String> map = new HashMap<String, String>();
        // Without upload results the map stays empty, so every question is given file_id ""
        // further down.
        if (imageData != null && imageData.getFiles().size() > 0) {
            map = buildFileIdMap(imageData);
        }
        try {
            object.put("work_time", workTime);
            if (orderList != null) {
                JSONArray timeList = new JSONArray();
                for (int i = 0; i < orderList.size(); i++) {
                    JSONObject timeObject = new JSONObject();
                    timeObject.put("start_time", orderList.get(i).getStartTime());
                    timeObject.put("end_time", orderList.get(i).getEndTime());
                    timeList.put(timeObject);
                }

                object.put("time_list", timeList);
            }
            JSONArray titleList = new JSONArray();
            for (int i = 0; i < mainTitles.size(); i++) {
                JSONObject titleObject = new JSONObject();
                titleObject.put("main_topic_id", mainTitles.get(i).getMainTopicId());
                titleObject.put("main_topic_type", mainTitles.get(i).getMainTopicType());
                JSONArray typeList = new JSONArray();
                for (int j = 0; j < mainTitles.get(i).getSubTopics().size(); j++) {
                    SubTopicInfo subTopicInfo = mainTitles.get(i).getSubTopics().get(j);
                    JSONObject typeObject = new JSONObject();
                    // A null sub-topic id or answer text is written as "" so that the key is
                    // always present in the JSON.
                    if (subTopicInfo.getSubTopicId() == null) {
                        typeObject.put("topic_id", "");
                    } else {
                        typeObject.put("topic_id", subTopicInfo.getSubTopicId());
                    }
                    typeObject.put("topic_type", subTopicInfo.getSubTopicType());
                    JSONArray questionList = new JSONArray();
                    for (int k = 0; k < subTopicInfo.getItems().size(); k++) {
                        OptionInfo optionInfo = mainTitles.get(i).getSubTopics().get(j).getItems().get(k);
                        JSONObject questionObject = new JSONObject();
                        questionObject.put("question_id", optionInfo.getOptionId());
                        if (optionInfo.getOptionText() == null) {
                            questionObject.put("answer_content", "");
                        } else {
                            questionObject.put("answer_content", optionInfo.getOptionText());
                        }
                        // Only questions that have images advance the index. For example, a
                        // question with two images uses file[0] and file[1], and the next question
                        // with one image uses file[2].
                        if (optionInfo.getOptionImages() != null && optionInfo.getOptionImages().size() > 0) {
                            int fileSize = optionInfo.getOptionImages().size();
                            List<String> fileFiles = new ArrayList<String>();
                            for (int l = 0; l < fileSize; l++) {
                                String uploadKey = "file[" + index++ + "]";
                                String fileId = map.get(uploadKey);
                                // Keys without an uploaded file id are skipped. If none of a
                                // question's keys match, file_id is written as "" instead of an
                                // array.
                                if (fileId != null) {
                                    fileFiles.add(fileId);
                                }
                            }
                            if (fileFiles.size() > 0) {
                                questionObject.put("file_id", new JSONArray(fileFiles));
                            } else {
                                questionObject.put("file_id", "");
                            }
                        } else {
                            questionObject.put("file_id", "");
                        }
                        questionList.put(questionObject);
                    }
                    typeObject.put("question_list", questionList);
                    typeList.put(typeObject);
                }
                titleObject.put("topic_list", typeList);
                titleList.put(titleObject);
            }
            object.put("main_topic_list", titleList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 创建FileId与uploadKey的map
     */
    private static Map<String, String> buildFileIdMap(FileUploadResponse imageData) {
        // If two results share an upload key, the later one's file id replaces the earlier one.
        Map<String, String> map = new HashMap<String, String>();
        for (UploadQueFileResultInfo service : imageData.getFiles()) {
            map.put(service.getUploadKey(), service.getFileId());
        }
        return map;
    }

    /**
     * 设定JSON数据到问题对应的mainTitle中
     */
    public static ArrayList<MainTopicResultInfo> loadStarPreTopics(Context context, ArrayList<MainTopicResultInfo> mainTitles, String worldId, String typeId, String questionId) {
        // Cached data is applied only when a row exists and mainTitles is non-null. The cursor is
        // closed in both cases.
        Cursor cursor = StudentCacheDb.queryStarPreData(context, worldId, typeId, questionId);
        if (cursor.moveToNext() && mainTitles != null) {
            String spokenData = cursor.getString(cursor.getColumnIndex(CacheSchema.STAR_PRE_DATA));

            Logger.logInfo("httpData", mainTitles.toString());
            Logger.logInfo("savedData", spokenData);
            try {
                JSONObject root = new JSONObject(spokenData);
                JSONArray titleList = root.getJSONArray("main_topic_list");
                // Topics, sub topics and questions are matched by list position. The server lists
                // must be at least as long as the cached arrays, or get throws, and that exception
                // is not caught here.
                for (int i = 0; i < titleList.length(); i++) {
                    JSONObject titleObject = titleList.getJSONObject(i);
                    mainTitles.get(i).setMainTopicId(titleObject.getString("main_topic_id"));
                    JSONArray typeList = titleObject.getJSONArray("topic_list");
                    ArrayList<SubTopicInfo> subTopicInfos = mainTitles.get(i).getSubTopics();
                    for (int j = 0; j < typeList.length(); j++) {
                        JSONObject typeObject = typeList.getJSONObject(j);
                        SubTopicInfo subTopicInfo = subTopicInfos.get(j);
                        subTopicInfo.setSubTopicId(typeObject.getString("topic_id"));
                        JSONArray questionList = typeObject.getJSONArray("question_list");
                        ArrayList<OptionInfo> questionInfos = subTopicInfo.getItems();
                        for (int k = 0; k < questionList.length(); k++) {
                            JSONObject questionObject = questionList.getJSONObject(k);
                            // The path lookup uses the option id from before setOptionId below
                            // overwrites it with the cached question_id.
                            String localImageData = StudentCacheDb.getStarPrePath(context, worldId, typeId, questionId, questionInfos.get(k).getOptionId());
                            if (localImageData != null) {
                                // Only a non-null stored value replaces the option's images. An
                                // empty stored string turns into null images.
                                ArrayList<String> imageData = splitFileIds(localImageData);
                                questionInfos.get(k).setOptionImages(imageData);
                            }
                            questionInfos.get(k).setOptionText(questionObject.getString("answer_content"));
                            questionInfos.get(k).setOptionId(questionObject.getString("question_id"));
                            subTopicInfos.get(j).setItems(questionInfos);
                        }
                        mainTitles.get(i).setSubTopics(subTopicInfos);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return mainTitles;
    }

    /**
     * 读取缓存的星标预留做题用时，无缓存时返回空字符串
     */
    public static String loadStarPreWorkTime(Context context, String worldId, String typeId, String questionId) {
        // Returns "" when no row exists, the stored work_time otherwise, and null if the stored
        // JSON cannot be parsed or lacks work_time.
        Cursor cursor = StudentCacheDb.queryStarPreData(context, worldId, typeId, questionId);
        String workTime = null;
        if (cursor.moveToNext()) {
            String spokenData = cursor.getString(cursor.getColumnIndex(CacheSchema.STAR_PRE_DATA));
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

    /**
     * 将字符串分割，拿到fileId的数据
     */
    private static ArrayList<String> splitFileIds(String localImageData) {
        ArrayList<String> imageData = null;
        // Drops the first character and splits the rest on commas. For example, ",a,b" becomes
        // ["a", "b"]. Null or empty input returns null.
        if (localImageData != null && !localImageData.equals("")) {
            String resultValues = localImageData.substring(1);
            imageData = new ArrayList<String>();
            String[] data = resultValues.split(",");
            for (int i = 0; i < data.length; i++) {
                imageData.add(data[i]);
            }
        }
        return imageData;
    }


}
