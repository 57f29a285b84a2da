/*
 * Shows the about page: the app name with its installed version, entries that open web pages for
 * the introduction, features and related products, a feedback entry and a manual update check. The
 * web entries are routed to onClick only if a connection exists when the page is set up; otherwise
 * each gets a listener that only shows the common error. The update check runs through
 * VersionChecker with this activity as its listener, and the three listener callbacks here are
 * empty.
 */
package com.js.student.platform.base.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.listener.VersionUpdateListener;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.utils.VersionChecker;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

public class SetAboutActivity extends BaseActivity implements VersionUpdateListener {

    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;

    private TextView titleText;
    private ImageView backButton;

    private ImageView appLogo;

    private TextView appNameText;
    private TextView introduceText;
    private TextView functionText;
    private TextView adviceText;
    private TextView appKindText;
    private TextView checkText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_set_about);

        // titleText is assigned in onContentViewSet, so this line depends on onContentViewSet having already
        // run.
        titleText.setText(R.string.about_title);

    }

    @Override
    protected void onContentViewSet() {

        rootLayout = (RelativeLayout) findViewById(R.id.act_set_about_ll_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);

        titleLayout = (RelativeLayout) findViewById(R.id.act_set_about_title);

        backButton = (ImageView) findViewById(R.id.include_title_back);

        appLogo = (ImageView) findViewById(R.id.act_set_about_iv_applogo);

        titleText = (TextView) findViewById(R.id.include_title_title);

        appNameText = (TextView) findViewById(R.id.act_set_about_tv_appname);
        introduceText = (TextView) findViewById(R.id.act_set_about_tv_introduce);
        functionText = (TextView) findViewById(R.id.act_set_about_tv_function);
        adviceText = (TextView) findViewById(R.id.act_set_about_tv_advice);
        appKindText = (TextView) findViewById(R.id.act_set_about_tv_appkin);
        checkText = (TextView) findViewById(R.id.act_set_about_tv_check);

        String appname = getString(R.string.app_name);
        String version = getVersionText();
        appNameText.setText(appname + version);

        // Feedback, the update check and back do not depend on the connection test below, so they
        // always go to onClick.
        backButton.setOnClickListener(this);
        adviceText.setOnClickListener(this);
        checkText.setOnClickListener(this);

        // The network is checked only once here. Offline, the three web entries get error-toast
        // listeners from setListeners instead of this activity's onClick.
        if (NetworkUtils.isNetworkAvailable(this)) {
            introduceText.setOnClickListener(this);
            functionText.setOnClickListener(this);
            appKindText.setOnClickListener(this);
        } else {
            setListeners();
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.act_set_about_tv_introduce://软件介绍

                Intent appIntent = new Intent(this, SetAboutWebViewActivity.class);
                appIntent.putExtra(AppConstants.ABOUT_URL, ApiUrls.URL_INTRODUCE);
                // The title is passed as an int string resource id, not as resolved text.
                appIntent.putExtra(AppConstants.ABOUT_TITLE, R.string.about_appintroduce);
                startActivity(appIntent);

                break;

            case R.id.act_set_about_tv_function://软件功能介绍

                Intent functionIntent = new Intent(this, SetAboutWebViewActivity.class);
                functionIntent.putExtra(AppConstants.ABOUT_URL, ApiUrls.URL_FUNCTIONS);
                functionIntent.putExtra(AppConstants.ABOUT_TITLE, R.string.about_function);
                startActivity(functionIntent);

                break;
            case R.id.act_set_about_tv_advice://意见反馈

                Intent adviceIntent = new Intent(this, FeedbackActivity.class);
                // CLEAR_TOP closes any activities above an existing FeedbackActivity in the task.
                adviceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(adviceIntent);

                break;
            case R.id.act_set_about_tv_appkin://同类产品介绍

                Intent appKindIntent = new Intent(this, SetAboutWebViewActivity.class);
                appKindIntent.putExtra(AppConstants.ABOUT_URL, ApiUrls.URL_PRODUCTION);
                appKindIntent.putExtra(AppConstants.ABOUT_TITLE, R.string.about_appkin);
                startActivity(appKindIntent);

                break;
            case R.id.act_set_about_tv_check://点击检查版本更新

                // VersionChecker receives this activity both as its context and as its listener.
                VersionChecker versionChecker = new VersionChecker(this, true, this);
                versionChecker.check();

                break;
            case R.id.include_title_back:
                finish();
                break;

        }

    }

    /**
     * Reads the versionName of this installed package and appends two spaces as a separator. Any
     * exception is swallowed, and the method then returns null.
     */
    private String getVersionText() {
        String versionText = null;
        try {
            String pkName = this.getPackageName();
            String versionName = getPackageManager().getPackageInfo(
                    pkName, 0).versionName;
            versionText = versionName + "  ";
        } catch (Exception e) {

        }
        return versionText;
    }

    /**
     * The listener callbacks are left empty, so this page itself does nothing on any update
     * outcome.
     */
    @Override
    public void onGetNewVersion() {

    }

    @Override
    public void onConfirmClick() {

    }

    @Override
    public void onCancelClick() {

    }

    /**
     * Offline-only wiring called from onContentViewSet: each web entry shows the common error
     * instead of opening a page. These listeners are not swapped back if the connection returns
     * while the page is open.
     */
    private void setListeners() {

        introduceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showCommonError(SetAboutActivity.this);
            }
        });

        functionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showCommonError(SetAboutActivity.this);
            }
        });

        appKindText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showCommonError(SetAboutActivity.this);
            }
        });
    }

}
