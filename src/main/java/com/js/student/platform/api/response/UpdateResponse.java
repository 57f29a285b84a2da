package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 版本更新
 * The newest app version the server offers, read from result_data.
 */
public class UpdateResponse extends BaseResponse {
    private static final String VERSION_CODE_KEY = "version_code";
    private static final String VERSION_NAME_KEY = "version_name";
    private static final String DESCRIPTION_KEY = "description";
    private static final String DOWNLOAD_URL_KEY = "download_url";
    /**
     * 版本号, compared with BuildConfig.VERSION_CODE
     */
    private int versionCode;
    /**
     * 版本名称
     */
    private String versionName;
    /**
     * 更新说明
     */
    private String description;
    /**
     * 下载地址
     */
    private String downloadUrl;

    public UpdateResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        // When code is not 1001, versionCode stays 0 and the texts stay null. All four keys are
        // required; a non-numeric version_code becomes -1.
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            JSONObject result_data = resultObject.getJSONObject("result_data");
            versionCode = parseInt(result_data.getString(VERSION_CODE_KEY));
            versionName = result_data.getString(VERSION_NAME_KEY);
            description = result_data.getString(DESCRIPTION_KEY);
            downloadUrl = result_data.getString(DOWNLOAD_URL_KEY);
        }
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDescription() {
        return description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
