/*
 * Lists the practice parts of an English book unit and records the stars earned in them. The title
 * and the book and unit ids come from the launching Intent. When the network is up, the unit is
 * posted to getBookLesson and the returned parts fill a RecyclerView through
 * SelectModeGroupAdapter; when it is down, a fail layout with a reload button is shown instead.
 * Activities started from the list report back through onActivityResult, which writes the new star
 * count into the matching question of the shared parts list and refreshes the adapter. Once any
 * such report arrives, pressing back finishes with RESULT_OK.
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ExamResultInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.QuestionInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.UnitDetailResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.SelectModeGroupAdapter;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.NoScrollLinearLayoutManager;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 英语练习模式
 */
public class SelectPracticeModeActivity extends BaseActivity {

    private ScrollView partScrollView;
    private LinearLayout loadFailLayout;
    private TypeFaceTextView reloadButton;

    /**
     * Owned by this activity and shared with the adapter: set by showLessons, edited in place by
     * onActivityResult, then handed back to the adapter.
     */
    private ArrayList<ExamResultInfo> parts;
    private ImageView coverImage;
    private RecyclerView groupList;

    private TextView titleView;
    private ImageView backButton;
    private SelectModeGroupAdapter adapter;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private String lessonName;
    private String unitName;
    private String bookId, unitId;
    /**
     * Becomes true on the first RESULT_OK from a started activity and never resets; it decides
     * whether back reports a result.
     */
    private boolean hasChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_practice_mode);
    }

    /**
     * Views are bound first because readExtras writes the title. showNetState may call
     * loadLessons, so it runs last, after bookId and unitId are read.
     */
    @Override
    protected void onContentViewSet() {
        RelativeLayout mainView = (RelativeLayout) findViewById(R.id.activity_select_practice_mode);
        ScreenAdapter.adaptViewTreeDefault(mainView);

        titleView = (TextView) findViewById(R.id.english_title_tv);
        backButton = (ImageView) findViewById(R.id.english_title_back);
        coverImage = (ImageView) findViewById(R.id.act_practice_mode_iv);
        groupList = (RecyclerView) findViewById(R.id.act_select_mode_rv_group);
        partScrollView = (ScrollView) findViewById(R.id.act_practice_mode_nsv_part_list);
        loadFailLayout = (LinearLayout) findViewById(R.id.act_practice_mode_ll_data_loadfail);
        reloadButton = (TypeFaceTextView) findViewById(R.id.include_english_loadfail_tv_reload);
        partScrollView.requestDisallowInterceptTouchEvent(false);
        // Asks the list's ancestors, including the part scroll view, not to take over its touch
        // events.
        groupList.requestDisallowInterceptTouchEvent(true);
        backButton.setOnClickListener(this);
        reloadButton.setOnClickListener(this);

        // A no-scroll manager is used until data arrives; showLessons replaces it with one that
        // scrolls vertically.
        NoScrollLinearLayoutManager layoutManager = new NoScrollLinearLayoutManager(this);
        groupList.setLayoutManager(layoutManager);

        readExtras();

        showNetState();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.include_english_loadfail_tv_reload:
                // Reload sends the request again without checking the network state first.
                loadLessons();
                break;
            case R.id.english_title_back:
                if (hasChanged) {
                    // -1 equals RESULT_OK; without a change no result is set, so the caller
                    // receives the default RESULT_CANCELED.
                    setResult(-1);
                }
                finish();
                break;
        }
    }

    private void readExtras() {
        Intent intent = getIntent();
        lessonName = intent.getStringExtra(AppConstants.AD_UNIT_NAME);
        unitName = intent.getStringExtra(AppConstants.PERSONAL_STAR_BOOK_NAME);
        // The title joins the two extras with a space, e.g. unitName "Unit 1" and lessonName
        // "Lesson 2" give "Unit 1 Lesson 2"; if either is blank, the select_mode_title string is
        // used instead.
        StringBuffer sb = new StringBuffer().append(unitName).append(" ").append(lessonName);
        if (CommonUtils.isBlankOrNull(unitName) || CommonUtils.isBlankOrNull(lessonName)) {
            titleView.setText(getString(R.string.select_mode_title));
        } else {
            titleView.setText(sb.toString());
        }

        bookId = intent.getStringExtra(AppConstants.PERSONAL_STAR_BOOK_ID);
        unitId = intent.getStringExtra(AppConstants.AD_UNIT_ID);
    }

    private void showNetState() {
        // isNetConneted is checked only here, at start-up; when it is false, no request is made
        // until reload is pressed.
        if (!isNetConneted) {
            partScrollView.setVisibility(View.GONE);
            loadFailLayout.setVisibility(View.VISIBLE);
        } else {
            partScrollView.setVisibility(View.VISIBLE);
            loadFailLayout.setVisibility(View.GONE);
            loadLessons();
        }
    }

    private void loadLessons() {
        LoadingDialogUtils.showLoading(SelectPracticeModeActivity.this);
        Map<String, String> form = new HashMap<String, String>();
        form.put("book_id", bookId);
        // unit_id is optional and sent only when non-blank, so a request may cover the whole book.
        if (!CommonUtils.isBlankOrNull(unitId)) {
            form.put("unit_id", unitId);
        }
        form.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        // Posts with the fixed code 33 and a LessonCallback that builds the list on success.
        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/getBookLesson", form,
                33, SelectPracticeModeActivity.this, new LessonCallback());
    }

    private class LessonCallback implements RequestHelper.ResponseListener {

        public LessonCallback() {
        }

        @Override
        public void onFailure() {
            LoadingDialogUtils.hideLoading();
            ToastUtil.showCommonError(SelectPracticeModeActivity.this);
        }

        @Override
        public void onSuccess(Object o, HeadersResponse headersResponse) {
            if (o == null || !(o instanceof UnitDetailResponse)) {
                ToastUtil.showCommonError(SelectPracticeModeActivity.this);
            } else {
                UnitDetailResponse response = (UnitDetailResponse) o;
                // Only code 1001 builds the list; other codes show the server message and leave
                // the current views unchanged.
                if (response.getCode() == 1001) {
                    showLessons(response);
                } else {
                    ToastUtil.showToast(SelectPracticeModeActivity.this, response.getMessage());
                }
            }

            // Runs on every success path, including the error toasts above.
            LoadingDialogUtils.hideLoading();
        }
    }

    private void showLessons(UnitDetailResponse response) {
        // A reload from the fail layout lands here too, so the part list takes its place again.
        partScrollView.setVisibility(View.VISIBLE);
        loadFailLayout.setVisibility(View.GONE);
        String titleImg = response.getTitleImg();
        // Replaces any earlier list, including the placeholder that onActivityResult may have
        // created.
        parts = response.getDataList();
        CommonUtils.displayImageSized(titleImg, coverImage, imageLoader, R.drawable.english_practice_loading, R.drawable.english_practice_loadfail);

        // This replaces the no-scroll manager set up in onContentViewSet with one that reports the
        // list as vertically scrollable.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        };
        groupList.setLayoutManager(layoutManager);
        // A new adapter is built on each successful load, carrying the same book and unit ids that
        // were sent in the request.
        adapter = new SelectModeGroupAdapter(this, parts, bookId, unitId);
        groupList.setAdapter(adapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            hasChanged = true;
            if (parts == null) {
                parts = new ArrayList<ExamResultInfo>();
            }

            // Missing extras default to 0 for the count and the learn type, and to null for the
            // learn id.
            int count = data.getIntExtra(AppConstants.RETURN_STAR_COUNT, 0);
            int position = data.getIntExtra(AppConstants.RETURN_LEARN_TYPE, 0);
            String id = data.getStringExtra(AppConstants.RETURN_LEARN_ID);

            // Example: id "L1", type 2 and count 3 set the star count to 3 on every question of
            // type 2 in every part whose learn id equals "L1"; the loop does not stop after the
            // first matching part.
            for (int i = 0; i < parts.size(); i++) {
                String key = parts.get(i).getLearnId();
                ArrayList<QuestionInfo> groups = parts.get(i).getQuestionList();
                // A null question list becomes a local empty list, so that part is skipped; the
                // empty list is not stored back into the part.
                if (groups == null) {
                    groups = new ArrayList<QuestionInfo>();
                }
                if (CommonUtils.isEqualSafe(id, key)) {
                    for (int j = 0; j < groups.size(); j++) {
                        if (groups.get(j).getLearnType() == position) {
                            groups.get(j).setLearnStar(count);
                        }
                    }
                }
            }
            // The adapter is null if no lesson data has loaded yet; the edited parts list is then
            // kept but not shown.
            if (adapter != null) {
                adapter.setModeGroups(parts);
                adapter.notifyDataSetChanged();
            }
        }
    }
}
