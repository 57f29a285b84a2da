/*
 * A settings menu that opens the new-message, account and about screens and handles logout. The
 * personal info extra is read once in onContentViewSet and forwarded as is to the account screen.
 * Logout asks for confirmation in a custom dialog. On confirm, it clears the stored login data,
 * turns push, sound and shake back on, closes the home activity and returns to the login screen.
 */
package com.js.student.platform.base.activity.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.TopicInfo;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.BaseApplication;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.PushSettings;
import com.js.student.platform.util.ScreenAdapter;

public class PersonSettingActivity extends BaseActivity {
	
	/** 设置 */
	private RelativeLayout titleLayout;
	private ImageView backView;
	private TextView titleView;
	private TextView newMsgView;
	private TextView accountView;
	private TextView aboutView;
	private TextView exitView;
	
	/**
	 * Only forwarded to SetAccountActivity; nothing on this screen reads its fields.
	 */
	private TopicInfo userInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_setting);
	}

	@Override
	protected void onContentViewSet() {
		ViewGroup settingLayout = (ViewGroup) findViewById(R.id.person_setting_root);
		ScreenAdapter.adaptViewTreeDefault(settingLayout);
		
		newMsgView = (TextView) findViewById(R.id.act_set_tv_newmsg);
		accountView = (TextView) findViewById(R.id.act_set_tv_account);
		aboutView = (TextView) findViewById(R.id.act_set_tv_about);
		exitView = (TextView) findViewById(R.id.act_set_tv_exit);
		backView = (ImageView) findViewById(R.id.include_title_back);
		titleLayout = (RelativeLayout) findViewById(R.id.act_set_include);
		titleView = (TextView) findViewById(R.id.include_title_title);
		
		loadUserInfo();
		initTitle();
		setListeners();
	}
	
	private void initTitle(){
		titleView.setText("设置");
	}
	
	private void setListeners(){
		backView.setOnClickListener(this);
		newMsgView.setOnClickListener(this);
		accountView.setOnClickListener(this);
		aboutView.setOnClickListener(this);
		exitView.setOnClickListener(this);
		
		backView.setOnClickListener(this);
	}
	
	private void loadUserInfo(){
		Intent intent = getIntent();
		userInfo = (TopicInfo) intent.getSerializableExtra(AppConstants.PERSONAL_INFO);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_set_tv_newmsg:
			startActivity(new Intent(PersonSettingActivity.this, SetNewMsgActivity.class));
			break;
			
		case R.id.act_set_tv_account:
			Intent accountIntent = new Intent(PersonSettingActivity.this, SetAccountActivity.class);
			Bundle bundle = new Bundle();
 			bundle.putSerializable(AppConstants.PERSONAL_INFO, userInfo);
			accountIntent.putExtras(bundle);
			startActivity(accountIntent);
			break;
			
		case R.id.act_set_tv_about:
			startActivity(new Intent(PersonSettingActivity.this, SetAboutActivity.class));
			break;
		case R.id.act_set_tv_exit:
			android.support.v7.app.AlertDialog.Builder builder = new
					android.support.v7.app.AlertDialog.Builder(this);
			View dialogView = View.inflate(this, R.layout.dialog_self_define, null);
			final android.support.v7.app.AlertDialog dialog = builder.create();
			// Zero spacing on all four sides lets the custom layout fill the dialog without extra
			// padding.
			dialog.setView(dialogView, 0, 0, 0, 0);
			// This local titleView hides the field of the same name, so only the dialog's title
			// text changes.
			TextView titleView = (TextView) dialogView
					.findViewById(R.id.dialog_self_title);
			titleView.setText("提示");
			TextView msgText = (TextView) dialogView
					.findViewById(R.id.dialog_self_msg);
			msgText.setText("退出登录后无法查看学生作业及分析报告，是否退出？");
			Button cancelBtn = (Button) dialogView.findViewById(R.id.dialog_self_cancel);
			Button confirmBtn = (Button) dialogView.findViewById(R.id.dialog_self_yes);
			confirmBtn.setText("退出");
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			confirmBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// 清除登录信息并恢复推送设置
					dataService.setUuid("");
					dataService.setUserName("");
					dataService.setPassword("");
					dataService.setServerUuid("");
					dataService.setServerToken("");
					dataService.setUserType(-1);
					dataService.setLoggedIn(false);
					PushSettings.setPushEnabled(PersonSettingActivity.this, true);
					PushSettings.setSoundEnabled(PersonSettingActivity.this, true);
					PushSettings.setShakeEnabled(PersonSettingActivity.this, true);
					dialog.dismiss();
					// The home activity is closed before LoginActivity starts. CLEAR_TOP with
					// SINGLE_TOP reuses a login instance already on the stack and clears the
					// activities above it, and finish then removes this screen.
					BaseApplication.finishHomeActivity();
					Intent intent = new Intent(PersonSettingActivity.this, LoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
							Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				}
			});
			dialog.show();
			break;
			
		case R.id.include_title_back:
			finish();
			break;
		default:
			break;
		}
	}
}
