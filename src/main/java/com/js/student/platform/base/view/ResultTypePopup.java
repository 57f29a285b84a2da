/*
 * Builds a PopupWindow whose only content is a centred TextView showing a question-type title in
 * white on a dark background, with 16 dp side padding and 10 dp vertical padding. It spans the
 * full width, wraps its height, and show places it below the given anchor view.
 */
package com.js.student.platform.base.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.js.student.platform.util.CommonUtils;

/**
 * 显示题型标题的弹窗，点击外部关闭
 */
public class ResultTypePopup extends PopupWindow {

    /**
     * @param activity  所在页面
     * @param typeTitle 题型标题（接口的type_title），为空时显示空白
     */
    public ResultTypePopup(Activity activity, String typeTitle) {
        super(activity);
        TextView titleView = new TextView(activity);
        int padH = CommonUtils.dpToPx(activity, 16);
        int padV = CommonUtils.dpToPx(activity, 10);
        titleView.setPadding(padH, padV, padH, padV);
        titleView.setGravity(Gravity.CENTER);
        titleView.setBackgroundColor(0xEE333333);
        titleView.setTextColor(Color.WHITE);
        // The float overload of setTextSize uses sp, so 15 scales with the user's font setting.
        titleView.setTextSize(15);
        // A null title becomes an empty string, which leaves only the padded dark strip.
        titleView.setText(typeTitle == null ? "" : typeTitle);

        setContentView(titleView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background so a touch outside or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * 显示在锚点视图（页面标题）下方
     */
    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
