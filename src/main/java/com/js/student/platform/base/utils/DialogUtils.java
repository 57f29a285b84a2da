/*
 * Builds two modal AlertDialogs and reports button presses through four nested single-method
 * callback interfaces, any of which may be null. showPermissionDialog offers a settings button and
 * an exit button and blocks outside touches and all keys. showConfirmDialog uses caller-supplied
 * button labels, cannot be cancelled, and passes the dialog to its ConfirmCallback when the
 * positive button is pressed.
 */
package com.js.student.platform.base.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.js.student.platform.R;

/**
 * 对话框工具类
 */
public class DialogUtils {

    /**
     * 权限提示框
     *
     * @param context
     * @param message
     */
    public static void showPermissionDialog(Context context, String message,
                                            final ExitCallback exitCallback, final SettingsCallback settingsCallback) {

        String permission_warn = context.getString(R.string.permission_warn);
        String permission_setting = context.getString(R.string.permission_setting);
        String permission_exit = context.getString(R.string.permission_exit);

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setIcon(android.R.drawable.ic_dialog_alert);
        alert.setTitle(permission_warn);

        alert.setMessage(message);
        // The dialog is dismissed explicitly after the callback runs; with a null callback the
        // press only closes it.
        alert.setPositiveButton(permission_setting, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (settingsCallback != null) {
                    settingsCallback.onSettingClick();
                }
                dialog.dismiss();
            }
        });

        alert.setNegativeButton(permission_exit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (exitCallback != null) {
                    exitCallback.onExitClick();
                }
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alert.create();
        // Together with the key listener below, this leaves the two buttons as the only way to
        // close the dialog.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true; //拦截所有按键，包括返回键
            }
        });
        alertDialog.show();
    }

    /**
     * 信息确认框
     *
     * @param context
     * @param title
     * @param msg
     * @param positive
     * @param negative
     * @param cancelCallback
     * @param confirmCallback
     */
    public static void showConfirmDialog(Context context, String title, String msg, final String positive,
                                         final String negative, final CancelCallback cancelCallback,
                                         final ConfirmCallback confirmCallback) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);

        builder.setPositiveButton(positive, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // With a null callback, pressing the positive button runs nothing here.
                if (confirmCallback != null)
                    confirmCallback.onConfirmClick(dialog);
            }
        });

        builder.setNegativeButton(negative, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Dismissal is requested before the cancel callback runs.
                dialog.dismiss();
                if (cancelCallback != null)
                    cancelCallback.onCancelClick();
            }
        });

        AlertDialog dlg = builder.create();
        // The back key and outside touches do not close this dialog, so the user must choose a
        // button.
        dlg.setCancelable(false);
        dlg.show();
    }

    /**
     * 确认回调接口
     */
    public interface ConfirmCallback {
        /**
         * Receives the dialog whose positive button was pressed.
         */
        void onConfirmClick(DialogInterface dialogInterface);
    }

    /**
     * 取消回调接口
     */
    public interface CancelCallback {
        void onCancelClick();
    }

    /**
     * 退出回调接口
     */
    public interface ExitCallback {
        void onExitClick();
    }

    /**
     * 设置回调接口
     */
    public interface SettingsCallback {
        void onSettingClick();
    }
}
