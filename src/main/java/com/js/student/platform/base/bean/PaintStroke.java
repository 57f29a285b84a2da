/*
 * Records one drawn stroke: its Path and Paint, an index, a MaskFilter and a stroke width, each
 * held exactly as set.
 */
package com.js.student.platform.base.bean;

import android.graphics.MaskFilter;
import android.graphics.Paint;
import android.graphics.Path;

public class PaintStroke {

    private Path path;
    private Paint paint;
    private int index;
    private MaskFilter maskFilter;
    private float strokeWidth;


    public Path getPath() {
        return path;
    }

    /**
     * Path and Paint are mutable and kept by reference, so later changes the caller makes to them
     * show through here.
     */
    public void setPath(Path path) {
        this.path = path;
    }

    public Paint getPaint() {
        return paint;
    }

    public void setPaint(Paint paint) {
        this.paint = paint;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public MaskFilter getMaskFilter() {
        return maskFilter;
    }

    /**
     * setMaskFilter and setStrokeWidth only store their values and leave the held Paint unchanged,
     * so code that draws with getPaint must apply them itself if it needs them.
     */
    public void setMaskFilter(MaskFilter maskFilter) {
        this.maskFilter = maskFilter;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

}
