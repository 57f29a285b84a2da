/*
 * Shows one homework's details and routes to its report, its help, or the matching screen for
 * doing the work. Each onStart reloads the details. When online, it posts to the work-detail
 * endpoint, caches the raw response keyed by work id and server uuid, and binds it. When offline,
 * it reads the cached response instead. The workDetail field holds the last loaded info, and the
 * title, report, help and do-homework clicks do nothing until it is set. The SessionData token and
 * position are cleared in onCreate and set again from a successful response.
 */
package com.js.student.platform.base.activity.work;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.BookDetailInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.WorkDetailResponse;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.activity.work.doWork.DoSpokenActivity;
import com.js.student.platform.base.activity.work.doWork.DoWorkActivity;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PopupUtils;
import com.js.student.platform.base.utils.PrefKeys;
import com.js.student.platform.base.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 作业详情
 */
public class WorkDetailActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private RelativeLayout titleBar;// 标题栏
    private ImageView backButton;
    private TextView titleText;
    private Button doHomeworkButton;

    /**
     * Filled only by bindWorkDetail. Each one keeps its layout text until a non-empty value
     * arrives.
     */
    private TextView subjectText, workTitleText, endTimeText, createTimeText,
            descriptionText, answerPublicText, stateEndText;
    private ImageView stateIcon;
    private String workId;
    private LinearLayout netUnconnectLayout;
    private TextView popupTitleText;
    private View titlePopupView;
    /**
     * Null until a request succeeds with code 1001 or the cache has an entry. Four click actions
     * check it before use.
     */
    private BookDetailInfo workDetail;
    private LinearLayout reportLayout, helpLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_detail);
        // Used as the request parameter, as part of the cache key, and as the extra passed to the
        // report screen.
        workId = getIntent().getStringExtra(AppConstants.REVIEWING_WORK_ID);
        // The session token and position are reset on every creation. requestWorkDetail sets them again
        // only when the server returns a non-empty answer type or an end status of 1, so values
        // from an earlier work are not carried over.
        SessionData.getInstance().setToken("");
        SessionData.getInstance().setPosition(0);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loading in onStart refreshes the state and the button each time the screen becomes
        // visible again, for example after returning from DoWorkActivity.
        loadWorkDetail();
    }


    private void bindWorkDetail(BookDetailInfo workInfo) {
        // Each field is set only when its value is non-empty, so an empty value leaves the text
        // from an earlier bind or from the layout in place.
        if (!TextUtils.isEmpty(workInfo.getSubjectName())) {
            subjectText.setText(workInfo.getSubjectName());
        }
        if (!TextUtils.isEmpty(workInfo.getCreateTime())) {
            createTimeText.setText(workInfo.getCreateTime());
        }
        if (!TextUtils.isEmpty(workInfo.getEndTime())) {
            endTimeText.setText(workInfo.getEndTime());
        }
        if (!TextUtils.isEmpty(workInfo.getWorkTitle())) {
            workTitleText.setText(workInfo.getWorkTitle());
        }
        if (!TextUtils.isEmpty(workInfo.getAnswerType())) {
            answerPublicText.setText(workInfo.getAnswerType());
        }
        if (!TextUtils.isEmpty(workInfo.getWorkContent())) {
            descriptionText.setText(workInfo.getWorkContent());
        }
        // The finish status drives the work state: 0 is not started, 1 is in progress, and 2 is
        // finished with the button hidden. Any other value hides the state icon, and no branch
        // here makes it visible again.
        switch (workInfo.getFinishStatus()) {
            case 0:
                stateIcon.setBackgroundResource(R.drawable.work_unstart);
                doHomeworkButton.setVisibility(View.VISIBLE);
                doHomeworkButton.setText("开始做作业");
                break;
            case 1:
                stateIcon.setBackgroundResource(R.drawable.work_doing);
                doHomeworkButton.setVisibility(View.VISIBLE);
                doHomeworkButton.setText("继续做作业");
                break;
            case 2:
                stateIcon.setBackgroundResource(R.drawable.work_done);
                doHomeworkButton.setVisibility(View.GONE);
                break;
            default:
                stateIcon.setVisibility(View.GONE);
                break;
        }
        // An end status of 1 marks the work as past its deadline. The same value sets the session
        // position to 1 in requestWorkDetail.
        switch (workInfo.getEndStatus()) {
            case 1:
                stateEndText.setText("已截止");
                stateEndText.setVisibility(View.VISIBLE);
                break;
            default:
                stateEndText.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 先判断是否有网，有网则请求网络数据，无网则从缓存中取出数据
     */
    private void loadWorkDetail() {
        // Connectivity is checked only at load time. A later network change does not trigger a
        // reload.
        if (NetworkUtils.isNetworkAvailable(this)) {
            requestWorkDetail();
        } else {
            loadFromCache();
        }
    }

    @SuppressWarnings("unchecked")
    private void requestWorkDetail() {
        // Final because the callback reuses the same map as the cache key for query, insert and
        // update.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("work_id", workId);
        params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        // 请求数据
        final String url = dataService.getBaseUrl() + "/spr/mob/stu/work/workDetail";
        // The log shows the request as a query string, while the request itself is sent as a POST
        // with params.
        Logger.logInfo("getNetData", url + "?server_uuid=" + dataService.getServerUuid()
                + "&work_id=" + workId);
        // The loading dialog is hidden on every exit below: success, error code, unexpected
        // response type, or failure.
        LoadingDialogUtils.showLoading(this);
        RequestHelper.postRequest(url, params, 10,
                this, new RequestHelper.ResponseListener() {

                    @Override
                    public void onSuccess(Object response,
                                          HeadersResponse headersResponse) {
                        // Only a WorkDetailResponse is processed. Any other result, including
                        // null, shows the common error.
                        if (response != null
                                && response instanceof WorkDetailResponse) {
                            WorkDetailResponse resultInfo = (WorkDetailResponse) response;
                            int resStateCode = resultInfo.getCode();
                            String rawData = resultInfo.getRawResponse();
                            // 1001 is treated as success. Any other code shows the server's
                            // message and leaves workDetail unchanged.
                            if (resStateCode == 1001) {
                                workDetail = resultInfo.getWorkInfo();
                                // When the answer type is null or empty, the token keeps the empty
                                // value set in onCreate.
                                if (workDetail.getAnswerType() != null && !"".equals(workDetail.getAnswerType())) {
                                    SessionData.getInstance().setToken(workDetail.getAnswerType());
                                }
                                if (1 == workDetail.getEndStatus()) {
                                    SessionData.getInstance().setPosition(1);
                                }
                                // Query first, then insert or update, so the cache holds one entry
                                // per params key and later offline loads read the newest response.
                                if (StudentCacheDb.queryWorkDetail(
                                        WorkDetailActivity.this, params) == null) {
                                    StudentCacheDb.insertWorkDetail(
                                            WorkDetailActivity.this, params,
                                            rawData);
                                } else {
                                    StudentCacheDb.updateWorkDetail(
                                            WorkDetailActivity.this, params,
                                            rawData);
                                }
                                // Binds the same info that was just stored in workDetail.
                                bindWorkDetail(resultInfo.getWorkInfo());
                            } else {
                                ToastUtil.showToast(WorkDetailActivity.this,
                                        resultInfo
                                                .getMessage());
                            }
                        } else {
                            ToastUtil.showCommonError(WorkDetailActivity.this);
                        }

                        LoadingDialogUtils.hideLoading();
                    }

                    @Override
                    public void onFailure() {
                        // On failure, workDetail and the views keep what they held before, and the
                        // dialog is still hidden.
                        ToastUtil.showCommonError(WorkDetailActivity.this);
                        LoadingDialogUtils.hideLoading();
                    }
                });
    }

    /**
     * 从本地缓存中加载作业详情数据
     */
    private void loadFromCache() {
        // The cache key uses the PrefKeys names for work id and server uuid.
        Map<String, String> params = new HashMap<String, String>();
        params.put(PrefKeys.workId, workId);
        params.put(PrefKeys.serverUuid, dataService.getServerUuid());
        WorkDetailResponse workDetail = StudentCacheDb.queryWorkDetail(this,
                params);

        // With no cache entry, nothing is bound and workDetail keeps its earlier value, which is
        // null on the first load.
        if (workDetail != null) {
            this.workDetail = workDetail.getWorkInfo();
            bindWorkDetail(this.workDetail);
        }
    }

    @Override
    protected void onContentViewSet() {

        // 获取此界面根布局
        rootLayout = (RelativeLayout) findViewById(R.id.work_detail_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);
        // 获取标题栏
        titleBar = (RelativeLayout) findViewById(R.id.work_detail_title);
        backButton = (ImageView) titleBar.findViewById(R.id.include_title_back);
        titleText = (TextView) titleBar.findViewById(R.id.include_title_title);
        titleText.setText(R.string.work_detail);
        netUnconnectLayout = (LinearLayout) findViewById(R.id.work_detail_net_unconnect);
        // Starts hidden. onNetChanged shows it when the connection drops.
        netUnconnectLayout.setVisibility(View.GONE);
        reportLayout = (LinearLayout) findViewById(R.id.work_details_report);
        helpLayout = (LinearLayout) findViewById(R.id.work_details_help);

        stateEndText = (TextView) findViewById(R.id.work_details_tv_state_end);
        // Stays hidden until bindWorkDetail sees an end status of 1.
        stateEndText.setVisibility(View.GONE);
        stateIcon = (ImageView) findViewById(R.id.work_details_iv_state);
        subjectText = (TextView) findViewById(R.id.work_details_subject);
        workTitleText = (TextView) findViewById(R.id.work_details_tv_work_title);
        descriptionText = (TextView) findViewById(R.id.work_details_tv_work_description);
        answerPublicText = (TextView) findViewById(R.id.work_details_tv_answer_public);
        endTimeText = (TextView) findViewById(R.id.work_details_tv_end_time);
        createTimeText = (TextView) findViewById(R.id.work_details_tv_creat_time);
        doHomeworkButton = (Button) findViewById(R.id.work_details_do_homework);
        // 完整标题栏布局
        titlePopupView = LayoutInflater.from(this).inflate(
                R.layout.pop_total_work_title, null);
        popupTitleText = (TextView) titlePopupView
                .findViewById(R.id.total_title_tv);
        ScreenAdapter.adaptViewTreeDefault((LinearLayout) titlePopupView
                .findViewById(R.id.pop_total_work_title_root));
        // 添加点击事件
        helpLayout.setOnClickListener(this);
        reportLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);
        doHomeworkButton.setOnClickListener(this);
        workTitleText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Filled only by the branches that start another screen.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.work_details_tv_work_title:
                if (workDetail != null) {
                    String subjectTitle = workDetail.getWorkTitle();
                    // The full title pops up only when it is longer than 10 characters. Example: a
                    // 12-character title opens the popup, and an 8-character one does nothing. The
                    // dismiss listener does nothing.
                    if (subjectTitle != null && subjectTitle.length() > 10) {
                        PopupUtils.showPopup(titlePopupView, workTitleText, false,
                                new PopupWindow.OnDismissListener() {

                                    @Override
                                    public void onDismiss() {
                                    }
                                });
                        // The text is set right after showing the popup. The popup uses this same
                        // view object, so the new title appears in it.
                        popupTitleText.setText(workDetail.getWorkTitle());
                    }
                }
                break;
            case R.id.include_title_back:
                // Returns RESULT_OK, the same result onBackPressed sets, so the caller sees one
                // result for either way back.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.work_details_report:
                if (workDetail != null) {
                    // A value of 1 opens the report screen. Any other value, such as 0, shows the
                    // not-started toast.
                    int rank = workDetail.getHasReport();
                    Logger.logInfo("responsehasreport", rank + "");
                    if (rank == 1) {// 有报告
                        intent = new Intent();
                        intent.setClass(WorkDetailActivity.this,
                                WorkReportActivity.class);
                        // The report screen gets the work id from the intent extra, not the id
                        // inside workDetail.
                        intent.putExtra(AppConstants.DETAIL_TO_REPORT_WORK_ID, workId);
                        baseStartActivity(intent);
                    } else {
                        ToastUtil.showToast(this, "还未开始做作业，无法查看作业报告哟！");
                    }
                }
                break;
            case R.id.work_details_help:
                if (workDetail != null) {
                    int hasHelp = workDetail.getHasHelp();
                    // Help opens only when has_help is 1. The work id is passed to the help
                    // screen.
                    switch (hasHelp) {
                        case 1:
                            intent = new Intent();
                            intent.setClass(WorkDetailActivity.this,
                                    WorkHelpActivity.class);
                            intent.putExtra(AppConstants.WORK_ID_TO_HELP, workDetail.getWorkId());
                            baseStartActivity(intent);
                            break;
                        default:
                            ToastUtil.showToast(this, "还没有作业帮助哦！");
                            break;
                    }
                }
                break;
            case R.id.work_details_do_homework:
                if (workDetail != null) {
                    // The checks run in a fixed order: star, then spoken, then prepare status, and
                    // the first matching field picks the screen. Case 0 accepts values 0 to 2,
                    // while case 1 accepts only 0 or 1. Example: finish status 1 with star status 2
                    // and spoken status 1 skips the first branch and opens DoSpokenActivity.
                    switch (workDetail.getFinishStatus()) {
                        case 0:
                            // 开始做作业
                            if (workDetail.getStarStatus() == 0 || workDetail.getStarStatus() == 1 || workDetail.getStarStatus() == 2) {
                                intent = new Intent();
                                intent.setClass(WorkDetailActivity.this,
                                        DoWorkActivity.class);
                                // "yes" marks the star status branch. The prepare branch below
                                // sends "no" to the same activity.
                                intent.putExtra("StarStatus", "yes");
                                intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workDetail.getWorkId());
                                intent.putExtra(AppConstants.ORAL_REPORT_WORK_HELP, workDetail.getHasHelp());
                                intent.putExtra(AppConstants.HELP_ANSWER_TYPE, workDetail.getAnswerType());
                                baseStartActivity(intent);
                            } else if (workDetail.getSpokenStatus() == 0 || workDetail.getSpokenStatus() == 1 || workDetail.getSpokenStatus() == 2) {
                                intent = new Intent();
                                intent.setClass(WorkDetailActivity.this,
                                        DoSpokenActivity.class);
                                intent.putExtra(AppConstants.DETAIL_TO_DO_SPOKEN_WORK_ID, workDetail.getWorkId());
                                intent.putExtra(AppConstants.DETAIL_TO_DO_SPOKEN_HAS_HELP, workDetail.getHasHelp());
                                intent.putExtra(AppConstants.HELP_ANSWER_TYPE, workDetail.getAnswerType());
                                baseStartActivity(intent);
                            } else if (workDetail.getPrepareStatus() == 0 || workDetail.getPrepareStatus() == 1 || workDetail.getPrepareStatus() == 2) {
                                intent = new Intent();
                                intent.setClass(WorkDetailActivity.this,
                                        DoWorkActivity.class);
                                intent.putExtra("StarStatus", "no");
                                intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workDetail.getWorkId());
                                intent.putExtra(AppConstants.ORAL_REPORT_WORK_HELP, workDetail.getHasHelp());
                                intent.putExtra(AppConstants.HELP_ANSWER_TYPE, workDetail.getAnswerType());
                                baseStartActivity(intent);
                            } else {
                                // Reached when none of the three status fields is 0, 1 or 2.
                                Toast.makeText(WorkDetailActivity.this, getResources().getString(R.string.work_finish), Toast.LENGTH_LONG).show();
                            }

                            break;
                        case 1:
                            // 继续做作业
                            if (workDetail.getStarStatus() == 0 || workDetail.getStarStatus() == 1) {
                                intent = new Intent();
                                intent.setClass(WorkDetailActivity.this,
                                        DoWorkActivity.class);
                                intent.putExtra("StarStatus", "yes");
                                intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workDetail.getWorkId());
                                intent.putExtra(AppConstants.ORAL_REPORT_WORK_HELP, workDetail.getHasHelp());
                                intent.putExtra(AppConstants.HELP_ANSWER_TYPE, workDetail.getAnswerType());
                                baseStartActivity(intent);
                            } else if (workDetail.getSpokenStatus() == 0 || workDetail.getSpokenStatus() == 1) {
                                intent = new Intent();
                                intent.setClass(WorkDetailActivity.this,
                                        DoSpokenActivity.class);
                                intent.putExtra(AppConstants.DETAIL_TO_DO_SPOKEN_WORK_ID, workDetail.getWorkId());
                                intent.putExtra(AppConstants.DETAIL_TO_DO_SPOKEN_HAS_HELP, workDetail.getHasHelp());
                                intent.putExtra(AppConstants.HELP_ANSWER_TYPE, workDetail.getAnswerType());
                                baseStartActivity(intent);
                            } else if (workDetail.getPrepareStatus() == 0 || workDetail.getPrepareStatus() == 1) {
                                intent = new Intent();
                                intent.setClass(WorkDetailActivity.this,
                                        DoWorkActivity.class);
                                intent.putExtra("StarStatus", "no");
                                intent.putExtra(AppConstants.ORAL_REPORT_WORK_ID, workDetail.getWorkId());
                                intent.putExtra(AppConstants.ORAL_REPORT_WORK_HELP, workDetail.getHasHelp());
                                intent.putExtra(AppConstants.HELP_ANSWER_TYPE, workDetail.getAnswerType());
                                baseStartActivity(intent);
                            } else {
                                // Reached when none of the three status fields is 0 or 1.
                                Toast.makeText(WorkDetailActivity.this, getResources().getString(R.string.work_finish), Toast.LENGTH_LONG).show();
                            }
                            break;
                        // A finish status of 2, or any other value, does nothing here. For 2,
                        // bindWorkDetail has already hidden the button.
                        default:
                            break;
                    }

                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onNetChanged() {
        super.onNetChanged();
        // Connectivity is checked again rather than trusting the callback alone. Reconnecting
        // hides the banner but does not reload the details.
        if (NetworkUtils.isNetworkAvailable(this)) {
            netUnconnectLayout.setVisibility(View.GONE);
        } else {
            netUnconnectLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void dissMissNoNetWorn() {
        super.dissMissNoNetWorn();
        // Hides the banner after the base class has handled the dismissal.
        netUnconnectLayout.setVisibility(View.GONE);

    }
    @Override
    public void onBackPressed() {
        // Sets the same RESULT_OK as the title back button before the default back handling
        // finishes the screen.
        setResult(RESULT_OK);
        super.onBackPressed();
    }
}
