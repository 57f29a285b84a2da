/*
 * Builds the popup in code with no layout file: a vertical LinearLayout on a rounded dark panel
 * holds three clickable white text rows. The rows are public fields, so the caller attaches the
 * click listeners and decides when to dismiss; nothing here closes the popup after a row click.
 * setCollectState relabels the first row, and showAt places the popup under its anchor with both
 * right edges lined up.
 */
package com.js.student.platform.base.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.js.student.platform.util.CommonUtils;

/**
 * 作答页面标题栏的工具弹窗：收藏/取消收藏、草稿纸、题目纠错。
 * 三个按钮的点击事件由调用方设置，弹窗只负责显示。
 */
public class ChronographPopup extends PopupWindow {

    /**
     * 收藏按钮，文字随setCollectState变化
     */
    public TextView collectButton;
    /**
     * 草稿纸按钮
     */
    public TextView scribbleButton;
    /**
     * 题目纠错按钮
     */
    public TextView errorButton;

    private final Activity activity;

    public ChronographPopup(Activity activity) {
        super(activity);
        this.activity = activity;

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable panel = new GradientDrawable();
        // ARGB colour: alpha EE makes the dark grey panel nearly opaque.
        panel.setColor(0xEE333333);
        panel.setCornerRadius(CommonUtils.dpToPx(activity, 6));
        content.setBackgroundDrawable(panel);

        // The order of these calls fixes the top-to-bottom order of the rows.
        collectButton = addItem(content, "收藏");
        scribbleButton = addItem(content, "草稿纸");
        errorButton = addItem(content, "题目纠错");

        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable with a background so a touch outside or the back key closes it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private TextView addItem(LinearLayout parent, String text) {
        TextView item = new TextView(activity);
        int padH = CommonUtils.dpToPx(activity, 20);
        int padV = CommonUtils.dpToPx(activity, 12);
        item.setPadding(padH, padV, padH, padV);
        item.setGravity(Gravity.CENTER);
        item.setTextColor(Color.WHITE);
        // The size is in sp, so it follows the user's font scale.
        item.setTextSize(15);
        item.setText(text);
        // The row is made clickable here, so it shows touch feedback as soon as the caller adds a
        // listener.
        item.setClickable(true);
        parent.addView(item, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return item;
    }

    /**
     * 设置当前题目的收藏状态
     *
     * @param isCollection 1 已收藏（按钮显示“取消收藏”），其余值为未收藏（显示“收藏”）
     */
    public void setCollectState(int isCollection) {
        // For example 1 shows "取消收藏", while 0, 2 or any other value shows "收藏".
        collectButton.setText(isCollection == 1 ? "取消收藏" : "收藏");
    }

    /**
     * 显示在锚点视图下方，右边与锚点对齐
     */
    public void showAt(View anchor) {
        // Measured first so the popup's width is known and it can be pulled left to line up
        // with the anchor's right edge (the chronograph button sits at the right of the title).
        View content = getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // For example, a 48px anchor and a 120px popup give -72, which moves the popup 72px left
        // so both right edges line up.
        int xOff = anchor.getWidth() - content.getMeasuredWidth();
        showAsDropDown(anchor, xOff, 0);
    }
}
