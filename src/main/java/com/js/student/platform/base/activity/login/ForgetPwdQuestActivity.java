/*
 * Second step of password recovery: it shows the security questions passed in by
 * GetUserNameActivity and lets the user type their answers. Next requires a non-blank answer for
 * every question, then sends the username and the answers, packed as JSON, to the security
 * verification endpoint. A 1001 response opens ResetPwdActivity for the same username, and any
 * other response shows the server's message or the common error. Each question is a ContactInfo
 * whose phone field carries the question id and whose name field carries the answer.
 */
package com.js.student.platform.base.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.ContactInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.PingResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.SecurityQuestionViewAdapter;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PrefKeys;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.NoScrollListview;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdQuestActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;
    private ImageView backButton;
    private Button nextButton;
    private LinearLayout netUnconnectLayout;
    private TextView titleView;
    private NoScrollListview questionList;
    private SecurityQuestionViewAdapter questionAdapter;
    /**
     * Holds the questions from the intent extra, or an empty list when the extra is missing; on
     * Next it is replaced with the adapter's list, which holds the typed answers.
     */
    private ArrayList<ContactInfo> questions;
    /**
     * The account being recovered, taken from the USERNAME extra and sent with the answers and on
     * to the reset screen.
     */
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd_quest);
        Intent intent = getIntent();
        // GetUserNameActivity puts the question list under QUESTION_LIST as a Serializable, so it
        // is cast back to an ArrayList here.
        questions = (ArrayList<ContactInfo>) intent.getSerializableExtra(AppConstants.QUESTION_LIST);
        if (null != questions) {
            questionAdapter = new SecurityQuestionViewAdapter(this, questions);
            questionList.setAdapter(questionAdapter);
        } else {
            questions = new ArrayList<ContactInfo>();
        }
        username = intent.getStringExtra(AppConstants.USERNAME);

    }

    @Override
    public void onNetChanged() {
        super.onNetChanged();
    }

    @Override
    protected void onContentViewSet() {
        rootLayout = (RelativeLayout) findViewById(R.id.forget_pwd_quest_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        netUnconnectLayout = (LinearLayout) findViewById(R.id.forget_pwd_quest_net_unconnect);
        titleLayout = (RelativeLayout) findViewById(R.id.forget_pwd_quest_title);
        titleView = (TextView) findViewById(R.id.include_title_title);
        backButton = (ImageView) findViewById(R.id.include_title_back);
        nextButton = (Button) findViewById(R.id.forget_pwd_quest_next);
        questionList = (NoScrollListview) findViewById(R.id.forget_pwd_quest_list);

        titleView.setText(R.string.forget_pwd);
        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_back:
                finish();
                break;
            case R.id.forget_pwd_quest_next:
                // The adapter's list is read back because the answers typed into the rows are
                // stored in each item's name field.
                questions = questionAdapter.getQuestions();
                if (null != questions) {
                    boolean flag = true;
                    // Stops at the first blank answer, so a single empty answer blocks the request
                    // and shows the toast instead.
                    for (int i = 0; i < questions.size(); i++) {
                        if (CommonUtils.isBlankOrNull(questions.get(i).getName())) {
                            flag = false;
                            break;
                        }
                    }
                    if (flag) {
                        verifySecurityAnswers();
                    } else {
                        ToastUtil.showToast(ForgetPwdQuestActivity.this, "密保问题答案不能为空哟！");
                    }
                }
                break;
        }
    }

    /**
     * Builds the request body as {"security_list":[{"question_id":…,"answer":…},…]}, one entry per
     * question in list order; if a put throws, the exception is printed and the object built so
     * far is returned.
     */
    private String buildSecurityJson(ArrayList<ContactInfo> list) {
        JSONObject json = new JSONObject();
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < list.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                // The question id is carried in ContactInfo's phone field, and the answer in its
                // name field.
                jsonObject.put("question_id", list.get(i).getPhone());
                jsonObject.put("answer", list.get(i).getName());
                jsonArray.put(jsonObject);
            }
            json.put("security_list", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    private void verifySecurityAnswers() {
        LoadingDialogUtils.showLoading(ForgetPwdQuestActivity.this);
        Map<String, String> reqArgs = new HashMap<String, String>();
        reqArgs.put(PrefKeys.username, username);
        reqArgs.put(PrefKeys.verData, buildSecurityJson(questions));
        RequestHelper.postRequest(ApiUrls.URL_VER_SECURITY, reqArgs, 30, this, new RequestHelper.ResponseListener() {
            @Override
            public void onFailure() {
                // A failed request is reported as an error, and the dialog is closed.
                ToastUtil.showCommonError(ForgetPwdQuestActivity.this);
                LoadingDialogUtils.hideLoading();
            }

            @Override
            public void onSuccess(Object t, HeadersResponse headers) {
                if (null != t && t instanceof PingResponse) {
                    PingResponse response = (PingResponse) t;
                    // 1001 means the answers matched; the user goes on to set a new password, and
                    // this screen stays on the back stack.
                    if (response.getCode() == 1001) {
                        Intent intent = new Intent();
                        intent.setClass(ForgetPwdQuestActivity.this, ResetPwdActivity.class);
                        intent.putExtra(AppConstants.RESET_PASSWORD_USERNAME, username);
                        baseStartActivity(intent);
                    } else {
                        // For any other code, the server's own message is shown so the user can
                        // see why verification failed.
                        String message = response.getMessage();
                        ToastUtil.showToast(ForgetPwdQuestActivity.this, message);
                    }
                } else {
                    ToastUtil.showCommonError(ForgetPwdQuestActivity.this);
                }
                // Every success path closes the loading dialog opened in verifySecurityAnswers.
                LoadingDialogUtils.hideLoading();
            }
        });
    }

    @Override
    public void dissMissNoNetWorn() {
        super.dissMissNoNetWorn();
        netUnconnectLayout.setVisibility(View.GONE);
    }
}
