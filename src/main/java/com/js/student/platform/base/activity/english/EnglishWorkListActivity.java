/*
 * Shows a paged list of English exercises from the server, with pull-to-refresh, load-more, an
 * empty-state layout and a "more" popup that opens one of three other screens. Each request posts
 * the current pageIndex. ExerciseListCallback then records totalCount, clears the list when page 1
 * arrives, appends the page, remembers it as loadedPage, and either creates the adapter or
 * notifies it. onLoadMore compares the list size with totalCount to decide whether to fetch
 * loadedPage + 1. Tapping an exercise that is not completed opens DoEnglishChooseModeActivity for
 * a result, and an OK result reloads from page 1.
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.CourseInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.PopMoreInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.ExerciseListResponse;
import com.js.student.platform.util.ScreenAdapter;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.EnglishWorkAdapter;
import com.js.student.platform.base.adapter.PopMoreAdapter;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PopupUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.PullListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EnglishWorkListActivity extends BaseActivity implements PullListView.OnLoadListener {

    private ImageView backButton, moreButton;
    private LinearLayout moreLayout;

    private TextView titleText;

    private LinearLayout noDataLayout;

    private TextView gotoLearnText;

    private PullListView exerciseListView;

    private EnglishWorkAdapter exerciseAdapter;

    private ArrayList<CourseInfo> exercises;

    /**
     * Page number sent as page_index. onRefresh sets it to 1 and onLoadMore sets it to loadedPage
     * + 1. The callback reads it to decide whether to clear the list first.
     */
    private int pageIndex = 1;
    /**
     * Last page number whose response was shown; load-more requests the page after it.
     */
    private int loadedPage;
    /**
     * Total reported by the last successful response. It starts at 0, so a load-more before any
     * response finds 0 >= 0 and only shows the no-more toast.
     */
    private int totalCount;

    /**
     * The popup view and its list are built once in onContentViewSet and reused every time "more"
     * is tapped.
     */
    private View popMenuView;
    private ListView popMenuList;
    private PopMoreAdapter popMenuAdapter;
    private ArrayList<PopMoreInfo> popMenuItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_work_list);
        // The callback writes into exercises and the list views, which are assigned in
        // onContentViewSet.
        requestExerciseList();
    }

    @Override
    protected void onContentViewSet() {
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) findViewById(R.id.activity_english_work_list_rl_root));

        backButton = (ImageView) findViewById(R.id.english_title_back);
        moreButton = (ImageView) findViewById(R.id.english_title_more);

        moreLayout = (LinearLayout) findViewById(R.id.ll_english_title_more_bg);
        titleText = (TextView) findViewById(R.id.english_title_tv);

        titleText.setText("示例课堂");

        // The whole background layout is the click target for "more"; moreButton only serves as
        // the popup's anchor.
        moreLayout.setVisibility(View.VISIBLE);
        moreLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        noDataLayout = (LinearLayout) findViewById(R.id.ll_english_work_list_no_data_bg);
        gotoLearnText = (TextView) findViewById(R.id.act_english_work_list_tv_goto_learn);

        exerciseListView = (PullListView) findViewById(R.id.act_english_work_list_lv_list);
        exerciseListView.setPullLoadEnable(true);
        exerciseListView.setPullRefreshEnable(true);
        // The activity itself receives onRefresh and onLoadMore from the pull list.
        exerciseListView.setXListViewListener(this);

        // The adapter wraps this same list instance, so later clear and addAll calls show up after
        // notifyDataSetChanged.
        exercises = new ArrayList<CourseInfo>();

        gotoLearnText.setOnClickListener(this);

        exerciseListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position - 1: the list has a pull header in front
				int status = exercises.get(position - 1).getExerciseState();
				// Completed items are not opened; tapping them does nothing.
				if (status != EnglishWorkAdapter.STATUS_COMPLETED) {
					// The exercise, book and unit ids of the tapped row travel as extras, with
					// WORK_PAGE_FROM set to 0.
					Intent intent = new Intent(EnglishWorkListActivity.this,
							DoEnglishChooseModeActivity.class);

					String exerciseId = exercises.get(position - 1).getExerciseId();
					String bookId = exercises.get(position - 1).getBookId();
					String unitId = exercises.get(position - 1).getUnitId();
					intent.putExtra(AppConstants.WORK_EXERCISE_ID, exerciseId);
					intent.putExtra(AppConstants.WORK_BOOK_ID, bookId);
					intent.putExtra(AppConstants.WORK_UNIT_ID, unitId);
					intent.putExtra(AppConstants.WORK_PAGE_FROM, 0);
					// Request code 4004 is matched in onActivityResult to trigger a refresh.
					baseStartActivityForResult(intent, 4004);
				}
            }

        });

        popMenuView = LayoutInflater.from(this).inflate(R.layout.pop_more_list, null);
        popMenuList = (ListView) popMenuView.findViewById(R.id.lv_pop_more);
        ScreenAdapter.adaptViewTreeDefault((LinearLayout) popMenuView.findViewById(R.id.ll_root));
        popMenuItems = new ArrayList<PopMoreInfo>();
        // Each entry pairs an icon, a label and the activity class to start. A click starts the
        // class at the clicked position, so the order here is the menu order.
        popMenuItems.add(new PopMoreInfo(R.drawable.icon_class_score, "课堂评分", EnglishClassScoreActivity.class));
        popMenuItems.add(new PopMoreInfo(R.drawable.icon_honor_roll, "假期荣誉榜", EnglishHonorRollActivity.class));
        popMenuItems.add(new PopMoreInfo(R.drawable.icon_daily_task, "每日任务", EnglishDailyTaskActivity.class));
        popMenuAdapter = new PopMoreAdapter(popMenuItems, this);
        popMenuList.setAdapter(popMenuAdapter);
        popMenuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // The popup is dismissed before the target screen starts.
                PopupUtils.dismiss();
                Intent intent = new Intent(EnglishWorkListActivity.this, popMenuItems.get(arg2).getCls());
                startActivity(intent);
            }

        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_english_work_list_tv_goto_learn:
                baseStartActivity(new Intent(this, EnglishStartActivity.class));
                break;
            case R.id.english_title_back:
                finish();
                break;
            case R.id.ll_english_title_more_bg:
                PopupUtils.showPopupOutsideTouch(popMenuView, moreButton, false, null, true);
                break;
            default:
                break;
        }
    }

    private void requestExerciseList() {
        // Each request shows the loading dialog. Both onFailure and every onSuccess path hide it.
        LoadingDialogUtils.showLoading(this);
        Map<String, String> requestParams = new HashMap<String, String>();
        requestParams.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        // The page is sent as decimal text, for example "2".
        requestParams.put("page_index", pageIndex + "");
        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/getExerciseList", requestParams,
                49, this, new ExerciseListCallback());
    }

    @Override
    public void onRefresh() {
        pageIndex = 1;
        // The list is emptied when page 1 arrives, because responses append, so old pages would
        // otherwise stay in front of the new page 1.
        requestExerciseList();
        // The refresh indicator stops at once; the loading dialog from requestExerciseList covers the
        // wait.
        exerciseListView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
        // Example: totalCount 25 with 20 items loaded and loadedPage 2 requests page 3. With 25 of
        // 25 loaded, only the toast appears.
        if (exercises.size() >= totalCount) {
            ToastUtil.showToast(this, "没有更多练习啦~");
        } else {
            // Counting from loadedPage rather than pageIndex means that a page which never arrived
            // is requested again instead of skipped.
            pageIndex = loadedPage + 1;
            requestExerciseList();
        }
        // The load-more indicator stops at once in both branches; the loading dialog covers the
        // wait.
        exerciseListView.stopLoadMore();
    }

    class ExerciseListCallback implements RequestHelper.ResponseListener {

        @Override
        public void onFailure() {
            // The list and loadedPage stay as they were, so the next load-more asks for the same
            // page again.
            LoadingDialogUtils.hideLoading();
        }

        @Override
        public void onSuccess(Object response, HeadersResponse headers) {
            if (response != null && response instanceof ExerciseListResponse) {
                ExerciseListResponse exerciseListResponse = (ExerciseListResponse) response;
                // Only 1001 is handled as success. Any other code shows the server's message and
                // leaves the list unchanged.
                if (exerciseListResponse.getCode() == 1001) {
                    totalCount = exerciseListResponse.getTotalCount();

                    ArrayList<CourseInfo> excsFromServer = exerciseListResponse.getExercises();

                    if (pageIndex == 1) {
                        exercises.clear();
                    }
                    // loadedPage changes only here, after a successful response.
                    loadedPage = pageIndex;
                    // Pages accumulate here; the list is emptied only when page 1 arrives.
                    exercises.addAll(excsFromServer);

                    if (exercises != null && exercises.size() > 0) {

                        // One adapter is kept over the whole accumulated list and notified after
                        // every page.
                        exerciseListView.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        // The adapter is created on the first non-empty result and only notified
                        // afterwards.
                        if (exerciseAdapter == null) {
                            exerciseAdapter = new EnglishWorkAdapter(EnglishWorkListActivity.this, exercises);
                            exerciseListView.setAdapter(exerciseAdapter);
                        } else {
                            exerciseAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // The empty state appears only when the accumulated list is empty, for
                        // example when page 1 returns no exercises.
                        exerciseListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    ToastUtil.showToast(EnglishWorkListActivity.this, exerciseListResponse.getMessage());
                }
            } else {
                ToastUtil.showCommonError(EnglishWorkListActivity.this);
            }
            // Runs on every onSuccess path, including errors and non-matching responses.
            LoadingDialogUtils.hideLoading();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the exercise screen reloads. Cancelled returns keep the current
        // list and page.
        if (requestCode == 4004 && resultCode == RESULT_OK) {
            onRefresh();
        }
    }

}
