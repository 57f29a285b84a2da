/*
 * Parses a personal-information reply into a TopicInfo, used here as a generic holder, when
 * BaseResponse reports code 1001. A missing key throws JSONException out of the constructor, and
 * userInfo stays null for other codes.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.TopicInfo;
import com.js.student.platform.util.CommonUtils;

/**
 * 个人基本信息
 */
public class UserInfoResponse extends BaseResponse {
    private static final String AVATAR_KEY = "avatar";
    private static final String NAME_KEY = "name";
    private static final String SCHOOL_NAME_KEY = "school_name";
    private static final String CLASS_NAME_KEY = "class_name";
    private static final String IDENTITY_ID_KEY = "identity_id";
    private static final String PHONE_KEY = "phone";
    private static final String SCORE_KEY = "score";
    private static final String RANKING_KEY = "ranking";
    private static final String NEW_MSG_COUNT_KEY = "new_msg_count";
    /**
     * 个人信息
     */
    private TopicInfo userInfo;

    public UserInfoResponse(String rawResponse, Context context) throws JSONException {
        super(rawResponse, context);
        if (code == 1001) {
        JSONObject resultData = parseJson(rawResponse).getJSONObject(RESULT_DATA);
        // Mapping: topicId holds avatar, topicTitle the name, topicContent school_name, optionA
        // class_name, optionB identity_id, optionC phone, optionD score, topicAnalysis ranking,
        // and topicType the new message count converted by CommonUtils.parseIntSafe. Code reading
        // userInfo must follow this mapping, not the setter names.
        userInfo = new TopicInfo();
        userInfo.setTopicId(resultData.getString(AVATAR_KEY));
        userInfo.setTopicTitle(resultData.getString(NAME_KEY));
        userInfo.setTopicContent(resultData.getString(SCHOOL_NAME_KEY));
        userInfo.setOptionA(resultData.getString(CLASS_NAME_KEY));
        userInfo.setOptionB(resultData.getString(IDENTITY_ID_KEY));
        userInfo.setOptionC(resultData.getString(PHONE_KEY));
        userInfo.setOptionD(resultData.getString(SCORE_KEY));
        userInfo.setTopicAnalysis(resultData.getString(RANKING_KEY));
        userInfo.setTopicType(CommonUtils.parseIntSafe(resultData.getString(NEW_MSG_COUNT_KEY)));
        }
    }

    public TopicInfo getUserInfo() {
        return userInfo;
    }
}
