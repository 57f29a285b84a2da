/*
 * Shows and hides one shared progress dialog with a spinning image and a text line, kept in static
 * fields so any caller can reach it. showLoading must run before setDownloadText, because
 * setDownloadText writes into the text view that showLoading stores. hideLoading dismisses
 * whichever dialog is current.
 */
package com.js.student.platform.base.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.util.ScreenAdapter;

/**
 * 加载对话框
 */
public class LoadingDialogUtils {

    /**
     * The one dialog shared by all callers. A second showLoading call while it is showing leaves
     * it in place.
     */
    private static Dialog dialog;
    private static TextView progressText;

    /**
     * 显示加载条
     *
     * @param context 上下文
     */
    public static void showLoading(Context context) {
        View v = LayoutInflater.from(context).inflate(R.layout.layout_progress, null);
        RelativeLayout relativeLayout = (RelativeLayout) v.findViewById(R.id.rl_progress_bg);
        ScreenAdapter.adaptViewTreeDefault(relativeLayout);

        // layout_progress中的ImageView
        ImageView img = (ImageView) v.findViewById(R.id.iv_progress);
        // This is assigned on every call, including a call that returns early below.
        progressText = (TextView) v.findViewById(R.id.tv_progress);
        // 加载动画
        Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.progress_anim);
        // 使用ImageView显示动画
        img.startAnimation(hyperspaceJumpAnimation);

        // Only one loading dialog shows at a time, so a repeat call returns here without creating
        // another.
        if (dialog != null && dialog.isShowing()) {
            return;
        }

        dialog = new Dialog(context, R.style.loading_dialog);
        dialog.setCancelable(true); // 可以用“返回键”取消
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v);

        dialog.show();
    }

    /**
     * 显示文件下载字样
     *
     * @param downloadFileName 正在下载的文件名
     */
    public static void setDownloadText(String downloadFileName) {
        // This throws NullPointerException if showLoading has never run, since progressText is
        // only set there.
        progressText.setText("正在下载：" + downloadFileName);
    }

    /**
     * 隐藏加载条
     */
    public static void hideLoading() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
