/*
 * Shows a phone-number and password form, prefilled from saved credentials, and signs the student
 * in through two chained POST requests. The first request sends the credentials and a push device
 * token. On code 1001 it stores the returned uuid, server token, server key, base URL and grade,
 * then loginService posts that token and key to the returned base URL. The server uuid is stored,
 * the logged-in flag set and the home screen opened only when this second call also returns 1001.
 * One loading dialog spans both requests, and pressing back twice within two seconds exits.
 */
package com.js.student.platform.base.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.LoginResponse;
import com.js.student.platform.api.response.ServerUuidResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PushSettings;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.EditTextDelLine;
import com.js.student.platform.base.view.EditTextDelLine.TextChangeListener;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {

	private EditTextDelLine etNumber;
	private EditTextDelLine etPassword;
	private TextView forgetPwdView;
	private Button loginButton;
	/**
	 * Mirror the two inputs. The text listeners keep them up to date, and updateLoginButton and
	 * login read them.
	 */
	private String phoneNumber = null;
	private String password = null;

	/**
	 * Static, so the flag is shared by every instance. It is true for two seconds after a first
	 * back press, and a second press in that window exits.
	 */
	private static Boolean sExitPrompted = false;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// readSavedLogin must run before fillInputs, because fillInputs copies phoneNumber and
		// password into the inputs and sets the button state from them.
		readSavedLogin();
		fillInputs();
		bindListeners();
		initExtra();
	}


	private void readSavedLogin() {
		phoneNumber = dataService.getUserName();
		password = dataService.getPassword();
	}

	private void fillInputs() {
		etNumber.setEditHint(R.string.login_phonenum);
		etPassword.setmEditInputType(true);
		etPassword.setEditHint(R.string.login_pwd);
		etNumber.setmEditText(phoneNumber);
		etPassword.setmEditText(password);
		updateLoginButton();
	}


	private void bindListeners() {
		loginButton.setOnClickListener(this);
		forgetPwdView.setOnClickListener(this);
		etNumber.setEditTextListener(new TextChangeListener() {

			@Override
			public void onTextChange(String s) {
				phoneNumber = s;
				updateLoginButton();
			}
		});
		etPassword.setEditTextListener(new TextChangeListener() {

			@Override
			public void onTextChange(String s) {
				password = s;
				updateLoginButton();
			}
		});
	}

	private void initExtra() {
	}

	@Override
	protected void onContentViewSet() {
		ScreenAdapter.adaptViewTreeDefault((RelativeLayout) findViewById(R.id.activity_login_root));
		loginButton = (Button) findViewById(R.id.btn_login);
		etNumber = (EditTextDelLine) findViewById(R.id.login_et_number);
		etPassword = (EditTextDelLine) findViewById(R.id.login_et_pass);
		forgetPwdView = (TextView) findViewById(R.id.login_tv_forgetpwd);
	}

	/**
	 * The button is enabled only when both values are non-null and non-empty. For example, phone
	 * "a" with password "" gives the grey unclickable background and a disabled button.
	 */
	private void updateLoginButton() {
		if (phoneNumber == null || phoneNumber.isEmpty() || password == null
				|| password.isEmpty()) {
			loginButton.setBackgroundResource(R.drawable.btn_circular_unclickable);
			loginButton.setEnabled(false);
		} else {
			loginButton.setBackgroundResource(R.drawable.btn_circular_selector);
			loginButton.setEnabled(true);
		}
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
			case R.id.btn_login:
				login();
				break;
			case R.id.login_tv_forgetpwd:
				baseStartActivity(new Intent(LoginActivity.this,GetUserNameActivity.class));
				break;
		}
	}

	private void login() {
		LoadingDialogUtils.showLoading(this);

		Map<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("username",phoneNumber);
		mapParams.put("password",password);
		String deviceToken = dataService.getDeviceToken();
		// When the stored device token is blank or null, a registration id from PushSettings is
		// sent instead.
		if (CommonUtils.isBlankOrNull(deviceToken)) {
			deviceToken = PushSettings.getRegistrationId(this, 3);
		}
		mapParams.put("device_token",deviceToken);

		String url = ApiUrls.URL_LOGIN;
		// The password is logged as *** while the username and device token appear as sent.
		Logger.logInfo("httpLogin", url + "?username=" + phoneNumber + "&password=***" + "&device_token=" + deviceToken);
		RequestHelper.postRequest(url, mapParams, 1, this,
				new RequestHelper.ResponseListener() {
					@Override
					public void onFailure() {
						ToastUtil.showToastRes(LoginActivity.this, R.string.login_err);
						LoadingDialogUtils.hideLoading();
					}

					@Override
					public void onSuccess(Object obj, HeadersResponse headers) {
						// Success needs a LoginResponse with code 1001. Another code shows the
						// server's message, and any other object shows the generic login error.
						if (obj != null && obj instanceof LoginResponse) {
							LoginResponse result = (LoginResponse) obj;
							if (result.getCode() == 1001){
								dataService.setUserName(phoneNumber);
								dataService.setPassword(password);
								dataService.setUuid(result.getUuid());
								dataService.setServerToken(result.getServerToken());
								dataService.setServerKey(result.getServerKey());
								dataService.setBaseUrl(result.getServerUrl());
								dataService.setGrade(result.getGrade());

								// The loading dialog is left open here on purpose; loginService
								// hides it when the second request finishes.
								loginService();
							}else{
								Toast.makeText(LoginActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
								LoadingDialogUtils.hideLoading();
							}
						}else{
							ToastUtil.showToastRes(LoginActivity.this, R.string.login_err);
							LoadingDialogUtils.hideLoading();
						}
					}
				});
	}

	/**
	 * 登录服务器
	 */
	private void loginService() {
		Map<String, String> mapParams = new HashMap<String, String>();
		// These are the token and key that the first response just stored.
		mapParams.put("server_token",dataService.getServerToken());
		mapParams.put("server_key",dataService.getServerKey());
		String deviceToken = dataService.getDeviceToken();
		if (CommonUtils.isBlankOrNull(deviceToken)) {
			deviceToken = PushSettings.getRegistrationId(this, 3);
		}
		mapParams.put("device_token",deviceToken);

		// The base URL comes from the first login response, so this must run after setBaseUrl.
		String url = dataService.getBaseUrl() + "/spr/mob/stu/login/loginServer";
		Logger.logInfo("httpLoginService",url + "?server_token=***" + "&server_key=***" + "&device_token=" + deviceToken);
		RequestHelper.postRequest(url, mapParams, 2, this,
				new RequestHelper.ResponseListener() {
					@Override
					public void onFailure() {
						LoadingDialogUtils.hideLoading();
						ToastUtil.showToastRes(LoginActivity.this, R.string.login_err);
					}

					@Override
					public void onSuccess(Object obj, HeadersResponse headers) {
						if (obj != null && obj instanceof ServerUuidResponse) {
							ServerUuidResponse result = (ServerUuidResponse) obj;
							if (result.getCode() == 1001){
								dataService.setServerUuid(result.getServerUuid());
								// Finishing this activity after starting home keeps the login
								// screen off the back stack.
								dataService.setLoggedIn(true);
								Intent intent = new Intent(LoginActivity.this,HomeActivity.class);
								startActivity(intent);
								finish();
							}else{
								ToastUtil.showToast(LoginActivity.this, result.getMessage());
							}
						} else {
							ToastUtil.showToastRes(LoginActivity.this, R.string.login_err);
						}
						// Reached on every onSuccess outcome, so the dialog closes whether the
						// code was 1001 or not.
						LoadingDialogUtils.hideLoading();
					}
				});
	}

	@Override
	public void onBackPressed() {
		if (!sExitPrompted) {
			sExitPrompted = true;
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			// The timer clears the flag after 2000 ms and then cancels itself, which ends its
			// background thread.
			final Timer timer = new Timer();
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					sExitPrompted = false;
					timer.cancel();
				}
			}, 2000);
		} else {
			// The second press within the window closes this screen and calls
			// application.finishAll.
			finish();
			application.finishAll();
		}
	}

}
