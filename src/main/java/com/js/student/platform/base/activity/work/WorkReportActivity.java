/*
 * Shows the report for one homework, whose id arrives in the launching intent. When the inherited
 * isNetConneted flag is set, the report is posted to the server; otherwise it is read from
 * StudentCacheDb. Both paths render a response with code 1001 in a fixed order: grade and stamps,
 * then section visibility, then the summary, then each of the star, spoken and prepare sections
 * that is present. showReport collects the names of unsubmitted sections in reportStatusBuffer and
 * hides the pie-chart area if any section is flagged. Grid taps open detail screens, passing
 * extras read from that section's data.
 */
package com.js.student.platform.base.activity.work;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ChapterInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.LessonInfo;
import com.js.student.platform.api.entity.MenuInfo;
import com.js.student.platform.api.entity.ModuleInfo;
import com.js.student.platform.api.entity.SentenceGroupInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.HomeworkCommitDetailResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.PrepareWorkIconAdapter;
import com.js.student.platform.base.adapter.PrepareWorkScoreAdapter;
import com.js.student.platform.base.adapter.ScoreDetailAdapter;
import com.js.student.platform.base.adapter.ScoreSummaryAdapter;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.MyLinearLayoutManagerUtil;
import com.js.student.platform.base.utils.PieChartHelper;
import com.js.student.platform.base.utils.PrefKeys;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.NoScrollGridView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Views are looked up in onContentViewSet, data is fetched in onCreate, and the show methods fill
 * the views once a response exists. The MenuInfo lists are rebuilt from section data so they can
 * go to the detail screens as intent extras.
 */
public class WorkReportActivity extends BaseActivity {


    private RelativeLayout starTitleLayout;
    private RelativeLayout prepareTitleLayout;
    private TextView commitCountText;
    private TextView commitTimeText;
    private TextView averageTimeText;
    private RelativeLayout starUncommitLayout;
    private RelativeLayout spokenTitleLayout;
    private RelativeLayout spokenUncommitLayout;
    private RecyclerView prepareIconList;
    private TextView starTimeText;
    private TextView signAfterText;
    private TextView spokenTimeText;
    private TextView prepareTimeText;
    private TextView spendTimeText;
    private PieChart pieChart;
    private NoScrollGridView prepareGrid;
    private GridView starGrid;
    private GridView spokenGrid;
    private RelativeLayout prepareUncommitLayout;
    private RelativeLayout pieChartLayout;
    private RelativeLayout noPieChartLayout;
    /**
     * Collects the quoted names of unsubmitted sections in the order star, spoken, prepare, and
     * showReport then adds the closing message. It is a field, so its text lasts for the life of
     * the activity and is not rebuilt on each call.
     */
    StringBuffer reportStatusBuffer = new StringBuffer();

    private ImageView backButton;
    private TextView uncommitTypeText;
    private ImageView gradeIcon;
    private ImageView stampFirst;
    private ImageView stampSecond;
    private ImageView stampThird;
    private TextView remarkText;
    private ImageView faceIcon;
    private ImageView starIcon1;
    private ImageView starIcon2;
    private ImageView starIcon3;
    private RelativeLayout rootLayout;
    private Button remarkDetailButton;
    private LinearLayout noDataLayout;
    private LinearLayout noNetworkLayout;

    private TextView titleText;
    /**
     * Filled in showStarWork, one MenuInfo per star sentence, and sent whole as the
     * REPORT_SUBJECTS extra to the star detail screen.
     */
    private ArrayList<MenuInfo> starWorkItems;
    /**
     * Rebuilt on every non-summary tap in the spoken grid, then passed as the RANKING_SUBJECTS
     * extra.
     */
    private ArrayList<MenuInfo> spokenWorkItems;
    /**
     * Rebuilt on every non-summary tap in the prepare grid, from each lesson's getDesc and getFree
     * values.
     */
    private ArrayList<MenuInfo> prepareWorkItems;
    private RelativeLayout titleLayout;
    private ScrollView scrollContent;
    /**
     * Created and used only by showLoadingAfterLayout, which posts its check again through this
     * handler until the root has a size.
     */
    private Handler uiHandler;

    /**
     * The no-network view is toggled right after setContentView. Then the same work id extra and
     * the server uuid from dataService go either to the network request or to the cache lookup,
     * depending on connectivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_report);
        NetworkUtils.toggleVisibilityByNetwork(WorkReportActivity.this,noNetworkLayout);
        //有网络时请求数据，无网络时加载缓存
        if (isNetConneted) {
            Intent intent = getIntent();
            String workId = intent.getStringExtra(AppConstants.DETAIL_TO_REPORT_WORK_ID);
            requestReport(workId, dataService.getServerUuid());
        } else {
            Intent intent = getIntent();
            String workId = intent.getStringExtra(AppConstants.DETAIL_TO_REPORT_WORK_ID);
            loadCachedReport(workId, dataService.getServerUuid());
        }
    }

    /**
     * Runs the view lookups for the layout set in onCreate, and adapts the root's view tree to the
     * screen before the children are fetched. Only the back button gets a click listener here; the
     * grids get their item listeners later, in the show methods.
     */
    @Override
    protected void onContentViewSet() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_work_report_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        scrollContent = (ScrollView) findViewById(R.id.work_report_myscroll_has_data);
        noDataLayout = (LinearLayout)findViewById(R.id.work_report_no_all_data);
        titleLayout = (RelativeLayout)findViewById(R.id.work_report_title);
        backButton = (ImageView)titleLayout.findViewById(R.id.include_title_back);
        titleText = (TextView)titleLayout.findViewById(R.id.include_title_title);
        titleText.setText(R.string.work_report_title);

        //无网络
        noNetworkLayout = (LinearLayout)findViewById(R.id.work_report_unnetwork);
        // Starts hidden; onCreate's network toggle and dissMissNoNetWorn decide its visibility
        // after this.
        noNetworkLayout.setVisibility(View.GONE);

        //查询有数据报告起始
        pieChartLayout = (RelativeLayout)findViewById(R.id.work_report_rl_has_piechart);
        //表情图标
        faceIcon = (ImageView)findViewById(R.id.work_report_child_status);
        //表情下方对应的饼状图
        pieChart = (PieChart) findViewById(R.id.work_report_piechart);
        //已签收下方 补交
        signAfterText = (TextView)findViewById(R.id.work_report_tv_sign_after);
        //已签收下方 提交作业数
        commitCountText = (TextView)findViewById(R.id.work_report_tv_commit_number);
        //已签收下方 提交时间
        commitTimeText = (TextView)findViewById(R.id.work_report_tv_commit_time);
        //完成作业用时
        spendTimeText = (TextView)findViewById(R.id.work_report_tv_spend_time);
        //平均用时
        averageTimeText = (TextView)findViewById(R.id.work_report_tv_avearge_time);
        //查询有数据报告结束

        //查询无数据报告起始
        //判断需要显示无数据报告的标题layout
        noPieChartLayout = (RelativeLayout)findViewById(R.id.work_report_rl_unhas_piechart);
        //有数据标题下方对应的未提示文字有些未提交作业
        uncommitTypeText = (TextView)findViewById(R.id.work_report_tv_uncommit_type);
        //查询无数据报告结束

        //评语显示起始
        //等级显示
        gradeIcon = (ImageView) findViewById(R.id.work_report_iv_grade);
        //评语显示
        remarkText = (TextView)findViewById(R.id.work_report_tv_remark);
        //奖章外层
        stampFirst = (ImageView)findViewById(R.id.work_report_stamp_first);
        stampSecond = (ImageView)findViewById(R.id.work_report_stamp_second);
        stampThird = (ImageView)findViewById(R.id.work_report_stamp_third);
        //点击评语详情，弹窗
        remarkDetailButton = (Button)findViewById(R.id.work_report_btn_remark_detail);
        //评语显示结束

        //星级作业起始
        starTitleLayout = (RelativeLayout)findViewById(R.id.work_report_rl_star_work_title);
        starUncommitLayout = (RelativeLayout)findViewById(R.id.work_report_star_work_uncommit);
        starIcon1 = (ImageView)findViewById(R.id.work_report_sign_star1);
        starIcon2 = (ImageView)findViewById(R.id.work_report_sign_star2);
        starIcon3 = (ImageView)findViewById(R.id.work_report_sign_star3);
        starTimeText = (TextView)findViewById(R.id.work_report_star_work_time);
        starGrid = (GridView)findViewById(R.id.work_report_gv_star_work);
        //星级作业结束
        //口语作业起始
        spokenTitleLayout = (RelativeLayout) findViewById(R.id.work_report_rl_spoken_work_title);
        spokenUncommitLayout = (RelativeLayout)findViewById(R.id.work_report_spoken_work_uncommit);
        spokenTimeText = (TextView)findViewById(R.id.work_report_spoken_work_time);
        spokenGrid = (GridView)findViewById(R.id.work_report_gv_spoken_work);
        //口语作业结束
        //预习作业起始
        prepareTitleLayout = (RelativeLayout) findViewById(R.id.work_report_rl_prepare_work_title);
        prepareUncommitLayout= (RelativeLayout)findViewById(R.id.work_report_prepare_work_uncommit);
        prepareTimeText = (TextView)findViewById(R.id.work_report_prepare_work_time);
        prepareIconList = (RecyclerView)findViewById(R.id.work_report_sign_prepare_work_icon);
        // A horizontal strip for the prepare-work icons, which PrepareWorkIconAdapter fills in
        // showPrepareWork.
        MyLinearLayoutManagerUtil linearLayoutManager = new MyLinearLayoutManagerUtil(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        prepareIconList.setLayoutManager(linearLayoutManager);
        prepareGrid = (NoScrollGridView)findViewById(R.id.work_report_prepare_work_list);
        // The first column width is the full screen width. showReport replaces it with a third of
        // the screen once it knows the lesson count.
        prepareGrid.setColumnWidth(ScreenAdapter.getScreenWidth());
        //预习作业结束
        backButton.setOnClickListener(this);

    }
    //点击事件
    @Override
    public void onClick(View v) {
        // Only the title back button is handled, and it closes the activity; clicks from any other
        // view that uses this listener fall through and do nothing.
        switch (v.getId()) {
            case R.id.include_title_back:
                finish();
                break;
        }
    }

    /**
     * Shows the loading dialog only after the root layout has a measured size. Before that, the
     * runnable re-posts itself with a 5 ms delay and checks again.
     */
    private void showLoadingAfterLayout() {
        uiHandler = new Handler();
        uiHandler.post(new Runnable() {
            @Override
            public void run() {

                // A width or height of 0 means layout has not run yet. A null root also leads to
                // the retry branch instead of an exception.
                if (rootLayout != null && rootLayout.getWidth() > 0 && rootLayout.getHeight() > 0) {
                    LoadingDialogUtils.showLoading(WorkReportActivity.this);
                } else {
                    uiHandler.postDelayed(this, 5);
                }
            }
        });

    }

    /**
     * A null result shows the no-data view. Otherwise the method sets the visibility of all three
     * sections and the choice between the pie chart and the message. Each flag is 1 when its
     * section is absent or submitted and 0 when it counts as unsubmitted. The spoken and prepare
     * sections are checked the same way as the star section.
     */
    private void showReport(HomeworkCommitDetailResponse result) {

        if(result != null) {
            noDataLayout.setVisibility(View.GONE);
            scrollContent.setVisibility(View.VISIBLE);
            //星级数据为空
            int starFlag;
            // A missing star section hides all of its views and does not block the pie chart. A
            // present section with a blank group title is shown as unsubmitted, and its name is
            // added to the buffer.
            SentenceGroupInfo starWork = result.getStarWork();
            if(starWork == null) {
                starTitleLayout.setVisibility(View.GONE);
                starGrid.setVisibility(View.GONE);
                starUncommitLayout.setVisibility(View.GONE);
                starFlag = 1;
            }else {
                if (CommonUtils.isBlankOrNull(starWork.getGroupTitle())) {
                    starTitleLayout.setVisibility(View.VISIBLE);
                    starGrid.setVisibility(View.GONE);
                    starUncommitLayout.setVisibility(View.VISIBLE);
                    reportStatusBuffer.append("'星级题作业'");
                    starFlag = 0;
                } else {
                    starTitleLayout.setVisibility(View.VISIBLE);
                    starGrid.setVisibility(View.VISIBLE);
                    starUncommitLayout.setVisibility(View.GONE);
                    starFlag = 1;
                }
            }
            int spokenFlag;
            ModuleInfo spokenWork = result.getSpokenWork();

            if(spokenWork == null) {
                spokenTitleLayout.setVisibility(View.GONE);
                spokenUncommitLayout.setVisibility(View.GONE);
                spokenGrid.setVisibility(View.GONE);
                spokenFlag = 1;
            }else {
                String moduleName = spokenWork.getModuleName();
                spokenTitleLayout.setVisibility(View.VISIBLE);
                // A blank module name (the total score) counts as "spoken work not submitted".
                if(CommonUtils.isBlankOrNull(moduleName)){
                    // The title stays visible and only the grid is swapped for the not-submitted
                    // notice, so the section header still appears.
                    spokenUncommitLayout.setVisibility(View.VISIBLE);
                    spokenGrid.setVisibility(View.GONE);
                    reportStatusBuffer.append("'口语作业'");
                    spokenFlag = 0;
                }else {
                    spokenUncommitLayout.setVisibility(View.GONE);
                    spokenGrid.setVisibility(View.VISIBLE);
                    spokenFlag = 1;
                }
            }
            int prepareFlag;
            ChapterInfo prepareWork = result.getPrepareWork();

            if(prepareWork == null) {
                prepareTitleLayout.setVisibility(View.GONE);
                prepareUncommitLayout.setVisibility(View.GONE);
                prepareGrid.setVisibility(View.GONE);
                prepareFlag = 1;
            }else {
                prepareTitleLayout.setVisibility(View.VISIBLE);
                // The grid needs at least one lesson with progress 1. With a null or empty lesson
                // list, the not-submitted notice is shown instead.
                if(!hasGradedItem(prepareWork.getLessons())) {
                    prepareUncommitLayout.setVisibility(View.VISIBLE);
                    prepareGrid.setVisibility(View.GONE);
                }else {

                    prepareUncommitLayout.setVisibility(View.GONE);
                    prepareGrid.setVisibility(View.VISIBLE);
                    // The grid gets one column per lesson plus one, each a third of the screen
                    // wide, so it is wider than the screen and is scrolled. Example: a screen 1080
                    // wide with 4 lessons gives columns of 360 and a grid 360 × 5 = 1800 wide. The
                    // extra column is the position-0 cell that the click handler in
                    // showPrepareWork handles apart.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ScreenAdapter.getScreenWidth()/3 * (prepareWork.getLessons().size()+1), LinearLayout.LayoutParams.WRAP_CONTENT);                    prepareGrid.setLayoutParams(layoutParams);
                    prepareGrid.setColumnWidth(ScreenAdapter.getScreenWidth()/3);
                    prepareGrid.setNumColumns(prepareWork.getLessons().size()+1);
                }
                // This check is separate from the grid check above. With lessons at progress [1,
                // 0], the grid is shown and the section is still flagged. A null or empty list is
                // also flagged, because allSubmitted returns false for it.
                if(!allSubmitted(prepareWork.getLessons())) {
                    reportStatusBuffer.append("'预习作业'");
                    prepareFlag = 0;
                }else {
                    prepareFlag = 1;
                }
            }

            //有部分未提交作业时显示 noPieChartLayout
            if(prepareFlag==0 || spokenFlag==0 || starFlag ==0) {
                //未提交  展示无数据的细节
                pieChartLayout.setVisibility(View.GONE);
                // One flagged section is enough to hide the pie chart. The message then reads as
                // the quoted section names followed by the fixed suffix; for example, star and
                // prepare both unsubmitted give the star name, then the prepare name, then the
                // suffix.
                noPieChartLayout.setVisibility(View.VISIBLE);
                reportStatusBuffer.append("还未提交，无法查看用时排名哦!");
                uncommitTypeText.setText(reportStatusBuffer);
            }else {
                //无未提交  展示有数据的细节
                pieChartLayout.setVisibility(View.VISIBLE);
                noPieChartLayout.setVisibility(View.GONE);
            }
        }else {
            //显示没有数据界面
            noDataLayout.setVisibility(View.VISIBLE);
            scrollContent.setVisibility(View.GONE);
        }
    }
    /**
     * The pie chart is built from the whole response by PieChartHelper. The rest of the method
     * fills the face icon and the text fields under the chart.
     */
    private void showSummary(HomeworkCommitDetailResponse result) {
        PieChartHelper pieChartHelper = new PieChartHelper(this,result,pieChart);
        pieChartHelper.showChart();
        //饼状图下方数据显示
        switch (result.getChildStatus()){
            // Status 1 shows a smiling face and 0 a crying one. Any other value sets the smiling
            // background but makes the icon INVISIBLE, so it keeps its space in the layout.
            case 1:
                faceIcon.setBackgroundResource(R.drawable.face_smiling_icon);
                faceIcon.setVisibility(View.VISIBLE);
                break;
            case 0 :
                faceIcon.setBackgroundResource(R.drawable.face_cry_icon);
                faceIcon.setVisibility(View.VISIBLE);
                break;
            default:
                faceIcon .setBackgroundResource(R.drawable.face_smiling_icon);
                faceIcon.setVisibility(View.INVISIBLE);
                break;
        }
        //判断是否补交，补交显示，未补交不显示
        if(result.getCommitType()==0) {
            // A commit type of 0 marks a late submission and shows the label; every other value
            // hides it.
            signAfterText.setVisibility(View.VISIBLE);
            signAfterText.setText("补交");
        }else {
            signAfterText.setVisibility(View.GONE);
        }
        // Zero or a negative index shows "0", so an index of -1 shows as 0 and never as a negative
        // count.
        if(result.getCommitIndex()<=0) {
            commitCountText.setText("0");
        }else {
            commitCountText.setText(result.getCommitIndex()+"");
        }
        String finishTime = result.getFinishTime();
        if(CommonUtils.isBlankOrNull(finishTime)) {
            commitTimeText.setText("");
        }else {
            // Blank checks here and below decide between empty text and formatted text. The finish
            // time uses isBlankOrNull, but the spent and average times use TextUtils.isEmpty. A
            // whitespace-only time string therefore still goes to formatDuration.
            commitTimeText.setText(DateUtils.formatMonthDayTime(finishTime));
        }
        String spendTime = result.getTime();
        if(TextUtils.isEmpty(spendTime)) {
            spendTimeText.setText("");
        }else {
            spendTimeText.setText(CommonUtils.formatDuration(spendTime));
        }
        String averageTime = result.getAverageTime();
        if(TextUtils.isEmpty(averageTime)) {
            averageTimeText.setText("");
        }else {
            averageTimeText.setText(CommonUtils.formatDuration(averageTime));
        }
    }
    /**
     * Sets the grade icon, the teacher's comment with its detail dialog, and the stamp row, each
     * from one field of the result.
     */
    private void showGradeAndStamps(HomeworkCommitDetailResponse result) {
        //等级设置
        switch (result.getGrade()) {
            // Grades 1, 2 and 3 each have their own drawable. Any other value, including 0, gets
            // the neutral default image.
            case 1:
                gradeIcon.setBackgroundResource(R.drawable.a);
                break;
            case 2:
                gradeIcon.setBackgroundResource(R.drawable.b);
                break;
            case 3:
                gradeIcon.setBackgroundResource(R.drawable.c);
                break;
            default:
                gradeIcon.setBackgroundResource(R.drawable.dengji_changtai);
                break;
        }

        // With no comment, the text is cleared, the placeholder background is set and the detail
        // button is hidden. With a comment, the button opens a dialog showing the full text.
        if(TextUtils.isEmpty(result.getComment())) {
            remarkText.setText("");
            remarkText.setBackgroundResource(R.drawable.pingyu_changtai);
            remarkDetailButton.setVisibility(View.GONE);
        }else {
            remarkText.setText(result.getComment());
            //点击时显示评语详情
            remarkDetailButton.setVisibility(View.VISIBLE);
            remarkDetailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A new dialog is built on each tap from the single-button layout. It is set
                    // with zero padding and adapted to the screen like the main layout. Its only
                    // button just dismisses it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(WorkReportActivity.this);
                    View layout = View.inflate(WorkReportActivity.this, R.layout.dialog_notitle_one_btn, null);
                    final AlertDialog dialog = builder.create();
                    dialog.setView(layout, 0, 0, 0, 0);
                    ScreenAdapter.adaptViewTreeDefault((LinearLayout) layout.findViewById(R.id.dialog_notitle_single_btn_root));
                    TextView tipGiftText = (TextView) layout.findViewById(R.id.dialog_notitle_single_btn_msg);
                    tipGiftText.setText(result.getComment());

                    TextView tipRemarkDetailText = (TextView) layout.findViewById(R.id.dialog_notitle_single_btn_btn);
                    tipRemarkDetailText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                }
            });
        }
        //勋章显示
        switch (result.getStamp()) {
            // The stamp value is how many of the three stamps are filled, starting from the first.
            // For example, 2 fills the first and second and leaves the third as a placeholder. Any
            // value outside 1 to 3 shows all three as placeholders.
            case 1:
                stampFirst.setBackgroundResource(R.drawable.tuzhang);
                stampSecond.setBackgroundResource(R.drawable.tuzhang_changtai);
                stampThird.setBackgroundResource(R.drawable.tuzhang_changtai);
                break;
            case 2:
                stampFirst.setBackgroundResource(R.drawable.tuzhang);
                stampSecond.setBackgroundResource(R.drawable.tuzhang);
                stampThird.setBackgroundResource(R.drawable.tuzhang_changtai);
                break;
            case 3:
                stampFirst.setBackgroundResource(R.drawable.tuzhang);
                stampSecond.setBackgroundResource(R.drawable.tuzhang);
                stampThird.setBackgroundResource(R.drawable.tuzhang);
                break;
            default:
                stampFirst.setBackgroundResource(R.drawable.tuzhang_changtai);
                stampSecond.setBackgroundResource(R.drawable.tuzhang_changtai);
                stampThird.setBackgroundResource(R.drawable.tuzhang_changtai);
                break;
        }
    }
    /**
     * Called only when the response has a star section, even one that showReport marked
     * unsubmitted.
     */
    private void showStarWork(final SentenceGroupInfo starWork, final String workId) {
        //星级等级设置图片
        switch (starWork.getGroupId()){
            // getGroupId sets how many star icons are visible, and the switch below sets how many
            // of those are lit. Example: group id 3 and group index 1 give three visible stars,
            // with only the first lit and two gray.
            case 1:
                starIcon1.setVisibility(View.VISIBLE);
                starIcon2.setVisibility(View.GONE);
                starIcon3.setVisibility(View.GONE);
                break;
            case 2:
                starIcon1.setVisibility(View.VISIBLE);
                starIcon2.setVisibility(View.VISIBLE);
                starIcon3.setVisibility(View.GONE);
                break;
            case 3:
                starIcon1.setVisibility(View.VISIBLE);
                starIcon2.setVisibility(View.VISIBLE);
                starIcon3.setVisibility(View.VISIBLE);
                break;
            default:
                starIcon1.setVisibility(View.GONE);
                starIcon2.setVisibility(View.GONE);
                starIcon3.setVisibility(View.GONE);
                break;
        }

        // The index lights stars from the left. Values outside 1 to 3 leave all three gray.
        switch (starWork.getGroupIndex()) {
            case 1:
                starIcon1.setBackgroundResource(R.drawable.star);
                starIcon2.setBackgroundResource(R.drawable.star_gray);
                starIcon3.setBackgroundResource(R.drawable.star_gray);
                break;
            case 2:
                starIcon1.setBackgroundResource(R.drawable.star);
                starIcon2.setBackgroundResource(R.drawable.star);
                starIcon3.setBackgroundResource(R.drawable.star_gray);
                break;
            case 3:
                starIcon1.setBackgroundResource(R.drawable.star);
                starIcon2.setBackgroundResource(R.drawable.star);
                starIcon3.setBackgroundResource(R.drawable.star);
                break;
            default:
                starIcon1.setBackgroundResource(R.drawable.star_gray);
                starIcon2.setBackgroundResource(R.drawable.star_gray);
                starIcon3.setBackgroundResource(R.drawable.star_gray);
                break;
        }

        // The group title is passed to formatDuration as the time spent and shown after the "用时"
        // prefix. The check uses TextUtils.isEmpty, so only null or "" give empty text.
        String starWorkTitle = starWork.getGroupTitle();
        if(TextUtils.isEmpty(starWorkTitle)) {
            starTimeText.setText("");
        }else {
            starTimeText.setText("用时"+CommonUtils.formatDuration(starWorkTitle));
        }

        starWorkItems = new ArrayList<>();
        // Each MenuInfo takes the sentence's getEndTime as its menu id and its getSentenceId as
        // its menu name. It is rebuilt on each call, so the extra matches the current sentences.
        for(int i = 0; i<starWork.getSentences().size(); i++){
            String subjectName = starWork.getSentences().get(i).getEndTime();
            String subjectId = starWork.getSentences().get(i).getSentenceId();
            MenuInfo menu = new MenuInfo();
            menu.setMenuId(subjectName);
            menu.setMenuName(subjectId);
            starWorkItems.add(menu);
        }

        ScoreDetailAdapter scoreDetailAdapter = new ScoreDetailAdapter(starWork, this);
        starGrid.setAdapter(scoreDetailAdapter);
        // Grid positions map straight to sentence indexes, with no summary cell in front: position
        // 2 reads sentence 2. The tapped sentence's values and the full starWorkItems list go as
        // extras to StarWorkReportDetailActivity.
        starGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent starWorkDetailsIntent = new Intent();
                starWorkDetailsIntent.setClass(WorkReportActivity.this, StarWorkReportDetailActivity.class);
                starWorkDetailsIntent.putExtra(AppConstants.REPORT_SCORE,starWork.getSentences().get(position).getText());
                starWorkDetailsIntent.putExtra(AppConstants.REPORT_WORK_ID,workId);
                starWorkDetailsIntent.putExtra(AppConstants.REPORT_SUBJECT_NAME,starWork.getSentences().get(position).getSentenceId());
                starWorkDetailsIntent.putExtra(AppConstants.REPORT_SUBJECTS,starWorkItems);
                starWorkDetailsIntent.putExtra(AppConstants.REPORT_STAR_ID,starWork.getSentences().get(position).getStartTime());
                starWorkDetailsIntent.putExtra(AppConstants.REPORT_STAR_WORK_ID,starWork.getSentences().get(position).getEndTime());

                baseStartActivity(starWorkDetailsIntent);
            }
        });
    }
    /**
     * Called only when the response has a spoken section. The value from getModuleId is formatted
     * as the time spent.
     */
    private void showSpokenWork(final ModuleInfo spokenWork, final String workId) {
        //显示当科综合用时
        String moduleName = spokenWork.getModuleId();
        if(CommonUtils.isBlankOrNull(moduleName)) {
            spokenTimeText.setText("");
        }else {
            spokenTimeText.setText("用时"+CommonUtils.formatDuration(moduleName));
        }
        ScoreSummaryAdapter scoreSummaryAdapter = new ScoreSummaryAdapter(spokenWork, this);
        spokenGrid.setAdapter(scoreSummaryAdapter);
        spokenGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the summary cell and opens the line chart with source 2 and the
                // module name. Every other position is offset by one into the items, so position 3
                // reads item index 2.
                if(position == 0) {
                    Intent lineChartIndent = new Intent();
                    lineChartIndent.setClass(WorkReportActivity.this, LineChartActivity.class);
                    lineChartIndent.putExtra(AppConstants.SUBJECT_REPORT_SCORE, spokenWork.getModuleName());
                    lineChartIndent.putExtra(AppConstants.SUBJECT_REPORT_WORK_ID, workId);
                    lineChartIndent.putExtra(AppConstants.SUBJECT_REPORT_SOURCE, 2);
                    baseStartActivity(lineChartIndent);
                }else {
                    // Each MenuInfo takes the item's getItemUrl as its menu id and getItemId as
                    // its menu name.
                    spokenWorkItems = new ArrayList<>();
                    for(int i = 0; i< spokenWork.getItems().size(); i++){
                        String menuName = spokenWork.getItems().get(i).getItemId();
                        String menuId = spokenWork.getItems().get(i).getItemUrl();
                        MenuInfo menu = new MenuInfo();
                        menu.setMenuId(menuId);
                        menu.setMenuName(menuName);
                        spokenWorkItems.add(menu);
                    }

                    Intent spokenWorkDetailsIndent = new Intent();
                    spokenWorkDetailsIndent.setClass(WorkReportActivity.this, SpokenWorkDetailsActivity.class);
                    // The name, id and url of the tapped item go with the work id and the full
                    // list to SpokenWorkDetailsActivity.
                    spokenWorkDetailsIndent.putExtra(AppConstants.RANKING_SCORE, spokenWork.getItems().get(position-1).getItemName());
                    spokenWorkDetailsIndent.putExtra(AppConstants.RANKING_WORK_ID, workId);
                    spokenWorkDetailsIndent.putExtra(AppConstants.RANKING_SUBJECT_NAME, spokenWork.getItems().get(position-1).getItemId());
                    spokenWorkDetailsIndent.putExtra(AppConstants.RANKING_SUBJECT_ID, spokenWork.getItems().get(position-1).getItemUrl());
                    spokenWorkDetailsIndent.putExtra(AppConstants.RANKING_SUBJECTS, spokenWorkItems);
                    baseStartActivity(spokenWorkDetailsIndent);
                }
            }
        });
    }
    /**
     * Called only when the response has a prepare section. It sets the time text, the icon strip
     * and the score grid with its click routing.
     */
    private void showPrepareWork(final ChapterInfo prepareWork, final String workId) {
        //判断如果有未提交作业，则隐藏用时
        String prepareWorkTitle = prepareWork.getChapterId();
        // The time is shown only when every lesson has been submitted. A null or empty lesson list
        // counts as not submitted, so the time view is hidden for it too. The value shown comes
        // from getChapterId, formatted as a duration.
        if(allSubmitted(prepareWork.getLessons())) {
            prepareTimeText.setVisibility(View.VISIBLE);
            if(CommonUtils.isBlankOrNull(prepareWorkTitle)) {
                prepareTimeText.setText("");
            }else {
                prepareTimeText.setText("用时"+CommonUtils.formatDuration(prepareWorkTitle));
            }
        }else {
            prepareTimeText.setVisibility(View.GONE);
        }
        // The icon strip and the score grid get separate adapters built from the same ChapterInfo.
        PrepareWorkIconAdapter prepareWorkIconAdapter = new PrepareWorkIconAdapter(this, prepareWork);
        prepareIconList.setAdapter(prepareWorkIconAdapter);
        PrepareWorkScoreAdapter prepareWorkScoreAdapter = new PrepareWorkScoreAdapter(this,prepareWork);
        prepareGrid.setAdapter(prepareWorkScoreAdapter);
        prepareGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The branches are checked in order, and every one except position 0 reads
                // lessons[position-1]. A lesson with progress 0 only shows a toast naming it, or a
                // generic name when its description is blank.
                if(position != 0 && prepareWork.getLessons().get(position-1).getProgress() == 0 ) {
                    //未提交作业，无法查看报告
                    StringBuffer toastWord = new StringBuffer();
                    String prepareReportName = prepareWork.getLessons().get(position-1).getDesc();
                    if(CommonUtils.isBlankOrNull(prepareReportName)) {
                        toastWord.append("该作业");
                    }else {
                        toastWord.append(prepareReportName);
                    }
                    toastWord.append("尚未提交，无法查看分析报告哦！");
                    ToastUtil.showToast(WorkReportActivity.this, toastWord.toString());
                }else if(position!=0 && prepareWork.getLessons().get(position-1).getProgress() == 1 && prepareWork.getLessons().get(position-1).getSortOrder() == 0) {
                    // Progress 1 with sort order 0 opens WorkHelpDownloadActivity. It receives the
                    // lesson's desc, lessonId, cover and name as the file extras. This branch uses
                    // startActivity directly instead of baseStartActivity.
                    Intent workHelpDownloadIntent = new Intent();
                    workHelpDownloadIntent.setClass(WorkReportActivity.this, WorkHelpDownloadActivity.class);
                    workHelpDownloadIntent.putExtra(AppConstants.FILE_NAME_FROM_HELP, prepareWork.getLessons().get(position-1).getDesc());
                    workHelpDownloadIntent.putExtra(AppConstants.FILE_TYPE_FROM_HELP, prepareWork.getLessons().get(position-1).getLessonId());
                    workHelpDownloadIntent.putExtra(AppConstants.FILE_SIZE_FROM_HELP, prepareWork.getLessons().get(position-1).getCover());
                    workHelpDownloadIntent.putExtra(AppConstants.FILE_PATH_FROM_HELP, prepareWork.getLessons().get(position-1).getName());
                    startActivity(workHelpDownloadIntent);
                } else if(position == 0) {
                    // The first cell opens the line chart with source 3, passing the chapter name
                    // and the work id.
                    Intent lineChartIntent = new Intent();
                    lineChartIntent.setClass(WorkReportActivity.this, LineChartActivity.class);
                    lineChartIntent.putExtra(AppConstants.SUBJECT_REPORT_SCORE, prepareWork.getChapterName());
                    lineChartIntent.putExtra(AppConstants.SUBJECT_REPORT_WORK_ID, workId);
                    lineChartIntent.putExtra(AppConstants.SUBJECT_REPORT_SOURCE, 3);
                    baseStartActivity(lineChartIntent);
                }else {
                    // This branch covers any other progress value, or progress 1 with a non-zero
                    // sort order. Example: position 2 with lesson 1 at progress 1 and sort order 2
                    // opens PreviewWorkDetailsActivity with that lesson's free and desc values.
                    prepareWorkItems = new ArrayList<>();
                    for(int i = 0; i< prepareWork.getLessons().size(); i++){
                        String menuName = prepareWork.getLessons().get(i).getDesc();
                        String menuId = prepareWork.getLessons().get(i).getFree();
                        MenuInfo menu = new MenuInfo();
                        menu.setMenuName(menuName);
                        menu.setMenuId(menuId);
                        prepareWorkItems.add(menu);
                    }
                    Intent previewWorkDetailsIndent = new Intent();
                    previewWorkDetailsIndent.setClass(WorkReportActivity.this, PreviewWorkDetailsActivity.class);
                    previewWorkDetailsIndent.putExtra(AppConstants.SUBJECT_DETAIL_WORK_ID,workId);
                    previewWorkDetailsIndent.putExtra(AppConstants.SUBJECT_DETAIL_SUBJECT_ID,prepareWork.getLessons().get(position-1).getFree());
                    previewWorkDetailsIndent.putExtra(AppConstants.SUBJECT_DETAIL_SUBJECT_NAME,prepareWork.getLessons().get(position-1).getDesc());
                    baseStartActivity(previewWorkDetailsIndent);
                }

            }
        });
    }
    /**
     * Posts the work id and the server uuid to the report endpoint while the loading dialog is
     * shown. The params map is also the cache key for storing a good response. The logged URL is
     * only a readable form of the same values; the request sends them as POST params.
     */
    private void requestReport(String workId, String serverUuid) {
        String reportUrl = "/spr/mob/stu/work/workReport";
        Map<String, String> params = new HashMap<String, String>();
        params.put("work_id", workId);
        params.put(RequestKeys.SERVER_UUID, serverUuid);

        String url = dataService.getBaseUrl() + reportUrl;
        Logger.logInfo("getReportData", url + "?server_uuid=" + serverUuid + "&work_id=" + workId);

        LoadingDialogUtils.showLoading(this);
        // The request is tagged with 12 and this activity as context. The listener runs on this
        // activity's views, so the show methods are called from its callbacks.
        RequestHelper.postRequest(url, params, 12, this, new RequestHelper.ResponseListener() {
            @Override
            public void onFailure() {
                // A failed request shows the no-data view, since nothing has been rendered.
                LoadingDialogUtils.hideLoading();
                noDataLayout.setVisibility(View.VISIBLE);
                scrollContent.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Object obj, HeadersResponse headersResponse) {
                // A response of another type is treated as a generic error, and a non-1001 code
                // shows the server's message. In both cases nothing is rendered or cached.
                if (obj != null && obj instanceof HomeworkCommitDetailResponse) {
                    HomeworkCommitDetailResponse response = (HomeworkCommitDetailResponse) obj;
                    // showReport runs before showSummary and the section methods. It decides which
                    // views are visible, and the later calls only fill those views with content.
                    if (response.getCode() == 1001) {
                        showGradeAndStamps(response);
                        showReport(response);
                        showSummary(response);
                        //有星级作业显示星级作业
                        if(response.getStarWork()!=null) {
                            showStarWork(response.getStarWork(),workId);
                        }
                        if(response.getSpokenWork()!=null) {
                            showSpokenWork(response.getSpokenWork(), workId);
                        }
                        if(response.getPrepareWork() != null) {
                            showPrepareWork(response.getPrepareWork(), workId);
                        }
                        //缓存
                        if(StudentCacheDb.queryWorkReport(WorkReportActivity.this, params) == null) {
                            // A cache row for these params is inserted the first time and updated
                            // after that, so each work id and uuid pair keeps one cached copy of
                            // the raw JSON.
                            StudentCacheDb.insertWorkReport(WorkReportActivity.this, params, response.getRawJson());
                        }else {
                            StudentCacheDb.updateWorkReport(WorkReportActivity.this, params, response.getRawJson());

                        }

                    } else {
                        ToastUtil.showToast(WorkReportActivity.this, response.getMessage());
                    }
                } else {
                    ToastUtil.showCommonError(WorkReportActivity.this);
                }
                // The loading dialog is hidden at the end of onSuccess for every branch, after
                // rendering and caching are done.
                LoadingDialogUtils.hideLoading();
            }
        });
    }

    //加载缓存
    private void loadCachedReport(String workId, String serverUuid) {
        // The lookup key is built from the PrefKeys names, not from the keys requestReport uses.
        Map<String, String> map = new HashMap<String, String>();
        map.put(PrefKeys.workId, workId);
        map.put(PrefKeys.serverUuid, serverUuid);
        HomeworkCommitDetailResponse response = StudentCacheDb.queryWorkReport(WorkReportActivity.this, map);
        if(response != null) {
            // Renders in the same order and with the same null checks as the network path, but
            // with no loading dialog and no write back to the cache.
            if(response.getCode() == 1001) {
                showGradeAndStamps(response);
                showReport(response);
                showSummary(response);
                if(response.getStarWork() != null) {
                    showStarWork(response.getStarWork(), workId);
                }
                if(response.getSpokenWork() != null) {
                    showSpokenWork(response.getSpokenWork(), workId);
                }
                if(response.getPrepareWork() != null) {
                    showPrepareWork(response.getPrepareWork(), workId);
                }
            }else {
                ToastUtil.showCommonError(WorkReportActivity.this);
            }
        }else {
            // With nothing cached for this work, only the no-data view is shown.
            noDataLayout.setVisibility(View.VISIBLE);
            scrollContent.setVisibility(View.GONE);
        }
    }

    /**
     * Runs the base handling first, then hides this screen's own no-network view.
     */
    @Override
    public void dissMissNoNetWorn() {
        super.dissMissNoNetWorn();
        noNetworkLayout.setVisibility(View.GONE);
    }

    //判断作业列表中是否存在已提交的作业
    private boolean hasGradedItem(ArrayList<LessonInfo> lesson) {
       // Returns true as soon as one lesson has progress exactly 1. Other non-zero values do not
       // count: progress [0, 2] gives false, and so does a null or empty list.
       if(lesson != null && lesson.size() != 0) {
           for(int i = 0; i<lesson.size(); i++) {
               if(lesson.get(i).getProgress() == 1) {
                   return true;
                 }
               }
        }
        return false;
    }

    //列表非空且全部已提交时返回true
    private boolean allSubmitted(ArrayList<LessonInfo> lesson) {
        // Returns false as soon as any lesson has progress 0, so any non-zero value counts as
        // submitted: progress [1, 2] gives true. A null or empty list gives false, so a chapter
        // with no lessons is treated as not submitted.
        if(lesson != null && lesson.size() != 0) {
            for(int i = 0; i<lesson.size(); i++) {
                if(lesson.get(i).getProgress() == 0) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

}
