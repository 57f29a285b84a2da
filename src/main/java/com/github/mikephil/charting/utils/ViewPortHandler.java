/*
 * Holds the chart's pixel size, a content rectangle inset from its edges, and a touch matrix
 * carrying the current zoom and pan. Gesture helpers such as zoomIn, scale and getTranslatedMatrix
 * return modified copies of touchMatrix and leave it unchanged. refresh installs such a copy,
 * clamps it with constrainMatrix against the min/max scale limits and the content size, and
 * optionally redraws the View. constrainMatrix also caches the clamped scale and translation that
 * getScaleX, getScaleY, getTransX and getTransY return. The isIn... checks test pixel coordinates
 * against the content rectangle.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

/**
 * Class that contains information about the charts current viewport settings, 
 * including offsets, scale and translation levels. 
 */
public class ViewPortHandler {

	/**
	 * matrix used for touch events
	 */
	protected final Matrix touchMatrix = new Matrix();
	
	/**
	 * this rectangle defines the area in which graph values can be drawn
	 */
	protected RectF contentRect = new RectF();

	/**
	 * 图表的宽度
	 */
	protected float chartWidth = 0f;

	/**
	 * 图表的高度
	 */
	protected float chartHeight = 0f;

	/**
	 * Y轴的最小放大值，默认为1f
	 */
	private float minScaleY = 1f;

	/**
	 * Y轴的最大放大值，默认为最大值
	 */
	private float maxScaleY = Float.MAX_VALUE;

	/**
	 * X轴的最小放大值
	 */
	private float minScaleX = 1f;

	/**
	 * X轴的最大放大值
	 */
	private float maxScaleX = Float.MAX_VALUE;

	/**
	 * 图表的目前X轴放大值
	 */
	private float scaleX = 1f;
	
	/**
	 * 图表的目前Y轴放大值
	 */
	private float scaleY = 1f;

	/**
	 * X轴的转化信息
	 */
	private float transX = 0f;

	/**
	 * Y轴的转化信息
	 */
	private float transY = 0f;

	/**
	 * 偏移量左边值
	 */
	private float offsetLeft = 0f;

	/**
	 * 偏移量上边值
	 */
	private float offsetTop = 0f;
	
	/**
	 * Scratch buffer for the nine Matrix values, reused by every constrainMatrix call, so its
	 * contents reflect whichever matrix was constrained last.
	 */
	protected final float[] matrixValues = new float[9];

	public void setDimens(float chartWidth, float chartHeight) {

		// The right and bottom margins are read before the new size is stored, because
		// offsetRight() and offsetBottom() are computed from chartWidth and chartHeight and would
		// give wrong margins afterwards. Example: width 100 with the content right edge at 90
		// gives a margin of 10, so a new width of 200 moves the right edge to 190.
		final float offsetRight = offsetRight();
		final float offsetBottom = offsetBottom();

		this.chartHeight = chartHeight;
		this.chartWidth = chartWidth;

		setContentRect(offsetLeft(), offsetTop(), offsetRight, offsetBottom);

	}

	public boolean hasChartSize() {
		// True just when both dimensions are positive; in this class they are set only through
		// setDimens.
		return this.chartHeight > 0f && this.chartWidth > 0f;
	}
	
	/**
	 * 限制视图界面在content rect 内
	 */
	public void setContentRect(float left, float top, float right, float bottom) {
		// Left and top are absolute coordinates, but right and bottom are margins measured from
		// the chart's right and bottom edges, so they are subtracted from chartWidth and
		// chartHeight; called while the size is still 0, the right and bottom edges come out
		// negative.
		this.contentRect.set(left, top, this.chartWidth - right,
				this.chartHeight - bottom);
	}

	/**
	 * These margins are derived from the content rect, not from the offsetLeft and offsetTop
	 * fields set by setOffsetLeft and setOffsetTop, which hold separate values used by
	 * constrainMatrix.
	 */
	public float offsetLeft() {
		return this.contentRect.left;
	}

	public float offsetRight() {
		return this.chartWidth - this.contentRect.right;
	}

	public float offsetTop() {
		return this.contentRect.top;
	}

	public float offsetBottom() {
		return this.chartHeight - this.contentRect.bottom;
	}
	
	/**
	 * 返回的是画图区域的上边距,即原点距离上边的边距
	 */
	public float getTop() {
		return this.contentRect.top;
	}
	
	/**
	 * 返回的是画图区域的左边距,即原点距离左边的边距
	 */
	public float getLeft() {
		return this.contentRect.left;
	}
	
	/**
	 * 返回的是画图区域的X轴结束的距离，即距离左边的游离距离
	 */
	public float getRight() {
		return this.contentRect.right;
	}
	
	/**
	 * 返回的是画图区域Y轴下结束的距离，即距离上面的偏离距离
	 */
	public float getBottom() {
		return this.contentRect.bottom;
	}
	
	/**
	 * Returns the width of the content rectangle.
	 */
	public float getContentWidth() {
		return contentRect.width();
	}
	
	/**
	 * Returns the height of the content rectangle.
	 */
	public float getContentHeight() {
		return contentRect.height();
	}
	
	/**
	 * Returns the coordinate-system rectangle (plus offset-paddings).
	 */
	public RectF getContentRect() {
		// Returns the live rectangle, so changes made by the caller alter the handler's content
		// area directly.
		return contentRect;
	}
	
	/**
	 * Returns the center of the content rectangle in pixels.
	 */
	public PointF getContentCenter() {
		return new PointF(contentRect.centerX(), contentRect.centerY());
	}
	
	public float getChartHeight() {
		return chartHeight;
	}
	
	public float getChartWidth() {
		return chartWidth;
	}
	
	/**
	 * 通过X,Y轴进行放大
	 */
	public Matrix zoomIn(float x, float y) {

		// Builds a copy of touchMatrix scaled by 1.4 around the pixel point (x, y); touchMatrix
		// itself stays unchanged until the result is passed to refresh.
		Matrix save = new Matrix();
		save.set(this.touchMatrix);
		save.postScale(1.4f, 1.4f, x, y);

		return save;
	}

	public Matrix zoomOut(float x, float y) {

		Matrix save = new Matrix();
		save.set(this.touchMatrix);
		// Uses factor 0.7, so one zoomOut after one zoomIn gives 1.4 × 0.7 = 0.98, not exactly 1.
		save.postScale(0.7f, 0.7f, x, y);

		return save;
	}

	public Matrix scale(float scaleX, float scaleY) {
		
		Matrix save = new Matrix();
		save.set(this.touchMatrix);
		// Scales around the origin (0, 0), unlike the four-argument overload, which pivots on (x,
		// y).
		save.postScale(scaleX, scaleY);
		
		return save;
	}
	
	public Matrix scale(float scaleX, float scaleY, float x, float y) {
		
		Matrix save = new Matrix();
		save.set(this.touchMatrix);
		save.postScale(scaleX, scaleY, x, y);
		
		return save;
	}
	
	public Matrix setScale(float scaleX, float scaleY) {
		
		Matrix save = new Matrix();
		save.set(this.touchMatrix);
		// Matrix.setScale replaces the whole matrix, so the values just copied from touchMatrix
		// are discarded; this overload yields a pure scale, and the pivot overload below adds only
		// the translation its pivot implies.
		save.setScale(scaleX, scaleY);
		
		return save;
	}
	
	public Matrix setScale(float scaleX, float scaleY, float x, float y) {
		
		Matrix save = new Matrix();
		save.set(this.touchMatrix);
		save.setScale(scaleX, scaleY, x, y);
		
		return save;
	}
	
	public Matrix getScaleOnlyMatrix() {
		
		minScaleX = 1f;
		minScaleY = 1f;
		
		Matrix d = new Matrix();
		d.set(this.touchMatrix);
		
		float[] values = new float[9];
		d.getValues(values);
		
		values[Matrix.MTRANS_X] = 0f;
		values[Matrix.MTRANS_Y] = 0f;
		
		values[Matrix.MSCALE_X] = 1f;
		values[Matrix.MSCALE_Y] = 1f;
		
		d.setValues(values);
		
		return d;
	}
	
	/**
	 * 返回经过translated(平移)后的Matrix
	 */
	public Matrix getTranslatedMatrix(float[] pt) {

		Matrix save = new Matrix();
		save.set(this.touchMatrix);

		// Shifts the matrix so the given pixel point lands on the content rect's top-left corner.
		// Example: pt (150, 80) with content offsets 30 and 20 posts a translation of (-120, -60).
		save.postTranslate(-(pt[0] - offsetLeft()), -(pt[1] - offsetTop()));

		return save;
	}

	public void translate(float[] pt, View v) {

		Matrix save = new Matrix();
		save.set(this.touchMatrix);

		save.postTranslate(-(pt[0] - offsetLeft()), -(pt[1] - offsetTop()));

		// Unlike getTranslatedMatrix, the result is installed at once through refresh and the view
		// is invalidated.
		refresh(save, v, true);
	}
	
	
	/**
	 * 重置Matrix放大与移动
	 */
	public Matrix refresh(Matrix newMatrix, View v, boolean invalidate) {

		// newMatrix is copied rather than adopted, then clamped; writing the clamped values back
		// into newMatrix at the end makes the caller's object match what was installed, and that
		// same instance is returned.
		this.touchMatrix.set(newMatrix);
		constrainMatrix(this.touchMatrix, this.contentRect);

		if (invalidate)
			v.invalidate();

		newMatrix.set(this.touchMatrix);
		return newMatrix;
	}	
	
	
	/**
	 * Clamps the scale to the min/max limits and the translation so the content cannot be dragged
	 * past the content rect edges, then writes the result back into matrix. The cached scaleX,
	 * scaleY, transX and transY fields are updated even when matrix is not touchMatrix.
	 */
	public void constrainMatrix(Matrix matrix, RectF rect) {

		matrix.getValues(this.matrixValues);

		float transX = this.matrixValues[Matrix.MTRANS_X];
		float scaleX = this.matrixValues[Matrix.MSCALE_X];

		float transY = this.matrixValues[Matrix.MTRANS_Y];
		float scaleY = this.matrixValues[Matrix.MSCALE_Y];

		// The max is applied last, so a maxScaleX set below minScaleX wins and the scale becomes
		// maxScaleX.
		this.scaleX = Math.min(Math.max(this.minScaleX, scaleX), this.maxScaleX);
		this.scaleY = Math.min(Math.max(this.minScaleY, scaleY), this.maxScaleY);
		
		float width = 0;
		float height = 0;
		
		// With a null rect, width and height stay 0, so the translation is bounded only by the
		// offsetLeft and offsetTop fields.
		if (rect != null) {
			width = rect.width();
			height = rect.height();
		}

		// Allowed X translation runs from -(width × (scaleX − 1)) − offsetLeft up to offsetLeft,
		// using the already clamped scale. Example: width 100, scaleX 2 and offsetLeft 0 give the
		// range −100 to 0, so zoomed content can pan by at most one content width.
		transX = Math.min(Math.max(transX, -width * (this.scaleX - 1) - offsetLeft), offsetLeft);
		// Y is bounded the other way round, from −offsetTop up to height × (scaleY − 1) +
		// offsetTop; at scale 1 with offsetTop 0 the range collapses to 0.
		transY = Math.max(Math.min(transY, height * (this.scaleY - 1) + offsetTop), -offsetTop);

		this.transX = transX;
		this.transY = transY;

		this.matrixValues[Matrix.MTRANS_X] = transX;
		this.matrixValues[Matrix.MSCALE_X] = this.scaleX;
		this.matrixValues[Matrix.MTRANS_Y] = transY;
		this.matrixValues[Matrix.MSCALE_Y] = this.scaleY;

		matrix.setValues(this.matrixValues);

	}

	/**
	 * X轴的最小缩放数
	 */
	public void setMinScaleX(float scaleX) {

		// The minimum is floored at 1, so 0.5 becomes 1; each scale setter then re-constrains
		// touchMatrix so the current zoom obeys the new limit at once.
		if (scaleX < 1f)
			scaleX = 1f;

		this.minScaleX = scaleX;

		constrainMatrix(this.touchMatrix, this.contentRect);

	}

	/**
	 * X轴的最大缩放数
	 */
	public void setMaxScaleX(float scaleX) {

		// No lower bound is enforced on the maximum here.
		this.maxScaleX = scaleX;

		constrainMatrix(this.touchMatrix, this.contentRect);

	}

	/**
	 * X轴的范围缩放
	 */
	public void setMinMaxScaleX(float minScaleX, float maxScaleX) {

		if (minScaleX < 1f)
			minScaleX = 1f;

		this.minScaleX = minScaleX;
		this.maxScaleX = maxScaleX;

		constrainMatrix(this.touchMatrix, this.contentRect);
	}

	/**
	 * Y轴的最小缩放数
	 */
	public void setMinScaleY(float scaleY) {

		if (scaleY < 1f)
			scaleY = 1f;

		this.minScaleY = scaleY;

		constrainMatrix(this.touchMatrix, this.contentRect);
	}

	/**
	 * Y轴的最大缩放数
	 */
	public void setMaxScaleY(float scaleY) {

		this.maxScaleY = scaleY;

		constrainMatrix(this.touchMatrix, this.contentRect);
	}

	/**
	 * Returns the live touchMatrix; editing it bypasses constrainMatrix until the next refresh.
	 */
	public Matrix getMatrix() {
		return this.touchMatrix;
	}

	public boolean isInBoundsX(float x) {
		return isLeftWithin(x) && isRightWithin(x);
	}
	
	public boolean isInBoundsY(float y) {
		return isTopWithin(y) && isBottomWithin(y);
	}
	
	public boolean isInBounds(float x, float y) {
		return isInBoundsX(x) && isInBoundsY(y);
	}
	
	public boolean isLeftWithin(float x) {
		return this.contentRect.left <= x;
	}
	
	public boolean isRightWithin(float x) {
		// x is truncated to two decimals before comparing, so a point past the right edge by less
		// than 0.01 still counts as inside. Example: right 100 and x 100.004 compare as 100.00;
		// the left check has no such rounding.
		return this.contentRect.right >= (int)(x * 100f) / 100f;
	}
	
	public boolean isTopWithin(float y) {
		return this.contentRect.top <= y;
	}
	
	public boolean isBottomWithin(float y) {
		return this.contentRect.bottom >= (int)(y * 100f) / 100f;
	}

	public float getScaleX() {
		return this.scaleX;
	}

	public float getScaleY() {
		return this.scaleY;
	}

	public float getMinScaleX() {
		return this.minScaleX;
	}

	public float getMaxScaleX() {
		return this.maxScaleX;
	}

	public float getMinScaleY() {
		return this.minScaleY;
	}

	public float getMaxScaleY() {
		return this.maxScaleY;
	}

	public float getTransX() {
		return this.transX;
	}

	public float getTransY() {
		return this.transY;
	}
	
	public boolean isScaleInRange() {
		return isScaleXInRange() && isScaleYInRange();
	}
	
	public boolean isScaleXInRange() {
		return !(scaleX > minScaleX) && !(minScaleX > 1f);
	}
	
	public boolean isScaleYInRange() {
		return !(scaleY > minScaleY) && !(minScaleY > 1f);
	}
	
	public void setOffsetLeft(float offsetLeft) {
		// Stored in pixels after dp conversion; the content rect is not changed here, and the
		// value takes effect on the next constrainMatrix call.
		this.offsetLeft = Utils.convertDpToPixel(offsetLeft);
	}
	
	public void setOffsetTop(float offsetTop) {
		this.offsetTop = Utils.convertDpToPixel(offsetTop);
	}
	
	public boolean hasNoOffset() {
		return this.offsetLeft <= 0f && this.offsetTop <= 0f;
	}
	
	public boolean isScaleXAboveMin() {
		return scaleX > minScaleX;
	}
	
	public boolean isScaleXBelowMax() {
		return scaleX < maxScaleX;
	}
	
	public boolean isScaleYAboveMin() {
		return scaleY > minScaleY;
	}
	
	public boolean isScaleYBelowMax() {
		return scaleY < maxScaleY;
	}
}
