/*
 * Sends one binding request for a learning activity's audio to the server: it collects identifiers
 * into form parameters, packs the begin and end times into a JSON string under "data", posts it
 * through RequestHelper and reports the outcome through UploadCallback. Blank optional identifiers
 * are sent as empty strings rather than left out. A reply counts as success only when it is a
 * VideoResponse whose code is 1001; every other reply and any request failure goes to onUpFaile.
 */
package com.js.student.platform.base.utils;

import android.app.Activity;

import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.VideoResponse;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定音频的接口
 */
public class AudioBindingUploader {

    /**
     * The callback must be non-null; exactly one of its methods runs per request, including on
     * failure.
     */
    public static void uploadBindingAudio(String url, String serverUuid, String bookId, String unitId, String learnId, String learnType, String exerciseId, String begintime, String endTime, Activity activity, final UploadCallback callback) {

        Map<String, String> paramMap = new HashMap<>();

        paramMap.put(RequestKeys.SERVER_UUID, serverUuid);//1
        // Each of the five optional identifiers becomes an empty string when blank or null, so
        // every key is present in the map; serverUuid is put as given, without this check.
        if (CommonUtils.isBlankOrNull(bookId)) {
            bookId = "";
        }
        if (CommonUtils.isBlankOrNull(unitId)) {
            unitId = "";
        }
        if (CommonUtils.isBlankOrNull(learnId)) {
            learnId = "";
        }
        if (CommonUtils.isBlankOrNull(learnType)) {
            learnType = "";
        }
        if (CommonUtils.isBlankOrNull(exerciseId)) {
            exerciseId = "";
        }
        paramMap.put("book_id", bookId);//2
        paramMap.put("unit_id", unitId);//3
        paramMap.put("learn_id", learnId);//4
        paramMap.put("learn_type", learnType);//5
        paramMap.put("exercise_id", exerciseId);//6

        // The JSON is built before posting; if a put fails inside buildDataJson, the string still
        // holds whatever keys were added before the failure.
        String totalTime = buildDataJson(begintime, endTime);
        paramMap.put("data", totalTime);//7
        Logger.logInfo("BBB","BBB "+url + "/spr/mob/stu/english/bindingAudio?server_uuid=" + serverUuid + "&book_id=" + bookId + "&unit_id=" + unitId + "&learn_id=" + learnId + "&learn_type=" + learnType + "&data=" + totalTime);


        RequestHelper.postRequest(url + "/spr/mob/stu/english/bindingAudio",
                paramMap, 37, activity, new RequestHelper.ResponseListener() {
                    @Override
                    public void onSuccess(Object o, HeadersResponse headers) {
                        Logger.logInfo("BindingAudioResponseInfo", "response:" + o);
                        // A null reply or a reply of another type is reported as failure, so this
                        // listener answers the callback once on every path.
                        if (o != null && o instanceof VideoResponse) {
                            VideoResponse response = (VideoResponse) o;
                            int code = response.getCode();
                            // Any code other than 1001 counts as failure; for example, a response
                            // with code 1002 calls onUpFaile.
                            if (code == 1001) {//成功
                                callback.onUpSuccess();
                            } else {
                                callback.onUpFaile();
                            }
                        } else {
                            callback.onUpFaile();
                        }
                    }

                    @Override
                    public void onFailure() {
                        callback.onUpFaile();
                    }
                });
    }

    /**
     * 构建上传服务器的数据包
     */
    private static String buildDataJson(String startTime, String endTime) {

        JSONObject json = new JSONObject();
        try {
            // total_time is whatever DateUtils.millisBetween derives from the two raw time
            // strings, which are also sent unchanged as the start and end fields; star is always
            // the string "5".
            json.put("total_time", DateUtils.millisBetween(startTime, endTime));//1
            json.put("total_start_time", startTime);//2
            json.put("total_end_time", endTime);//3
            json.put("star", "5");//4
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public interface UploadCallback {
        void onUpSuccess();

        void onUpFaile();
    }

}
