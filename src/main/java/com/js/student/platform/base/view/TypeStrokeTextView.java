/*
 * Draws outlined text by running TextView's drawing twice per frame. The first pass uses the
 * stroke color, a wider stroke and fake bold to paint the outline; the second uses the text color
 * with no stroke on top of it. Colors are switched by writing TextView's current text color field
 * through reflection and setting the shared paint, so super.onDraw picks them up. The colors come
 * from constructor arguments or, in the attribute constructor, from the StrokeTextView styleable.
 */
package com.js.student.platform.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseApplication;

import java.lang.reflect.Field;

/**
 * 自定义字体
 */
@SuppressLint("AppCompatCustomView")
public class TypeStrokeTextView extends TextView {
    private boolean drawSideLine = true;
    /**
     * strokeWidth stays 5 unless the attribute constructor reads another value.
     */
    private int textColor, strokeColor, strokeWidth = 5;
    /**
     * getPaint returns the paint TextView draws with, so every change made to it here affects
     * super.onDraw.
     */
    private TextPaint textPaint;

    /**
     * This constructor sets only the colors and applies no custom typeface.
     */
    public TypeStrokeTextView(Context context, int strokeColor, int textColor) {
        super(context);
        textPaint = getPaint();
        this.textColor = textColor;
        this.strokeColor = strokeColor;
    }

    public TypeStrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = getPaint();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.StrokeTextView);
        // Indices follow the StrokeTextView styleable: 1 is the text color, 0 the stroke color and
        // 2 the stroke width.
        textColor = typedArray.getColor(1, 0x00FFFFFF);
        strokeColor = typedArray.getColor(0, 0x00FFFFFF);
        strokeWidth = typedArray.getInt(2, 5);
        typedArray.recycle();
        applyTypeface(context, attrs);
    }

    public TypeStrokeTextView(Context context, AttributeSet attrs, int defStyleAttr, int strokeColor, int textColor) {
        super(context, attrs, defStyleAttr);
        textPaint = getPaint();
        this.textColor = textColor;
        this.strokeColor = strokeColor;
        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypeFaceView);
        int index = typedArray.getInt(0, -1);
        typedArray.recycle();
        setTypeface(BaseApplication.getInstace().getTypeFace(index));
    }

    /**
     * 利用反射机制设置 字体颜色
     *
     * @param color 颜色
     */
    private void setTextColorUseReflection(int color) {
        Field textColorField;
        try {
            // TextView's drawing takes the paint color from this private field, so setting only
            // the paint would be overwritten; if the lookup fails, the error is printed and only
            // the paint color is set.
            textColorField = TextView.class.getDeclaredField("mCurTextColor");
            textColorField.setAccessible(true);
            textColorField.set(this, color);
            textColorField.setAccessible(false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        textPaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the outline on, TextView draws twice: once below for the outline, then at the end
        // for the fill.
        if (drawSideLine) { // 描边
            // 先绘制描边
            setTextColorUseReflection(strokeColor);
            // 设置描边宽度
            textPaint.setStrokeWidth(strokeWidth);
            // 用于定义的图形的样式，即此“风格”定义是“空心”还是“实心”或两者兼有，Fill Strock（FILL_AND_STROKE）模式。
            // 描边和填充同时定义。 最终的图形将是一个实心并带轮廓的图形。
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setFakeBoldText(true);
            /* 设置阴影。radius是模糊半径，它不应该是零，如果是0也会禁用阴影。当半径越大，阴影越淡，
             * 默认值为0。float dx x轴的阴影的偏移。正值是往右边偏移。
             * float dy y轴的阴影的偏移。正值是往下偏移。
             * int color 阴影颜色
             */
            textPaint.setShadowLayer(1, 0, 0, 0);
            super.onDraw(canvas);
            // 绘制内部文字
            setTextColorUseReflection(textColor);
            // Zero stroke width and a shadow radius of 0 undo the outline settings, so the fill
            // pass draws plain text on top.
            textPaint.setStrokeWidth(0);
            textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            textPaint.setFakeBoldText(false);
            textPaint.setShadowLayer(0, 0, 0, 0);
        }
        // This is the fill pass, or the only pass when the outline is off; it uses whatever color
        // was last written.
        super.onDraw(canvas);
    }

    /**
     * Takes effect on the next draw, since this setter does not invalidate.
     */
    public void setM_bDrawSideLine(boolean mBDrawSideLine) {
        drawSideLine = mBDrawSideLine;
    }
}
