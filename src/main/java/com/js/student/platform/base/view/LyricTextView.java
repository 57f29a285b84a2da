/*
 * Draws one line of text in two colors, like a karaoke lyric: the part left of clipX uses
 * foreColor and the rest textColor. startScroll runs a Handler loop that moves clipX right by
 * scrollStep every 100 ms and redraws, until the edge reaches the right padding or stopScroll
 * clears the flag. onMeasure sizes the view from the text and paint, sets scrollStep and resets
 * clipX to the left padding. setText and setTextSize request layout, so the highlight starts again
 * from the left.
 */
package com.js.student.platform.base.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class LyricTextView extends View {

    /**
     * Handler
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each tick advances the clip edge and schedules the next one; once the edge
                    // passes the right padding or scrolling is false, the loop ends with scrolling
                    // set false.
                    if(scrolling && clipX < (getWidth()-getPaddingRight())){
                        clipX += scrollStep;
                        invalidate();
                        handler.sendEmptyMessageDelayed(1, 100);
                    }else
                        scrolling = false;
                    break;
            }
        }
    };

	/**
	 * 画笔
	 */
	private TextPaint paint;
	/**
	 * 文本
	 */
	private String text = "";
	
	/**
	 * 前景颜色
	 */
	private int foreColor;
	/**
	 * 颜色
	 */
	private int textColor;
	/**
	 * 滚动步长
	 */
	private int scrollStep;
	/**
	 * 是否滚动
	 */
	private boolean scrolling;
	/**
	 * 基准线
	 */
	private float baseline;
	
	/**
	 * 裁剪X坐标
	 */
	private int clipX;
	
	public LyricTextView(Context context) {
		this(context, null);
	}
	
	public LyricTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public LyricTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		
		// 初始化画笔
		paint = new TextPaint();
		paint.setAntiAlias(true);
		paint.setTextSize(20);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		int height = 0;
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		
		// 宽度测量
		if( widthMode != MeasureSpec.EXACTLY )
			width = ((text==null || text.length()==0)?0 : (int)Math.ceil(paint.measureText(text))+getPaddingLeft()+getPaddingRight());
		
		// 设置滚动步长
		if( text!=null && text.length()!=0 ){
			// A fifth of the average character width, at least 1: text 100 px wide with 4
			// characters gives 5 px per tick.
			scrollStep = (int)(paint.measureText(text)/text.length()/5.0f);
			if( scrollStep < 1 )
				scrollStep=1;
		}
		
		Paint.FontMetrics fm = paint.getFontMetrics();
		// 高度测量
		if( heightMode != MeasureSpec.EXACTLY ){
			// Height that is not exact is the font's ascent-to-descent span plus 2 px and vertical
			// padding.
			height = (int)(Math.ceil(fm.descent-fm.ascent) + 2);
			height += getPaddingBottom() + getPaddingTop();
		}
		// The baseline sits the ascent's depth below the top padding, so glyph tops start at the
		// padding.
		baseline = (-fm.ascent+getPaddingTop());
		
		// 设置测量数据
		setMeasuredDimension(width, height);
		
		// 初始化裁剪X坐标
		clipX = getPaddingLeft();
	}
	
	public void setText(String text){
		this.text = text;
		requestLayout();
	}
	
	public void setTextSize(float size){
		paint.setTextSize(size);
		requestLayout();
	}
	
	public void setTextColor(int color){
		textColor = color;
		
		// While scrolling, the next tick's invalidate picks up the new color.
		if( !scrolling )
			invalidate();
	}
	
	public void setForeTextColor(int color){
		foreColor = color;
		
		if( !scrolling )
			invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		if( text != null && text.length() != 0 ){
			// 绘制
			paint.setColor(textColor);
			canvas.save();
			// The two clips split the same text at clipX, so each color covers the part the other
			// leaves out.
			canvas.clipRect(clipX, 0, getWidth(), getBottom());
			canvas.drawText(text, getPaddingLeft(), baseline, paint);
			canvas.restore();
			// 绘制前景色部分
			paint.setColor(foreColor);
			canvas.save();
			canvas.clipRect(0, 0, clipX, getBottom());
			canvas.drawText(text, getPaddingLeft(), baseline, paint);
			canvas.restore();
		}
	}
	
	/**
	 * 开始滚动
	 */
	public synchronized void startScroll(){
		if( !scrolling ){
			scrolling = true;
			// 开始滚动
			handler.removeMessages(1);
			handler.sendEmptyMessage(1);
		}
	}
	
	/**
	 * 停止滚动
	 */
	public synchronized void stopScroll(){
		scrolling = false;
	}
}
