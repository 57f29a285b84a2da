package com.js.student.platform.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 带下载进度的图片：下载时在图片上盖一层半透明遮罩，并画出进度圆环和百分比
 */
public class ProgressImageView extends ImageView {

    /**
     * -1 means idle (no download), 0 to 99 a download in progress. See setProgress.
     */
    private int progress = -1;

    private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    public ProgressImageView(Context context) {
        this(context, null);
    }

    public ProgressImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;

        maskPaint.setColor(0x99000000);
        maskPaint.setStyle(Paint.Style.FILL);

        trackPaint.setColor(0x66FFFFFF);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3 * density);

        ringPaint.setColor(0xFFFFFFFF);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);

        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * density);
    }

    /**
     * 设置下载进度
     *
     * @param progress 小于0：未下载或下载失败，只显示图片；0到99：下载中，显示遮罩和进度；
     *                 大于等于100：下载完成，隐藏自己（与列表中“已下载的书不显示进度图”一致）
     */
    public void setProgress(int progress) {
        // Callers pass finished files * 100 / total, so the last file gives exactly 100.
        if (progress >= 100) {
            this.progress = -1;
            setVisibility(GONE);
        } else {
            this.progress = progress < 0 ? -1 : progress;
            setVisibility(VISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (progress < 0) {
            return;
        }
        int width = getWidth();
        int height = getHeight();
        canvas.drawRect(0, 0, width, height, maskPaint);

        // The ring sits in the centre at 60% of the smaller side, starting at 12 o'clock and
        // running clockwise: 25 sweeps 90 degrees.
        float radius = Math.min(width, height) * 0.3f;
        float cx = width / 2f;
        float cy = height / 2f;
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawOval(ringRect, trackPaint);
        canvas.drawArc(ringRect, -90, 360f * progress / 100f, false, ringPaint);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = cy - (fm.ascent + fm.descent) / 2f;
        canvas.drawText(progress + "%", cx, baseline, textPaint);
    }
}
