/*
 * Builds and shows two custom AlertDialog layouts and forwards each click to a listener the caller
 * sets beforehand: a two-button confirm dialog, and a worksheet dialog with two buttons and an
 * underlined quit text. Both show methods store the new dialog in the same field, so getDialog and
 * setCancelable act on whichever dialog was shown last. Each click first dismisses the dialog and
 * then calls the listener, without a null check on the listener.
 */
package com.js.student.platform.base.utils;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.util.ScreenAdapter;

public class DialogHelper {
    private Context context;
    /**
     * Null until a show method runs, and replaced on each later call; the click handlers read this
     * field at click time, not the dialog they were built with.
     */
    private android.support.v7.app.AlertDialog dialog;
    private ConfirmListener confirmListener;
    private WorkSheetListener workSheetListener;


    public DialogHelper(Context context) {
        this.context = context;
    }

    public android.support.v7.app.AlertDialog getDialog() {
        return dialog;
    }


    public void setWorkSheetListener(WorkSheetListener workSheetListener) {
        this.workSheetListener = workSheetListener;
    }

    public void setConfirmListener(ConfirmListener  confirmListener) {
        this.confirmListener = confirmListener;
    }


    /**
     * Needs a show method to have run first, because dialog is only assigned there; the builder's
     * setCancelable(false) in each show method sets the starting state that this can override.
     */
    public void setCancelable(boolean flag){
        dialog.setCancelable(flag);
    }

    /**
     * 显示自定义样式的dialog
     */
    public void showSelfDefineDialog(String title,String msg,String yesText,String cancelText) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setCancelable(false);
        final View view = View.inflate(context, R.layout.dialog_self_define, null);
        dialog = builder.create();
        // Zero spacing places the inflated layout without the default padding AlertDialog adds
        // around a custom view.
        dialog.setView(view, 0, 0, 0, 0);

        TextView dialog_title = (TextView) view.findViewById(R.id.dialog_self_title);
        TextView dialog_msg = (TextView) view.findViewById(R.id.dialog_self_msg);

        Button dialog_yes = (Button) view.findViewById(R.id.dialog_self_yes);
        Button dialog_cancel = (Button) view.findViewById(R.id.dialog_self_cancel);

        dialog_title.setText(title);
        dialog_msg.setText(msg);

        dialog_yes.setText(yesText);
        dialog_cancel.setText(cancelText);

        dialog_yes.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The dialog is dismissed before the listener runs; setConfirmListener must have
                // been called by now, since confirmListener is used directly.
                dialog.dismiss();
                confirmListener.onYesClick();
            }
        });
        dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                confirmListener.onCancelClick();
            }
        });
        dialog.show();
    }

    /**
     * 显示自定义样式的作业dialog
     */
    public void showWorkSheetDialog(String title,String big,String little,String small) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(context);
        builder.setCancelable(false);
        final View view = View.inflate(context, R.layout.dialog_work_sheet_define, null);
        // Scales the worksheet layout tree with ScreenAdapter's default adaptation before the
        // dialog is created; the confirm dialog has no such step.
        ScreenAdapter.adaptViewTreeDefault((FrameLayout) view.findViewById(R.id.fl_dialog_work_sheet_define_background));
        dialog = builder.create();
        dialog.setView(view, 0, 0, 0, 0);

        TextView dialog_work_sheet_msg = (TextView) view.findViewById(R.id.dialog_work_sheet_msg);
        TextView dialog_work_sheet_quit_msg = (TextView) view.findViewById(R.id.dialog_work_sheet_quit_msg);

        Button btTop = (Button) view.findViewById(R.id.dialog_self_top);
        Button btBottom = (Button) view.findViewById(R.id.dialog_self_bottom);

        // The four strings map like this: title to the message text, big to the top button, little
        // to the bottom button and small to the underlined quit text.
        dialog_work_sheet_msg.setText(title);
        // Adds underline while keeping the paint's existing flags.
        dialog_work_sheet_quit_msg.setPaintFlags(dialog_work_sheet_quit_msg.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        dialog_work_sheet_quit_msg.setText(small);
        btTop.setText(big);
        btBottom.setText(little);

        btTop.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                // Each of the three clickable views dismisses the dialog and then calls its own
                // WorkSheetListener method, so setWorkSheetListener is needed before any click.
                workSheetListener.onTopClick();
            }
        });
        btBottom.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                workSheetListener.onBottomClick();
            }
        });

        dialog_work_sheet_quit_msg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dialog.dismiss();
                workSheetListener.onQuitClick();
            }
        });

        dialog.show();
    }

    public interface ConfirmListener {
        void onYesClick();

        void onCancelClick();
    }

    public interface WorkSheetListener {
        void onTopClick();

        void onBottomClick();

        void onQuitClick();
    }
}
