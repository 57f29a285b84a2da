/*
 * Account-management screen that shows the account number and opens the password,
 * security-question and third-party binding screens. onContentViewSet binds the views, sets the
 * title and makes this activity the click listener for the back button and four rows. onStart
 * reloads the account info every time the screen starts. It takes the Intent extra when a network
 * is available, otherwise the cached personal-centre record. It then shows that record's
 * getOptionC value as the number. onClick forwards the same record to the password and
 * security-question screens.
 */
package com.js.student.platform.base.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.TopicInfo;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：账号管理页面
 */
public class SetAccountActivity extends BaseActivity {
    private RelativeLayout titleLayout;
    private ImageView backImage;
    private TextView titleText;
    private TextView numberText;
    private RelativeLayout changePwdLayout;
    private TextView extraText;
    private RelativeLayout bindLayout;
    private RelativeLayout numberLayout;
    private RelativeLayout encryptedLayout;
    private int status = 0;
    /**
     * Filled in onStart and read by onClick, so it reflects the most recent start of the screen.
     */
    private TopicInfo accountInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_account);
    }

    @Override
    protected void onContentViewSet() {
        //获取根布局容器
        RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.act_set_account_ll_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        titleLayout = (RelativeLayout) findViewById(R.id.act_set_account_title);
        backImage = (ImageView) findViewById(R.id.include_title_back);
        titleText = (TextView) findViewById(R.id.include_title_title);
        numberText = (TextView) findViewById(R.id.act_set_account_tv_number);
        changePwdLayout = (RelativeLayout) findViewById(R.id.act_set_account_rl_change);
        bindLayout = (RelativeLayout) findViewById(R.id.act_set_account_rl_bind);
        numberLayout = (RelativeLayout) findViewById(R.id.act_set_account_rl_number);
        encryptedLayout = (RelativeLayout) findViewById(R.id.act_set_account_rl_encrypted);
        initTitle();
        setListeners();
    }

    private void setListeners() {
        // All five views share this activity's onClick, which tells them apart by view id.
        backImage.setOnClickListener(this);
        numberLayout.setOnClickListener(this);
        encryptedLayout.setOnClickListener(this);
        changePwdLayout.setOnClickListener(this);
        bindLayout.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (NetworkUtils.isNetworkAvailable(this)) {
            // This runs on every onStart. When a network is available the info passed in by the
            // caller is used; otherwise it is read from the local cache by the stored uuid.
            accountInfo = (TopicInfo) getIntent().getSerializableExtra(AppConstants.PERSONAL_INFO);
        } else {
            Map<String, String> params = new HashMap<String, String>();
            params.put(RequestKeys.UUID, dataService.getUuid());
            // The cache is queried with only the stored uuid as a parameter.
            accountInfo = StudentCacheDb.queryPersonalCentre(this, params).getUserInfo();
        }
        String number = accountInfo.getOptionC();
        // A null or blank number is shown as an empty string, so setText never receives null.
        if (CommonUtils.isBlankOrNull(number)) {
            numberText.setText("");

        } else {
            numberText.setText(number);

        }
    }

    private void initTitle() {
        titleText.setText("账号管理");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The number row is clickable but has no action.
            case R.id.act_set_account_rl_number:

                break;
            //修改密码
            case R.id.act_set_account_rl_change:
                Intent changePwdIntent = new Intent(this, ChangePwdActivity.class);
                changePwdIntent.putExtra(AppConstants.PERSONAL_INFO, accountInfo);
                // With CLEAR_TOP, if ChangePwdActivity is already in the task, the activities
                // above it are closed and it is reused instead of a second copy being stacked.
                changePwdIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(changePwdIntent);
                break;
            //密保问题
            case R.id.act_set_account_rl_encrypted:
                Intent encryptedIntent = new Intent(this, QuestSettingActivity.class);
                encryptedIntent.putExtra(AppConstants.PERSONAL_INFO, accountInfo);
                encryptedIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(encryptedIntent);
                break;
            //绑定第三方账号
            case R.id.act_set_account_rl_bind:
                // Unlike the other two targets, the binding screen gets no account info.
                Intent intent = new Intent(this, BindingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.include_title_back:
                finish();
                break;
        }
    }

}
