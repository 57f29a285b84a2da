package com.js.student.platform.base.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 以指定布局和样式创建的对话框，创建后即可用findViewById取得布局中的控件
 */
public class CustomDialog extends Dialog {

    /**
     * @param context    上下文
     * @param cancelable 是否可用返回键或点击外部关闭
     * @param layoutRes  对话框内容布局
     * @param styleRes   对话框样式
     */
    public CustomDialog(Context context, boolean cancelable, int layoutRes, int styleRes) {
        super(context, styleRes);
        // The content is set here, not in onCreate, because callers look up views right after
        // construction, before show().
        setContentView(layoutRes);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
    }
}
