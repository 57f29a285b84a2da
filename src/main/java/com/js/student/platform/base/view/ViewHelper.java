package com.js.student.platform.base.view;

import android.content.Context;

/**
 * App-wide helper made once by BaseApplication; it keeps the application context.
 */
public class ViewHelper {

    private static ViewHelper instance;
    private Context context;

    public static ViewHelper getInstance() {
        if (instance == null) {
            instance = new ViewHelper();
        }
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }
}
