/*
 * Shows a paged review of a homework's answered topics. onContentViewSet wires the views, reads
 * the intent extras and, if the network is up, calls updateData, whose success callback hands the
 * response to messageHandler. The handler builds the pager adapter over the topic list, jumps to
 * the page whose topic id was passed in, and adds a listener that can close the screen on the last
 * page. The timer button opens a popup whose collect, scratch-pad and error-report buttons act on
 * the pager's current item. The timer and next-page actions therefore wait until mAnswerData has
 * been loaded.
 */
package com.js.student.platform.base.activity.work.doWork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.MainTopicList;
import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.TopicParsingResponse;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.AnswerPagerAdapter;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DepthPageTransformer;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.ChronographPopup;
import com.js.student.platform.base.view.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 作题结果Activity
 */
public class AnswerResultActivity extends BaseActivity implements PopupWindow.OnDismissListener{

    /**
     * Shown instead of starting a load when isNetConneted is false during onContentViewSet.
     */
    private ViewGroup netProblemView;
    private ImageView backButton;
    private ImageView chronographButton;
    /**
     * What-code of the message that carries a TopicParsingResponse with code 1001 from the request
     * callback to messageHandler.
     */
    private static final int MSG_LOAD_ANSWERS = 123;
    /**
     * Built in initHandler. It must exist before updateData's success callback posts to it, which
     * is why onContentViewSet calls initHandler before updateData.
     */
    private Handler messageHandler;
    private static final int REQUEST_CODE_ANSWER = 1234;
    /**
     * 根view
     */
    ViewGroup rootView;
    /**
     * 作题结果数据
     */
    private TopicParsingResponse mAnswerData;

    /**
     * On click it moves the pager forward one page, or closes the screen when already on the last
     * page.
     */
    private LinearLayout nextPageButton;

    /**
     * 自定义PagerAdapter
     */
    public AnswerPagerAdapter mAnswerAdapter;
    /**
     * viewpager
     */
    public ViewPager mViewPager;
    /**
     * FragmentManager对象
     */
    FragmentManager fragmentManager;
    /**
     * 作业ID
     */
    public String mStrWorkId;
    /**
     * 作业类别
     */
    public String mStrWorkTpye;
    /**
     * 作业类型
     */
    public String mStrTpyeId;
    /**
     * 当前唯一id
     */
    public String mStrUUid;
    /**
     * 上次保存的页码
     */
    int mSavedPageIndex = -1;
    /**
     * 是否已停止拖动
     */
    Boolean mScrollSettled = true;
    /**
     * 上次viewpager的页码
     */
    int mLastPageIndex = 0;
    /**
     * viewpager滑动的方向 0 翻到下一页 1 翻到上一页
     */
    int mScrollDirection = -1;
    /**
     * 作题的主题ID
     */
    public String mStrTopicId;
    /**
     * Sent as answer_type by updateData. When the extra is missing or empty, initData replaces it
     * with the session token.
     */
    public String mAnswerType;
    public String mTypeId;
    /**
     * 传递过来的目录数据
     */
    public ArrayList<MenuInfo> mMenuInfoList;
    /**
     * A new popup is built on every timer click. The collect request's success path dismisses
     * whichever instance is current.
     */
    ChronographPopup chronographPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 使屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_answer_result);
        // 注册当前Activity
        application.add(this);
    }

    /**
     * Order matters here. Views and listeners come first, then initData so the request fields are
     * filled, then initHandler so messageHandler is ready before updateData can deliver a result.
     * The empty adapter made here is replaced once data arrives.
     */
    @Override
    protected void onContentViewSet() {

        // 根view
        rootView = (ViewGroup)findViewById(R.id.activity_answer_result);
        // viewpager
        mViewPager = (ViewPager)findViewById(R.id.answer_work_viewpager);
        // 获取FragmentManager对象
        fragmentManager = getSupportFragmentManager();
        // 自定义PagerAdapter初始化
        mAnswerAdapter = new AnswerPagerAdapter(fragmentManager);
        // 下一页按钮
        nextPageButton = (LinearLayout)findViewById(R.id.next_page);
        nextPageButton.setOnClickListener(this);
        // 自适应
        ScreenAdapter.adaptViewTreeDefault(rootView);

        // 初始化无网络状态界面
        findViews();
        // 事件监听初始化
        initListeners();
        // 获取传递过来的参数
        initData();
        // handler初始化
        initHandler();
        // Without a network no request is sent, so mAnswerData stays null and the timer and
        // next-page buttons do nothing.
        if (isNetConneted) {
            // 有网络
            netProblemView.setVisibility(View.GONE);
            // 刷新数据
            updateData();
        }else{
            // 没网络
            netProblemView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 支持没有网络模块的初始化
     */
    private void findViews(){
        netProblemView = (ViewGroup)findViewById(R.id.net_problem);
        backButton = (ImageView)findViewById(R.id.do_spoken_back);
        chronographButton = (ImageView)findViewById(R.id.do_work_chronograph_control);
    }

    /**
     * Back, timer and network-problem clicks all go to this activity's onClick, which tells them
     * apart by view id.
     */
    public void initListeners(){
        backButton.setOnClickListener(this);
        chronographButton.setOnClickListener(this);
        netProblemView.setOnClickListener(this);
    }

    /**
     * The Handler is created without an explicit Looper, so it is bound to the thread that runs
     * onContentViewSet.
     */
    private void initHandler(){
        messageHandler = new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg){
                switch(msg.what){
                    case MSG_LOAD_ANSWERS:
                        // 作题页面数据获取完成
                        mAnswerData = (TopicParsingResponse)msg.obj;
                        LoadingDialogUtils.hideLoading();
                        // A missing or empty topic list becomes a one-element list holding a blank
                        // MainTopicList. The pager then still shows one page, and later
                        // get(getCurrentItem()) calls find an item at index 0.
                        if (mAnswerData.getMainTopicList() == null
                                || mAnswerData.getMainTopicList().size() == 0) {
                            // 空白页
                            ArrayList<MainTopicList> mainTopicLists = new ArrayList<>();
                            MainTopicList mainTopicList = new MainTopicList();
                            mainTopicLists.add(mainTopicList);
                            mAnswerData.setMainTopicList(mainTopicLists);
                        }
                        // Only the work type "1" builds the adapter with true. Any other value,
                        // null included, gives false.
                        if ( "1".equals(mStrWorkTpye) ) {
                            mAnswerAdapter = new AnswerPagerAdapter(fragmentManager, mAnswerData,
                                    true, mMenuInfoList);
                        } else {
                            mAnswerAdapter = new AnswerPagerAdapter(fragmentManager, mAnswerData,
                                    false, mMenuInfoList);
                        }
                        // 预加载 1 页
                        mViewPager.setOffscreenPageLimit(1);
                        // 设置viewpager的adapter
                        mViewPager.setAdapter(mAnswerAdapter);
                        // 循环找到任务试卷列表中指定的topicid从而设置初始页
                        for (int i = 0; i < mAnswerData.getMainTopicList().size(); i++) {
                            // Every matching topic id moves the pager, so with duplicate ids the
                            // last match wins. If nothing matches, or mStrTopicId is null or
                            // empty, the pager stays on page 0.
                            if ( mStrTopicId != null && !"".equals(""+ mStrTopicId )
                                    && mAnswerData.getMainTopicList().get(i).getMainTopicId() != null
                                    && !"".equals(""+mAnswerData.getMainTopicList().get(i).getMainTopicId())
                                    && mStrTopicId.equals(mAnswerData.getMainTopicList().get(i)
                                                    .getMainTopicId()) ) {
                                mViewPager.setCurrentItem(i);
                            }
                        }
                        // 页面切换监听和动画效果
                        mViewPager.addOnPageChangeListener(new PageChangeListener());
                        mViewPager.setPageTransformer(true, new DepthPageTransformer());
                        break;
                    default:
                        break;
                }
                // Returning false also lets the Handler run its own handleMessage, which does
                // nothing on a plain Handler.
                return false;
            }
        });
    }

    /**
     * 获取传递过来的参数
     */
    public void initData(){
        // 当前唯一id
        mStrUUid = dataService.getServerUuid();
        // 获取传递过来的参数
        Intent intent = getIntent();
        // 作业ID
        mStrWorkId =  intent.getStringExtra(AppConstants.ORAL_REPORT_WORK_ID);
        // 作业类别（根据此参数判断是否显示同步批改）
        mStrWorkTpye = intent.getStringExtra(AppConstants.ORAL_REPORT_WORK_TYPE);
        // 作业类型
        mStrTpyeId = intent.getStringExtra(AppConstants.ORAL_REPORT_TYPE_ID);
        // 作题的主题ID
        mStrTopicId = intent.getStringExtra(AppConstants.HELP_TOPIC_ID);
        mAnswerType = intent.getStringExtra(AppConstants.HELP_ANSWER_TYPE);
        mTypeId = intent.getStringExtra("mTypeId");
        if ( mAnswerType == null || "".equals(mAnswerType)){
            mAnswerType = SessionData.getInstance().getToken();
        }
        // 传递过来的目录数据
        mMenuInfoList = (ArrayList<MenuInfo>) intent.getSerializableExtra("mMenuInfoList");
    }

    /**
     * 从服务器端获取作题结果数据
     */
    public void updateData(){
        // Two loading indicators are opened here; both the success and failure paths close both.
        showLoadingDialog();
        Map<String, String> params = new HashMap<String, String>();
        // 当前唯一id
        params.put(RequestKeys.SERVER_UUID, mStrUUid);
        // 作业ID
        params.put("work_id", mStrWorkId);
        // 作业类别
        params.put("work_type", mStrWorkTpye);
        // 作业类型ID
        params.put(RequestKeys.TYPE_ID, mStrTpyeId);
        // After initData this value is non-empty unless the session token itself is null or empty,
        // so answer_type is normally sent.
        if (mAnswerType != null && !"".equals(mAnswerType)){
            params.put("answer_type", mAnswerType);
        }
        String url = dataService.getBaseUrl() + "/" + "spr/mob/stu/work/getTopicParsing";
        LoadingDialogUtils.showLoading(this);
        RequestHelper.postRequest(url, params, 39,
                this, new RequestHelper.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, HeadersResponse headers) {
                        // Only a TopicParsingResponse with code 1001 reaches the handler. Other
                        // codes toast the server's message, and any other object or a null gives
                        // the common error.
                        if (data != null && data instanceof TopicParsingResponse) {
                            TopicParsingResponse resp = (TopicParsingResponse)data;
                            if (resp.getCode() == 1001) {
                                // Handing the response to messageHandler moves the adapter and
                                // pager setup onto the handler's thread, whatever thread this
                                // callback runs on.
                                Message msg = messageHandler.obtainMessage();
                                msg.what = MSG_LOAD_ANSWERS;
                                msg.obj = resp;
                                messageHandler.sendMessage(msg);
                            } else {
                                ToastUtil.showToast(AnswerResultActivity.this,
                                        resp.getMessage());
                            }
                        } else {
                            ToastUtil.showCommonError(AnswerResultActivity.this);
                        }
                        LoadingDialogUtils.hideLoading();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure() {
                        ToastUtil.showCommonError(AnswerResultActivity.this);
                        LoadingDialogUtils.hideLoading();
                        dismissLoadingDialog();
                    }
                });
    }

    /**
     * The timer and next-page cases both return early while mAnswerData is null. Only back works
     * before the first successful load.
     */
    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.do_work_chronograph_control:
                // 计时工具
                if (mAnswerData == null) {
                    break;
                }
                // The popup's three button listeners read mViewPager.getCurrentItem() when tapped,
                // not when the popup opened. They therefore act on whatever page is current at
                // that moment.
                chronographPopup = new ChronographPopup(this);
                // 设置收藏按钮的状态
                chronographPopup.setCollectState(mAnswerData.getMainTopicList().get(mViewPager
                        .getCurrentItem()).getIsCollection());
                chronographPopup.showAt(findViewById(R.id.do_work_chronograph_control));
                // 收藏按钮
                chronographPopup.collectButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        mSavedPageIndex = mViewPager.getCurrentItem();
                        // The request asks for the opposite of the stored flag: 0 sends "1" to
                        // collect, and any other value sends "0". The local flag is flipped only
                        // after the server confirms.
                        if (mAnswerData.getMainTopicList().get(mViewPager.getCurrentItem()).getIsCollection() == 0) {
                            updateCollection(mAnswerData.getMainTopicList().get(mViewPager
                                    .getCurrentItem()).getMainTopicId(), "1");
                        } else {
                            updateCollection(mAnswerData.getMainTopicList().get(mViewPager
                                    .getCurrentItem()).getMainTopicId(), "0");
                        }

                    }
                });

                // 草稿纸按钮
                chronographPopup.scribbleButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // The scratch pad is opened with no extras, so it keeps nothing tied to
                        // the current topic.
                        startActivity(new Intent(AnswerResultActivity.this,
                                ScribblingPadActivity.class));
                    }
                });

                // 题目纠错按钮
                chronographPopup.errorButton.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v){
                        // 跳转题目纠错界面
                        Intent intent = new Intent(AnswerResultActivity.this,
                                TopicErrorActivity.class);
                        // 作业ID
                        intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, mStrWorkId);
                        // 主题ID
                        intent.putExtra(AppConstants.HELP_TOPIC_ID, mAnswerData.getMainTopicList().get(mViewPager
                                        .getCurrentItem()).getMainTopicId());
                        startActivity(intent);
                    }
                });
                break;
            case R.id.next_page:
                if (mAnswerData == null) {
                    break;
                }
                // With 5 topics, pages 0 to 3 advance by one. On page 4 (size - 1) the toast shows
                // and the activity finishes.
                if (mViewPager.getCurrentItem() < mAnswerData.getMainTopicList().size() - 1) {
                    int currentPage = mViewPager.getCurrentItem();
                    currentPage += 1;
                    mViewPager.setCurrentItem(currentPage);
                } else {
                    Toast.makeText(AnswerResultActivity.this, "已经是最后一题", Toast.LENGTH_LONG).show();
                    finish();
                }
                break;
            case R.id.do_spoken_back:
                finish();
                break;
        }

    }

    /**
     * 更新收藏状态
     * @param topicId 主题ID
     * @param collectionType 收藏的类型 0（未收藏） 1（收藏）
     */
    private void updateCollection(String topicId, String collectionType){
        // Shows the loading dialog and posts the topic id and collection type. On a code-1001
        // reply it flips both the SessionData status and the current topic's isCollection flag,
        // then closes the popup.
        showLoadingDialog();
        Map<String, String> params = new HashMap<String, String>();
        // 当前唯一id
        params.put(RequestKeys.SERVER_UUID, mStrUUid);
        // 主题ID
        params.put(RequestKeys.TOPIC_ID, topicId);
        // 收藏的类型 0（未收藏） 1（收藏）
        params.put(RequestKeys.COLLECTION_TYPE, collectionType);
        String url = dataService.getBaseUrl() + "/" + "spr/mob/stu/work/collection";
        Logger.logInfo("updateData", url + "?" + "server_uuid=" + mStrUUid + "&" + "topic_id="
                        + topicId + "&" + "collection_type" + collectionType);
        RequestHelper.postRequest(url, params, 39,
                this, new RequestHelper.ResponseListener() {
                    @Override
                    public void onSuccess(Object data, HeadersResponse headers) {
                        // The collection reply is also expected as a TopicParsingResponse. Any
                        // other object or a null gives the common error.
                        if (data != null && data instanceof TopicParsingResponse) {
                            TopicParsingResponse resp = (TopicParsingResponse)data;
                            if (resp.getCode() == 1001) {
                                // 更新状态
                                if (SessionData.getInstance().getStatus() == 0) {
                                    SessionData.getInstance().setStatus(1);
                                } else {
                                    SessionData.getInstance().setStatus(0);
                                }
                                // 刷新页面
                                if (mAnswerData.getMainTopicList().get(mViewPager.getCurrentItem())
                                        .getIsCollection() == 0) {
                                    // Flipping the local flag keeps the popup's next
                                    // setCollectState call and the next request's direction in
                                    // step with the server.
                                    mAnswerData.getMainTopicList().get(mViewPager.getCurrentItem())
                                            .setIsCollection(1);
                                    Toast.makeText(AnswerResultActivity.this,
                                            getResources().getString(R.string.text_collection_make),
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    mAnswerData.getMainTopicList().get(mViewPager.getCurrentItem())
                                            .setIsCollection(0);
                                    Toast.makeText(AnswerResultActivity.this, getResources()
                                            .getString(R.string.text_notcollection_make),
                                            Toast.LENGTH_SHORT).show();
                                }
                                // chronographPopup is set here, because this request is only
                                // started from that popup's collect button.
                                chronographPopup.dismiss();
                                LoadingDialogUtils.hideLoading();
                                dismissLoadingDialog();
                            } else {
                                ToastUtil.showToast(AnswerResultActivity.this, resp.getMessage());
                            }
                            LoadingDialogUtils.hideLoading();
                            dismissLoadingDialog();
                        } else {
                            ToastUtil.showCommonError(AnswerResultActivity.this);
                        }
                        LoadingDialogUtils.hideLoading();
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure(){
                        ToastUtil.showCommonError(AnswerResultActivity.this);
                        LoadingDialogUtils.hideLoading();
                        dismissLoadingDialog();
                    }
                });
    }

    @Override
    public void onDismiss(){

    }


    /**
     * 页面切换监听
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Records the direction of each page change: a higher index sets 0 and a lower one sets 1.
         * For example, going from page 2 to page 3 gives mScrollDirection 0 and mLastPageIndex 3.
         */
        @Override
        public void onPageSelected(int position) {
            // 根据页码判断滑动方向(position 当前页码)
            if (position != mLastPageIndex) {
                if (position > mLastPageIndex) {
                    mScrollDirection = 0;
                    mLastPageIndex = position;
                } else if (position < mLastPageIndex) {
                    mScrollDirection = 1;
                    mLastPageIndex = position;
                }
            }
        }

        /**
         * States 0, 1 and 2 match ViewPager's idle, dragging and settling states. mScrollSettled
         * is false only between the start of a drag and the next settling or idle state.
         */
        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case 0:
                    // 不滑动
                    Logger.logInfo("mViewPager.getCurrentItem", "===="
                            + mViewPager.getCurrentItem()  + "===="
                            + mLastPageIndex + "=====" + mScrollDirection);
                    // The activity closes only when the pager goes idle straight from a drag with
                    // no settling step, as when a drag ends where it began, while on the last
                    // page. Reaching the last page by a swipe passes through settling first and
                    // does not close it.
                    if (!mScrollSettled) {
                        if (mViewPager.getCurrentItem() == mAnswerData.getMainTopicList()
                                .size() - 1) {
                            finish();
                        }
                    }
                    mScrollSettled = true;
                    break;
                case 1:
                    // 滑动
                    mScrollSettled = false;
                    break;
                case 2:
                    // 滑动结束
                    mScrollSettled = true;
                    break;
            }

        }
    }

}
