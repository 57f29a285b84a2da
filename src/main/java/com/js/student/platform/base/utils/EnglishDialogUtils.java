/*
 * Shows full-screen, non-cancelable dialogs for an English exercise flow: a back-confirmation
 * dialog, a score dialog with a star image, and a countdown dialog driven by a timer. Each dialog
 * is built by createFullscreenDialog, which already shows it. It is then optionally resized with
 * ScreenAdapter and wired to listener callbacks by a shared bind method. The countdown dialog and
 * its image are kept in static fields, so the Handler that receives the countdown messages can
 * change the image through setCountdownImage and close the dialog with dismissCountdownDialog.
 */
package com.js.student.platform.base.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.util.ScreenAdapter;

import java.util.Timer;
import java.util.TimerTask;

public class EnglishDialogUtils {
    /**
     * Value of Message.what for each countdown tick, which the caller's Handler matches on; arg1
     * carries the remaining count.
     */
    public final static int COUNTDOWN_MESSAGE_WHAT = 1001;
    /**
     * Hold the most recent countdown dialog and image; each showCountdownDialog call replaces
     * both.
     */
    private static Dialog countdownDialog;
    private static ImageView countdownImage;

    /***
     * 显示返回确认的Dialog
     *
     * @param activity
     * @param listener
     */
    public static Dialog showBackDialog(Activity activity, BackDialogListener listener) {
        // This variant always applies ScreenAdapter's default tree adaptation; the overload below
        // calls adaptViewSize only when ifAdapt is true.
        Dialog mDialog = createFullscreenDialog(activity, R.layout.dialog_english_back);
        RelativeLayout parentLayout = (RelativeLayout) mDialog.findViewById(R.id.rl_english_dialog_back_bg);
        ScreenAdapter.adaptViewTreeDefault(parentLayout);
        return bindBackButtons(mDialog, activity, listener);
    }

    public static Dialog showBackDialog(Activity activity, BackDialogListener listener, boolean ifAdapt) {
        Dialog mDialog = createFullscreenDialog(activity, R.layout.dialog_english_back);
        RelativeLayout parentLayout = (RelativeLayout) mDialog.findViewById(R.id.rl_english_dialog_back_bg);
        if (ifAdapt) {
            ScreenAdapter.adaptViewSize(parentLayout, ifAdapt);
        }
        return bindBackButtons(mDialog, activity, listener);
    }


    /**
     * Both buttons call the listener only when it is non-null and then dismiss, so a null listener
     * gives buttons that just close the dialog.
     */
    private static Dialog bindBackButtons(final Dialog mDialog, Activity activity, final BackDialogListener listener) {
        // 确定
        ((ImageView) mDialog.findViewById(R.id.iv_dialog_english_back_yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackYesPressed();
                }
                mDialog.dismiss();
            }
        });
        // 取消
        ((ImageView) mDialog.findViewById(R.id.iv_dialog_english_back_no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onBackNoPressed();
                }
                mDialog.dismiss();
            }
        });
        return mDialog;
    }


    public static Dialog showFinishDialog(Activity activity, int beforeScore, int score, FinishDialogListener finishDialogListener) {
        return createFinishDialog(activity, beforeScore, score, false, finishDialogListener);
    }

    /**
     * The passed score fills the previous-score slot, and the current score is fixed at 5, so the
     * five-star image shows; for example, score 3 displays 3 as the earlier score and 5 as this
     * one.
     */
    public static Dialog showFinishDialog(Activity activity, int score, FinishDialogListener finishDialogListener) {
        return createFinishDialog(activity, score, 5, true, finishDialogListener);
    }

    /**
     * Always applies ScreenAdapter's default adaptation to the finish layout; the six-argument
     * overload below applies adaptViewSize only when ifAdapt is true.
     */
    private static Dialog createFinishDialog(Activity activity, int beforeScore, int score, boolean buttonFlag, FinishDialogListener finishDialogListener) {
        Dialog mDialog = createFullscreenDialog(activity, R.layout.dialog_english_finish);
        RelativeLayout parentLayout = (RelativeLayout) mDialog.findViewById(R.id.rl_english_dialog_bg);
        ScreenAdapter.adaptViewTreeDefault(parentLayout);
        return bindFinishDialog(mDialog, activity, beforeScore, score, buttonFlag, finishDialogListener);
    }


    public static Dialog showFinishDialog(Activity activity, int score, FinishDialogListener finishDialogListener, boolean ifAdapt) {
        return createFinishDialog(activity, score, 5, true, finishDialogListener, ifAdapt);
    }

    private static Dialog createFinishDialog(Activity activity, int beforeScore, int score, boolean buttonFlag, FinishDialogListener finishDialogListener, boolean ifAdapt) {
        Dialog mDialog = createFullscreenDialog(activity, R.layout.dialog_english_finish);
        RelativeLayout parentLayout = (RelativeLayout) mDialog.findViewById(R.id.rl_english_dialog_bg);
        if (ifAdapt) {
            ScreenAdapter.adaptViewSize(parentLayout, ifAdapt);
        }
        return bindFinishDialog(mDialog, activity, beforeScore, score, buttonFlag, finishDialogListener);
    }


    private static Dialog bindFinishDialog(final Dialog mDialog, Activity activity, int beforeScore, int score, boolean buttonFlag, final FinishDialogListener finishDialogListener) {
        // 上次得分
        TextView beforeScoreTV = (TextView) mDialog.findViewById(R.id.tv_dialog_previous_count);
        String beforeText = activity.getString(R.string.english_dialog_001);
        // A previous score of zero or below shows "--" in place of a number; for example,
        // beforeScore 0 gives the "--" text and 4 gives "4".
        if (beforeScore > 0) {
            beforeScoreTV.setText(String.format(beforeText, String.valueOf(beforeScore)));
        } else {
            beforeScoreTV.setText(String.format(beforeText, "--"));
        }
        // 本次得分
        TextView scoreTV = (TextView) mDialog.findViewById(R.id.tv_dialog_now_count);
        scoreTV.setText(String.format(activity.getString(R.string.english_dialog_002), String.valueOf(score)));

        ImageView starIV = (ImageView) mDialog.findViewById(R.id.iv_dialog_star);
        // Scores 1 to 4 pick their matching star image; every other value, including 0, negatives
        // and anything above 4, falls to the five-star image.
        if (score == 1) {
            starIV.setImageResource(R.drawable.english_icon_one_star);
        } else if (score == 2) {
            starIV.setImageResource(R.drawable.english_icon_two_star);
        } else if (score == 3) {
            starIV.setImageResource(R.drawable.english_icon_three_star);
        } else if (score == 4) {
            starIV.setImageResource(R.drawable.english_icon_four_star);
        } else {
            starIV.setImageResource(R.drawable.english_icon_five_star);
        }

        // 完成
        ((ImageView) mDialog.findViewById(R.id.iv_dialog_english_finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finishDialogListener != null) {
                    finishDialogListener.onFinishPressed();
                }
                mDialog.dismiss();
            }
        });
        // 再来一次
        ((ImageView) mDialog.findViewById(R.id.iv_dialog_english_again)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (finishDialogListener != null) {
                    finishDialogListener.onAgainPressed();
                }
                mDialog.dismiss();
            }
        });
        return mDialog;
    }

    /***
     * 创建全屏的Dialog
     *
     * @param activity
     * @param layoutId
     * @return
     */
    private static Dialog createFullscreenDialog(Activity activity, int layoutId) {
        // Every dialog this class returns is already showing when returned, so callers do not need
        // to call show.
        Dialog mDialog = new Dialog(activity, R.style.dialog_style);
        mDialog.setContentView(layoutId);
        mDialog.show();
        // 禁止取消
        mDialog.setCancelable(false);
        // 设置全屏
        Window window = mDialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // MATCH_PARENT in both directions stretches the dialog window over the whole screen, so
        // the layout's root fills the display.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        attributes.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(attributes);
        return mDialog;
    }


    public static void showCountdownDialog(Activity activity, final Handler handler) {
        DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                return i == KeyEvent.KEYCODE_BACK && keyEvent.getRepeatCount() == 0;
            }
        };
        countdownDialog = createFullscreenDialog(activity, R.layout.dialog_english_countdown);
        RelativeLayout parentLayout = (RelativeLayout) countdownDialog.findViewById(R.id.dialog_english_cutdown_root);
        ScreenAdapter.adaptViewTreeDefault(parentLayout);
        countdownImage = (ImageView) countdownDialog.findViewById(R.id.dialog_english_cutdown_iv);
        countdownDialog.show();

        // The Timer runs on its own background thread, so ticks reach the UI only through the
        // Handler, and the caller's Handler is where views such as countdownImage are changed.
        final Timer timer = new Timer();

        // Fires at once and then every 1000 ms with arg1 values 3, 2, 1 and 0; after sending 0 the
        // counter drops to -1 and the timer cancels itself, so exactly four messages go out over
        // about three seconds.
        timer.schedule(new TimerTask() {
            int i = 3;

            public void run() {
                Message message = Message.obtain();
                message.what = COUNTDOWN_MESSAGE_WHAT;
                message.arg1 = i;
                handler.sendMessage(message);

                i--;
                if (i < 0) {
                    timer.cancel();
                }
            }
        }, 0, 1000);
    }

    /**
     * Does nothing if no countdown dialog has been shown yet; otherwise it sets the image from the
     * latest showCountdownDialog call.
     */
    public static void setCountdownImage(int resourceId) {
        if (countdownImage != null) {
            countdownImage.setImageResource(resourceId);
        }
    }

    /**
     * Dismisses only the latest countdown dialog; the static field is not cleared, so a second
     * call dismisses the same dialog again.
     */
    public static void dismissCountdownDialog() {
        if (countdownDialog != null) {
            countdownDialog.dismiss();
        }
    }


    /***
     * 返回键被按下的监听
     */
    public interface BackDialogListener {
        void onBackYesPressed();

        void onBackNoPressed();
    }

    /***
     * 完成
     */
    public interface FinishDialogListener {
        void onFinishPressed();

        void onAgainPressed();
    }

}
