/*
 * Shows the report for one star-type work, with two tabs that swap a situation fragment and a
 * chart fragment in one container. Intent extras are read once into fields and copied into each
 * fragment's argument bundle. The situation fragment reports back through callbacks registered
 * here: the subject list fills a popup, and the total score fills the header. Picking a subject
 * from the popup updates the ids, rewrites both bundles in place, and reloads only the fragment on
 * the current tab. The no-network banner follows the connectivity callbacks from the base class.
 */
package com.js.student.platform.base.activity.work;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.PopSubjectAdapter;
import com.js.student.platform.base.listener.SubjectListener;
import com.js.student.platform.base.fragment.ChartFragment;
import com.js.student.platform.base.fragment.LineSituationFragment;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.PopupUtils;

import java.util.ArrayList;

/**
 * 作业报告详情
 */
public class StarWorkReportDetailActivity extends BaseActivity implements PopupWindow.OnDismissListener, SubjectListener, LineSituationFragment.ScoreListener {
    /**
     * Written into the chart fragment's arguments under the detail-type key, both when the
     * fragment is created and on every subject change.
     */
    public static final String TYPE_STAR = "1";
    /**
     * Written into the situation fragment's arguments under the report-source key, both at
     * creation and in syncFragmentBundles.
     */
    public static final int SOURCE_STAR = 1;
    /**
     * 0 means the situation fragment is shown and 1 means the chart fragment is shown. onClick
     * uses it to skip replacing a fragment that is already shown, and the item click uses it to
     * pick which fragment reloads. updateTabStyle uses 1 and 2 instead.
     */
    private int currentTab = 0;
    private ImageView backButton;
    private TextView titleText;
    private TextView totalScoreText;
    private TextView whichText;
    private CheckBox whichCheckBox;
    private TextView situationTab;
    private TextView chartTab;
    private TextView situationIndicator;
    private TextView chartIndicator;
    private FrameLayout fragmentContainer;
    private View popupView;
    private ListView subjectListView;
    /**
     * Starts as the REPORT_STAR_ID extra and is replaced by the menu id of each picked subject.
     */
    private String subjectId;
    /**
     * Starts as the REPORT_STAR_WORK_ID extra and is replaced by the menu star id of each picked
     * subject.
     */
    private String chartKey;
    private String workId;
    private String subjectName;
    private ViewGroup netProblemLayout;
    private FragmentManager fragmentManager;
    private LineSituationFragment situationFragment;
    private ChartFragment chartFragment;
    private PopSubjectAdapter subjectAdapter;
    /**
     * initViews passes this same list object to the adapter. onSubjectSuccess refills it in
     * place and then notifies the adapter.
     */
    public ArrayList<MenuInfo> mMenuInfoList;
    private String reportId;

    /**
     * Returns the field itself, not a copy, so changes made through it show in the popup after the
     * adapter is next notified.
     */
    public ArrayList<MenuInfo> getMenuInfoList() {
        return mMenuInfoList;
    }

    /**
     * This replaces only the field. The adapter created in initViews is not given the new list.
     */
    public void setMenuInfoList(ArrayList<MenuInfo> menuInfoList) {
        this.mMenuInfoList = menuInfoList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here. View lookup and setup happen in onContentViewSet.
        setContentView(R.layout.activity_star_work_report_detail);
    }

    /**
     * The order matters. initData reads the intent extras and creates both fragments.
     * initViews then uses subjectName and registers callbacks on situationFragment, which is
     * still null before initData runs.
     */
    @Override
    protected void onContentViewSet() {
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) findViewById(R.id.starworkreportdetails_root));
        backButton = (ImageView) findViewById(R.id.include_title_back);
        titleText = (TextView) findViewById(R.id.include_title_title);
        totalScoreText = (TextView) findViewById(R.id.work_report_details_which_total_score);
        whichText = (TextView) findViewById(R.id.work_report_details_which);

        whichCheckBox = (CheckBox) findViewById(R.id.work_report_details_which_cb);
        situationTab = (TextView) findViewById(R.id.work_report_details_tab_situation);
        chartTab = (TextView) findViewById(R.id.work_report_details_tab_chart);
        situationIndicator = (TextView) findViewById(R.id.work_report_details_tab_line1);
        chartIndicator = (TextView) findViewById(R.id.work_report_details_tab_line2);
        netProblemLayout = (ViewGroup) findViewById(R.id.net_problem);
        fragmentContainer = (FrameLayout) findViewById(R.id.work_report_details_fragment);
        // Inflated once with no parent and kept in popupView. The same view is shown every time
        // the subject label is clicked.
        popupView = LayoutInflater.from(this).inflate(R.layout.pop_subject_list, null);
        ScreenAdapter.adaptViewTreeDefault((LinearLayout) popupView.findViewById(R.id.pop_subject_ll_root));
        subjectListView = (ListView) popupView.findViewById(R.id.view_subject_list_lv);
        initData();
        initViews();
        bindClickListeners();
        // 默认显示情况分析页面
        showDefaultTab();
    }

    private void initData() {
        reportId = getIntent().getStringExtra(AppConstants.REPORT_SCORE);
        workId = getIntent().getStringExtra(AppConstants.REPORT_WORK_ID);
        subjectId = getIntent().getStringExtra(AppConstants.REPORT_STAR_ID);
        chartKey = getIntent().getStringExtra(AppConstants.REPORT_STAR_WORK_ID);
        subjectName = getIntent().getStringExtra(AppConstants.REPORT_SUBJECT_NAME);
        // Both fragments are created once and kept in fields. Tab switches put these same
        // instances back into the container, so their argument bundles persist and can be edited
        // later.
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction trac = fragmentManager.beginTransaction();
        situationFragment = new LineSituationFragment();
        chartFragment = new ChartFragment();
        Bundle bundleS = new Bundle();
        Bundle bundlec = new Bundle();
        bundleS.putString(AppConstants.REPORT_SOURCE_SUBJECT_ID, chartKey);
        bundleS.putInt(AppConstants.REPORT_SOURCE, SOURCE_STAR);
        bundleS.putString(AppConstants.REPORT_SOURCE_WORK_ID, workId);
        bundlec.putString(AppConstants.STAR_DETAIL_TYPE, TYPE_STAR);
        bundlec.putString(AppConstants.STAR_DETAIL_STAR_ID, subjectId);
        bundlec.putString(AppConstants.STAR_DETAIL_WORK_ID, workId);
        situationFragment.setArguments(bundleS);
        chartFragment.setArguments(bundlec);

        // Only the situation fragment is added at start, under tag "S". This matches currentTab
        // starting at 0.
        trac.replace(R.id.work_report_details_fragment, situationFragment, "S");
        trac.commit();
    }

    private void initViews() {
        /*
         * 判断是否有网，无网则显示无网提示
		 */
        if (isNetConneted) {
            netProblemLayout.setVisibility(View.GONE);
        } else {
            netProblemLayout.setVisibility(View.VISIBLE);
        }

        // 设置默认显示标题，设置悬浮列表标题不可点击
        titleText.setText("答题情况");
        whichText.setText(subjectName);
        // Disabled so the user cannot toggle it directly. The code flips it to show whether the
        // subject popup is open.
        whichCheckBox.setEnabled(false);
        // Stays empty until onSubjectSuccess fills it. While it holds fewer than two entries, the
        // popup never opens.
        mMenuInfoList = new ArrayList<MenuInfo>();
        subjectAdapter = new PopSubjectAdapter(this, mMenuInfoList);
        subjectListView.setAdapter(subjectAdapter);
        situationFragment.setSubjectCallback(this);
        situationFragment.setScoreListener(this);

    }

    private void bindClickListeners() {
        // All four views share this activity's onClick, which switches on the view id.
        backButton.setOnClickListener(this);
        whichText.setOnClickListener(this);
        situationTab.setOnClickListener(this);
        chartTab.setOnClickListener(this);
    }

    /**
     * 默认显示“情况分析”界面
     */
    private void showDefaultTab() {
        // Passes 1 to select the situation style, while currentTab uses 0 for the same tab.
        updateTabStyle(1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_title_back:
                finish();
                break;
            case R.id.work_report_details_which:
                // The popup opens only when there are at least two subjects to choose from. With
                // zero or one, the click does nothing.
                if (mMenuInfoList != null && mMenuInfoList.size() > 1) {
                    whichCheckBox.setChecked(!whichCheckBox.isChecked());
                    // Passing this as the dismiss listener makes onDismiss uncheck the box however
                    // the popup closes.
                    PopupUtils.showPopupOutsideTouch(popupView, whichText, false, (PopupWindow.OnDismissListener) this, true);
                }
                break;
            case R.id.work_report_details_tab_situation:
                // The guard stops a second click on the visible tab from replacing the fragment
                // with itself.
                if (currentTab != 0) {
                    currentTab = 0;
                    updateTabStyle(1);
                    // replace takes the chart fragment out of the container, but the object stays
                    // in chartFragment for reuse.
                    fragmentManager.beginTransaction().replace(R.id.work_report_details_fragment, situationFragment, "S").commit();
                }
                break;
            case R.id.work_report_details_tab_chart:
                if (currentTab != 1) {
                    currentTab = 1;
                    updateTabStyle(2);
                    fragmentManager.beginTransaction().replace(R.id.work_report_details_fragment, chartFragment, "c").commit();
                }
                break;
            default:
                break;
        }
    }

    private void updateTabStyle(int current) {
        // 1 highlights the situation tab and its indicator. Any other value highlights the chart
        // tab.
        if (current == 1) {
            chartTab.setTextColor(getResources().getColor(R.color.color_7b7a7a));
            situationTab.setTextColor(getResources().getColor(R.color.color_0dc5c5));
            chartIndicator.setVisibility(View.INVISIBLE);
            situationIndicator.setVisibility(View.VISIBLE);
        } else {
            chartTab.setTextColor(getResources().getColor(R.color.color_0dc5c5));
            situationTab.setTextColor(getResources().getColor(R.color.color_7b7a7a));
            chartIndicator.setVisibility(View.VISIBLE);
            situationIndicator.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onDismiss() {
        whichCheckBox.setChecked(false);
    }

    @Override
    public void updateScore(String score) {
        // The raw score string goes through CommonUtils.formatPercent before display.
        totalScoreText.setText(CommonUtils.formatPercent(score));
    }

    @Override
    public void onNetChanged() {
        super.onNetChanged();
        // Connectivity is checked again here rather than read from the inherited flag.
        if (NetworkUtils.isNetworkAvailable(this)) {
            netProblemLayout.setVisibility(View.GONE);
        } else {
            netProblemLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSubjectSuccess(ArrayList<MenuInfo> menuInfoList) {
        // Expects a non-null list, because toString is called on it before anything else.
        Logger.logInfo("mMenuInfoList", menuInfoList.toString());
        // Clearing and refilling keeps the same list object the adapter holds, so
        // notifyDataSetChanged shows the new items. Assigning a new list would leave the adapter
        // showing the old one.
        mMenuInfoList.clear();
        mMenuInfoList.addAll(menuInfoList);
        subjectAdapter.notifyDataSetChanged();
        // A new listener is set on each success and replaces the last one. No item click is
        // handled until the first list arrives.
        subjectListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mMenuInfoList, the same list the adapter displays, so row and
                // entry always match.
                whichText.setText(mMenuInfoList.get(position).getMenuName());
                whichCheckBox.setChecked(false);
                PopupUtils.dismiss();
                // Both ids are updated before syncFragmentBundles runs, so the bundles get the new
                // values.
                subjectId = mMenuInfoList.get(position).getMenuId();
                chartKey = mMenuInfoList.get(position).getMenuStarId();
                syncFragmentBundles();
                // Only the visible fragment reloads now. Example: on the chart tab, picking a
                // subject calls refreshChart, and the situation fragment gets the new id only
                // through its edited bundle.
                if (currentTab == 0) {
                    situationFragment.workRecordId = subjectId;
                    situationFragment.loadDetail(subjectId, mMenuInfoList.get(position).getMenuName());
                } else {
                    chartFragment.refreshChart(chartKey, mMenuInfoList.get(position).getMenuName());
                }

            }
        });
    }

    private void syncFragmentBundles() {
        // Edits the bundles passed in initData in place. setArguments is not called again.
        Bundle bundleS = situationFragment.getArguments();
        Bundle bundlec = chartFragment.getArguments();
        bundleS.putString(AppConstants.REPORT_SOURCE_SUBJECT_ID, subjectId);
        bundleS.putInt(AppConstants.REPORT_SOURCE, SOURCE_STAR);
        bundleS.putString(AppConstants.REPORT_SOURCE_WORK_ID, workId);
        bundlec.putString(AppConstants.STAR_DETAIL_TYPE, TYPE_STAR);
        bundlec.putString(AppConstants.STAR_DETAIL_STAR_ID, chartKey);
        bundlec.putString(AppConstants.STAR_DETAIL_WORK_ID, workId);
    }

    @Override
    public void dissMissNoNetWorn() {
        super.dissMissNoNetWorn();
        // Hides the banner after the base class has handled the dismissal.
        netProblemLayout.setVisibility(View.GONE);
    }
}
