/*
 * Fetches the student's daily English tasks and pages through them three at a time in a ViewPager,
 * with previous and next buttons. Tapping the background or the close button closes the screen.
 * The response's tasks are appended to tasks, showTasks splits them into PointListInfo groups of
 * at most three stored in taskGroups, and buildPageViews inflates one grid page per group. Tapping
 * a task opens EnglishStartActivity with a workbook init type taken from the task's end index (1,
 * 2 or 3, otherwise 0) and closes this screen.
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.IntTripleInfo;
import com.js.student.platform.api.entity.PointListInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.TaskTypeListResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.DailyTaskAdapter;
import com.js.student.platform.base.adapter.ViewListPagerAdapter;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PrefKeys;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.NoScrollGridView;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 每天任务界面
 */
public class EnglishDailyTaskActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private ImageView prevButton;
    private ImageView nextButton;
    private ViewPager taskPager;

    private ArrayList<IntTripleInfo> tasks; // 全部需要完成的任务
    private ArrayList<PointListInfo> taskGroups; // 需要完成的任务分组显示

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_daily_task);
        // The request starts here, but its handler fills tasks and taskPager, which onContentViewSet
        // creates.
        requestDailyTasks();
    }

    @Override
    protected void onContentViewSet() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_english_daily_task);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);

        closeButton = (ImageView) findViewById(R.id.iv_act_daily_task_close);
        prevButton = (ImageView) findViewById(R.id.iv_act_daily_task_pre_task);
        nextButton = (ImageView) findViewById(R.id.iv_act_daily_task_next_task);
        taskPager = (ViewPager) findViewById(R.id.vp_act_daily_task_task);

        // The background root is clickable and closes the screen in the same way as the close
        // button.
        rootLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        tasks = new ArrayList<IntTripleInfo>();
        taskGroups = new ArrayList<PointListInfo>();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_english_daily_task:
            case R.id.iv_act_daily_task_close:
                finish();
                break;
            case R.id.iv_act_daily_task_pre_task: // 切换上一屏任务
                // Keeps the page index from going below 0.
                if (taskPager.getCurrentItem() > 0) {
                    taskPager.setCurrentItem((taskPager.getCurrentItem() - 1));
                }
                break;
            case R.id.iv_act_daily_task_next_task: // 切换下一屏任务
                // taskGroups.size() is the number of pages that showTasks built.
                if (taskPager.getCurrentItem() < taskGroups.size()) {
                    taskPager.setCurrentItem((taskPager.getCurrentItem() + 1));
                }
                break;
        }
    }

    private void requestDailyTasks() {
        LoadingDialogUtils.showLoading(EnglishDailyTaskActivity.this);
        Map<String, String> param = new HashMap<String, String>();
        param.put(PrefKeys.serverUuid, dataService.getUuid());
        param.put(PrefKeys.apiVersion, "1.1");
        // responseCallback is a field initializer, so it is already assigned when onCreate calls
        // this method.
        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/getDailyTasks", param, 57, this, responseCallback);
    }

    private RequestHelper.ResponseListener responseCallback = new RequestHelper.ResponseListener() {
        @Override
        public void onFailure() {
            LoadingDialogUtils.hideLoading();
            ToastUtil.showCommonError(EnglishDailyTaskActivity.this);
        }

        @Override
        public void onSuccess(Object key, HeadersResponse headersResponse) {
            if (key != null && key instanceof TaskTypeListResponse) {
                TaskTypeListResponse taskListResponse = (TaskTypeListResponse) key;
                if (1001 == taskListResponse.getCode()) {
                    // The new tasks are appended, and showTasks then groups the whole tasks list.
                    tasks.addAll(taskListResponse.getTaskTypes());

                    showTasks(tasks); // 分组显示任务
                } else {
                    ToastUtil.showToast(EnglishDailyTaskActivity.this, taskListResponse.getMessage());
                }
            } else {
                ToastUtil.showCommonError(EnglishDailyTaskActivity.this);
            }
            // Hides the dialog after every success-path outcome; onFailure hides it on its own.
            LoadingDialogUtils.hideLoading();
        }
    };

    private void showTasks(ArrayList<IntTripleInfo> list) {
        // The grouping consumes a copy, so tasks itself stays intact.
        ArrayList<IntTripleInfo> tempList = new ArrayList<IntTripleInfo>();
        tempList.addAll(list);

        int size = list.size();
        // groupNum is the ceiling of size / 3. For example, 7 tasks give 7 / 3 = 2 with remainder
        // 1, so 3 groups.
        int groupNum = size / 3; // 使用除号，获得所能够整数划分的组数
        if (size % 3 > 0) {
            groupNum = groupNum + 1; // 不能够被整数划分，需要多显示一组
        }
        for (int i = 0; i < groupNum; i++) {
            PointListInfo pointListInfo = new PointListInfo();
            ArrayList<IntTripleInfo> arrays = new ArrayList<IntTripleInfo>();
            // The test is strictly greater than 3, so exactly 3 remaining tasks go through the
            // else branch in one step. Tracing 7 tasks: groups take 3 (4 left), then 3 (1 left),
            // then 1. Tracing 6 tasks: 3, then the last 3 via addAll. With 0 tasks no group is
            // built.
            if (tempList.size() > 3) {
                for (int j = 0; j < 3; j++) { // 每页需要显示的数据
                    // Each removal moves the next task to the front.
                    IntTripleInfo temp = tempList.get(0);
                    arrays.add(temp);
                    tempList.remove(temp);
                }
            } else {
                arrays.addAll(tempList);
            }
            pointListInfo.setPointList(arrays);
            pointListInfo.setTotalScore(i); // 设置当前为第几页从0开始计算
            // taskGroups is only appended to here and never cleared.
            taskGroups.add(pointListInfo);
        }
        // One page view per group, in group order, so pager position i shows group i.
        ViewListPagerAdapter viewListPagerAdapter = new ViewListPagerAdapter(buildPageViews(taskGroups));
        taskPager.setAdapter(viewListPagerAdapter);
        taskPager.setPageMargin(getResources().getDimensionPixelOffset(R.dimen.act_english_vp_page_margin));
        // Keeps up to three pages on each side of the current one alive instead of re-creating
        // them.
        taskPager.setOffscreenPageLimit(3); // 缓存页数设置成3页
    }

    /**
     * build the page views
     */
    private ArrayList<View> buildPageViews(ArrayList<PointListInfo> list) {
        // Each group becomes one inflated page with its own grid and DailyTaskAdapter. A null
        // point list is replaced with an empty one, so the adapter and the click listener always
        // receive a list.
        ArrayList<View> views = new ArrayList<View>();
        for (int i = 0; i < list.size(); i++) {
            View pageView = LayoutInflater.from(this).inflate(R.layout.item_vp_daily_task_group, null);
            RelativeLayout rootLayout = (RelativeLayout) pageView.findViewById(R.id.rl_item_vp_daily_task_group_root);
            ScreenAdapter.adaptViewTreeDefault(rootLayout);
            NoScrollGridView taskGrid = (NoScrollGridView) pageView.findViewById(R.id.gv_item_vp_daily_task_group);
            ArrayList<IntTripleInfo> pointList = list.get(i).getPointList();
            if (pointList == null) {
                pointList = new ArrayList<IntTripleInfo>();
            }
            DailyTaskAdapter adapter = new DailyTaskAdapter(EnglishDailyTaskActivity.this, pointList);
            taskGrid.setAdapter(adapter);
            // The listener gets the same list as the adapter, so a grid position maps to the task
            // shown at that position on this page.
            taskGrid.setOnItemClickListener(new TaskItemClickListener(pointList));
            views.add(pageView);
        }
        return views;
    }

    class TaskItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Holds the tasks of one page; the click position is an index into this list.
         */
        private ArrayList<IntTripleInfo> items;

        public TaskItemClickListener(ArrayList<IntTripleInfo> items) {
            this.items = items;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The task's end index selects the mode. Each case starts EnglishStartActivity with
            // that value as WORKBOOK_INIT_TYPE and finishes this screen, and any value other than
            // 1, 2 or 3 sends 0.
            int typeIdx = items.get(position).getEndIndex();
            switch (typeIdx) {
                case 1:
                    Intent intentRead = new Intent(EnglishDailyTaskActivity.this, EnglishStartActivity.class);
                    intentRead.putExtra(AppConstants.WORKBOOK_INIT_TYPE, 1);
                    baseStartActivity(intentRead);
                    finish();
                    break;
                case 2:
                    Intent intentPlay = new Intent(EnglishDailyTaskActivity.this, EnglishStartActivity.class);
                    intentPlay.putExtra(AppConstants.WORKBOOK_INIT_TYPE, 2);
                    baseStartActivity(intentPlay);
                    finish();
                    break;
                case 3:
                    Intent intentCloze = new Intent(EnglishDailyTaskActivity.this, EnglishStartActivity.class);
                    intentCloze.putExtra(AppConstants.WORKBOOK_INIT_TYPE, 3);
                    baseStartActivity(intentCloze);
                    finish();
                    break;
                default:
                    Intent intent = new Intent(EnglishDailyTaskActivity.this, EnglishStartActivity.class);
                    intent.putExtra(AppConstants.WORKBOOK_INIT_TYPE, 0);
                    baseStartActivity(intent);
                    finish();
                    break;
            }
        }
    }
}
