package com.js.student.platform.base.view;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * 作答页面的窗口样式
 */
public class WindowStyleHelper {

    /**
     * 让窗口内容延伸到状态栏下（沉浸式状态栏）
     */
    public static void apply(Activity activity) {
        // Translucent status exists from KitKat (API 19) on; older systems keep their default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }
}
