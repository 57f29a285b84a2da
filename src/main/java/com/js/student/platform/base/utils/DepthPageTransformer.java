/*
 * Animates ViewPager pages during a swipe. The page on the left stays full size, while the page
 * coming in from the right is held in place by an opposite translation and fades in as it grows
 * from half size.
 */
package com.js.student.platform.base.utils;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 立体翻页效果
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    /**
     * Scale of the incoming page at position 1.
     */
    private static float MIN_SCALE = 0.5f;

    @Override
    public void transformPage(View view, float position) {

        int pageWidth = view.getWidth();

        if (position < -1) { // [-Infinity,-1)
            view.setAlpha(0);
            view.setTranslationX(0);

        } else if (position <= 0) { // [-1,0]
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);

        } else if (position <= 1) { // (0,1]
            view.setAlpha(1 - position);
            // Cancels the pager's own sideways offset so the incoming page stays behind the
            // current one.
            view.setTranslationX(pageWidth * -position);
            // Example: at position 0.5 the scale is 0.5 + 0.5 × 0.5 = 0.75 and the alpha is 0.5.
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE)
                    * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

        } else { // (1,+Infinity]
            view.setAlpha(0);
            view.setScaleX(1);
            view.setScaleY(1);
        }
    }
}
