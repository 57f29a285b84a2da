/*
 * Lazily creates one shared ViewHelper on the first getInstance call and returns that same
 * instance afterwards.
 */
package com.js.student.platform.base.view;

import android.content.Context;

/**
 * App-wide helper made once by BaseApplication.
 */
public class ViewHelper {

    private static ViewHelper instance;

    public static ViewHelper getInstance() {
        if (instance == null) {
            instance = new ViewHelper();
        }
        return instance;
    }

    public void init(Context context) {
    }
}
