/*
 * Shows one English reading item: it reads the book, unit and learning ids from the launching
 * Intent, titles the screen with the book name, and posts them to the getEnglishContent endpoint.
 * When the server answers with code 1001, the first group of the returned list supplies both the
 * picture and the text, the text being every item name on its own line. A loading dialog covers
 * the screen from the request until the callback ends, and the back button simply finishes the
 * activity.
 */
package com.js.student.platform.base.activity.english;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ExerciseGroupInfo;
import com.js.student.platform.api.entity.ExerciseItemInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.ScreenAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 阅读内容
 */
public class ReadOnlyActivity extends BaseActivity {

    private RelativeLayout backgroundLayout;
    private ImageView backButton;
    private TypeFaceTextView titleView;

    private ImageView contentImage;
    private TypeFaceTextView contentView;

    /**
     * Read from dataService in readExtras and used only to build the content request.
     */
    private String serverUuid;
    private String baseUrl;

    private String bookId;
    private String bookName;
    private String unitId;
    private String learnType;
    private String exerciseId;
    private String learnId;

    private ResourceDetailResponse response;
    /**
     * Groups returned by getSongs; only the first one is displayed.
     */
    private ArrayList<ExerciseGroupInfo> pages;

    private String txtUrl;
    private String pdfUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_only);
    }

    @Override
    protected void onContentViewSet() {
        // Order matters: initViews sets the title from bookName, which readExtras fills, and
        // loadContent's callback writes into views that initViews binds.
        readExtras();

        initViews();

        loadContent();
    }

    private void readExtras() {
        serverUuid = dataService.getServerUuid();
        baseUrl = dataService.getBaseUrl();

        Intent intent = getIntent();
        bookId = intent.getStringExtra("book_id");
        // A missing book_name extra becomes an empty string, so the title always gets a non-null
        // value.
        bookName = intent.getStringExtra("book_name") != null ? intent.getStringExtra("book_name") : "";
        unitId = intent.getStringExtra("unit_id");
        learnType = intent.getStringExtra("learn_type");
        learnId = intent.getStringExtra("learn_id");
        exerciseId = intent.getStringExtra("exercise_id");
    }

    private void initViews() {
        backgroundLayout = (RelativeLayout) findViewById(R.id.rl_read_only_background);
        backButton = (ImageView) findViewById(R.id.english_title_back);
        titleView = (TypeFaceTextView) findViewById(R.id.english_title_tv);
        contentImage = (ImageView) findViewById(R.id.iv_read_only_image);
        contentView = (TypeFaceTextView) findViewById(R.id.tv_read_only_content);

        ScreenAdapter.adaptViewTreeDefault(backgroundLayout);
        titleView.setText(bookName);

        // The activity is its own listener; onClick dispatches on the view id.
        backButton.setOnClickListener(this);
    }

    private void loadContent() {
        // Shown here and hidden in every branch of ContentCallback.
        LoadingDialogUtils.showLoading(this);

        Map<String, String> form = new HashMap<>();
        form.put(RequestKeys.SERVER_UUID, serverUuid);
        form.put("book_id", bookId);
        // unit_id and learn_id are sent only when non-blank, while book_id and learn_type are
        // always put, even when their extras are null.
        if (!CommonUtils.isBlankOrNull(unitId))
            form.put("unit_id", unitId);
        form.put("learn_type", learnType);
        if (!CommonUtils.isBlankOrNull(learnId))
            form.put("learn_id", learnId);
        String url = baseUrl + "/spr/mob/stu/english/getEnglishContent";
        // The logged query string leaves out unit_id and learn_id; the request itself is a POST of
        // the form map.
        Logger.logInfo("AAA", url + "?server_uuid=" + serverUuid
                + "&book_id=" + bookId + "&learn_type=" + learnType);
        // Posts the form with the fixed code 52 and a ContentCallback that fills the content
        // views.
        RequestHelper.postRequest(url, form, 52,
                ReadOnlyActivity.this, new ContentCallback());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.english_title_back:
                finish();
                break;
        }
    }

    /**
     * Every path through onSuccess ends by hiding the loading dialog shown in loadContent.
     */
    private class ContentCallback implements RequestHelper.ResponseListener {

        @Override
        public void onFailure() {
            LoadingDialogUtils.hideLoading();
            ToastUtil.showCommonError(ReadOnlyActivity.this);
        }

        @Override
        public void onSuccess(Object o, HeadersResponse headersResponse) {
            if (o == null || !(o instanceof ResourceDetailResponse)) {
                ToastUtil.showCommonError(ReadOnlyActivity.this);
            } else {
                ReadOnlyActivity.this.response = (ResourceDetailResponse) o;
                // Only code 1001 fills the content; any other code shows the server's message as a
                // toast.
                if (ReadOnlyActivity.this.response.getCode() == 1001) {
                    pages = ReadOnlyActivity.this.response.getSongs();
                    if (pages == null) {
                        LoadingDialogUtils.hideLoading();
                        return;
                    }
                    // An empty list leaves the image and text views as the layout defined them.
                    if (pages.size() > 0) {
                        StringBuffer sb = new StringBuffer();
                        ExerciseGroupInfo group = pages.get(0);
                        // The first group's name is passed as the image source, with
                        // image_read_only as the fallback drawable.
                        CommonUtils.displayImage(group.getGroupName(), contentImage, ImageLoader.getInstance(), R.drawable.image_read_only);
                        ArrayList<ExerciseItemInfo> items = group.getItems();
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        // Each name is followed by a newline, so items "A" and "B" become "A\nB\n"
                        // with a trailing line break.
                        for (int j = 0; j < items.size(); j++) {
                            sb.append(items.get(j).getName());
                            sb.append("\n");
                        }
                        contentView.setText(sb.toString());
                    }

                } else {
                    ToastUtil.showToast(ReadOnlyActivity.this, ReadOnlyActivity.this.response.getMessage());
                }
            }
            LoadingDialogUtils.hideLoading();
        }
    }
}
