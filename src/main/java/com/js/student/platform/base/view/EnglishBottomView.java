/*
 * A bottom bar with a progress bar and a completion button that unlocks only at 100 percent.
 * setProgressValue clamps the value to 0..100, draws a secondary progress one step ahead and
 * enables or disables the button. Enabling swaps the button image and fires
 * CompleteEnableListener, and clicks on the enabled button go to CompleteClickListener. initView
 * disables the button before any listener can be set, so that first call fires nothing.
 */
package com.js.student.platform.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.js.student.platform.R;

public class EnglishBottomView extends RelativeLayout implements View.OnClickListener
{
    private ProgressBar progressBar;
    private ImageView completeButton;
    private CompleteClickListener completeClickListener;
    private CompleteEnableListener completeEnableListener;


    public EnglishBottomView(Context context)
    {
        super(context);
        initView(context);
    }

    public EnglishBottomView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    public EnglishBottomView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context)
    {
        LayoutInflater.from(context).inflate(R.layout.include_english_bottom_progressbar, this);
        progressBar = (ProgressBar) findViewById(R.id.include_english_bottom_progress);
        completeButton = (ImageView) findViewById(R.id.include_english_bottom_btn_complete);
        // This view is its own click listener, and onClick dispatches on the view id.
        completeButton.setOnClickListener(this);
        setBtnClickable(false);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.include_english_bottom_btn_complete:
                // With no listener set, clicks do nothing.
                if (completeClickListener != null)
                {
                    completeClickListener.eventAfterBtnClick();
                }
                break;
        }
    }

    /**
     * 设置进度条两个进度的值，并控制完成按钮的点击状态
     *
     * @param progressValue
     */
    public void setProgressValue(int progressValue)
    {
        // Input outside the range is clamped, so -5 becomes 0 and 130 becomes 100.
        if (progressValue < 0)
        {
            progressValue = 0;
        } else if (progressValue > 100)
        {
            progressValue = 100;
        }
        // The secondary progress marks the next step, so 40 shows 41 as secondary; at 99 and 100
        // the secondary is set to 0 instead.
        if (progressValue + 1 < 100)
        {
            progressBar.setProgress(progressValue);
            progressBar.setSecondaryProgress(progressValue + 1);
        } else
        {
            progressBar.setProgress(progressValue);
            progressBar.setSecondaryProgress(0);
        }
        // Only exactly 100 enables the button, and any lower value disables it again.
        if (progressValue == 100)
        {
            setBtnClickable(true);
        } else
        {
            setBtnClickable(false);
        }
    }

    public int getProgressValue()
    {
        return progressBar.getProgress();
    }

    /**
     * 设置完成按钮可否点击，并修改图片
     *
     * @param blean
     */
    public void setBtnClickable(boolean blean)
    {
        // onEnabled fires on every enabling call, so a repeated setProgressValue(100) triggers it
        // again.
        if (blean)
        {
            completeButton.setEnabled(true);
            completeButton.setImageResource(R.drawable.english_complete_progress_btn);
            if (completeEnableListener != null)
            {
                completeEnableListener.onEnabled();
            }
        } else
        {
            completeButton.setEnabled(false);
            completeButton.setImageResource(R.drawable.english_uncomplete_progress_btn);
        }
    }

    /**
     * 点击完成后触发
     *
     * @param completeClickListener
     */
    public void setAfterCompleteClick(CompleteClickListener completeClickListener)
    {
        this.completeClickListener = completeClickListener;
    }

    /**
     * 设置完成按钮可以点击时的事件触发
     * @param completeEnableListener
     */
    public void setCompleteCanClick(CompleteEnableListener completeEnableListener){
        this.completeEnableListener = completeEnableListener;
    }

    public interface CompleteClickListener
    {
        public void eventAfterBtnClick();
    }
    public interface CompleteEnableListener
    {
        void onEnabled();
    }


}
