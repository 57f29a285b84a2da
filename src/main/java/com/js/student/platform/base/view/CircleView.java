/*
 * Draws a square view holding a circle with centered text. The circle is outlined while not
 * complete and filled with circleColor once complete, and a filled upper half-disc in halfColor is
 * added when both complete and half are set. Colors and text come from the CircleView styleable at
 * construction, while the text size is fixed at 13sp. onMeasure forces a square, and onDraw takes
 * the radius from the measured width on each pass. setHalf only takes effect after
 * setComplete(true), and setComplete(false) clears half.
 */
package com.js.student.platform.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.js.student.platform.R;

public class CircleView extends View {

    private Paint paint;
    /**
     * Text drawn at the center; setText ignores empty input, so later calls only replace it with
     * non-empty strings.
     */
    private String text;

    private int textColor;
    private int circleColor;
    private int halfColor;

    private int width, height;
    private int radius;

    private float textSize;

    //是否完成
    private boolean complete;
    //是否半圆
    private boolean half;

    public CircleView(Context context) {
        this(context,null);
    }

    public CircleView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initPaint();

        // Index 0 is read as the text and indexes 1 to 3 as the text, circle and half colors, with
        // opaque black, green and white as defaults.
        TypedArray ca = context.obtainStyledAttributes(attrs,R.styleable.CircleView);
        text = ca.getString(0);
        // The text size is a fixed 13sp converted to pixels with the display metrics; no attribute
        // changes it.
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,13,getResources().getDisplayMetrics());
        textColor = ca.getColor(1, 0xFF000000);
        circleColor = ca.getColor(2, 0xFF00FF00);
        halfColor = ca.getColor(3,0xFFFFFFFF);
        ca.recycle();

        //去除不需要的滑动效果
        setHorizontalFadingEdgeEnabled(false);
        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    private void initPaint() {
        paint = new Paint();
        resetPaint();
        paint.setStyle(Paint.Style.STROKE);
    }

    private void resetPaint() {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setDither(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only an EXACTLY spec is honored, and anything else falls back to 100 px; the smaller
        // side is then used for both, so exact 200x150 gives 150x150 and wrap_content width with
        // an exact 80 height gives 80x80.
        int widthSize = measureSize(100,widthMeasureSpec);
        int heightSize = measureSize(100,heightMeasureSpec);

        int trueSize = Math.min(widthSize,heightSize);
        setMeasuredDimension(trueSize,trueSize);
    }

    private int measureSize(int defaultSize , int measureSpec){
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);

        if(mode == MeasureSpec.EXACTLY){
            return size;
        }else{
            return defaultSize;
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        setHorizontalFadingEdgeEnabled(false);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        resetPaint();

        // onMeasure keeps the view square, so a radius of half the width makes the circle touch
        // all four edges.
        radius = width / 2;

        int cx = radius,cy = radius;

        paint.setColor(circleColor);

        //画圆
        if( complete ){
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx,cy,radius,paint);
        }else{
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(cx, cy, radius, paint);
        }

        //画半圆
        if(half && complete ){
            resetPaint();

            paint.setColor(halfColor);
            drawHalf(canvas);

        }

        //画文字
        drawText(canvas);
    }

    private void drawText(Canvas canvas) {
        resetPaint();

        paint.setColor(textColor);
        paint.setTextSize(textSize);

        Rect bounds = getTextRect();
        Paint.FontMetrics fm = paint.getFontMetrics();

        int x = (width - bounds.width()) / 2;
        // Centers the text vertically: with height 100, ascent -12 and descent 3, y = 50 + 7.5 - 3
        // = 54.5, truncated to 54.
        int y = ( int ) (height/2 + (fm.descent - fm.ascent)/2 - fm.descent);

        canvas.drawText(text, x, y, paint);
    }
    
    private void drawHalf(Canvas canvas) {
        // The arc box is inset by a tenth of the radius using integer division, so radius 50 gives
        // (5,5)-(95,95); sweeping -180 degrees from 0 runs counter-clockwise through the top, and
        // useCenter fills the upper half.
        float left = radius / 10;
        float top = radius / 10;
        float right = radius * 2 - radius / 10;
        float bottom = radius * 2 - radius / 10;

        RectF rectF = new RectF(left,top,right,bottom);

        canvas.drawArc(rectF,0,-180,true,paint);

    }

    private Rect getTextRect() {
        Rect rect = new Rect();
        paint.getTextBounds(text,0,text.length(),rect);
        return rect;
    }

    /**
     * description 设置是否半圆
     */
    public void setHalf(boolean half) {
        // half is stored only while complete is true; turning half off on a completed circle also
        // sets textColor to white, and no method here changes it back.
        if( complete ){
            this.half = half;

            if( this.complete && !half ){
                textColor = 0xFFFFFFFF;
            }
        }
        invalidate();
    }

    /**
     * description 是否完成
     */
    public void setComplete(boolean complete) {
        this.complete = complete;

        // The style set here is overwritten by resetPaint and the style chosen in onDraw, so
        // drawing depends only on the flag.
        if( this.complete )
            paint.setStyle(Paint.Style.FILL);
        else{
            // Leaving the complete state clears half and switches the circle to the color_494949
            // resource.
            this.half = false;
            paint.setStyle(Paint.Style.STROKE);
            circleColor = getResources().getColor(R.color.color_494949);
        }
        invalidate();
    }

    public void setText(String s){
        if(!TextUtils.isEmpty(s)){
            this.text = s;
            invalidate();
        }
    }
}
