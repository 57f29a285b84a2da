/*
 * Shows the student's English classroom-performance record as a paged list that supports
 * pull-to-refresh and load-more. Once the layout is set, onContentViewSet reads the user id,
 * builds the views and the list adapter, wires the listeners and posts the request for page 1.
 * ScoreResponseCallback fills the average and total labels and the avatar, appends the page's
 * entries to scoreItems, and switches between the list and the empty-state layout. onRefresh and
 * onLoadMore change pageIndex and send the request again, and each failure path in the callback
 * steps pageIndex back by one so that a failed load-more asks for the same page next time.
 */
package com.js.student.platform.base.activity.english;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ClassScoreInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.ClassScoreResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.ScoreCommentAdapter;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.PullListView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 英语课堂表现
 */
public class EnglishClassScoreActivity extends BaseActivity implements PullListView.OnLoadListener {

    private ImageView backButton;
    private RelativeLayout rootLayout; // 根目录
    private TextView titleText;

    private ImageView headImage;
    private TextView nameText;
    private PullListView scoreList;

    private String userId;
    private TextView averageText;
    private TextView totalText;
    /**
     * pageIndex is the 1-based page sent as page_index. pageCount is the total page count from the
     * last successful response and stays 0 until one arrives.
     */
    private int pageIndex;
    private int pageCount;

    private ClassScoreResponse scoreResponse;

    /**
     * Collects the entries of every loaded page in order. It is the list given to scoreAdapter and
     * is emptied only by onRefresh.
     */
    private ArrayList<ClassScoreInfo> scoreItems;
    private ScoreCommentAdapter scoreAdapter;
    private ImageLoader imageOptions;

    private ImageView contentImage;
    private LinearLayout noDataLayout;


    /**
     * Views are looked up in onContentViewSet, not here, so this method only sets the layout.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_class_score);
    }

    /**
     * initData must run before requestScores, because it sets the userId and pageIndex that
     * the request sends. initViews must run before any response arrives, because the handler
     * appends to scoreItems.
     */
    @Override protected void onContentViewSet() {
        initData();
        initViews();
        setListeners();
        requestScores();
    }

    private void initData() {
        userId = dataService.getUuid();
        pageIndex = 1;

        imageOptions = ImageLoader.getInstance();
    }

    private void initViews() {

        rootLayout = (RelativeLayout) findViewById(R.id.rl_root);
        backButton = (ImageView) findViewById(R.id.english_title_back);
        titleText = (TextView) findViewById(R.id.english_title_tv);
        headImage = (ImageView) findViewById(R.id.iv_stu_head);
        nameText = (TextView) findViewById(R.id.tv_stu_name);
        averageText = (TextView) findViewById(R.id.tv_average);
        totalText = (TextView) findViewById(R.id.tv_total);
        scoreList = (PullListView) findViewById(R.id.plv_score);

        ScreenAdapter.adaptViewTreeDefault(rootLayout);

        scoreItems = new ArrayList<ClassScoreInfo>();
        scoreAdapter = new ScoreCommentAdapter(scoreItems, this);
        scoreList.setAdapter(scoreAdapter);

        nameText.setText(dataService.getStudentName());
        contentImage = (ImageView) findViewById(R.id.iv_class_score_yd);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_class_score_no_data_bg);

        titleText.setText(R.string.english_class_score_002);
    }

    private void setListeners() {
        // Only the back button is routed to onClick, where it finishes the activity.
        backButton.setOnClickListener(this);

        scoreList.setPullLoadEnable(true);
        scoreList.setPullRefreshEnable(true);
        // The activity itself receives the list's onRefresh and onLoadMore calls.
        scoreList.setXListViewListener(this);

    }

    private void requestScores() {
        // The loading dialog shown here is hidden on every path of ScoreResponseCallback.
        LoadingDialogUtils.showLoading(this);
        Map<String, String> maps = new HashMap<String, String>();
        maps.put(RequestKeys.SERVER_UUID, userId);
        maps.put("api_version", "1.1");
        maps.put("page_index", String.valueOf(pageIndex));
        // The request carries the user id, API version 1.1 and the current pageIndex, and its
        // result goes to a new ScoreResponseCallback.
        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/getStuClassScore", maps, 54, this, new ScoreResponseCallback());
    }

    class ScoreResponseCallback implements RequestHelper.ResponseListener {
        @Override public void onFailure() {
            LoadingDialogUtils.hideLoading();
            // Undoes the increment made by onLoadMore so the same page is asked for again. Page 1
            // never drops below 1.
            if (pageIndex > 1) pageIndex--;
            ToastUtil.showCommonError(EnglishClassScoreActivity.this);
        }

        @Override public void onSuccess(Object object, HeadersResponse headersResponse) {
            if(object != null && object instanceof ClassScoreResponse){
                scoreResponse = (ClassScoreResponse) object;
                // Only code 1001 is treated as success. Any other code shows the server's message
                // instead.
                if(scoreResponse.getCode() == 1001){
                    // Refreshed on each success; onLoadMore compares pageIndex against this value.
                    pageCount = scoreResponse.getTotalPage();

                    averageText.setText(scoreResponse.getAverageScore() + "分");
                    totalText.setText(scoreResponse.getTotalScore() + "分");

                    CommonUtils.displayImage(scoreResponse.getAvatar(), headImage, imageOptions, R.drawable.icon_default_header);
                    // Entries are appended, not replaced. For example, 10 entries from page 1 and
                    // then 5 from page 2 leave 15 in the list.
                    scoreItems.addAll(scoreResponse.getClassScores());

                    // The check uses the accumulated list, so an empty later page keeps the
                    // earlier rows visible. Only an empty first load shows the no-data layout.
                    if(scoreItems.size()>0){
                        contentImage.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                        scoreList.setVisibility(View.VISIBLE);
                        scoreAdapter.notifyDataSetChanged();
                    }else {
                        contentImage.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                        scoreList.setVisibility(View.GONE);
                    }
                }else{
                    //提示错误信息
                    ToastUtil.showToast(EnglishClassScoreActivity.this, scoreResponse.getMessage());
                    if (pageIndex > 1) pageIndex--;
                }
            }else {
                //请求失败
                ToastUtil.showCommonError(EnglishClassScoreActivity.this);
                if (pageIndex > 1) pageIndex--;
            }
            LoadingDialogUtils.hideLoading();
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.english_title_back:
                finish();
                break;
        }
    }

    @Override public void onRefresh() {
        // The list is reset to page 1 and cleared before the request, so the response is not
        // appended to the old rows.
        pageIndex = 1;
        scoreItems.clear();
        scoreAdapter.notifyDataSetChanged();
        requestScores();
        // Runs right after the request is sent, so the refresh indicator closes before the
        // response arrives.
        scoreList.stopRefresh();
    }

    @Override public void onLoadMore() {
        // For example, with pageCount 3, a pull at pageIndex 2 asks for page 3, while a pull at
        // pageIndex 3 only shows the toast. Before the first response pageCount is 0, so every
        // load-more shows the toast.
        if (pageIndex < pageCount) {
            pageIndex++;
            requestScores();

        } else {
            Toast.makeText(EnglishClassScoreActivity.this, "暂无更多的记录", Toast.LENGTH_SHORT).show();
        }
        scoreList.stopLoadMore();
    }
}
