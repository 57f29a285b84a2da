package com.js.student.platform.base.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.TopicInfo;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.UserInfoResponse;
import com.js.student.platform.base.BaseFragment;
import com.js.student.platform.base.activity.personal.PersonBasicmsgActivity;
import com.js.student.platform.base.activity.personal.PersonRankActivity;
import com.js.student.platform.base.activity.personal.PersonSettingActivity;
import com.js.student.platform.base.activity.personal.PushMsgActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.CircleImageView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * @ClassName: PersonalFragment
 * @Description: 个人中心fragment
 */
public class PersonalFragment extends BaseFragment {
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private CircleImageView headerView;
	private ImageView editView;
	private RelativeLayout messageLayout;
	private TextView messageView;
	private TextView nameView;
	private RelativeLayout notesLayout;
	private RelativeLayout rankLayout;
	private RelativeLayout settingLayout;
	private TopicInfo userInfo;
	private Handler hostHandler;
	private Map<String, String> cacheParams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_personal, container, false);
	}

	/**
	 * Fills the avatar, nickname and unread badge from the cached personal-centre response stored
	 * under the current uuid. When nothing is cached, the views and userInfo stay as they were, so
	 * onClick keeps blocking every entry but settings.
	 */
	private void showCachedProfile() {
		Map<String, String> cacheParams = new HashMap<String, String>();
		cacheParams.put(RequestKeys.UUID, dataService.getUuid());
		UserInfoResponse response = StudentCacheDb.queryPersonalCentre(getActivity(), cacheParams);
		if (response != null) {
			userInfo = response.getUserInfo();
			int unreadNum = userInfo.getTopicType();
			Log.e("unreadNum",unreadNum+"");
			// A zero or negative count hides the badge instead of showing "0".
			if(unreadNum <= 0) {
				messageView.setVisibility(View.GONE);
			} else {
				String totalUnread = CommonUtils.formatBadgeCount(unreadNum);
				messageView.setText(totalUnread);
				messageView.setVisibility(View.VISIBLE);
			}
			String nickname = userInfo.getTopicTitle();
			nameView.setText(nickname);
			String imageUrl = userInfo.getTopicId();
			// A blank URL falls back to the static avatar background. Otherwise the loader is
			// given icon_default_header as its placeholder.
			if(CommonUtils.isBlankOrNull(imageUrl)) {
				headerView.setBackgroundResource(R.drawable.me_toux);
			} else {
				CommonUtils.displayImage(imageUrl, headerView, imageLoader, 
						R.drawable.icon_default_header);
			}
		}
	}

	/**
	 * Shows the loading dialog, which every callback path hides again. cacheParams is kept in a
	 * field because onSuccess reuses it as the key for reading and writing the cache.
	 */
	private void loadProfile() {
		LoadingDialogUtils.showLoading(activity);
		cacheParams = new HashMap<String, String>();
		String uuid = dataService.getUuid();
		cacheParams.put(RequestKeys.UUID, uuid);
		Logger.logInfo("PersonalFragment", ApiUrls.URL_PERSONAL_CENTRE + 
				"?uuid=" + uuid);
		RequestHelper.postRequest(ApiUrls.URL_PERSONAL_CENTRE, cacheParams, 5,
				activity, requestCallback);
	}

    @Override
    protected void initView(View rootView) {
        LinearLayout searchLayout = (LinearLayout) rootView.findViewById(R.id.ll_personal_background);
        ScreenAdapter.adaptViewTreeDefault(searchLayout);

        headerView = (CircleImageView) rootView.findViewById(R.id.iv_personal_header);
        headerView.setOnClickListener(this);
        editView = (ImageView) rootView.findViewById(R.id.iv_personal_edit);
        editView.setOnClickListener(this);
        messageLayout = (RelativeLayout) rootView.findViewById(R.id.rl_personal_message_bg);
        messageLayout.setOnClickListener(PersonalFragment.this);
        messageView = (TextView) rootView.findViewById(R.id.tv_personal_message);
        nameView = (TextView) rootView.findViewById(R.id.tv_personal_name);
        notesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_personal_notes_bg);
        notesLayout.setOnClickListener(PersonalFragment.this);
        rankLayout = (RelativeLayout) rootView.findViewById(R.id.rl_personal_rank_bg);
        rankLayout.setOnClickListener(PersonalFragment.this);
        settingLayout = (RelativeLayout) rootView.findViewById(R.id.rl_personal_setting_bg);
        settingLayout.setOnClickListener(PersonalFragment.this);

        // With a network the profile is fetched; without one it comes from the cache only.
        if(NetworkUtils.isNetworkAvailable(getActivity())) {
			loadProfile();
		} else {
			showCachedProfile();
		}
    }
    /**
     * Must be set before a successful response arrives, since onSuccess reports the unread count
     * through this handler.
     */
    public void setHandler(Handler handler){
    	this.hostHandler =  handler;
    }
    @Override
    public void onClick(View v) {
        // Until a profile has been loaded from the network or the cache, only settings can be
        // opened, because the other targets all need userInfo.
        if(userInfo == null && v.getId() != R.id.rl_personal_setting_bg) {
            ToastUtil.showToast(activity, "首次使用必须连接网络");
            return;
        }
        
        switch (v.getId()) {
            case R.id.iv_personal_header:
                openBasicInfo();
                break;
            case R.id.iv_personal_edit:
                openBasicInfoEdit();
                break;
            case R.id.rl_personal_message_bg:
                openMessages();
                break;
            case R.id.rl_personal_notes_bg:
                showComingSoon();
                break;
            case R.id.rl_personal_rank_bg:
                openRank();
                break;
            case R.id.rl_personal_setting_bg:
                openSettings();
                break;
        }
    }

    private void openSettings() {
        Intent intent = new Intent(activity, PersonSettingActivity.class);
        intent.putExtra(AppConstants.PERSONAL_INFO, userInfo);
        activity.baseStartActivity(intent);
    }

    private void openRank() {
        Intent intent = new Intent(activity, PersonRankActivity.class);
        intent.putExtra(AppConstants.PERSONAL_INFO, userInfo);
        activity.baseStartActivity(intent);
    }

    private void showComingSoon() {
        ToastUtil.showToast(activity, "功能开发中，尽情期待！");
    }

    private void openMessages() {
        Intent intent = new Intent(activity, PushMsgActivity.class);
        intent.putExtra("pagefrom", "personfragment");
        startActivityForResult(intent, 4003);
    }

    private void openBasicInfoEdit() {
        Intent intent = new Intent(activity, PersonBasicmsgActivity.class);
        intent.putExtra(AppConstants.PERSONAL_INFO, userInfo);
        startActivityForResult(intent, 4002);
    }

    private void openBasicInfo() {
        Intent intent = new Intent(activity, PersonBasicmsgActivity.class);
        intent.putExtra(AppConstants.PERSONAL_INFO, userInfo);
        startActivityForResult(intent, 4002);
    }
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode is checked, so any child screen returning RESULT_OK reloads the profile,
		// whatever the request code was.
		switch (resultCode) {
		case Activity.RESULT_OK:
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				loadProfile();
			} else {
				showCachedProfile();
			}
			break;
		default:
			break;
		}
	}
	private RequestHelper.ResponseListener requestCallback = new RequestHelper.ResponseListener() {

		@Override
		public void onSuccess(Object obj, HeadersResponse headersResponse) {
			// A null or unexpected response shows a generic error and falls back to the cached
			// profile.
			if (obj == null || !(obj instanceof UserInfoResponse)) {
				ToastUtil
						.showCommonError(activity);
				showCachedProfile();
			} else {
				UserInfoResponse response = (UserInfoResponse) obj;
				// 1001 is the only code treated as success. Any other code shows the server
				// message and falls back to the cache.
				if (response.getCode() == 1001) {
					
					userInfo = response.getUserInfo();
					// A success response without user info updates nothing and sends no message to
					// the host.
					if (userInfo != null) {

						CommonUtils.displayImage(userInfo.getTopicId(),
								headerView, imageLoader,
								R.drawable.icon_default_header);
	
						String nickname = userInfo.getTopicTitle();
						nameView.setText(nickname);
						int unreadNum = userInfo.getTopicType();
						if (unreadNum <= 0) {
							messageView.setVisibility(View.GONE);
						} else {
							String totalUnread = CommonUtils.formatBadgeCount(unreadNum);
							messageView.setText(totalUnread);
							messageView.setVisibility(View.VISIBLE);
						}
	
						String personJson = response.getRawResponse();
						
						// The raw response is upserted: an existing row for this uuid is updated,
						// otherwise a new one is inserted. showCachedProfile later rebuilds the profile
						// from it.
						UserInfoResponse oldCacheDate = StudentCacheDb
								.queryPersonalCentre(getActivity(),
										cacheParams);
						
						if (oldCacheDate != null) {
							StudentCacheDb.updatePersonalCentre(getActivity(),
									cacheParams, personJson);
						} else {
							StudentCacheDb.insertPersonalCentre(getActivity(),
									cacheParams, personJson);
						}
						
						// 通知宿主未读消息数
						Message msg =  new Message();
						// The host receives UPDATE_UI with the unread count in arg1.
						msg.what = HomeActivity.UPDATE_UI;
						msg.arg1 = unreadNum;
						hostHandler.sendMessage(msg);
					}
				} else {
					ToastUtil.showToast(activity,
							response.getMessage());
					showCachedProfile();
				}
			}
			// Runs on every onSuccess path, so the dialog opened in loadProfile always
			// closes.
			LoadingDialogUtils.hideLoading();
		}

		@Override
		public void onFailure() {
			LoadingDialogUtils.hideLoading();
			ToastUtil
					.showCommonError(activity);
			showCachedProfile();
		}
	};
	
}
