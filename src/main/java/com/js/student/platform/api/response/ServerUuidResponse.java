/*
 * Reads server_uuid from result_data when BaseResponse reports code 1001; for other codes
 * serverUuid stays null, and a missing key throws JSONException out of the constructor.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.js.student.platform.api.BaseResponse;

/**
 * 获取服务器UUID
 */
public class ServerUuidResponse extends BaseResponse {
    private static final String SERVER_UUID_KEY = "server_uuid";
    /**
     * 服务器UUID
     */
    private String serverUuid;

    public ServerUuidResponse(String rawResponse, Context context) throws JSONException {
        super(rawResponse, context);
        if (code == 1001) {
        // The raw text is parsed again because the base class keeps only the string.
        JSONObject resultData = parseJson(rawResponse).getJSONObject(RESULT_DATA);
        serverUuid = resultData.getString(SERVER_UUID_KEY);
        }
    }

    /**
     * 获取服务器UUID
     */
    public String getServerUuid() {
        return serverUuid;
    }
}
