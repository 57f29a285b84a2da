/*
 * Edits the student's profile in two independent flows. In the avatar flow, the button opens the
 * gallery and onActivityResult turns the returned Uri into a file path. uploadAvatar then posts
 * that file as multipart, and on success bindAvatar posts the returned avatar_id so the upload
 * becomes the profile picture. In the second flow, saveNameAndPhone checks the name and phone and
 * posts them. Every request sends the uuid from dataService, and each flow uses one loading
 * dialog, opened before its first request and closed when the flow ends.
 */
package com.js.student.platform.base.activity.personal;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.TopicInfo;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.AckResponse2;
import com.js.student.platform.api.response.AvatarUploadResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.CircleImageView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 个人基本信息：显示并修改头像、姓名和手机号。
 * 资料来自个人中心传入的TopicInfo（头像在topicId，姓名在topicTitle，手机号在optionC，
 * 与UserInfoResponse的对应关系相同）。任一项保存成功后结果为RESULT_OK，个人中心据此重新加载。
 */
public class PersonBasicmsgActivity extends BaseActivity {

	/** 个人信息 */
	private ImageView backView;
	private TextView titleView;
	private CircleImageView avatarView;
	private Button avatarButton;
	private EditText nameInput;
	private EditText phoneInput;
	private Button saveButton;

	/**
	 * Read from the intent in loadUserInfo and used only there to fill the views. Edits are sent
	 * from the inputs, not from this object.
	 */
	private TopicInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_basicmsg);
	}

	@Override
	protected void onContentViewSet() {
		ViewGroup rootLayout = (ViewGroup) findViewById(R.id.act_person_basicmsg_ll_root);
		ScreenAdapter.adaptViewTreeDefault(rootLayout);

		backView = (ImageView) findViewById(R.id.include_title_back);
		titleView = (TextView) findViewById(R.id.include_title_title);
		avatarView = (CircleImageView) findViewById(R.id.act_person_basicmsg_iv_avatar);
		avatarButton = (Button) findViewById(R.id.act_person_basicmsg_btn_avatar);
		nameInput = (EditText) findViewById(R.id.act_person_basicmsg_et_name);
		phoneInput = (EditText) findViewById(R.id.act_person_basicmsg_et_phone);
		saveButton = (Button) findViewById(R.id.act_person_basicmsg_btn_save);

		titleView.setText("个人信息");
		// All three listeners are this activity; onClick dispatches on the view id.
		backView.setOnClickListener(this);
		avatarButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		loadUserInfo();
	}

	private void loadUserInfo() {
		Intent intent = getIntent();
		// PersonalFragment opens this screen only once a profile is loaded.
		userInfo = (TopicInfo) intent.getSerializableExtra(AppConstants.PERSONAL_INFO);
		String avatarUrl = userInfo.getTopicId();
		// A blank URL shows the default picture directly. Otherwise the same drawable is passed to
		// displayImage as the fallback.
		if (CommonUtils.isBlankOrNull(avatarUrl)) {
			avatarView.setImageResource(R.drawable.icon_default_header);
		} else {
			CommonUtils.displayImage(avatarUrl, avatarView, ImageLoader.getInstance(),
					R.drawable.icon_default_header);
		}
		nameInput.setText(userInfo.getTopicTitle());
		phoneInput.setText(userInfo.getOptionC());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_back:
			finish();
			break;
		case R.id.act_person_basicmsg_btn_avatar:
			// 从相册选择新头像
			Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// The picked image comes back to onActivityResult under this same request code.
			startActivityForResult(pick, AppConstants.AVATAR_CODE_881);
			break;
		case R.id.act_person_basicmsg_btn_save:
			saveNameAndPhone();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, another request code or a result without a Uri is ignored with no
		// message.
		if (requestCode == AppConstants.AVATAR_CODE_881 && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			String path = getImagePath(data.getData());
			// getImagePath gives null when the query fails or finds no row, and the DATA path may
			// name a file that is no longer there. Both cases end here with a toast and no
			// request.
			if (path == null || !new File(path).exists()) {
				ToastUtil.showToast(this, "无法读取所选图片");
				return;
			}
			uploadAvatar(path);
		}
	}

	/**
	 * 相册返回的content://地址转成文件路径；file://地址直接取路径
	 */
	private String getImagePath(Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = null;
		try {
			// Only the DATA column is requested. A cursor with no rows leaves path null.
			cursor = getContentResolver().query(uri,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null) {
				cursor.close();
			}
		}
		return path;
	}

	/**
	 * 第一步：上传头像图片（文件字段名avatar）。成功后用返回的avatar_id绑定为头像。
	 */
	private void uploadAvatar(final String path) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(RequestKeys.UUID, dataService.getUuid());
		Map<String, File> files = new HashMap<String, File>();
		files.put(RequestKeys.AVATAR, new File(path));
		// Opened once for both avatar steps. After a successful upload it stays open through
		// bindAvatar, whose callbacks close it.
		LoadingDialogUtils.showLoading(this);
		RequestHelper.postMultipart(ApiUrls.URL_UPLOAD_AVATAR, params, files, 7, this,
				new RequestHelper.ResponseListener() {

					@Override
					public void onSuccess(Object response, HeadersResponse headers) {
						if (response instanceof AvatarUploadResponse) {
							AvatarUploadResponse uploadRes = (AvatarUploadResponse) response;
							if (uploadRes.getCode() == 1001) {
								// Returning here skips hideLoading below, which keeps the dialog
								// up during the bind request.
								bindAvatar(readAvatarId(uploadRes.getRawResponse()), path);
								return;
							}
							ToastUtil.showToast(PersonBasicmsgActivity.this, uploadRes.getMessage());
						} else {
							ToastUtil.showCommonError(PersonBasicmsgActivity.this);
						}
						LoadingDialogUtils.hideLoading();
					}

					@Override
					public void onFailure() {
						// Failures close the dialog too, so it never outlives a failed request.
						ToastUtil.showCommonError(PersonBasicmsgActivity.this);
						LoadingDialogUtils.hideLoading();
					}
				});
	}

	/**
	 * AvatarUploadResponse keeps no fields, so the id is taken from the raw body:
	 * result_data.avatar_id. Missing gives "".
	 */
	private String readAvatarId(String rawResponse) {
		try {
			// A malformed body or an absent result_data ends in the catch, with the same outcome
			// as a missing avatar_id.
			return new JSONObject(rawResponse).getJSONObject("result_data")
					.optString(RequestKeys.AVATAR_ID);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 第二步：把上传的图片绑定为当前学生的头像
	 */
	private void bindAvatar(String avatarId, final String path) {
		Map<String, String> params = new HashMap<String, String>();
		params.put(RequestKeys.UUID, dataService.getUuid());
		params.put(RequestKeys.AVATAR_ID, avatarId);
		// There is no showLoading here: the dialog from uploadAvatar is still showing, and this
		// request's callbacks close it.
		RequestHelper.postRequest(ApiUrls.URL_BINDING_AVATAR, params, 8, this,
				new RequestHelper.ResponseListener() {

					@Override
					public void onSuccess(Object response, HeadersResponse headers) {
						if (response instanceof AckResponse2) {
							AckResponse2 ackRes = (AckResponse2) response;
							if (ackRes.getCode() == 1001) {
								// The new picture is shown from the local file; the profile
								// screen reloads the server's URL on RESULT_OK.
								ImageLoader.getInstance().displayImage("file://" + path, avatarView);
								// Nothing resets the result, so after one success the profile
								// screen reloads even if a later save fails.
								setResult(RESULT_OK);
								ToastUtil.showToast(PersonBasicmsgActivity.this, "头像修改成功");
							} else {
								ToastUtil.showToast(PersonBasicmsgActivity.this, ackRes.getMessage());
							}
						} else {
							ToastUtil.showCommonError(PersonBasicmsgActivity.this);
						}
						LoadingDialogUtils.hideLoading();
					}

					@Override
					public void onFailure() {
						ToastUtil.showCommonError(PersonBasicmsgActivity.this);
						LoadingDialogUtils.hideLoading();
					}
				});
	}

	/**
	 * 保存姓名和手机号：姓名不能为空，手机号须为11位手机号码
	 */
	private void saveNameAndPhone() {
		// Both values are trimmed before checking and sending, so surrounding spaces never reach
		// the server.
		String name = nameInput.getText().toString().trim();
		String phone = phoneInput.getText().toString().trim();
		// The name is checked first. Only the first failing check shows a toast, and no request is
		// made.
		if (CommonUtils.isBlankOrNull(name)) {
			ToastUtil.showToast(this, "请输入姓名");
			return;
		}
		if (!CommonUtils.isPhoneNumber(phone)) {
			ToastUtil.showToast(this, "请输入正确的手机号");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put(RequestKeys.UUID, dataService.getUuid());
		params.put(RequestKeys.NAME, name);
		params.put(RequestKeys.PHONE, phone);
		LoadingDialogUtils.showLoading(this);
		RequestHelper.postRequest(ApiUrls.URL_UPDATE_PHONE_NAME, params, 8, this,
				new RequestHelper.ResponseListener() {

					@Override
					public void onSuccess(Object response, HeadersResponse headers) {
						if (response instanceof AckResponse2) {
							AckResponse2 ackRes = (AckResponse2) response;
							if (ackRes.getCode() == 1001) {
								// The screen stays open after saving. RESULT_OK reaches the caller
								// only when this activity finishes.
								setResult(RESULT_OK);
								ToastUtil.showToast(PersonBasicmsgActivity.this, "保存成功");
							} else {
								ToastUtil.showToast(PersonBasicmsgActivity.this, ackRes.getMessage());
							}
						} else {
							ToastUtil.showCommonError(PersonBasicmsgActivity.this);
						}
						LoadingDialogUtils.hideLoading();
					}

					@Override
					public void onFailure() {
						ToastUtil.showCommonError(PersonBasicmsgActivity.this);
						LoadingDialogUtils.hideLoading();
					}
				});
	}
}
