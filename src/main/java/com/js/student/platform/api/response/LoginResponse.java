/*
 * Parses a login reply: after BaseResponse reads the result code, a 1001 reply has its result_data
 * object read for the uuid, server token, server key, server URL and grade.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.js.student.platform.api.BaseResponse;

/**
 * 登录
 */
public class LoginResponse extends BaseResponse {
    private static final long serialVersionUID = 1L;
    private static final String UUID_KEY = "uuid";
    private static final String SERVER_TOKEN_KEY = "server_token";
    private static final String SERVER_KEY_KEY = "server_key";
    private static final String SERVER_URL_KEY = "server_url";
    private static final String GRADE_KEY = "grade";
    /**
     * 设备ID
     */
    private String uuid;
    /**
     * server_token
     */
    private String serverToken;
    /**
     * 服务器key键值
     */
    private String serverKey;
    /**
     * 服务器URL地址
     */
    private String serverUrl;
    /**
     * 年级
     */
    private int grade;

    public LoginResponse(String rawResponse, Context context) throws JSONException {
        super(rawResponse, context);
        // The raw text is parsed a second time because BaseResponse keeps only the string. A
        // missing key or wrong type inside result_data is caught and printed, so the object is
        // still built with the fields read before the failure set and the rest left null or 0; a
        // JSONException from the base constructor still propagates.
        if (code == 1001) {
        try {
            JSONObject resultData = parseJson(rawResponse).getJSONObject(RESULT_DATA);
            uuid = resultData.getString(UUID_KEY);
            serverToken = resultData.getString(SERVER_TOKEN_KEY);
            serverKey = resultData.getString(SERVER_KEY_KEY);
            serverUrl = resultData.getString(SERVER_URL_KEY);
            grade = resultData.getInt(GRADE_KEY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        }
    }

    /**
     * 获取设备ID
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * 获取服务器URL地址
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * 获取服务器key键值
     */
    public String getServerKey() {
        return serverKey;
    }

    /**
     * 获取server_token
     */
    public String getServerToken() {
        return serverToken;
    }

    /**
     * 获取年级
     */
    public int getGrade() {
        return grade;
    }
}
