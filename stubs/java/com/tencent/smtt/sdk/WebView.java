/*
 * Stand-in for Tencent's X5 web view (com.tencent.tbs:tbssdk). The real SDK runs under
 * Robolectric by falling back to the system web view, but as soon as a page reports it has
 * finished it checks for a kernel download and sends a usage report to Tencent's servers
 * (log.tbs.qq.com, cfg.imtt.qq.com), which no run here may reach. Like the real one, this is a
 * frame holding a system web view (getView) that the X5 members the app calls are handed to:
 * settings, client, JavaScript interface, loading and teardown.
 */
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class WebView extends FrameLayout {

    private final android.webkit.WebView systemView;
    private final WebSettings settings;

    public WebView(Context context) {
        this(context, null);
    }

    public WebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        systemView = new android.webkit.WebView(context);
        addView(systemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        settings = new WebSettings(systemView.getSettings());
    }

    /** The system web view showing the page. */
    public View getView() {
        return systemView;
    }

    public WebSettings getSettings() {
        return settings;
    }

    /** The X5 client, called for the page events of the system view. */
    public void setWebViewClient(final WebViewClient client) {
        systemView.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                return client.shouldOverrideUrlLoading(WebView.this, url);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
                client.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                client.onPageFinished(WebView.this, url);
            }
        });
    }

    public void addJavascriptInterface(Object object, String name) {
        systemView.addJavascriptInterface(object, name);
    }

    public void loadUrl(String url) {
        systemView.loadUrl(url);
    }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        systemView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void freeMemory() {
        systemView.freeMemory();
    }

    public void clearHistory() {
        systemView.clearHistory();
    }

    /** Like X5, removes the page's child views, not the web view itself. */
    @Override
    public void removeAllViews() {
        systemView.removeAllViews();
    }

    public void destroy() {
        systemView.destroy();
    }
}
