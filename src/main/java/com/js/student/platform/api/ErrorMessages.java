/*
 * Turns a numeric result code into a user-facing string from the app's string resources;
 * BaseResponse calls it for each code other than 1001.
 */
package com.js.student.platform.api;

import android.content.Context;

import com.js.student.platform.R;

public class ErrorMessages {
    /**
     * These constants name the switch labels below.
     */
    private static final int CODE_1000 = 1000;
    private static final int CODE_1002 = 1002;
    private static final int CODE_1003 = 1003;
    private static final int CODE_1004 = 1004;
    private static final int CODE_1005 = 1005;
    private static final int CODE_1007 = 1007;
    private static final int CODE_1008 = 1008;
    private static final int CODE_1009 = 1009;

    public static String getErrorMessage(int errorCode, Context context) {
        String errorMsg;
        // Each listed code has its own resource; any other code, including 1001 and 1006, which
        // have no case, falls back to the case_1000 string. context must be non-null because every
        // branch calls getString on it.
        switch (errorCode) {
            case CODE_1000:
                errorMsg = context.getString(R.string.case_1000);
                break;
            case CODE_1002:
                errorMsg = context.getString(R.string.case_1002);
                break;
            case CODE_1003:
                errorMsg = context.getString(R.string.case_1003);
                break;
            case CODE_1004:
                errorMsg = context.getString(R.string.case_1004);
                break;
            case CODE_1005:
                errorMsg = context.getString(R.string.case_1005);
                break;
            case CODE_1007:
                errorMsg = context.getString(R.string.case_1007);
                break;
            case CODE_1008:
                errorMsg = context.getString(R.string.case_1008);
                break;
            case CODE_1009:
                errorMsg = context.getString(R.string.case_1009);
                break;
            default:
                errorMsg = context.getString(R.string.case_1000);
                break;
        }
        return errorMsg;
    }
}
