/*
 * Lets the user answer security questions. On start it fetches the question groups for the user's
 * uuid, binds them to an editable list, and enables the next button only after they arrive.
 * Pressing next collects the answers from the adapter, blocks submission while any answer is null
 * or empty, and otherwise posts all of them as one JSON string. A no-network layout is shown or
 * hidden from the base class's connectivity flag and change callbacks.
 */
package com.js.student.platform.base.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ContactInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.SaveSecurityResponse;
import com.js.student.platform.api.response.SecurityQuestionResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.SecurityQuestionEditAdapter;
import com.js.student.platform.base.bean.SaveSecurityItem;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.NoScrollListview;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QuestSettingActivity extends BaseActivity {

    private ImageView backButton;

    private TextView titleText;

    private ViewGroup noNetLayout;

    private NoScrollListview listView;

    private Button nextButton;

    /**
     * Nested ContactInfo lists as returned by the server; set only after a successful load.
     */
    private ArrayList<ArrayList<ContactInfo>> questionGroups;

    /**
     * Null until the questions load. The next button reads answers from it, which is why that
     * button starts out unclickable.
     */
    private SecurityQuestionEditAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quest_setting);
    }

    @Override
    protected void onContentViewSet() {

        ScreenAdapter.adaptViewTreeDefault((ViewGroup) findViewById(R.id.quest_setting_root));

        backButton = (ImageView) findViewById(R.id.include_title_back);

        titleText = (TextView) findViewById(R.id.include_title_title);

        noNetLayout = (ViewGroup) findViewById(R.id.quest_setting_net_unconnect);

        listView = (NoScrollListview) findViewById(R.id.quest_setting_list);

        nextButton = (Button) findViewById(R.id.quest_setting_next);

        // Listeners are bound before the request, so the button is disabled before any response
        // can enable it.
        bindListeners();

        initViews();

        requestQuestions();

    }

    private void requestQuestions() {

        Map<String, String> params = new HashMap<>();
        params.put(RequestKeys.UUID, dataService.getUuid());

        final String strUrl = ApiUrls.URL_SET_SECURITY_LIST;
        Logger.logInfo("httpLogin", strUrl + "?uuid=" + dataService.getUuid());

        LoadingDialogUtils.showLoading(this);
        RequestHelper.postRequest(strUrl, params, 26, QuestSettingActivity.this, new RequestHelper.ResponseListener() {
            @Override
            public void onFailure() {

                LoadingDialogUtils.hideLoading();

                ToastUtil.showCommonError(QuestSettingActivity.this);

            }

            @Override
            public void onSuccess(Object o, HeadersResponse headersResponse) {

                if (o != null && o instanceof SecurityQuestionResponse) {

                    SecurityQuestionResponse result = (SecurityQuestionResponse) o;
                    // Only code 1001 binds the questions and enables next. Any other code or
                    // response type shows a message and leaves next disabled.
                    if (result.getCode() == 1001) {

                        questionGroups = result.getQuestionGroups();
                        adapter = new SecurityQuestionEditAdapter(QuestSettingActivity.this, questionGroups);
                        listView.setAdapter(adapter);

                        // Switches to the clickable background and re-enables the clicks turned
                        // off in bindListeners.
                        nextButton.setBackgroundResource(R.drawable.btn_circular_click);
                        nextButton.setClickable(true);

                    } else {
                        ToastUtil.showToast(QuestSettingActivity.this, result.getMessage());
                    }

                } else {
                    ToastUtil.showCommonError(QuestSettingActivity.this);
                }

                LoadingDialogUtils.hideLoading();

            }
        });

    }

    private void initViews() {

        // isNetConneted comes from BaseActivity. This sets only the tip's initial state;
        // onNetChanged keeps it current afterwards.
        if (isNetConneted) {
            noNetLayout.setVisibility(View.GONE);
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
        }
        titleText.setText("密保设置");

    }

    private void bindListeners() {

        backButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // setOnClickListener makes it clickable; it stays off until the questions are loaded.
        nextButton.setClickable(false);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.include_title_back:
                finish();
                break;
            case R.id.quest_setting_next:

                // One SaveSecurityItem per question, as filled in through the adapter.
                ArrayList<SaveSecurityItem> answers = adapter.getAnswers();

                Logger.logInfo("click", answers.toString());

                // Every answer is checked, and a single null or empty one blocks submission; for
                // example, two of three answered shows the fill-in toast. An empty answers list
                // passes the check and submits an empty security_list.
                Boolean isAllGet = true;
                for (int i = 0; i < answers.size(); i++) {
                    if (answers.get(i).getAnswer() == null || answers.get(i).getAnswer().isEmpty()) {
                        isAllGet = false;
                    }
                }

                if (isAllGet) {
                    submitAnswers(answers);
                } else {
                    ToastUtil.showToast(this, "填写完整才能提交");
                }

                break;

        }

    }

    private void submitAnswers(ArrayList<SaveSecurityItem> answers) {

        Map<String, String> params = new HashMap<>();
        params.put(RequestKeys.UUID, dataService.getUuid());
        // The answers are sent as one form field, saveData, holding the JSON built by
        // buildAnswerJson.
        params.put("saveData", buildAnswerJson(answers));

        final String strUrl = ApiUrls.URL_SAVE_SECURITY;
        Logger.logInfo("httpLogin", strUrl + "?uuid=" + dataService.getUuid());

        LoadingDialogUtils.showLoading(this);
        RequestHelper.postRequest(strUrl, params, 27, QuestSettingActivity.this, new RequestHelper.ResponseListener() {
            @Override
            public void onFailure() {

                ToastUtil.showCommonError(QuestSettingActivity.this);
                LoadingDialogUtils.hideLoading();

            }

            @Override
            public void onSuccess(Object o, HeadersResponse headersResponse) {

                if (o != null && o instanceof SaveSecurityResponse) {

                    SaveSecurityResponse result = (SaveSecurityResponse) o;
                    // Success only shows a toast; the activity stays open.
                    if (result.getCode() == 1001) {

                        ToastUtil.showToast(QuestSettingActivity.this, "密保设置成功");

                    } else {
                        ToastUtil.showToast(QuestSettingActivity.this, result.getMessage());
                    }

                } else {
                    ToastUtil.showCommonError(QuestSettingActivity.this);
                }

                LoadingDialogUtils.hideLoading();

            }
        });

    }

    /**
     * Builds {"security_list":[{"question_id":…,"answer":…},…]} in answer order. On JSONException
     * the stack trace is printed and the object built so far is returned, which is {} because
     * security_list is added last.
     */
    private String buildAnswerJson(ArrayList<SaveSecurityItem> answers) {

        JSONObject resultJson = new JSONObject();
        try {

            JSONArray securityArray = new JSONArray();
            for (int i = 0; i < answers.size(); i++) {
                JSONObject securityItem = new JSONObject();
                securityItem.put("question_id", answers.get(i).getQuestionId());
                securityItem.put("answer", answers.get(i).getAnswer());
                securityArray.put(securityItem);
            }

            resultJson.put("security_list", securityArray);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return resultJson.toString();

    }

    @Override
    public void onNetChanged() {
        super.onNetChanged();
        // Going offline hides both the tip's counterpart list and shows the tip. Coming back
        // online hides the tip and shows the list again.
        if (NetworkUtils.isNetworkAvailable(this)) {
            noNetLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noNetLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void dissMissNoNetWorn() {
        super.dissMissNoNetWorn();
        noNetLayout.setVisibility(View.GONE);
    }

}
