/*
 * Base for API responses: the constructor parses the raw JSON text and reads its msgcode field as
 * the result code. It then keeps either a localized error message from ErrorMessages or, when the
 * code is 1001, the raw text for subclasses to parse further. Subclasses check code after calling
 * this constructor.
 */
package com.js.student.platform.api;

import android.content.Context;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API返回的基类
 */
public class BaseResponse implements Serializable {
    protected static final String RESULT_DATA = "result_data";
    private static final long serialVersionUID = 1L;
    private static final String MSG_CODE_KEY = "msgcode";
    /**
     * msgcode
     */
    protected int code;
    /**
     * 错误消息
     */
    private String message;
    /**
     * API原始数据
     */
    private String rawResponse = null;


    public BaseResponse(String rawResponse, Context context) throws JSONException {
        // A null rawResponse leaves code at 0 and both message and rawResponse null.
        if (rawResponse != null) {
            JSONObject json = parseJson(rawResponse);
            // msgcode is read as a string and converted by parseInt, so a non-numeric value
            // becomes -1 and takes the error branch.
            this.code = parseInt(json.getString(MSG_CODE_KEY));//取得错误代码
            // 1001为成功，其余为错误代码
            if (this.code != 1001) {
                this.message = ErrorMessages.getErrorMessage(this.code, context);
            } else {
                this.rawResponse = rawResponse;
            }
        }
    }

    protected JSONObject parseJson(String jsonData) throws JSONException {
        return new JSONObject(jsonData);
    }

    protected int parseInt(String data) {
        // Any parse failure, including null input, is swallowed and yields -1, which callers
        // cannot tell from a real -1; parseFloat behaves the same way.
        int intValue = -1;

        try {
            intValue = Integer.valueOf(data);
        } catch (Exception e) {
        }

        return intValue;
    }

    protected float parseFloat(String data) {
        float floatValue = -1;

        try {
            floatValue = Float.valueOf(data);
        } catch (Exception e) {
        }

        return floatValue;
    }

    public int getCode() {

        return code;
    }

    public String getMessage() {
        return message;
    }

    public String getRawResponse() {
        return rawResponse;
    }
}
