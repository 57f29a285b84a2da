/*
 * Scales ViewPager pages as they move, from full size at the center down to 0.85 at one page away.
 */
package com.js.student.platform.base.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

public class ScaleTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    private static final float HALF_SCALE = 0.5f;
    private static final float ZERO_SCALE = 0.0f;

    public ScaleTransformer() { }

    @Override
    public void transformPage(View view, float position) {
        float scaleFactor = MIN_SCALE;
        // Scale is 1 - |position| with a floor of 0.85; for example, position 0.1 gives 0.9 and
        // 0.5 gives 0.85, while pages beyond -1 keep their previous scale.
        scaleFactor = Math.max(scaleFactor, 1 - Math.abs(position));
        if (position < -1) { } else if (position < 0) {

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position >= 0 && position < 1) {

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else if (position >= 1) {

            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        }
    }
}
