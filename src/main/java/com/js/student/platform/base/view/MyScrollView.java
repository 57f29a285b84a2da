/*
 * A ScrollView that decides per gesture whether its parent may intercept touches: ACTION_DOWN
 * forbids it, and each ACTION_MOVE allows it only while horizontal travel from the down point
 * exceeds vertical travel.
 */
package com.js.student.platform.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * @作用：处理与父控件之间的滑动冲突，横向滑动交给父控件
 * 
 */
public class MyScrollView extends ScrollView {

	float downX = 0, downY = 0, moveX, moveY;
	
	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 请求父控件不拦截触摸事件
			downX = ev.getX();
			downY = ev.getY();
			getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			moveX = ev.getX();
			moveY = ev.getY();
			// A move of 30 px across and 10 down hands the gesture to the parent, while 10 across
			// and 30 down keeps it here.
			if( Math.abs(moveX-downX) > Math.abs(moveY-downY) )
				getParent().requestDisallowInterceptTouchEvent(false);// 横向滑动时允许父控件拦截
			else
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		}
		// Every event still reaches ScrollView after the parent's permission is set.
		return super.dispatchTouchEvent(ev);
	}

}
