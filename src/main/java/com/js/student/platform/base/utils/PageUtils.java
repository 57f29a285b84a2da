package com.js.student.platform.base.utils;

import android.app.Activity;

/**
 * 页面名称工具类
 */
public class PageUtils {

    /**
     * The page name used for analytics is the activity's simple class name.
     */
    public static String getPageName(Activity activity) {
        return activity.getClass().getSimpleName();
    }
}
