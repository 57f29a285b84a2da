/*
 * Creates and shows PopupWindows in one of three places: centered on screen, at an anchor view, or
 * centered above the anchor. It can also dim the Activity window. Every show method overwrites one
 * static popupWindow, so isShowing, dismiss and dismissAndRestore only see the latest popup.
 * Dimming lowers the window alpha, and only restoreBackground or dismissAndRestore undo it;
 * dismiss does not.
 */
package com.js.student.platform.base.utils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.js.student.platform.util.ScreenAdapter;

/**
 * 弹出窗工具类
 */
public class PopupUtils {
    /**
     * Holds only the most recently created popup. An earlier popup that is still showing can no
     * longer be reached here.
     */
    private static PopupWindow popupWindow;

    /**
     * The popup always responds to touches outside it.
     */
    public static void showPopup(View contentView, View v, boolean outsideTouchable, PopupWindow.OnDismissListener listener) {
        showPopupOutsideTouch(contentView, v, outsideTouchable, listener, true);
    }

    /**
     * 显示popop窗口
     *
     * @param contentView      窗口内容
     * @param v                锚点视图
     * @param outsideTouchable true 表示全屏并居中显示，false 表示显示在锚点视图位置
     * @param outsideTouch     是否响应窗口以外区域的触摸
     */
    public static void showPopupOutsideTouch(View contentView, View v, boolean outsideTouchable, PopupWindow.OnDismissListener listener, boolean outsideTouch) {
        // The same flag picks both size and placement: either full-screen and centered, or
        // content-sized and placed at the anchor.
        int width = outsideTouchable ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        int height = outsideTouchable ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(outsideTouch);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        if (outsideTouchable) {
            // Gravity.CENTER with zero offsets centers the popup in the anchor's window.
            popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        } else {
            final int[] location = new int[2];
            // The anchor's top-left corner in screen pixels, used as the popup's position.
            v.getLocationOnScreen(location);
            popupWindow.showAsDropDown(v);
            popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], location[1]);
        }
        // A null listener leaves the dismiss listener unset.
        if (listener != null) {
            popupWindow.setOnDismissListener(listener);
        }
    }

    /**
     * 显示popop窗口
     *
     * @param contentView 窗口内容
     * @param v           锚点视图
     * @param match       true 表示宽度填满
     * @param wrap        true 表示高度填满
     * @param outside     是否响应窗口以外区域的触摸
     */
    public static void showDropDownPopup(View contentView, View v, boolean match, boolean wrap, PopupWindow.OnDismissListener listener, boolean outside) {
        // Passing null as the activity skips dimming, and the popup is always focusable.
        showDropDownDimmed(null, contentView, v, match, wrap, listener, true, outside);
    }


    public static void showPopupWithActivity(Activity activity, View contentView, View v, boolean match, PopupWindow.OnDismissListener listener, boolean focusable, boolean outside) {
        // wrap is false here, so the height wraps the content.
        showDropDownDimmed(activity, contentView, v, match, false, listener, focusable, outside);
    }

    /**
     * 显示popop窗口
     *
     * @param activity    不为空时背景变暗
     * @param contentView 窗口内容
     * @param v           锚点视图
     * @param match       true 表示宽度填满
     * @param wrap        true 表示高度填满
     * @param focusable   是否可获得焦点
     * @param outside     是否响应窗口以外区域的触摸
     */
    public static void showDropDownDimmed(Activity activity, View contentView, View v, boolean match, boolean wrap, PopupWindow.OnDismissListener listener, boolean focusable, boolean outside) {
        if (activity != null) {
            dimBackground(activity);
        }

        int width = match ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        // wrap set to true gives MATCH_PARENT height; false makes the height fit the content.
        int height = wrap ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        popupWindow = new PopupWindow(contentView, width, height);
        popupWindow.setFocusable(focusable);
        popupWindow.setOutsideTouchable(outside);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        popupWindow.showAsDropDown(v);
        // The x position comes from the anchor's screen position; the y position is fixed at 0.
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0], 0);
        if (listener != null) {
            popupWindow.setOnDismissListener(listener);
        }
    }

    /**
     * wrapWidth and wrapHeight are boxed, so passing null throws NullPointerException when they
     * are unboxed.
     */
    public static void showSizedPopup(Activity activity, View contentView, int width, int height, Boolean wrapWidth, Boolean wrapHeight, View v, PopupWindow.OnDismissListener listener, boolean outside) {
        dimBackground(activity);

        float densityDpi = ScreenAdapter.getHeightScale();

        // A wrap flag takes priority. Otherwise a size of 0 means MATCH_PARENT, and any other size
        // is scaled by the screen height scale and rounded, so 200 at scale 1.5 gives 300.
        int finalWidth = wrapWidth ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ((width == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (width * densityDpi + 0.5));
        int finalHeight = wrapHeight ? ViewGroup.LayoutParams.WRAP_CONTENT
                : ((height == 0) ? ViewGroup.LayoutParams.MATCH_PARENT : (int) (densityDpi * height + 0.5));

        popupWindow = new PopupWindow(contentView, finalWidth, finalHeight);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(outside);
        popupWindow.update();
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Measuring with unspecified bounds gives the content's natural size, which is used in the
        // WRAP_CONTENT case.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupWidth = toPixels(finalWidth, contentView.getMeasuredWidth(), v.getRootView().getWidth());
        int popupHeight = toPixels(finalHeight, contentView.getMeasuredHeight(), v.getRootView().getHeight());
        // Centers the popup horizontally on the anchor's left edge, with its bottom at the
        // anchor's top. An anchor at (500, 800) and a 300 x 200 popup give (350, 600).
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] - popupWidth / 2, location[1] - popupHeight);

        if (listener != null) {
            popupWindow.setOnDismissListener(listener);
        }
    }

    /**
     * Turns a layout size into pixels: MATCH_PARENT takes the root view's size, WRAP_CONTENT takes
     * the measured size, and any other value is already in pixels.
     */
    private static int toPixels(int size, int measured, int parent) {
        if (size == ViewGroup.LayoutParams.MATCH_PARENT) {
            return parent;
        }
        if (size == ViewGroup.LayoutParams.WRAP_CONTENT) {
            return measured;
        }
        return size;
    }

    private static void dimBackground(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // An alpha of 0.8 makes the whole Activity window partly transparent; restoreBackground
        // sets it back to 1.
        params.alpha = 0.8f;
        activity.getWindow().setAttributes(params);
    }

    public static void restoreBackground(Activity activity) {
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        params.alpha = 1f;
        activity.getWindow().setAttributes(params);
    }

    /**
     * 判断popup窗口是否显示
     *
     * @return 是否正在显示
     */
    public static Boolean isShowing() {
        // Returns a boxed Boolean, but the value is never null.
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 消除popuwindow窗口
     */
    public static void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    public static void dismissAndRestore(Activity activity) {
        // The alpha is restored even when no popup is showing.
        restoreBackground(activity);
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
