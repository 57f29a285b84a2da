/*
 * Sends free-text feedback to the server and shows the reward points granted by the reply. Blank
 * input is rejected with a toast before any request is made. Otherwise the uuid and the text are
 * posted, and FeedbackCallback reports either the reward or the server's message.
 */
package com.js.student.platform.base.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.RewardScoreResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PrefKeys;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;
import java.util.Map;

public class FeedbackActivity extends BaseActivity {

	/** 我的反馈 */
	private RelativeLayout titleLayout;
	private ImageView backView;
	private TextView titleView;
	private Button submitButton;
	private EditText feedbackInput;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_about_advice);
		// titleView is assigned only in onContentViewSet, so that method must already have run by
		// this point.
		titleView.setText(R.string.about_advice);
	}

	@Override
	protected void onContentViewSet() {
		RelativeLayout feedbackLayout = (RelativeLayout) findViewById(R.id.act_about_advice_ll_root);
		ScreenAdapter.adaptViewTreeDefault(feedbackLayout);
		
		titleLayout = (RelativeLayout) findViewById(R.id.act_about_advice_title);
		backView = (ImageView) findViewById(R.id.include_title_back);
		titleView = (TextView) findViewById(R.id.include_title_title);
		submitButton = (Button) findViewById(R.id.act_about_advice_btn);
		feedbackInput = (EditText) findViewById(R.id.act_about_advice_et);
		
		backView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_back:
			finish();
			break;
		case R.id.act_about_advice_btn:
			String feedbackContent = feedbackInput.getText().toString();
			// isBlankOrNull decides whether to send. The text is sent as typed, without trimming.
			if(CommonUtils.isBlankOrNull(feedbackContent)){
				ToastUtil.showToast(this, "请输入您的意见再进行提交哟！");
			}else{
				Map<String,String> map = new HashMap<String,String>();
				String uuid = dataService.getUuid();
				map.put(PrefKeys.uuid, uuid);
				map.put(PrefKeys.feedbackContent, feedbackContent);
				String url = ApiUrls.URL_FEEDBACK;
				LoadingDialogUtils.showLoading(FeedbackActivity.this);
				RequestHelper.postRequest(url,
						map, 20, this, new FeedbackCallback(map));
			}
			break;

		default:
			break;
		}
	}
	
	class FeedbackCallback implements RequestHelper.ResponseListener{
		Map<String,String> params;
		
		public FeedbackCallback(Map<String,String> map){
			params = map;
		}

		@Override
		public void onFailure() {
			ToastUtil.showCommonError(FeedbackActivity.this);
			LoadingDialogUtils.hideLoading();
		}

		@Override
		public void onSuccess(Object response, HeadersResponse headers) {
			if(null!=response&&response instanceof RewardScoreResponse){
				RewardScoreResponse rewardScoreRes = (RewardScoreResponse) response;
				int code = rewardScoreRes.getCode();
				// On 1001 the reward is shown as the string the server returned. Any other code
				// shows the server's message instead.
				if(code==1001){
					String rewardScore = rewardScoreRes.getRewardScore();
					ToastUtil.showToast(FeedbackActivity.this, "感谢您的建议,奖励您"+rewardScore+"积分");
				}else{
					String errorMsg = rewardScoreRes.getMessage();
					ToastUtil.showToast(FeedbackActivity.this, errorMsg);
				}
			}else{
				ToastUtil.showCommonError(FeedbackActivity.this);
			}
			// The loading dialog is hidden for every response, and onFailure hides it too.
			LoadingDialogUtils.hideLoading();
		}
	}
}
