/*
 * Shows a web page whose URL and title string resource id come from the launching Intent.
 * onContentViewSet binds the views, sets up the WebView and wires the back button. onCreate then
 * loads the URL and sets the title. Links tapped inside the page open in the same WebView. After
 * each page finishes, the app name plus version is passed to the page's changeversion JavaScript
 * function. The back key walks the WebView history before leaving the screen.
 */
package com.js.student.platform.base.activity.personal;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.util.ScreenAdapter;

public class SetAboutWebViewActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private TextView titleText;
    private ImageView backImage;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_about_webview);
        Intent intent = this.getIntent();
        String url = intent.getStringExtra(AppConstants.ABOUT_URL);
        // Falls back to -1 when the caller sent no title extra.
        int titleResId = intent.getIntExtra(AppConstants.ABOUT_TITLE, -1);
        // webView and titleText are used here, so onContentViewSet must already have filled them in by
        // this point.
        webView.loadUrl(url);
        titleText.setText(titleResId);
    }

    /**
     * 初始化
     */
    @Override
    protected void onContentViewSet() {
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.act_about_webview_ll_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        titleLayout = (RelativeLayout) findViewById(R.id.act_about_webview_title);
        backImage = (ImageView) findViewById(R.id.include_title_back);
        titleText = (TextView) findViewById(R.id.include_title_title);
        webView = (WebView) findViewById(R.id.act_about_webview_wv);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }

            // 页面加载完成后把应用名和版本号传给页面
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Runs on every finished page, including pages reached through links. The name and
                // version are joined with no separator: app name "X" and versionName "3.1" become
                // changeversion("X3.1"). The call only runs because JavaScript is enabled below.
                view.loadUrl("javascript:changeversion(" + "\"" + getString(R.string.app_name)+getAppVersion(SetAboutWebViewActivity.this) + "\"" + ")");
            }

        });
        WebSettings webSettings = webView.getSettings();
        // Needed for the javascript: call in onPageFinished and for the page's own scripts.
        webSettings.setJavaScriptEnabled(true);
        // Pages are always fetched from the network rather than the cache, so edits to the page
        // show up at once.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
            }

        });
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    // 设置回退Back
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the WebView has history, back steps through it and the event is consumed. Only
        // when no history is left does the key reach super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack(); // 设置WebView可以返回历史记录
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 自定义的view的点击事件
     * @param view
     */
    @Override
    public void onClick(View view) {

    }

    /**
     * 获取应用版本号
     * @param context
     * @return
     */
    private static String getAppVersion(Context context) {
        // Returned as is when the package lookup fails.
        String version="V3.0.0";
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Comes from the installed package's manifest versionName.
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
