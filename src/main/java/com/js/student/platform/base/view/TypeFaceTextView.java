/*
 * Each constructor lets TextView finish its own setup, then applies a typeface chosen by an
 * integer attribute from the TypeFaceView styleable, looked up through the application instance.
 */
package com.js.student.platform.base.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseApplication;

/**
 * 自定义字体
 */
public class TypeFaceTextView extends TextView {

    /**
     * 带两个参数的TextView
     *
     * @param attrs 该构造函数，通常用于加载xml里面指定的view，因为在xml里面指定的View，
     *              可以有一些自定义属性如text和 background配置，但是这些属性没办法在构造的时候传过去。
     */
    public TypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(context, attrs);
    }

    /**
     * @param defStyleAttr 如果需要在TextView之上额外增加一些样式，可以调用该构造函数
     */
    public TypeFaceTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyTypeface(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TypeFaceTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyTypeface(context, attrs);
    }

    private void applyTypeface(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TypeFaceView);
        // Index 0 of the styleable array; the value is -1 when the attribute is absent, and that
        // -1 is passed on unchanged to getTypeFace.
        int index = typedArray.getInt(0, -1);
        // Recycled right after reading, since only the int is needed.
        typedArray.recycle();
        setTypeface(BaseApplication.getInstace().getTypeFace(index));
    }
}
