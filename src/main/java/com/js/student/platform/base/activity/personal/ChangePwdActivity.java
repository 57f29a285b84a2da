/*
 * Lets the user change the password through three inputs: old, new and repeated new. Each input's
 * text listener stores its value in a field and calls updateSubmitState, which enables submit only
 * while all three fields are non-empty. On submit, the new and repeated values are compared
 * locally. A mismatch opens an alert, and a match posts the username and both passwords to the
 * update-password URL. The personal info extra is read in onContentViewSet and is used only in a
 * log line.
 */
package com.js.student.platform.base.activity.personal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.TopicInfo;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.AckResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.EditTextDelLine;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;
import java.util.Map;

public class ChangePwdActivity extends BaseActivity {
	
	/** 修改密码 */
	private RelativeLayout titleLayout;
	private ImageView backView;
	private TextView titleView;
	private EditTextDelLine oldPwdInput;
	private EditTextDelLine newPwdInput;
	private EditTextDelLine repeatPwdInput;
	private Button submitButton;
	
	/**
	 * These start as empty strings rather than null, so updateSubmitState can call equals before
	 * anything is typed, and the button starts disabled.
	 */
	private String oldPassword = "";
	private String newPassword = "";
	private String repeatPassword = "";
	/**
	 * Read from the intent extras. onClick dereferences it when it builds the log line, so the
	 * extra must be present before submitting.
	 */
	private TopicInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
	}
	
	@Override
	protected void onContentViewSet() {
		RelativeLayout changeLayout = (RelativeLayout) findViewById(R.id.act_account_change_ll_root);
		ScreenAdapter.adaptViewTreeDefault(changeLayout);
		
		titleLayout = (RelativeLayout) this.findViewById(R.id.act_account_change_include);
		backView = (ImageView) findViewById(R.id.include_title_back);
		titleView = (TextView) findViewById(R.id.include_title_title);
		
		oldPwdInput = (EditTextDelLine) findViewById(R.id.act_account_change_et_oldpwd);
		newPwdInput = (EditTextDelLine) findViewById(R.id.act_account_change_et_pwd);
		repeatPwdInput = (EditTextDelLine) findViewById(R.id.act_account_change_et_repwd);
		
		submitButton = (Button) findViewById(R.id.act_account_change_btn_ensure);

		// readExtras runs before the listeners are set. updateSubmitState runs last so the button
		// starts disabled while all three fields are empty.
		readExtras();
		initTexts();
		setListeners();
		updateSubmitState();
	}
	
	private void readExtras(){
		Intent intent = getIntent();
		userInfo = (TopicInfo) intent.getSerializableExtra(AppConstants.PERSONAL_INFO);
	}
	
	private void setListeners(){
		backView.setOnClickListener(this);
		submitButton.setOnClickListener(this);
		
		oldPwdInput.setEditTextListener(new EditTextDelLine.TextChangeListener() {
			@Override
			public void onTextChange(String text) {
				oldPassword = text;
				updateSubmitState();
			}
		});
		
		newPwdInput.setEditTextListener(new EditTextDelLine.TextChangeListener() {
			@Override
			public void onTextChange(String text) {
				newPassword = text;
				updateSubmitState();
			}
		});
		
		repeatPwdInput.setEditTextListener(new EditTextDelLine.TextChangeListener() {
			@Override
			public void onTextChange(String text) {
				repeatPassword = text;
				updateSubmitState();
			}
		});
	}
	
	private void initTexts(){
		titleView.setText(R.string.change_account);
		oldPwdInput.setEditHint(R.string.change_account_oldpwd);
		newPwdInput.setEditHint(R.string.change_account_newpwd);
		repeatPwdInput.setEditHint(R.string.change_account_repwd);
	}
	
	private void updateSubmitState(){
		// Only emptiness is checked here; whether the new and repeated passwords match is checked
		// on click. Example: old a, new b and an empty repeat keep the button disabled.
		if(!oldPassword.equals("")&&!newPassword.equals("")&&!repeatPassword.equals("")){
			submitButton.setBackgroundResource(R.drawable.btn_circular_click);
			submitButton.setEnabled(true);
		}else{
			submitButton.setBackgroundResource(R.drawable.btn_circular_unclickable);
			submitButton.setEnabled(false);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_back:
			finish();
			break;
			
		case R.id.act_account_change_btn_ensure:
			// Compares the stored fields, which each text change keeps current, instead of reading
			// the inputs again.
			if(!newPassword.equals(repeatPassword)){
				AlertDialog.Builder dialog = new AlertDialog.Builder(
						this);
				dialog.setTitle("提示");
				dialog.setMessage("新密码输入不一致，请检查后重试!");
				dialog.setNegativeButton("确认",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				dialog.create().show();
			}else{
				Map<String,String> map = new HashMap<String,String>();
				map.put("username", dataService.getUserName());
				map.put("old_password", oldPassword);
				map.put("new_password", newPassword);
				map.put("update_type", "1");
				String url = ApiUrls.URL_UPDATE_PWD;
				// Writes the URL and phone to the error log. The request itself sends only the map
				// built above.
				Log.e("HttpRequestUtils", url + "?phone="+userInfo.getOptionC()+"&update_type=1");
				LoadingDialogUtils.showLoading(this);
				RequestHelper.postRequest(url,
						map, 3, this, new RequestHelper.ResponseListener() {
							
							@Override
							public void onSuccess(Object response,
									HeadersResponse headers) {
								if(null!=response&&response instanceof AckResponse){
									AckResponse ackRes = (AckResponse) response;
									int code = ackRes.getCode();
									// The loading dialog is hidden on every path: success, error
									// code, wrong response type and failure.
									LoadingDialogUtils.hideLoading();
									// On 1001 a success toast is shown and the screen stays open
									// with the typed text still in place.
									if(code==1001){
										Toast.makeText(ChangePwdActivity.this, "密码修改成功", Toast.LENGTH_SHORT).show();
									}else{
										// A non-success code shows two toasts: the generic error
										// first, then the server's own message.
										ToastUtil.showCommonError(ChangePwdActivity.this);
										String errorMsg = ackRes.getMessage();
										Toast.makeText(ChangePwdActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
									}
								}else{
									ToastUtil.showCommonError(ChangePwdActivity.this);
									LoadingDialogUtils.hideLoading();
								}
							}
							
							@Override
							public void onFailure() {
								ToastUtil.showCommonError(ChangePwdActivity.this);
								LoadingDialogUtils.hideLoading();
							}
						});
			}
			break;

		default:
			break;
		}
	}
}
