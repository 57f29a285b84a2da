/*
 * Shows long toasts centred on screen from either a string or a string resource id, doing nothing
 * when the context is null.
 */
package com.js.student.platform.base.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.js.student.platform.R;

public class ToastUtil {
    public static void showCommonError(Context context) {
        // context must not be null here, because the string is read from it before showToast's
        // null check.
        showToast(context, context.getString(R.string.common_error_message));
    }

    public static void showToast(Context context, String message) {
        if (context != null) {
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    public static void showToastRes(Context context, int message) {
        if (context != null) {
            // The int overload of Toast.makeText treats message as a string resource id.
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }
}
