/*
 * Base for the app's activities. onCreate makes the window untitled and full screen, registers the
 * activity in BaseApplication's list, records network availability and installs itself as
 * NetStateReceiver's activity listener. If the device is offline at creation it starts a NoNetTip
 * with a private handler, and message code 2000 on that handler calls the overridable
 * dissMissNoNetWorn. finish and onDestroy both undo the registration and stop the tip. onDestroy
 * also clears the listener and empties the image loader caches. onResume and onPause report page
 * start and end to the analytics agent under the PageUtils page name.
 */
package com.js.student.platform.base;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.base.floatwindow.JsonWindowManager;
import com.js.student.platform.base.listener.ResponseListener;
import com.js.student.platform.base.service.push.NetStateReceiver;
import com.js.student.platform.base.service.push.NetStateReceiver.NetChangeListener;
import com.js.student.platform.base.timer.NoNetTip;
import com.js.student.platform.base.utils.PageUtils;
import com.js.student.platform.data.ExamItemData;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;
import com.umeng.analytics.MobclickAgent;

/**
 * Each instance registers with the application list in onCreate and leaves it in finish or onDestroy.
 * Subclasses get onContentViewSet after every setContentView.
 */
public abstract class BaseActivity extends FragmentActivity implements OnClickListener, ResponseListener, NetChangeListener {
	/**
	 * Snapshot taken once in onCreate; nothing in this class updates it when the network changes
	 * later.
	 */
	public boolean isNetConneted;
	protected ExamItemData dataService;
	/**
	 * 初始化一个Activity全局类
	 */
	protected BaseApplication application = null;
	private Dialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting a window feature has to happen before any content is added, so this holds
		// only while subclasses call super.onCreate before their own setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dataService = PreferenceConfig.getInstance(this);
		application = (BaseApplication) this.getApplication();
		// add skips an activity that is already listed, so each instance appears at most once.
		application.add(this);
		ScreenAdapter.init(this);
		isNetConneted = NetworkUtils.isNetworkAvailable(this);
		// The listener is a single static slot: the most recently created activity replaces any
		// earlier one, and onDestroy clears it only while it still holds this instance.
		NetStateReceiver.activityListener = this;
		// The handler must exist before initNoNetTip runs, because that method passes it to the
		// NoNetTip constructor.
		initHandler();
		initNoNetTip();
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private NoNetTip noNetTip;

	private void initNoNetTip() {
		// The tip is created only when offline at creation; otherwise noNetTip stays null, which
		// is why finish and onDestroy check it.
		if (!isNetConneted) {
			noNetTip = new NoNetTip(handler);
			noNetTip.start();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		ScreenAdapter.init(this);
	}

	private Handler handler;

	private void initHandler() {
		handler = new Handler(new Callback() {

			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case 2000:
					dissMissNoNetWorn();
					break;
				}

				// Returning false lets the Handler go on to its own handleMessage, which does
				// nothing in the base Handler class.
				return false;
			}
		});
	}

	/**
	 * Empty hook, run through the handler when message 2000 arrives; subclasses override it to
	 * react.
	 */
	public void dissMissNoNetWorn() {
	}

	@Override
	public void finish() {
		// Unregistering here and again in onDestroy is harmless, because BaseApplication.remove
		// checks contains first and a second call changes nothing.
		super.finish();
		// finish() and onDestroy() unregister the activity from the application list.
		application.remove(this);
		if (noNetTip != null)
			noNetTip.stop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same PageUtils name as onResume, so each page start reported there has a
		// matching end.
		MobclickAgent.onPageEnd(PageUtils.getPageName(this));
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(PageUtils.getPageName(this));
		MobclickAgent.onResume(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Runs after the super call, so subclass code in onContentViewSet can already find views
		// of the new layout.
		onContentViewSet();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		onContentViewSet();
	}

	protected abstract void onContentViewSet();

	/**
	 * Same name that onResume and onPause report to the analytics agent.
	 */
	public String getCurrentTAG() {

		return PageUtils.getPageName(this);
	}

	public void baseStartNewActivity(Context packageContext, Class<?> cls) {
		baseStartNewActivity(new Intent(packageContext, cls));
	}

	public void baseStartNewActivity(Intent intent) {
		// setFlags overwrites any flags the caller had already put on the intent rather than
		// adding to them.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	public void baseStartActivity(Context packageContext, Class<?> cls) {
		baseStartActivity(new Intent(packageContext, cls));
	}

	public void baseStartActivity(Intent intent) {
		// If the target is already in the task, the activities above it are finished and the
		// existing instance receives the intent through onNewIntent instead of being recreated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	public void baseStartActivityForResult(Intent intent, int requestCode) {
		// Same flag handling as baseStartActivity, and it also replaces any flags the caller set.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * 设置每个Activity 的ID
	 */
	public int getActivityId() {
		// Default id. BaseApplication.finishHomeActivity finishes only activities returning 1, so
		// a subclass must override this to be matched.
		return -1;
	}

	public void netChanged() {
		// Forwards change notifications to the overridable onNetChanged; the base implementation
		// ignores them.
		onNetChanged();
	}

	public void onNetChanged() {

	}

	@Override
	public void onGetResponse(String responseKeyCode, String responseData) {

		// Every response is handed to JsonWindowManager.saveEntry with its key code and body,
		// using the application context rather than the activity.
		JsonWindowManager.saveEntry(this.getApplicationContext(), responseKeyCode, responseData);
	}

	/**
	 * Progress Bar
	 */
	private Dialog createLoadingDialog(Context context) {
		View v;
		// A dialog is built and shown only when none is held; otherwise the existing one is
		// returned without calling show again. Calling showLoadingDialog twice therefore keeps a
		// single dialog.
		if (loadingDialog == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			v = inflater.inflate(R.layout.layout_progress, null);// 得到加载view
			RelativeLayout layout = (RelativeLayout) v.findViewById(R.id.rl_progress_bg);// 加载布局
			// Scales the background layout with ScreenAdapter, which was initialised for this
			// activity in onCreate.
			ScreenAdapter.adaptViewTreeDefault(layout);
			ImageView iv_progress = (ImageView) v.findViewById(R.id.iv_progress);
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.progress_anim);
			iv_progress.startAnimation(animation);
			loadingDialog = new Dialog(context, R.style.loading_dialog);// 创建自定义样式dialog

		} else {
			return loadingDialog;
		}
		// The back key may cancel the dialog, but touches outside it do not.
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.setContentView(v);
		loadingDialog.show();
		return loadingDialog;
	}

	public void showLoadingDialog() {
		loadingDialog = createLoadingDialog(this);
	}

	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing the field lets the next showLoadingDialog build and show a fresh dialog.
			loadingDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.remove(this);
		if (noNetTip != null)
			noNetTip.stop();
		// Cleared only if this activity still owns the slot, so a newer activity's registration is
		// kept.
		if (NetStateReceiver.activityListener == this)
			NetStateReceiver.activityListener = null;
		// Both the disk and memory caches of the shared image loader are emptied whenever any
		// BaseActivity is destroyed.
		ImageLoader.getInstance().clearDiskCache();
		ImageLoader.getInstance().clearMemoryCache();
	}
}
