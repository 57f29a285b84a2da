/*
 * Sets a new password for the username passed in the intent extra after the user types it twice.
 * Two input listeners keep newPwd and rePwd in step with the fields and make the confirm button
 * clickable only while both are non-empty. onClick then compares them. A mismatch shows a dialog;
 * a match posts the username, the new password and update_type "2" to the update-password URL.
 * Code 1001 shows a success toast and opens the login screen, and other results show the server's
 * message or a common error. A no-network banner follows isNetConneted at start and later network
 * callbacks.
 */
package com.js.student.platform.base.activity.login;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.AckResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PrefKeys;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.EditTextDelLine;
import com.js.student.platform.base.view.EditTextDelLine.TextChangeListener;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;
import java.util.Map;

public class ResetPwdActivity extends BaseActivity {

    private ViewGroup netProblemView;
    private ImageView backImage;
    private TextView titleView;
    private EditTextDelLine etNewPwd;
    private EditTextDelLine etRePwd;
    private Button ensureButton;

    /**
     * These start as "" rather than null, so the equals("") checks in the listeners work before
     * the other field has been typed in.
     */
    private String newPwd = "";
    private String rePwd = "";
    /**
     * Read from the intent extra in onCreate. It is null if the extra is absent, and it is sent to
     * the server as it stands.
     */
    private String username;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        username = getIntent().getStringExtra(AppConstants.RESET_PASSWORD_USERNAME);
    }

    @Override
    protected void onContentViewSet() {
        ScreenAdapter.adaptViewTreeDefault((ViewGroup) findViewById(R.id.reset_pwd_root));
        backImage = (ImageView) findViewById(R.id.include_title_back);
        titleView = (TextView) findViewById(R.id.include_title_title);
        netProblemView = (ViewGroup) findViewById(R.id.net_problem);
        etNewPwd = (EditTextDelLine) findViewById(R.id.act_resetpwd_et_number);
        etRePwd = (EditTextDelLine) findViewById(R.id.act_resetpwd_et_repwd);
        ensureButton = (Button) findViewById(R.id.act_resetpwd_btn_ensure);
        // Listeners are attached before initViews, which then puts the confirm button in its
        // starting unclickable state.
        setListeners();
        initViews();
    }

    private void setListeners() {
        backImage.setOnClickListener(this);
        ensureButton.setOnClickListener(this);
        etNewPwd.setEditTextListener(new TextChangeListener() {

            @Override
            public void onTextChange(String s) {
                newPwd = s;
                // For example, newPwd "abc" with rePwd "" keeps the button unclickable, and typing
                // "a" into the second field makes it clickable.
                if (newPwd.equals("") || rePwd.equals("")) {
                    ensureButton.setBackgroundResource(R.drawable.btn_circular_unclickable);
                    ensureButton.setClickable(false);
                } else {
                    ensureButton.setBackgroundResource(R.drawable.btn_circular_selector);
                    ensureButton.setClickable(true);
                }
            }
        });
        etRePwd.setEditTextListener(new TextChangeListener() {

            @Override
            public void onTextChange(String s) {
                rePwd = s;
                // Same rule as the first listener, so the order in which the fields are filled
                // does not matter.
                if (newPwd.equals("") || rePwd.equals("")) {
                    ensureButton.setBackgroundResource(R.drawable.btn_circular_unclickable);
                    ensureButton.setClickable(false);
                } else {
                    ensureButton.setBackgroundResource(R.drawable.btn_circular_selector);
                    ensureButton.setClickable(true);
                }
            }
        });
    }

    private void initViews() {
        // isNetConneted comes from BaseActivity and sets the banner only once at setup;
        // onNetChanged updates it later.
        if (isNetConneted) {
            netProblemView.setVisibility(View.GONE);
        } else {
            netProblemView.setVisibility(View.VISIBLE);
        }
        titleView.setText(R.string.resetpwd_title);
        etNewPwd.setEditHint(R.string.resetpwd_hint_newpwd);
        etRePwd.setEditHint(R.string.resetpwd_hint_renewpwd);
        ensureButton.setBackgroundResource(R.drawable.btn_circular_unclickable);
        ensureButton.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_resetpwd_btn_ensure:
                // The comparison is exact and case-sensitive. "abc" and "ABC" count as a mismatch
                // and go to the dialog below.
                if (newPwd.equals(rePwd)) {
                    LoadingDialogUtils.showLoading(this);

                    Map<String, String> mapParams = new HashMap<String, String>();
                    // The username is keyed by PrefKeys.username, while the other two keys are
                    // literal strings.
                    mapParams.put(PrefKeys.username, username);
                    mapParams.put("new_password", newPwd);
                    mapParams.put("update_type", "2");

                    String url = ApiUrls.URL_UPDATE_PWD;
                    // The new password is masked in the log line.
                    Log.e("HttpRequestUtils", url + "?username=" + username + "&new_password=***" + "&update_type=2");

                    LoadingDialogUtils.showLoading(this);

                    RequestHelper.postRequest(url, mapParams, 3, this,
                            new RequestHelper.ResponseListener() {
                                @Override
                                public void onFailure() {
                                    ToastUtil.showCommonError(ResetPwdActivity.this);
                                    LoadingDialogUtils.hideLoading();
                                }

                                @Override
                                public void onSuccess(Object obj, HeadersResponse headers) {
                                    if (obj != null && obj instanceof AckResponse) {
                                        AckResponse result = (AckResponse) obj;
                                        // Only code 1001 counts as success. Any other code shows
                                        // the message the server returned.
                                        if (result.getCode() == 1001) {
                                            Toast.makeText(ResetPwdActivity.this,"密码重置成功",Toast.LENGTH_SHORT).show();
                                            Intent intent = new Intent();
                                            intent.setClass(ResetPwdActivity.this, LoginActivity.class);
                                            baseStartActivity(intent);
                                        } else {
                                            ToastUtil.showToast(ResetPwdActivity.this, result.getMessage());
                                        }
                                    } else {
                                        ToastUtil.showCommonError(ResetPwdActivity.this);
                                    }
                                    // Hidden after every onSuccess outcome. onFailure hides the
                                    // dialog itself.
                                    LoadingDialogUtils.hideLoading();
                                }
                            });
                } else {
                    // No request is sent on a mismatch. The dialog's single button only dismisses
                    // it, and both fields keep their text.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle("提示");
                    builder.setMessage("密码输入不一致，请检查后重试!");
                    builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                }
                break;
            case R.id.include_title_back:
                finish();
                break;
        }
    }

    @Override
    public void onNetChanged() {
        super.onNetChanged();
        // Rechecks availability on each network change and shows or hides the banner to match.
        if (NetworkUtils.isNetworkAvailable(this)) {
            netProblemView.setVisibility(View.GONE);
        } else {
            netProblemView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dissMissNoNetWorn() {
        super.dissMissNoNetWorn();
        // Hides the banner with no check of the network.
        netProblemView.setVisibility(View.GONE);
    }


}
