/*
 * First step of password recovery: the user types a username and taps Next to fetch that account's
 * security questions. The typed text is copied into the username field by a text-change listener,
 * and a blank value stops the request with a toast. If the 1001 response has at least one
 * question, the list and the username are passed to ForgetPwdQuestActivity. An empty or missing
 * list means no questions were set, so recovery cannot continue and a toast is shown instead.
 */
package com.js.student.platform.base.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.ContactInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.SecurityQuestionResponse2;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PrefKeys;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.EditTextDelLine;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetUserNameActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private Button nextButton;
    private EditTextDelLine usernameEdit;
    /**
     * Kept up to date by the edit field's text-change listener; it stays null until the user
     * types, which the blank check on Next treats as no input.
     */
    private String username;
    private TextView titleView;
    /**
     * Starts as an empty list and is replaced by the list in the server response before it is
     * passed on.
     */
    private List<ContactInfo> securityQuestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_get_username);

        securityQuestions = new ArrayList<ContactInfo>();
    }

    @Override
    protected void onContentViewSet() {
        rootLayout = (RelativeLayout) findViewById(R.id.act_get_username_ll_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        titleLayout = (RelativeLayout) findViewById(R.id.act_get_username_rl_title);
        titleView = (TextView) findViewById(R.id.include_title_title);
        titleView.setText(R.string.get_username_title);
        backButton = (ImageView) findViewById(R.id.include_title_back);
        usernameEdit = (EditTextDelLine) findViewById(R.id.act_get_username_et_username);
        nextButton = (Button) findViewById(R.id.act_get_username_btn_next);

        usernameEdit.setEditHint(R.string.edit_username_hint);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        usernameEdit.setEditTextListener(new EditTextDelLine.TextChangeListener() {
            @Override
            public void onTextChange(String text) {
                username = text;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_back:
                finish();
                break;
            case R.id.act_get_username_btn_next:
                // A null, empty or blank username shows the prompt and sends nothing.
                if (CommonUtils.isBlankOrNull(username)) {
                    ToastUtil.showToast(this, "请输入用户名");
                } else {
                    LoadingDialogUtils.showLoading(GetUserNameActivity.this);
                    Map<String, String> reqArgs = new HashMap<String, String>();
                    reqArgs.put(PrefKeys.username, username);
                    // The request carries only the username; 28 is the request id passed to
                    // RequestHelper for this call.
                    RequestHelper.postRequest(ApiUrls.URL_SECURITY_QUESTION, reqArgs, 28, this, new RequestHelper.ResponseListener() {
                        @Override
                        public void onFailure() {
                            // On failure, show the common error and close the dialog.
                            ToastUtil.showCommonError(GetUserNameActivity.this);
                            LoadingDialogUtils.hideLoading();
                        }

                        @Override
                        public void onSuccess(Object t, HeadersResponse headers) {
                            if (null != t && t instanceof SecurityQuestionResponse2) {
                                SecurityQuestionResponse2 response = (SecurityQuestionResponse2) t;
                                // 1001 is the success code; any other code shows the server's
                                // message and stays on this screen.
                                if (response.getCode() == 1001) {
                                    securityQuestions = response.getQuestions();
                                    // A success with no questions means the account has no
                                    // security questions, so recovery stops here with a toast.
                                    if (null == securityQuestions || securityQuestions.size() == 0) {
                                        ToastUtil.showToast(GetUserNameActivity.this, "您未设置密保问题，无法找回密码！");
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(GetUserNameActivity.this, ForgetPwdQuestActivity.class);
                                        Bundle bundle = new Bundle();
                                        // The list is cast to Serializable so it fits in the
                                        // bundle; ForgetPwdQuestActivity reads it back from
                                        // QUESTION_LIST as an ArrayList.
                                        bundle.putSerializable(AppConstants.QUESTION_LIST,
                                            (Serializable) securityQuestions);
                                        intent.putExtras(bundle);
                                        intent.putExtra(AppConstants.USERNAME, username);
                                        baseStartActivity(intent);
                                    }
                                } else {
                                    String message = response.getMessage();
                                    ToastUtil.showToast(GetUserNameActivity.this, message);
                                }
                            } else {
                                ToastUtil.showCommonError(GetUserNameActivity.this);
                            }
                            LoadingDialogUtils.hideLoading();
                        }
                    });
                }
                break;
        }
    }

}
