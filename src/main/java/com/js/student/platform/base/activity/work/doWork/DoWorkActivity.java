/*
 * Runs one homework session: it loads the work's groups, picks a star-level or preparation unit,
 * fetches that unit's questions and shows them one page each in a ViewPager while a Chronometer
 * counts the time spent. onContentViewSet starts the chain with updateData, and the reply reaches
 * timerHandler as MSG_WORK_LOADED. setupAnswerSheet then builds the answer-sheet popup, and
 * markStarPrepared calls requestStarPrepareList, whose reply comes back as MSG_QUESTION_LOADED.
 * setupQuestionPager then builds the answer records and the pager. The answer records live both in
 * mTResultInfoList and in the SessionData singleton. The chronometer's displayed text is read back
 * to pause, resume and save the elapsed time. On leaving or switching units, uploadWorkTime writes
 * the records and times to StarPreCache and StudentCacheDb.
 */
package com.js.student.platform.base.activity.work.doWork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ClassScoreInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.MainTopicList;
import com.js.student.platform.api.entity.MainTopicResultInfo;
import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.api.entity.OptionInfo;
import com.js.student.platform.api.entity.QuestionList;
import com.js.student.platform.api.entity.SubTopicInfo;
import com.js.student.platform.api.entity.TopicListInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.SpokenWorkResponse;
import com.js.student.platform.api.response.TopicParsingResponse;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.activity.work.SpokenWorkDetailsActivity;
import com.js.student.platform.base.activity.work.WorkHelpActivity;
import com.js.student.platform.base.adapter.SpokenPopupAdapter;
import com.js.student.platform.base.adapter.TopicPagerAdapter;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.bean.WorkTime;
import com.js.student.platform.base.bean.WorkType;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.cache.dispatch.StarPreCache;
import com.js.student.platform.base.fragment.QuestionFragment;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DepthPageTransformer;
import com.js.student.platform.base.utils.DialogHelper;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PopupUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.ChronographPopup;
import com.js.student.platform.base.view.ViewHelper;
import com.js.student.platform.base.view.WindowStyleHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 做作业界面
 *
 */
public class DoWorkActivity extends BaseActivity implements PopupWindow.OnDismissListener {

    /**
     * The chronometer's shown text is the single record of elapsed work time: startTiming,
     * uploadWorkTime, onBackSaveTime and getWorkTime all parse it rather than keeping a separate
     * counter.
     */
    public Chronometer mCnTime;// 计时器

    /**
     * Stays null until the question list arrives, so the click handlers for next and the tool
     * popup return early while it is null.
     */
    private TopicParsingResponse questionData;
    /**
     * Answer records built by buildResultList, possibly replaced by cached ones, and mirrored into
     * SessionData; uploadWorkTime re-reads them from SessionData before saving.
     */
    public ArrayList<MainTopicResultInfo> mTResultInfoList;

    public LinearLayout mNext;
    public RelativeLayout mNextQuestion;//下一题
    private ImageView workHelpIcon;
    private ImageView answerSheetIcon;
    //底部
    private ViewGroup rootLayout;
    private ViewGroup netProblemLayout;
    private ImageView backIcon;
    public Button mBtnTimeControl;
    public RelativeLayout mRelativeLayoutDoWork;

    public Button btn;

    public String mStrUUid;// UUid
    public String mStrWorkId;
    /**
     * 0 means the work has no help page and a toast says so; 1 opens WorkHelpActivity; the intent
     * default is 0.
     */
    private int helpType;// 是否有作业帮助
    private ViewPager questionPager;
    private TopicPagerAdapter pagerAdapter;

    private View answerSheetView;
    private ExpandableListView answerSheetList;
    public FragmentManager mFragmentManager;

    /**
     * what codes the network callbacks use to hand results to timerHandler; MSG_WORK_LOADED
     * carries a SpokenWorkResponse and MSG_QUESTION_LOADED a TopicParsingResponse in msg.obj.
     */
    private static final int MSG_WORK_LOADED = 0x007B; // 作业类型列表的返回结果
    private static final int MSG_QUESTION_LOADED = 0x04D2; // 题目列表的返回结果
    private Handler timerHandler;// 在主线程处理请求返回的结果

    private boolean hasLoaded;

    /**
     * Chronometer text read right after the timer starts for a load, used by calculateEndTime as
     * the starting reading paired with the server start time.
     */
    private String elapsedText = "";// 耗时
    private SpokenWorkResponse workData;
    private List<WorkType> workGroups;
    public String mAnswerType;
    public String mStarStatus;
    /**
     * True while the student is timing, false while paused or offline; showDoStopWornDialog only
     * offers to resume when this is false.
     */
    private Boolean spokenStarted = false;

    /**
     * Full-screen overlay shown while paused, so taps on the questions reach it and bring up the
     * resume prompt instead.
     */
    private View stopView;

    public WorkTime workTime;

    /**
     * Pager index to return to when setupQuestionPager next rebuilds the pager; the collect button
     * stores the current page here, and -1 means no page is pending.
     */
    int pendingPage = -1;

    /**
     * what 12 advances like the next button, and what 22 resets the panels of the fragment on the
     * current page. Returning false lets the Handler's own handleMessage run afterwards.
     */
    public Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 12:
                    nextPage();
                    break;
                case 22:
                    pagerAdapter.pages.get(questionPager.getCurrentItem()).resetPanels();
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_do_work);
        application.add(this);
        // Keeps the screen on for the whole timed session and starts with the soft keyboard
        // hidden, resizing the layout when it does appear.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//不休眠
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);// 关闭软键盘
        WindowStyleHelper.apply(this);
    }

    private void initTimerHandler() {
        // Handler(Callback) binds to the looper of the thread that calls initTimerHandler, so
        // network replies posted here are handled on that thread. onDismiss also reuses it for its
        // delayed re-enable.
        timerHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_QUESTION_LOADED:
                        questionData = (TopicParsingResponse) msg.obj;
                        // A work with no topics still gets one blank MainTopicList. That gives the
                        // pager a page and gives the get(0) lookups in setupQuestionPager and
                        // showNextQuestion an element. Its null id also skips the cache restore.
                        if (questionData.getTopicCount() == null || "0".equals(questionData.getTopicCount())) {
                            ArrayList<MainTopicList> questionList = new ArrayList<MainTopicList>();
                            questionList.add(new MainTopicList());
                            questionData.setMainTopicList(questionList);
                            mNextQuestion.setVisibility(View.GONE);
                        } else {
                            mNextQuestion.setVisibility(View.VISIBLE);
                        }


                        // The cache holds elapsed milliseconds as text, or "" when nothing was
                        // saved. Setting the base that far in the past makes the timer resume from
                        // it: "90000" gives a base of now minus 90000 and the display shows 01:30.
                        String savedTime = StarPreCache.loadStarPreWorkTime(DoWorkActivity.this, mStrUUid, mStrWorkId, mStrTypeId);
                        Logger.logInfo("savedTime", "===" + savedTime);
                        if (!savedTime.equals("")) {
                            mCnTime.setBase(SystemClock.elapsedRealtime() - Long.parseLong(savedTime));
                        }
                        // The timer starts only once questions are in hand, so time spent loading
                        // is not counted.
                        LoadingDialogUtils.hideLoading();
                        mCnTime.start();
                        elapsedText = mCnTime.getText().toString();
                        setupQuestionPager();
                        break;
                    case MSG_WORK_LOADED:
                        workData = (SpokenWorkResponse) msg.obj;
                        LoadingDialogUtils.hideLoading();
                        mCnTime.start();// 开始
                        elapsedText = mCnTime.getText().toString();
                        // Only the work list is shown here; the questions come later, because
                        // setupAnswerSheet's markStarPrepared sends the second request.
                        setupAnswerSheet();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Rebuilds fresh records from the question tree, then overlays any answers cached for this
     * user, work and type. The cache is only consulted when the first topic has an id, which skips
     * the blank placeholder page made for an empty work.
     */
    private void setupQuestionPager() {
        if (SessionData.getInstance().getRecords().size() == 0) {
            buildResultList(questionData);
        } else {
            buildResultList(questionData);
        }

        if (questionData.getMainTopicList().get(0).getMainTopicId() != null) {
            mTResultInfoList = StarPreCache.loadStarPreTopics(this, mTResultInfoList, mStrUUid, mStrWorkId, mStrTypeId);
        }
        // SessionData must hold the final list, cached or fresh, because the question fragments
        // and uploadWorkTime read the records from there.
        SessionData.getInstance().setRecords(mTResultInfoList);
        //请求解析数据后，然后加载本地保存的数据

        if ("yes".equals(mStarStatus)) {
            pagerAdapter = new TopicPagerAdapter(mFragmentManager, questionData, true);
        } else {
            pagerAdapter = new TopicPagerAdapter(mFragmentManager, questionData, false);
        }

        // Keeps one page on each side alive, so the neighbouring question fragments are not
        // recreated on every swipe.
        questionPager.setOffscreenPageLimit(1);
        questionPager.setAdapter(pagerAdapter);
        questionPager.addOnPageChangeListener(new PageChangeListener());
        questionPager.setPageTransformer(true, new DepthPageTransformer());
        // After setCurrentItem the Next visibility is recomputed for the restored page by
        // showNextQuestion below.
        if (pendingPage != -1) {
            questionPager.setCurrentItem(pendingPage);
        }
        showNextQuestion();
        // Resets the collect toggle state; updateCollection flips it to 0 on the first success,
        // since -1 is not 0, then to 1, and so on.
        SessionData.getInstance().setStatus(-1);
        pendingPage = -1;

        Logger.logInfo("LoadingDialog", "?dismissLoadingDialog=");
        dismissLoadingDialog();
    }

    /**
     * Group order is fixed as star, spoken, preparation, and onQuestionSelected relies on it:
     * index 0 is star, 1 spoken, anything else preparation.
     */
    private void setupAnswerSheet() {
        mCnTime.start();
        spokenStarted = true;
        workGroups = new ArrayList<WorkType>();
        workGroups.add(workData.getStarWork());
        workGroups.add(workData.getSpokenWork());
        workGroups.add(workData.getPrepareWork());

        // Runs before the groups are published, so the question request is already under way when
        // the answer sheet is filled.
        markStarPrepared();

        SessionData.getInstance().setGroups(workGroups);
        final SpokenPopupAdapter adapter = new SpokenPopupAdapter(DoWorkActivity.this, workGroups, mStrWorkId, mStrUUid);
        answerSheetList.setAdapter(adapter);
        answerSheetList.setGroupIndicator(null);
        answerSheetList.setFocusable(true);
        // Every group is expanded once, and the group-click listener below returns true to consume
        // the click, so groups can never be collapsed.
        for (int i = 0; i < workGroups.size(); i++) {
            answerSheetList.expandGroup(i);
        }
        adapter.setListener(new ItemClickListener());

        answerSheetList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });

    }

    /**
     * Picks the unit whose questions this screen will show and requests them. Only the first match
     * is used. If no unit matches, no question request is sent and the pager keeps its empty
     * adapter.
     */
    private void markStarPrepared() {
        // Star mode takes the first star unit that is uncommitted ("0") and in progress ("1") and
        // whose title equals one of the three level strings. A type id passed in the intent wins
        // over the unit's own id.
        if ("yes".equals(mStarStatus)) {// 专项查看答题结果
            for (int j = 0; j < workData.getStarWork().getUnits().size(); j++) {
                if (getString(R.string.text_start1).equals(workData.getStarWork().getUnits().get(j).getTypeTitle())
                        && "0".equals(workData.getStarWork().getUnits().get(j).getIsCommit())
                        && "1".equals(workData.getStarWork().getUnits().get(j).getProgressStatus())) {
                    if ("".equals(mStrTypeId)) {
                        mStrTypeId = workData.getStarWork().getUnits().get(j).getTypeId();
                    }
                    requestStarPrepareList("1", mStrTypeId);
                    // Each level marks itself and every lower level with false; a level-3 match
                    // writes start3, start2 and start1.
                    mStarPreSpokenMap.put("start1", false);
                    break;
                } else if (getString(R.string.text_start2).equals(workData.getStarWork().getUnits().get(j).getTypeTitle())
                        && "0".equals(workData.getStarWork().getUnits().get(j).getIsCommit())
                        && "1".equals(workData.getStarWork().getUnits().get(j).getProgressStatus())) {
                    if ("".equals(mStrTypeId)) {
                        mStrTypeId = workData.getStarWork().getUnits().get(j).getTypeId();
                    }
                    requestStarPrepareList("1", mStrTypeId);
                    mStarPreSpokenMap.put("start2", false);
                    mStarPreSpokenMap.put("start1", false);
                    break;
                } else if (getString(R.string.text_start3).equals(workData.getStarWork().getUnits().get(j).getTypeTitle())
                        && "0".equals(workData.getStarWork().getUnits().get(j).getIsCommit())
                        && "1".equals(workData.getStarWork().getUnits().get(j).getProgressStatus())) {
                    if ("".equals(mStrTypeId)) {
                        mStrTypeId = workData.getStarWork().getUnits().get(j).getTypeId();
                    }
                    requestStarPrepareList("1", mStrTypeId);
                    mStarPreSpokenMap.put("start3", false);
                    mStarPreSpokenMap.put("start2", false);
                    mStarPreSpokenMap.put("start1", false);
                    break;
                } else {
                    continue;
                }
            }

        } else {
            // Preparation mode takes the first uncommitted unit and asks for work_type "3". Each
            // unit passed on the way is marked too: with units committed, committed, uncommitted,
            // the keys preper0, preper1 and preper2 are all set to false and unit 2 is requested.
            for (int j = 0; j < workData.getPrepareWork().getUnits().size(); j++) {
                if ("0".equals(workData.getPrepareWork().getUnits().get(j).getIsCommit())) {
                    if ("".equals(mStrTypeId)) {
                        mStrTypeId = workData.getPrepareWork().getUnits().get(j).getTypeId();
                    }
                    requestStarPrepareList("3", mStrTypeId);
                    mStarPreSpokenMap.put("preper" + j, false);
                    break;
                } else {
                    mStarPreSpokenMap.put("preper" + j, false);
                }
            }

        }


    }

    /**
     * 加载数据
     */
    public void initData() {
        // Fills the ids every later request and cache key uses; it must run before updateData.
        mStrUUid = dataService.getServerUuid();

        Intent intentInit = getIntent();
        mStrTypeId = intentInit.getStringExtra(AppConstants.ORAL_REPORT_TYPE_ID);

        // An absent type id becomes "" so markStarPrepared's empty check lets it choose the unit's
        // own id.
        if (mStrTypeId == null) {
            mStrTypeId = "";
        }

        mStrWorkId = intentInit.getStringExtra(AppConstants.ORAL_REPORT_WORK_ID);
        helpType = intentInit.getIntExtra(AppConstants.ORAL_REPORT_WORK_HELP, 0);

        // "yes" selects star mode; any other value, including a missing extra, means preparation
        // mode throughout the class.
        mStarStatus = intentInit.getStringExtra("StarStatus");

        SessionData.getInstance().setText(mStarStatus);
        mAnswerType = intentInit.getStringExtra(AppConstants.HELP_ANSWER_TYPE);


    }

    /**
     * 将作业数据解析得到的数据赋给作业结果类型
     */
    private void buildResultList(TopicParsingResponse questionData) {

        // With a null or empty topic list, mTResultInfoList is left as it was, and that value is
        // still what SessionData receives.
        if (questionData.getMainTopicList() != null && questionData.getMainTopicList().size() > 0) {
            mTResultInfoList = new ArrayList<MainTopicResultInfo>();
            MainTopicList mainTopicList = null;
            TopicListInfo topicListInfo = null;
            OptionInfo optionInfo = null;
            for (int i = 0; i < questionData.getMainTopicList().size(); i++) {
                mainTopicList = questionData.getMainTopicList().get(i);
                MainTopicResultInfo mainTopicResultInfo = new MainTopicResultInfo();
                mainTopicResultInfo.setMainTopicId(mainTopicList.getMainTopicId());
                mainTopicResultInfo.setMainTopicType(mainTopicList.getMainTopicType());
                mainTopicResultInfo.setId(i);

                ArrayList<SubTopicInfo> subTopicList = null;
                if (mainTopicList.getTopicLists() != null && mainTopicList.getTopicLists().size() > 0) {
                    SubTopicInfo subTopicInfo;

                    subTopicList = new ArrayList<SubTopicInfo>();
                    for (int m = 0; m < mainTopicList.getTopicLists().size(); m++) {
                        topicListInfo = mainTopicList.getTopicLists().get(m);
                        subTopicInfo = new SubTopicInfo();
                        subTopicInfo.setSubTopicId(topicListInfo.getTopicId());
                        subTopicInfo.setSubTopicType(topicListInfo.getTopicType());
                        ArrayList<OptionInfo> itemList = null;
                        if (topicListInfo.getQuestionLists() != null && topicListInfo.getQuestionLists().size() > 0) {
                            itemList = new ArrayList<OptionInfo>();

                            for (int j = 0; j < topicListInfo.getQuestionLists().size(); j++) {
                                QuestionList answerInfo = topicListInfo.getQuestionLists().get(j);
                                optionInfo = new OptionInfo();
                                optionInfo.setOptionId(answerInfo.getQuestionId());
                                itemList.add(optionInfo);
                            }
                            subTopicInfo.setItems(itemList);
                        }
                        subTopicList.add(subTopicInfo);

                    }
                    mainTopicResultInfo.setSubTopics(subTopicList);
                }
                mTResultInfoList.add(mainTopicResultInfo);
            }
        }
        SessionData.getInstance().setRecords(mTResultInfoList);
        SessionData.getInstance().setLabel(mStrWorkId);
    }

    @Override
    protected void onContentViewSet() {

        // Marks the session unfinished before any view or request is set up.
        SessionData.getInstance().setFinished(false);

        rootLayout = (ViewGroup) findViewById(R.id.activity_do_work);
        questionPager = (ViewPager) findViewById(R.id.do_work_viewpager);
        mNext = (LinearLayout) findViewById(R.id.next_ll_dowork);
        mNextQuestion = (RelativeLayout) findViewById(R.id.next_question_re);
        mNext.setOnClickListener(this);
        mFragmentManager = getSupportFragmentManager();
        // An empty adapter keeps pagerAdapter non-null until the question list arrives and
        // setupQuestionPager replaces it.
        pagerAdapter = new TopicPagerAdapter(mFragmentManager);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        stopView = findViewById(R.id.do_work_stop);
        stopView.setVisibility(View.GONE);
        stopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDoStopWornDialog();
            }
        });
        // The order matters. Views are looked up before listeners are attached. initData fills the
        // ids the requests send. initTimerHandler creates the handler their callbacks post to, and
        // only then may updateData start.
        initTobarView();
        initListeners();
        initData();
        initTimerHandler();

        // Offline, no request is sent: the network-problem view shows, the timer button cannot be
        // clicked and the session counts as not started.
        if (isNetConneted) {
            netProblemLayout.setVisibility(View.GONE);
            mBtnTimeControl.setClickable(true);
            updateData();

        } else {
            netProblemLayout.setVisibility(View.VISIBLE);
            mBtnTimeControl.setClickable(false);
            spokenStarted = false;
        }
    }


    public Button getBtnTimeControl() {
        return mBtnTimeControl;
    }

    public void setBtnTimeControl(Button button) {
        this.mBtnTimeControl = button;
    }

    /**
     * 底部控件
     */
    public void initTobarView() {
        netProblemLayout = (ViewGroup) findViewById(R.id.net_problem);
        workHelpIcon = (ImageView) findViewById(R.id.do_spoken_workhelp);
        answerSheetIcon = (ImageView) findViewById(R.id.do_spoken_answersheet);
        mCnTime = (Chronometer) findViewById(R.id.do_spoken_chronograph);
        // Inflated without a parent; it only appears inside the popup that the answer-sheet icon
        // opens.
        answerSheetView = LayoutInflater.from(this).inflate(R.layout.pop_do_spoken_listview, null);
        answerSheetList = (ExpandableListView) answerSheetView.findViewById(R.id.pop_do_spoken_list);
        mBtnTimeControl = (Button) findViewById(R.id.do_spoken_chronograph_control);
        backIcon = (ImageView) findViewById(R.id.do_spoken_back);
        mRelativeLayoutDoWork = (RelativeLayout) findViewById(R.id.rl_do_work_chronograph_control);
    }

    @Override
    protected void onResume() {
        // System.gc only suggests a collection to the VM; it has no effect on the screen's state.
        System.gc();
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        System.gc();
    }

    public void initListeners() {
        // Every bar view routes clicks to onClick, so initTobarView must already have found these
        // views.
        backIcon.setOnClickListener(this);
        workHelpIcon.setOnClickListener(this);
        answerSheetIcon.setOnClickListener(this);
        mBtnTimeControl.setOnClickListener(this);
        mRelativeLayoutDoWork.setOnClickListener(this);
    }

    /**
     * Pager adapter over a fixed list of fragments; the count and item lookup come straight from
     * that list.
     */
    public class QuestionPagerAdapter extends FragmentPagerAdapter {
        ArrayList<Fragment> fragments;

        public QuestionPagerAdapter(FragmentManager fm, ArrayList<Fragment> framList) {
            super(fm);
            fragments = framList;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int pos) {

            return fragments.get(pos);
        }
    }

    /**
     * 网络请求
     */
    public void updateData() {
        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestKeys.SERVER_UUID, mStrUUid);
        params.put("work_id", mStrWorkId);
        final String mWorkListUrl = dataService.getBaseUrl() + "/spr/mob/stu/work/getWorkTypeList";
        LoadingDialogUtils.showLoading(this);
        RequestHelper.postRequest(mWorkListUrl, params, 38, this,
                new RequestHelper.ResponseListener() {

                    @Override
                    public void onSuccess(Object response, HeadersResponse headersResponse) {
                        if (response != null && response instanceof SpokenWorkResponse) {
                            SpokenWorkResponse infoResponse = (SpokenWorkResponse) response;
                            if (infoResponse.getCode() == 1001) {
                                mBtnTimeControl.setEnabled(true);
                                Message msg = timerHandler.obtainMessage();
                                msg.what = MSG_WORK_LOADED;
                                startTimeText = headersResponse.getServerTime();
                                Logger.logInfo("mStartTime", "mStartTime-->" + startTimeText);
                                msg.obj = infoResponse;
                                timerHandler.sendMessage(msg);
                            } else {
                                mBtnTimeControl.setEnabled(false);
                                ToastUtil.showToast(DoWorkActivity.this, infoResponse.getMessage());
                            }
                        } else {
                            ToastUtil.showCommonError(DoWorkActivity.this);
                            mBtnTimeControl.setEnabled(false);
                        }
                        LoadingDialogUtils.hideLoading();
                        /**
                         * 请求初加载到本地数据后关闭请求框。
                         */
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure() {
                        mBtnTimeControl.setEnabled(false);
                        ToastUtil.showCommonError(DoWorkActivity.this);
                        LoadingDialogUtils.hideLoading();
                    }
                });
    }

    /**
     * Fetches the questions for one unit. work_type is "1" for star and "3" for preparation, and
     * it is also kept in mStrWorkType for the save keys. A successful reply replaces startTimeText
     * with this reply's server time and posts MSG_QUESTION_LOADED.
     */
    private void requestStarPrepareList(String mStarType, final String typeId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestKeys.SERVER_UUID, mStrUUid);
        params.put("work_type", mStarType);
        mStrWorkType = mStarType;
        params.put("work_id", mStrWorkId);
        params.put(RequestKeys.TYPE_ID, typeId);
        final String mWorkListUrl = dataService.getBaseUrl() + "/spr/mob/stu/work/getStarPrepareList";
        Logger.logInfo("updateData", mWorkListUrl + "?server_uuid=" + mStrUUid + "&work_id=" + mStrWorkId +
                "&work_type" + mStarType + "&type_id" + typeId);
        LoadingDialogUtils.showLoading(this);
        RequestHelper.postRequest(mWorkListUrl, params, 39, this,
                new RequestHelper.ResponseListener() {

                    @Override
                    public void onSuccess(Object response, HeadersResponse headersResponse) {
                        if (response != null && response instanceof TopicParsingResponse) {
                            TopicParsingResponse infoResponse = (TopicParsingResponse) response;
                            if (infoResponse.getCode() == 1001) {
                                mBtnTimeControl.setEnabled(true);
                                Message msg = timerHandler.obtainMessage();
                                msg.what = MSG_QUESTION_LOADED;
                                startTimeText = headersResponse.getServerTime();
                                Logger.logInfo("mStartTime", "mStartTime-->" + startTimeText);
                                msg.obj = infoResponse;
                                timerHandler.sendMessage(msg);
                            } else {
                                mBtnTimeControl.setEnabled(false);
                                ToastUtil.showToast(DoWorkActivity.this, infoResponse.getMessage());
                            }
                        } else {
                            ToastUtil.showCommonError(DoWorkActivity.this);
                            mBtnTimeControl.setEnabled(false);
                        }
                        LoadingDialogUtils.hideLoading();
                        /**
                         * 请求初加载到本地数据后关闭请求框。
                         */
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure() {
                        mBtnTimeControl.setEnabled(false);
                        ToastUtil.showCommonError(DoWorkActivity.this);
                        LoadingDialogUtils.hideLoading();
                        dismissLoadingDialog();
                    }
                });
    }


    /**
     * pages is indexed by pager position, so the current item picks the fragment showing the
     * current question, which then opens its answer sheet.
     */
    private void finishCurrentPage() {

        QuestionFragment questionFragment = pagerAdapter.pages.get(questionPager.getCurrentItem());
        questionFragment.openAnswerSheet();
    }

    /**
     * 下一题的显示
     */
    public void showNextQuestion() {
        MainTopicList subTopicList = questionData.getMainTopicList().get(questionPager.getCurrentItem());
        switch (subTopicList.getMainTopicType()) {
            case 0:
                mNextQuestion.setVisibility(View.GONE);
                break;
            case 1:
                mNextQuestion.setVisibility(View.GONE);
                break;
            case 2:
                mNextQuestion.setVisibility(View.VISIBLE);
                break;
            case 3:
                mNextQuestion.setVisibility(View.VISIBLE);
                break;
            case 4:
                mNextQuestion.setVisibility(View.GONE);
                break;
            case 5:
                mNextQuestion.setVisibility(View.GONE);
                break;
            case 6:
                mNextQuestion.setVisibility(View.GONE);
                break;
            case 7:
                mNextQuestion.setVisibility(View.GONE);
                break;
            case 8:
                mNextQuestion.setVisibility(View.VISIBLE);
                break;
            case 9:
                mNextQuestion.setVisibility(View.GONE);
                break;
            case 10:
                mNextQuestion.setVisibility(View.GONE);
                break;
            case 11:
                mNextQuestion.setVisibility(View.VISIBLE);
                break;
            case 12:
                mNextQuestion.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * Server time of the last successful load, in the form calculateEndTime parses; null until a
     * load succeeds.
     */
    private String startTimeText;
    private String endTimeText;
    private String useTimeText;

    /**
     * Type id and work type of the unit on screen; both are part of the keys under which progress
     * and times are cached.
     */
    public String mStrTypeId = "";//提交用
    public String mStrWorkType;//提交用

    /**
     * Keys are start1 to start3 and preper followed by a unit index, written as false by
     * markStarPrepared.
     */
    public Map<String, Boolean> mStarPreSpokenMap = new HashMap<String, Boolean>();

    /**
     * 点击事件的处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_ll_dowork: // 下一题
                // The pager has no questions to move through until the question list has arrived.
                if (questionData == null) {
                    break;
                }
                nextPage();
                break;
            case R.id.do_spoken_back: // 退出作业
                showExitDialog();
                break;
            case R.id.do_spoken_workhelp: // 做题帮助
                // A helpType other than 0 or 1 does nothing. Opening help stops the timer, and
                // onActivityResult restarts it when a resume code comes back.
                if (helpType == 0) {
                    ToastUtil.showToast(this, "无作业帮助");
                } else if (helpType == 1) {
                    Intent intent = new Intent(this, WorkHelpActivity.class);
                    intent.putExtra(AppConstants.WORK_ID_TO_HELP, mStrWorkId);
                    baseStartActivityForResult(intent, AppConstants.DO_SPOKEN_CODE_500);
                    stopTiming();
                }
                break;
            case R.id.do_spoken_answersheet: // 答题卡
                // clickEnabled stays false for 500 ms after the popup closes, so the tap that
                // dismissed it cannot reopen it at once. Progress is saved before the answer sheet
                // is shown.
                if (clickEnabled) {
                    uploadWorkTime();
                    PopupUtils.showPopupWithActivity(this, answerSheetView, v, true, this, false, true); // 设置popup关闭时的回调
                }
                break;
            case R.id.do_spoken_chronograph_control: // 暂停/开始
                // The selected state means paused. Selected resumes and hides the overlay; not
                // selected pauses and shows it. The state is flipped at the end, and btn is kept
                // so showDoStopWornDialog can flip it the same way.
                btn = (Button) v;
                if (v.isSelected()) {
                    spokenStarted = true;
                    btn.setText("暂停");
                    stopView.setClickable(false);
                    startTiming();
                    stopView.setVisibility(View.GONE);
                } else {
                    spokenStarted = false;
                    stopView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            showDoStopWornDialog();
                        }
                    });
                    btn.setText("开始");
                    stopTiming();
                    stopView.setVisibility(View.VISIBLE);
                }
                v.setSelected(!v.isSelected());
                break;
            case R.id.rl_do_work_chronograph_control:
                if (questionData == null) {
                    break;
                }
                chronographPopup = new ChronographPopup(this);
                chronographPopup.setCollectState(questionData.getMainTopicList().get(questionPager.getCurrentItem()).getIsCollection());
                chronographPopup.showAt(findViewById(R.id.rl_do_work_chronograph_control));

                /**
                 * 收藏/取消收藏
                 */
                chronographPopup.collectButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The collection state is read from the current topic: 0 sends "1" to
                        // collect, any other value sends "0" to remove it.
                        pendingPage = questionPager.getCurrentItem();
                        if (questionData.getMainTopicList().get(questionPager.getCurrentItem()).getIsCollection() == 0) {
                            updateCollection(questionData.getMainTopicList().get(questionPager.getCurrentItem()).getMainTopicId(), "1");
                        } else {
                            updateCollection(questionData.getMainTopicList().get(questionPager.getCurrentItem()).getMainTopicId(), "0");
                        }
                    }
                });

                /**
                 *  跳转草稿纸
                 */
                chronographPopup.scribbleButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(DoWorkActivity.this, ScribblingPadActivity.class);
                        startActivity(intent);
                        chronographPopup.dismiss();
                    }
                });

                /**
                 * 标记错题
                 */
                chronographPopup.errorButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent  intent = new Intent(DoWorkActivity.this, TopicErrorActivity.class);
                        intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID,mStrWorkId);
                        intent.putExtra(AppConstants.HELP_TOPIC_ID, questionData.getMainTopicList().get(questionPager.getCurrentItem()).getMainTopicId());
                        startActivity(intent);
                        chronographPopup.dismiss();
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Moves forward one page until the last. On the last page it opens that page's answer sheet
     * and stops the timer: with 5 topics, index 3 goes to 4, and index 4 finishes.
     */
    public void nextPage() {
        if (questionPager.getCurrentItem() < questionData.getMainTopicList().size() - 1) {
            questionPager.setCurrentItem(questionPager.getCurrentItem() + 1);
        } else {
            finishCurrentPage();
            stopTiming();
        }
    }

    public void setDoSpokenStart(Boolean isStart) {
        spokenStarted = isStart;
    }

    public Boolean getDoSpokenStart() {
        return spokenStarted;
    }

    /**
     * Only acts while paused. Confirming does the same steps as the resume branch of the
     * time-control click: text, timer, selected flag and overlay.
     */
    public void showDoStopWornDialog() {
        if (!getDoSpokenStart()) {
            DialogHelper dialogHelper = new DialogHelper(DoWorkActivity.this);
            dialogHelper.setConfirmListener(new DialogHelper.ConfirmListener() {
                @Override
                public void onYesClick() {
                    setDoSpokenStart(true);
                    getBtnTimeControl().setText("暂停");
                    startTiming();
                    btn.setSelected(!btn.isSelected());
                    stopView.setClickable(false);
                    stopView.setVisibility(View.GONE);
                }

                @Override
                public void onCancelClick() {

                }
            });
            dialogHelper.showSelfDefineDialog("温馨提醒", "目前为暂停状态，是否开始答题", "确定", "取消");

        }
    }

    boolean needsRefresh;
    /**
     * Kept in a field so the collection reply can dismiss the popup that started it.
     */
    ChronographPopup chronographPopup;

    /**
     * @param isCollection 1收藏 0，取消收藏
     */
    private void updateCollection(final String mainTopicId, String isCollection) {
        /**
         * 收藏取消时，请求网络
         */
        showLoadingDialog();

        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestKeys.SERVER_UUID, mStrUUid);
        params.put(RequestKeys.TOPIC_ID, mainTopicId);
        params.put(RequestKeys.COLLECTION_TYPE, isCollection);

        final String urlString = dataService.getBaseUrl() + "/spr/mob/stu/work/collection";
        Logger.logInfo("updateData", urlString + "?server_uuid=" + mStrUUid + "&topic_id=" + mainTopicId +
                "&collection_type" + isCollection);
        RequestHelper.postRequest(urlString, params, 39, this,
                new RequestHelper.ResponseListener() {

                    @Override
                    public void onSuccess(Object response, HeadersResponse headersResponse) {
                        if (response != null && response instanceof TopicParsingResponse) {
                            TopicParsingResponse infoResponse = (TopicParsingResponse) response;
                            if (infoResponse.getCode() == 1001) {
                                if (SessionData.getInstance().getStatus() == 0){
                                    SessionData.getInstance().setStatus(1);
                                }else {
                                    SessionData.getInstance().setStatus(0);
                                }
                                if (questionData.getMainTopicList().get(questionPager.getCurrentItem()).getIsCollection() == 0) {
                                    questionData.getMainTopicList().get(questionPager.getCurrentItem()).setIsCollection(1);
                                    Toast.makeText(DoWorkActivity.this, getResources().getString(R.string.text_collection_make), Toast.LENGTH_SHORT).show();
                                } else {
                                    questionData.getMainTopicList().get(questionPager.getCurrentItem()).setIsCollection(0);
                                    Toast.makeText(DoWorkActivity.this, getResources().getString(R.string.text_notcollection_make), Toast.LENGTH_SHORT).show();
                                }
                                chronographPopup.dismiss();
                                LoadingDialogUtils.hideLoading();
                                dismissLoadingDialog();
                            } else {
                                mBtnTimeControl.setEnabled(false);
                                ToastUtil.showToast(DoWorkActivity.this, workData.getMessage());
                            }
                            LoadingDialogUtils.hideLoading();
                            dismissLoadingDialog();
                        } else {
                            ToastUtil.showCommonError(DoWorkActivity.this);
                            mBtnTimeControl.setEnabled(false);
                        }
                        LoadingDialogUtils.hideLoading();
                        /**
                         * 请求初加载到本地数据后关闭请求框。
                         */
                        dismissLoadingDialog();
                    }

                    @Override
                    public void onFailure() {
                        mBtnTimeControl.setEnabled(false);
                        ToastUtil.showCommonError(DoWorkActivity.this);
                        LoadingDialogUtils.hideLoading();
                        dismissLoadingDialog();
                    }
                });
    }


    /**
     * 接收activity页面的返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 carries a mainTopicId; the pager jumps to the first topic with that id and timing
        // resumes. With no match, nothing happens and the timer stays stopped.
        if (resultCode == 999) {
            String mainTopicId = data.getStringExtra("mainTopicId");
            int size = questionData.getMainTopicList().size();
            for (int f = 0; f < size; f++) {
                Logger.logInfo("getTopicContent", mainTopicId + "========" + questionData.getMainTopicList().get(f).getMainTopicId());
                if (mainTopicId.equals(questionData.getMainTopicList().get(f).getMainTopicId())) {
                    questionPager.setCurrentItem(f);
                    pagerAdapter.notifyDataSetChanged();
                    startTiming();
                    break;
                }
            }
        }
        if (resultCode == AppConstants.DO_SPOKEN_CODE_600) {
            startTiming();
        }
        if (resultCode == AppConstants.DO_WORK_SAVE_CODE) {
            startTiming();
        }

        // A reload clears the type id so markStarPrepared picks the first pending unit again, then
        // repeats the whole load from the work list, taking the mode from the returned extra.
        if (resultCode == AppConstants.DO_WORK_RELOAD_CODE) {// 专项查看答题结果，重新加载
            mStarStatus = data.getStringExtra("mStarStatus");
            mStrTypeId = "";
            updateData();
            startTiming();
        }

        // Jumps straight to the last topic, index size minus 1.
        if (resultCode == AppConstants.DO_WORK_LAST_TOPIC_CODE) {// 跳到最后一题
            questionPager.setCurrentItem(questionData.getMainTopicList().size() - 1);
            pagerAdapter.notifyDataSetChanged();
            startTiming();
        }
    }

    /**
     * 开始计时
     */
    public void startTiming() {
        // Chronometer.stop only stops redrawing while the base keeps its value, so restarting as
        // is would count the paused time. Rebuilding the base from the displayed text resumes from
        // exactly what was shown.
        mCnTime.setBase(parseTimeToBase(mCnTime.getText().toString()));// 设置计时器
        mCnTime.start();
    }

    /**
     * 键盘返回键的实现
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KeyEvent.KEYCODE_BACK; back always goes through the leave dialog instead of closing
        // directly.
        if (keyCode == 4) {
            showExitDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 停止计时
     */
    private void stopTiming() {
        mCnTime.stop();
    }

    /**
     * 解析计时器的时间
     */
    protected long parseTimeToBase(String time) {
        String[] split = time.split(":");
        long base = 0;
        if (split.length == 2) {// 分钟和秒
            base = Integer.parseInt(split[0].trim()) * 1000 * 60 + Integer.parseInt(split[1].trim()) * 1000;
        } else if (split.length == 3) {
            base = Integer.parseInt(split[0].trim()) * 1000 * 60 * 60 + Integer.parseInt(split[1].trim()) * 1000 * 60
                    + Integer.parseInt(split[2].trim()) * 1000;
        }

        return SystemClock.elapsedRealtime() - base;// 从当前显示的时间继续计时，避免从0开始计时
    }


    private void showExitDialog() {
        // Before leaving, each option with text in the current topic's first sub topic gets
        // completionout called in the fragment's web view. The same index as the pager position is
        // used for the fragment's topicItems.
        if (!(pagerAdapter.pages.size() <= 0)) {
            QuestionFragment questionFragment = pagerAdapter.pages.get(questionPager.getCurrentItem());
            if (questionFragment.topicItems.get(questionPager.getCurrentItem()).getSubTopics() == null
                    || questionFragment.topicItems.get(questionPager.getCurrentItem()).getSubTopics().get(0).getItems() == null) {

            } else {
                for (int i = 0; i < questionFragment.topicItems.get(questionPager.getCurrentItem()).getSubTopics().get(0).getItems().size(); i++) {
                    OptionInfo optionInfo = questionFragment.topicItems.get(questionPager.getCurrentItem()).getSubTopics().get(0).getItems().get(i);
                    if (optionInfo.getOptionText() != null && questionFragment.webView != null) {
                        questionFragment.webView.loadUrl("javascript:completionout('" + optionInfo.getOptionId() + "')");
                    }
                }
            }
        }
        // Timing stops while the dialog is open. The yes callback resumes it; the cancel callback
        // closes the screen and saves.
        stopTiming();
        DialogHelper dialogHelper = new DialogHelper(DoWorkActivity.this);
        dialogHelper.setConfirmListener(new DialogHelper.ConfirmListener() {
            @Override
            public void onYesClick() {
                startTiming();
            }

            @Override
            public void onCancelClick() {
                //保存数据
                finish();
                // Still runs after finish, because finish only schedules the activity's teardown
                // and does not end this method.
                uploadWorkTime();

            }
        });
        dialogHelper.showSelfDefineDialog("离开提醒", "作业还未完成，确定离开吗？", "取消", "暂时离开");
    }

    /**
     * 保存答题数据和作业时间到本地
     */
    private void uploadWorkTime() {
        String startTxt = mCnTime.getText().toString();
        startTxt = startTxt.trim();
        Long totalTime = getUploadLongTime(startTxt);
        Logger.logInfo("totalTime", "******" + totalTime);
        mTResultInfoList = SessionData.getInstance().getRecords();

        StarPreCache.buildStarPreJsonWithFiles(mTResultInfoList, totalTime.toString(), null, null);
        StarPreCache.saveSpokenDetail(this, new ClassScoreInfo(mStrUUid, mStrWorkId, mStrWorkType, mStrTypeId,
                StarPreCache.buildStarPreJsonWithFiles(mTResultInfoList, totalTime.toString(), null, null)));

        WorkTime t = getWorkTime();
        StudentCacheDb.insertWorkTimes(this, mStrUUid, mStrWorkId, mStrWorkType, t);
    }

    /**
     * 退出作业时保存本地
     */
    public void onBackSaveTime() {
        mTResultInfoList = SessionData.getInstance().getRecords();
        Long totalTime = getUploadLongTime(mCnTime.getText().toString().trim());
        StarPreCache.saveSpokenDetail(this, new ClassScoreInfo(mStrUUid, mStrWorkId, mStrWorkType, mStrTypeId,
                StarPreCache.buildStarPreJsonWithFiles(mTResultInfoList, totalTime.toString(), null, null)));
        WorkTime t = getWorkTime();
        StudentCacheDb.insertWorkTimes(this, mStrUUid, mStrWorkId, mStrWorkType, t);
    }

    /**
     * 获取上传的作业时间（毫秒）
     */
    public long getUploadLongTime(String timeTxt) {
        String[] split = timeTxt.split(":");
        long base = 0;
        if (split.length == 2) {// 分钟和秒
            base = Integer.parseInt(split[0].trim()) * 1000 * 60 + Integer.parseInt(split[1].trim()) * 1000;
        } else if (split.length == 3) {
            base = Integer.parseInt(split[0].trim()) * 1000 * 60 * 60 + Integer.parseInt(split[1].trim()) * 1000 * 60
                    + Integer.parseInt(split[2].trim()) * 1000;
        }
        return base;
    }

    /**
     * 获取本地作业时间
     */
    public WorkTime getWorkTime() {
        // The end time is left null when no server start time has been received, since
        // calculateEndTime needs it as its anchor.
        endTimeText = mCnTime.getText().toString().trim();
        useTimeText = startTimeText == null ? null : calculateEndTime(startTimeText, elapsedText, endTimeText);
        WorkTime workTime = new WorkTime(startTimeText, useTimeText);
        return workTime;
    }

    /**
     * Moves the server start time forward by the timer's advance since loading, worked out unit by
     * unit. With a start of 10:00:00, an elapsedText of "00:00" and an end of "12:30", it adds 0
     * h, 12 min and 30 s to give 10:12:30. Calendar.add carries negative parts across units, so
     * "00:50" to "01:10" gives +1 min and -40 s, a net +20 s.
     */
    private String calculateEndTime(String startText, String startCountText, String endCountText) {
        int tryHour = 0, tryMin = 0, trySec = 0;// 开始时计时器的时间
        int endHour = 0, endMin = 0, endSec = 0;// 结束时计时器的时间
        String formatA = "yyyy-MM-dd HH:mm:ss";

        SimpleDateFormat formatSdfA = new SimpleDateFormat(formatA);
        Calendar origin = null;
        try {
            Date originD = formatSdfA.parse(startText);
            origin = Calendar.getInstance();
            origin.setTime(originD);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String[] spiterA = startCountText.split(":");
        String[] spiterB = endCountText.split(":");

        if (spiterA.length == 2) {// 分钟和秒
            tryHour = 0;
            tryMin = Integer.parseInt(spiterA[0].trim());
            trySec = Integer.parseInt(spiterA[1].trim());
        } else if (spiterA.length == 3) {
            tryHour = Integer.parseInt(spiterA[0].trim());
            tryMin = Integer.parseInt(spiterA[1].trim());
            trySec = Integer.parseInt(spiterA[2].trim());
        }

        if (spiterB.length == 2) {// 分钟和秒
            endHour = 0;
            endMin = Integer.parseInt(spiterB[0].trim());
            endSec = Integer.parseInt(spiterB[1].trim());
        } else if (spiterB.length == 3) {
            endHour = Integer.parseInt(spiterB[0].trim());
            endMin = Integer.parseInt(spiterB[1].trim());
            endSec = Integer.parseInt(spiterB[2].trim());
        }

        int calHour = endHour - tryHour;
        int calMin = endMin - tryMin;
        int calSec = endSec - trySec;

        origin.add(Calendar.HOUR_OF_DAY, calHour);
        origin.add(Calendar.MINUTE, calMin);
        origin.add(Calendar.SECOND, calSec);

        return formatSdfA.format(origin.getTime());
    }

    /**
     * Gate for the answer-sheet icon; onDismiss clears it for 500 ms.
     */
    private boolean clickEnabled = true;

    @Override
    public void onDismiss() {
        clickEnabled = false;
        timerHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                clickEnabled = true;
            }
        }, 500);

        // Undoes the background change that PopupUtils made when it showed the popup.
        PopupUtils.restoreBackground(this);
    }

    /**
     * Routes child taps in the answer-sheet popup to onQuestionSelected with their group and child
     * positions.
     */
    private class ItemClickListener implements SpokenPopupAdapter.OnChildClickListener {
        @Override
        public void onChildClick(int groupPosition, int childPosition) {
            onQuestionSelected(groupPosition, childPosition);
        }
    }

    /**
     * 点击答题卡回调
     */
    private void onQuestionSelected(int groupPosition, int childPosition) {
        if (0 == groupPosition) {
            if ((childPosition != 0) && (workGroups.get(groupPosition).getUnits().get(childPosition - 1).getIndex() == 1
                    || workGroups.get(groupPosition).getUnits().get(childPosition - 1).getIndex() == 2)) {
                Toast.makeText(this, "您还未做完上一星级题！", Toast.LENGTH_SHORT).show();
                PopupUtils.dismiss();
            } else if (!workGroups.get(groupPosition).getUnits().get(childPosition).getProgressStatus().equals("0")) {
                PopupUtils.dismiss();
                if (childPosition == 0) {//第一小项
                    if (workGroups.get(groupPosition).getUnits().get(childPosition).getIsCommit().equals("0")) {//此项还没做题
                        if (workGroups.get(groupPosition).getUnits().get(childPosition).getProgressStatus().equals("1")) {
                            // Progress is saved before this activity ends, because the replacement
                            // activity starts a new session for another type id.
                            uploadWorkTime();
                            Intent intent = new Intent(DoWorkActivity.this, DoWorkActivity.class);
                            intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, mStrWorkId);
                            intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, workGroups.get(groupPosition).getUnits().get(childPosition).getTypeId());
                            intent.putExtra("StarStatus", "yes");
                            startActivity(intent);
                            finish();
                        } else {
                            Toast.makeText(DoWorkActivity.this, "您还未做完上一星级题！", Toast.LENGTH_SHORT).show();
                        }
                    } else {//此项已做题
                        Intent intent = new Intent(DoWorkActivity.this, AnswerResultActivity.class);
                        intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, mStrWorkId);
                        intent.putExtra(AppConstants.ORAL_REPORT_WORK_TYPE, "1");
                        intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, workGroups.get(groupPosition).getUnits().get(childPosition).getTypeId());
                        intent.putExtra(AppConstants.HELP_ANSWER_TYPE, mAnswerType);
                        // The results screen receives a one-item menu holding the group's name and
                        // this unit's type id.
                        ArrayList<MenuInfo> mMenuInfoList = new ArrayList<MenuInfo>();
                        MenuInfo menuInfo = new MenuInfo();
                        menuInfo.setMenuName(workGroups.get(groupPosition).getTypeName());
                        menuInfo.setMenuId(workGroups.get(groupPosition).getUnits().get(childPosition).getTypeId());
                        mMenuInfoList.add(menuInfo);
                        intent.putExtra("mMenuInfoList", mMenuInfoList);
                        startActivity(intent);
                    }
                } else {//之后的小项
                    if (workGroups.get(groupPosition).getUnits().get(childPosition).getIsCommit().equals("0")) {//此项还没做题
                        if (workGroups.get(groupPosition).getUnits().get(childPosition).getProgressStatus().equals("1")) {
                            if (workGroups.get(groupPosition).getUnits().get(childPosition - 1).getIndex() == 1
                                    || workGroups.get(groupPosition).getUnits().get(childPosition - 1).getIndex() == 2) {
                                Toast.makeText(DoWorkActivity.this, "您还未做完上一星级题！", Toast.LENGTH_SHORT).show();
                            } else {
                                uploadWorkTime();
                                Intent intent = new Intent(DoWorkActivity.this, DoWorkActivity.class);
                                intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, mStrWorkId);
                                intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, workGroups.get(groupPosition).getUnits().get(childPosition).getTypeId());
                                intent.putExtra("StarStatus", "yes");
                                startActivity(intent);
                                finish();
                            }
                        } else {
                            Toast.makeText(DoWorkActivity.this, "您还未做完上一星级题！", Toast.LENGTH_SHORT).show();
                        }
                    } else {//此项已做题
                        Intent intent = new Intent(DoWorkActivity.this, AnswerResultActivity.class);
                        intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, mStrWorkId);
                        intent.putExtra(AppConstants.ORAL_REPORT_WORK_TYPE, "1");
                        intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, workGroups.get(groupPosition).getUnits().get(childPosition).getTypeId());
                        intent.putExtra(AppConstants.HELP_ANSWER_TYPE, mAnswerType);
                        ArrayList<MenuInfo> mMenuInfoList = new ArrayList<MenuInfo>();
                        MenuInfo menuInfo = new MenuInfo();
                        menuInfo.setMenuName(workGroups.get(groupPosition).getTypeName());
                        menuInfo.setMenuId(workGroups.get(groupPosition).getUnits().get(childPosition).getTypeId());
                        mMenuInfoList.add(menuInfo);
                        intent.putExtra("mMenuInfoList", mMenuInfoList);
                        startActivity(intent);
                    }
                }
            } else {//得分率未达标
                Toast toast = Toast.makeText(DoWorkActivity.this, "您的上一星级题得分率未达标，不能继续做题！", Toast.LENGTH_LONG);
                toast.show();
                PopupUtils.dismiss();
            }

        } else if (groupPosition == 1) {
            // 口语
            PopupUtils.dismiss();
            if (workGroups.get(groupPosition).getUnits().get(childPosition).getIsCommit().equals("0")) {
                // 还未提交，直接进入做题界面
                uploadWorkTime();
                Intent intent = new Intent(DoWorkActivity.this, DoSpokenActivity.class);
                intent.putExtra(AppConstants.DETAIL_TO_DO_SPOKEN_WORK_ID, mStrWorkId);
                intent.putExtra(AppConstants.DETAIL_TO_DO_SPOKEN_HAS_HELP, 0);
                startActivity(intent);
                finish();
            } else {
                // 查看数据
                String subjectIdStr = workGroups.get(groupPosition).getUnits()
                        .get(childPosition).getTypeId();
                String subjectNameStr = workGroups.get(groupPosition).getUnits()
                        .get(childPosition).getTypeTitle();
                Intent detailsIntent = new Intent(DoWorkActivity.this,
                        SpokenWorkDetailsActivity.class);
                detailsIntent.putExtra(AppConstants.RANKING_WORK_ID, mStrWorkId);
                detailsIntent.putExtra(AppConstants.RANKING_SUBJECT_ID, subjectIdStr);
                detailsIntent.putExtra(AppConstants.RANKING_SUBJECT_NAME, subjectNameStr);
                baseStartActivity(detailsIntent);
            }
        } else {
            // 预习
            PopupUtils.dismiss();
            if (workGroups.get(groupPosition).getUnits().get(childPosition).getIsCommit().equals("0")) {//预习没有做题
                // 还未提交，直接进入做题界面
                uploadWorkTime();
                Intent intent = new Intent(DoWorkActivity.this, DoWorkActivity.class);
                intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, mStrWorkId);
                intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, workGroups.get(groupPosition).getUnits().get(childPosition).getTypeId());
                intent.putExtra("StarStatus", "no");
                startActivity(intent);
                finish();
            } else {
                Intent intent = new Intent(DoWorkActivity.this, AnswerResultActivity.class);
                intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, mStrWorkId);
                intent.putExtra(AppConstants.ORAL_REPORT_WORK_TYPE, "3");
                intent.putExtra(AppConstants.ORAL_REPORT_TYPE_ID, workGroups.get(groupPosition).getUnits().get(childPosition).getTypeId());
                intent.putExtra(AppConstants.HELP_ANSWER_TYPE, mAnswerType);
                ArrayList<MenuInfo> mMenuInfoList = new ArrayList<MenuInfo>();
                MenuInfo menuInfo = new MenuInfo();
                menuInfo.setMenuName(workGroups.get(groupPosition).getTypeName());
                menuInfo.setMenuId(workGroups.get(groupPosition).getUnits().get(childPosition).getTypeId());
                mMenuInfoList.add(menuInfo);
                intent.putExtra("mMenuInfoList", mMenuInfoList);
                startActivity(intent);
            }
        }
    }

    /**
     * The reminder dialog is only shown when the unit is uncommitted; confirming also closes the
     * answer-sheet popup.
     */
    private void showUnfinishedHint(int groupPosition, int childPosition) {
        DialogHelper dialogHelper = new DialogHelper(DoWorkActivity.this);
        dialogHelper.setConfirmListener(new DialogHelper.ConfirmListener() {
            @Override
            public void onYesClick() {
                PopupUtils.dismiss();
            }

            @Override
            public void onCancelClick() {

            }
        });
        if (workGroups.get(groupPosition).getUnits().get(childPosition)
                .getIsCommit().equals("0")) {
            dialogHelper.showSelfDefineDialog("温馨提醒", "快点前往PC端完成作业吧!", "确定", "取消");
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any open popup and restores the background before the window goes away.
        PopupUtils.dismissAndRestore(this);
        super.onDestroy();
    }


    /**
     * Updates the Next button on every page change, records the direction of travel, and treats a
     * drag past the last page as finishing it.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            scrollPosition = position;
        }

        @Override
        public void onPageSelected(int position) {
            showNextQuestion();
            // scrollDirection becomes 0 when moving forward and 1 when moving back, and lastPage
            // follows the selected page.
            if (position != lastPage) {
                if (position > lastPage) {
                    scrollDirection = 0;
                    lastPage = position;
                } else if (position < lastPage) {
                    scrollDirection = 1;
                    lastPage = position;
                }
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            switch (state) {
                case ViewPager.SCROLL_STATE_DRAGGING:
                    // On type 3 and 8 pages, the same completionout calls as in showExitDialog run
                    // as soon as a drag begins.
                    int type = questionData.getMainTopicList().get(questionPager.getCurrentItem()).getMainTopicType();
                    if (type == 3 || type == 8) {
                        QuestionFragment questionFragment = pagerAdapter.pages.get(questionPager.getCurrentItem());
                        if (questionFragment.topicItems.get(questionPager.getCurrentItem()).getSubTopics() == null
                                || questionFragment.topicItems.get(questionPager.getCurrentItem()).getSubTopics().get(0).getItems() == null) {

                        } else {
                            for (int i = 0; i < questionFragment.topicItems.get(questionPager.getCurrentItem()).getSubTopics().get(0).getItems().size(); i++) {
                                OptionInfo optionInfo = questionFragment.topicItems.get(questionPager.getCurrentItem()).getSubTopics().get(0).getItems().get(i);
                                if (optionInfo.getOptionText() != null && questionFragment.webView != null) {
                                    questionFragment.webView.loadUrl("javascript:completionout('" + optionInfo.getOptionId() + "')");
                                }
                            }
                        }
                    }
                    // A drag clears pageSettled. Only SETTLING sets it again, and that happens
                    // when the pager actually moves to a page.
                    pageSettled = false;
                    break;
                case ViewPager.SCROLL_STATE_SETTLING:
                    pageSettled = true;
                    break;
                case ViewPager.SCROLL_STATE_IDLE:
                    // 在最后一页继续滑动时结束当前页
                    if (!pageSettled
                            && questionPager.getCurrentItem() == questionData.getMainTopicList().size() - 1
                            && mNextQuestion.getVisibility() == View.VISIBLE) {
                        finishCurrentPage();
                        stopTiming();
                    }
                    pageSettled = true;
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Starts true so an IDLE that follows no drag never finishes a page.
     */
    Boolean pageSettled = true;
    int scrollPosition = 0;
    int lastPage = 0;
    /**
     * -1 until the first page change sets it to 0 (forward) or 1 (back).
     */
    int scrollDirection = -1;
}
