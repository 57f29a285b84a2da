/*
 * Draws the drawable as a circle instead of letting ImageView draw it, so scaleType is ignored.
 * onDraw turns the current drawable into a bitmap only when the drawable reference changes, wraps
 * it in a clamped BitmapShader on the shared paint, and then on every frame recomputes a
 * centerCrop matrix for the padded content box. It fills a circle whose diameter is the smaller
 * side of that box. A drawable with no usable size, other than a colour, draws nothing.
 */
package com.js.student.platform.base.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像：把图片按centerCrop缩放后画在内切圆里
 */
public class CircleImageView extends ImageView {

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix shaderMatrix = new Matrix();

    /**
     * The shader is rebuilt only when the drawable changes; onDraw compares against this.
     */
    private Drawable shaderDrawable;
    /**
     * Kept with the shader because its width and height set the centerCrop scale on every draw.
     */
    private Bitmap bitmap;
    private BitmapShader shader;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // A view that has no size yet, or whose padding takes all its room, draws nothing.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        // This is a reference check, so a drawable changed in place keeps the old shader until a
        // different drawable is set.
        if (drawable != shaderDrawable) {
            shaderDrawable = drawable;
            bitmap = toBitmap(drawable);
            shader = bitmap == null ? null
                    : new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            bitmapPaint.setShader(shader);
        }
        // Null when toBitmap could not find a size for the drawable.
        if (shader == null) {
            return;
        }

        // centerCrop: the smaller scale that still covers the box, then centred. For example a
        // 200x100 bitmap in a 50x50 box scales by 0.5 and is shifted 25px left.
        float diameter = Math.min(width, height);
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        float dx = getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f;
        float dy = getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f;
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.postTranslate(dx, dy);
        shader.setLocalMatrix(shaderMatrix);

        // For example, a 100x60 box with no padding gives a circle of radius 30 centred at (50,
        // 30).
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        canvas.drawCircle(cx, cy, diameter / 2f, bitmapPaint);
    }

    /**
     * 把任意Drawable转成Bitmap；无法确定尺寸时返回null
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // A colour has no size of its own, so it is drawn into a 2x2 bitmap.
        int w = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicWidth();
        int h = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicHeight();
        // Drawables with no size of their own report -1 here, so no bitmap is made and the view
        // stays blank.
        if (w <= 0 || h <= 0) {
            return null;
        }
        // ARGB_8888 keeps the alpha channel, so transparent parts of the drawable stay transparent
        // in the circle.
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The bounds must be set before draw; without them the drawable would paint into an empty
        // rectangle and leave the bitmap blank.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return result;
    }
}
