/*
 * Bridges a WebView page to native code. The page calls the annotated methods, and
 * gestaltOrCompletion forwards its token and code to the callback registered through
 * setJavascriptCallback, while getSource only logs the HTML it receives.
 */
package com.js.student.platform.base.bean;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.js.student.platform.util.Logger;

/**
 * @func: js 交互，页面和原生交互
 */

public class JavascriptInte {

    public JavascriptCallback mJavascriptCallback;

    /**
     * Returns the callback it stored, so a caller can register it and keep it in one expression.
     */
    public JavascriptCallback setJavascriptCallback(JavascriptCallback javascriptCallback) {
        mJavascriptCallback = javascriptCallback;
        return mJavascriptCallback;
    }

    /**
     * 页面结果的回调接口
     */
    public interface JavascriptCallback {
        void onResult(String token, int code);
    }

    private WebView mWebView;

    @JavascriptInterface
    public void getSource(String html) {
        //获取html 代码
        Logger.logInfo("gestaltOrCompletion", "==html==" + html);
    }

    /**
     * setJavascriptCallback must run before the page calls this, because the callback field is
     * used directly; Android invokes JavascriptInterface methods on a WebView background thread,
     * not the UI thread.
     */
    @JavascriptInterface
    public void gestaltOrCompletion(String token, int code) {
        mJavascriptCallback.onResult(token, code);
    }
}
