/*
 * Base for fragments hosted by a BaseActivity. onAttach casts the host context, and onCreate loads
 * the data service, adapts the screen, records network state and becomes NetStateReceiver's
 * fragment listener. As in BaseActivity, the handler is created before NoNetTip, which receives
 * it, and message 2000 calls the overridable onNoNetwork. initView gets the root view from
 * onActivityCreated. onActivityResult decodes nested request codes and forwards results to the
 * matching fragment and all of its child fragments.
 */
package com.js.student.platform.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.js.student.platform.base.service.push.NetStateReceiver;
import com.js.student.platform.base.service.push.NetStateReceiver.NetChangeListener;
import com.js.student.platform.base.timer.NoNetTip;
import com.js.student.platform.data.ExamItemData;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.List;

public abstract class BaseFragment extends Fragment implements OnClickListener, NetChangeListener {
	/**
	 * 初始化一个服务类
	 */
	protected ExamItemData dataService;
	/**
	 * 初始化一个Activity全局类
	 */
	protected BaseActivity activity = null;
	public boolean isNetConnected;

	@Override
	public void onAttach(Context context) {
		// The cast throws ClassCastException if the host is not a BaseActivity. It is assigned
		// before super.onAttach so every later callback can use it.
		this.activity = (BaseActivity) context;
		super.onAttach(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataService = PreferenceConfig.getInstance(activity);
		ScreenAdapter.init(activity);
		isNetConnected = NetworkUtils.isNetworkAvailable(activity);
		// The listener is a single static slot: the latest created fragment wins, and onDestroy
		// clears it only while it still holds this fragment.
		NetStateReceiver.fragmentListener = this;
		initHandler();
		// Runs after initHandler so the tip receives a non-null handler; it starts only when
		// offline at creation.
		initNoNetTip();
	}

	private NoNetTip noNetTip;

	private void initNoNetTip() {
		if (!isNetConnected) {
			noNetTip = new NoNetTip(handler);
			noNetTip.start();
		}
	}

	private Handler handler;

	private void initHandler() {
		handler = new Handler(new Callback() {
			@Override
			public boolean handleMessage(Message msg) {

				switch (msg.what) {
				case 2000:
					onNoNetwork();
					break;
				}
				return false;
			}
		});
	}

	public void onNoNetwork() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// getView returns whatever onCreateView produced; with the default onCreateView here it is
		// null, so subclasses that inflate a layout override it.
		initView(getView());
		super.onActivityCreated(savedInstanceState);
	}

	protected abstract void initView(View view);

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (noNetTip != null)
			noNetTip.stop();
		if (NetStateReceiver.fragmentListener == this)
			NetStateReceiver.fragmentListener = null;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	public void netChanged() {
		onNetChanged();
	}

	public void onNetChanged() {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		FragmentManager fragmentManager = getFragmentManager();
		// The upper 16 bits select a fragment by position plus one. For example, requestCode
		// 0x00020005 gives index 2, then 1, so the fragment at position 1 receives code 5. Codes
		// below 65536 give index 0 and are ignored here.
		int index = requestCode >> 16;
		if (index != 0) {
			index--;
			// Stops without dispatching if there is no fragment list or the decoded position lies
			// outside it.
			if (fragmentManager.getFragments() == null || index < 0 || index >= fragmentManager.getFragments().size()) {
				return;
			}
			Fragment frag = fragmentManager.getFragments().get(index);
			if (frag != null) {
				dispatchActivityResult(frag, requestCode, resultCode, intent);
			}
			return;
		}
	}

	private void dispatchActivityResult(Fragment frag, int requestCode, int resultCode, Intent intent) {
		// Delivers the lower 16 bits, then recurses into every non-null entry of the list from
		// getChildFragmentManager().getFragments(). Each level receives the full code and masks it again.
		frag.onActivityResult(requestCode & 0xffff, resultCode, intent);
		// Delivers the result to nested child fragments as well, not just to the fragment at the
		// decoded position.
		List<Fragment> lst = frag.getChildFragmentManager().getFragments();
		if (lst != null) {
			for (Fragment fragment : lst) {
				if (fragment != null) {
					dispatchActivityResult(fragment, requestCode, resultCode, intent);
				}
			}
		}
	};
}
