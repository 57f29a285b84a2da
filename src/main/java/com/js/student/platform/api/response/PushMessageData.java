/*
 * Parses one page of push messages. After the base constructor sets code, a 1001 answer supplies
 * total_count and message_list from result_data. Each message is packed into a ResourceInfo whose
 * fields carry unrelated message data, so readers must follow the mapping below rather than the
 * field names. getTotalCount returns the number copied from the server, which can differ from the
 * size of the list getMessages returns.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ResourceInfo;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息列表
 * One page of messages with the server's total_count, mapped onto ResourceInfo.
 */
public class PushMessageData extends BaseResponse {
    private int totalCount;
    private ArrayList<ResourceInfo> messages;
    private static final String TOTAL_COUNT_KEY = "total_count";
    private static final String MESSAGE_LIST_KEY = "message_list";
    private static final String MESSAGE_TITLE_KEY = "message_title";
    private static final String SEND_TIME_KEY = "send_time";
    private static final String MESSAGE_CONTENT_KEY = "message_content";
    private static final String IS_READ_KEY = "is_read";
    private static final String MESSAGE_TYPE_KEY = "message_type";
    private static final String WORK_ID_KEY = "work_id";
    private static final String SUBJECT_NAME_KEY = "subject_name";
    private static final String MESSAGE_ID_KEY = "message_id";

    public PushMessageData(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        // When code is not 1001, totalCount stays 0 and messages stays null.
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            JSONObject result_data = resultObject.getJSONObject("result_data");
            // total_count arrives as a string and goes through parseIntSafe, which decides what
            // non-numeric text becomes.
            totalCount = CommonUtils.parseIntSafe(result_data.getString(TOTAL_COUNT_KEY));
            messages = new ArrayList<ResourceInfo>();
            JSONArray messageList = result_data.getJSONArray(MESSAGE_LIST_KEY);
            for (int i = 0; i < messageList.length(); i++) {
                JSONObject object = messageList.getJSONObject(i);
                ResourceInfo message = new ResourceInfo();
                // message_title goes to resourceId, send_time to url, message_content to title,
                // is_read to sort (0 unread), message_type to type and message_id to remark.
                message.setResourceId(object.getString(MESSAGE_TITLE_KEY));
                message.setUrl(object.getString(SEND_TIME_KEY));
                message.setTitle(object.getString(MESSAGE_CONTENT_KEY));
                // is_read and message_type are parsed to ints with the same helper. Required keys
                // such as message_id throw JSONException when absent.
                message.setSort(CommonUtils.parseIntSafe(object.getString(IS_READ_KEY)));
                message.setType(CommonUtils.parseIntSafe(object.getString(MESSAGE_TYPE_KEY)));
                message.setRemark(object.getString(MESSAGE_ID_KEY));
                // work_id (to author) and subject_name (to coverUrl) are optional; notices have
                // neither.
                if (object.has(WORK_ID_KEY)) {
                    message.setAuthor(object.getString(WORK_ID_KEY));
                }
                if (object.has(SUBJECT_NAME_KEY)) {
                    message.setCoverUrl(object.getString(SUBJECT_NAME_KEY));
                }
                // Messages keep server order.
                messages.add(message);
            }
        }
    }

    public int getTotalCount() {
        return totalCount;
    }

    public ArrayList<ResourceInfo> getMessages() {
        return messages;
    }
}
