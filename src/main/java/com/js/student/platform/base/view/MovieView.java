/*
 * A RelativeLayout with no behavior of its own; each constructor passes straight to the
 * superclass.
 */
package com.js.student.platform.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class MovieView extends RelativeLayout {


    public MovieView(Context context) {
        super(context);
    }

    public MovieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
