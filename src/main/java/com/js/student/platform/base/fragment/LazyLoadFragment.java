/*
 * Base class for fragments that build their views only when first shown. onStart and
 * setUserVisibleHint both call loadIfVisible, which runs initViews once the fragment is started
 * and visible, then onLazyLoad on later visible passes, until onDestroyView resets the flags.
 * onCreate registers the fragment as NetStateReceiver's static network listener. When offline,
 * onCreate also starts a NoNetTip timer, and its message 2000 calls onRefresh. onActivityResult
 * sends results whose request code carries a nested-fragment index to that fragment and all its
 * children.
 */
package com.js.student.platform.base.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.service.push.NetStateReceiver;
import com.js.student.platform.base.timer.NoNetTip;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.data.ExamItemData;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.List;

/**
 * Fragment 懒加载
 */
public abstract class LazyLoadFragment extends Fragment implements View.OnClickListener, NetStateReceiver.NetChangeListener {

    /**
     * 当前activity
     */
    protected BaseActivity activity = null;
    /**
     * Set in onStart and cleared in onDestroyView. While it is false, a visibility hint cannot
     * hand a missing view to initViews.
     */
    protected boolean started = false;

    private View rootView;
    /**
     * True once initViews has run for the current view. It is reset in onDestroyView so that a
     * recreated view is set up again.
     */
    protected boolean loaded = false;
    protected ExamItemData presenter;

    private NoNetTip timer;
    /**
     * Sampled once in onCreate to decide whether the offline timer starts.
     */
    public boolean hasNetwork;
    private Handler handler;
    protected final String tag = "LazyLoadFragment";

    @Override
    public void onAttach(Context context) {
        Logger.logInfo("onAttach");
        // Set before super.onAttach. The cast throws ClassCastException unless the host extends
        // BaseActivity.
        activity = (BaseActivity) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.logInfo("onCreate");
        super.onCreate(savedInstanceState);
        presenter = PreferenceConfig.getInstance(activity);
        ScreenAdapter.init(activity);
        hasNetwork = NetworkUtils.isNetworkAvailable(activity);
        // The static slot holds one listener, so the most recently created fragment replaces any
        // earlier one. onDestroy clears it only if it still points here.
        NetStateReceiver.fragmentListener = this;
        // The handler must exist before startTimer passes it to NoNetTip.
        initHandler();
        startTimer();
    }

    private void startTimer() {
        if (!hasNetwork) {
            timer = new NoNetTip(handler);
            timer.start();
        }
    }

    private void initHandler() {
        handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                // Only message 2000 calls onRefresh. Returning false lets the Handler go on to its
                // own handleMessage.
                if (msg.what == 2000) {
                    onRefresh();
                }
                return false;
            }
        });
    }

    public void onRefresh() {

    }

    /**
     * fragment布局文件id
     */
    protected abstract int getLayoutId();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    /**
     * 用来初始化View
     *
     * @param rootView
     */
    protected abstract void initViews(View rootView);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Logger.logInfo("onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        Logger.logInfo("onDestroy");
        super.onDestroy();
        // The timer exists only if the fragment was created while offline.
        if (timer != null) {
            timer.stop();
        }
        if (NetStateReceiver.fragmentListener == this) {
            NetStateReceiver.fragmentListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        Logger.logInfo("onDestroyView");
        super.onDestroyView();
        // Clearing both flags makes the next visible onStart call initViews on the new view.
        started = false;
        loaded = false;
    }

    @Override
    public void onDetach() {
        Logger.logInfo("onDetach");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.logInfo("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.logInfo("onResume");
        super.onResume();
    }

    @Override
    public void onStart() {
        Logger.logInfo("onStart");
        // started is set before the check, so a fragment that is already visible loads here.
        started = true;
        loadIfVisible();
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.logInfo("onStop");
        super.onStop();
    }

    @Override
    public void netChanged() {
        onNetworkReady();
    }

    /**
     * 网络状态变化时执行
     */
    public void onNetworkReady() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FragmentManager manager = getFragmentManager();
        // 高16位为嵌套fragment的序号+1
        int index = requestCode >> 16;
        // Zero means the code carries no nested index, so nothing is passed on. For example,
        // 0x20005 gives index 2, and after the decrement, fragment 1 of this manager receives code
        // 5.
        if (index != 0) {
            index--;
            // Drops results whose index falls outside this manager's current fragment list.
            if (manager.getFragments() == null || index < 0 || index >= manager.getFragments().size()) {
                return;
            }
            Fragment fragment = manager.getFragments().get(index);
            if (fragment != null) {
                dispatchResult(fragment, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Passes on the low 16 bits as the request code, then recurses into every child fragment, so
     * the whole subtree sees the result.
     */
    private void dispatchResult(Fragment fragment, int requestCode, int resultCode, Intent data) {
        fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
        List<Fragment> list = fragment.getChildFragmentManager().getFragments();
        if (list != null) {
            for (Fragment innerFragment : list) {
                if (innerFragment != null) {
                    dispatchResult(innerFragment, requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    private void loadIfVisible() {
        // A hint that comes before onStart is ignored here; onStart repeats the check later.
        if (started) {
            // The first pass while visible hands getView() to initViews and marks loaded.
            // onLazyLoad runs only on later passes, once loaded is already true.
            if (getUserVisibleHint() && !loaded) {
                initViews(getView());
                loaded = true;
            } else if (getUserVisibleHint()) {
                onLazyLoad();
            }
        }
    }

    protected void showToast(String msg) {
        // Null or empty messages show nothing.
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    protected void onLazyLoad() {

    }

    protected View getRootView() {
        return rootView;
    }

    protected <T extends View> T findView(int id) {
        // Needs onCreateView to have run first; rootView is null before that.
        return getRootView().findViewById(id);
    }
}
