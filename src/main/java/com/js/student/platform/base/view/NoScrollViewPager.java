package com.js.student.platform.base.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可禁止手势滑动的ViewPager
 */
public class NoScrollViewPager extends ViewPager {

    /**
     * 是否允许手势滑动。默认允许。
     */
    private boolean pagerCanScroll = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置是否允许手势滑动
     *
     * @param canScroll false 时不响应滑动，仍可用setCurrentItem切换页面
     */
    public void setIsPagerCanScroll(boolean canScroll) {
        this.pagerCanScroll = canScroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While blocked, touches are left to the children, so taps on the page still work.
        return pagerCanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return pagerCanScroll && super.onTouchEvent(ev);
    }
}
