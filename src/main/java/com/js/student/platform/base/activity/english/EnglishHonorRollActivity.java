/*
 * Shows the English honor roll and a header that summarises the current student's own entry.
 * onContentViewSet binds the views and creates honorList. The response handler appends the
 * returned students and calls showHonorList, which sets a HonorRollAdapter keyed by the user's
 * uuid. It then scans the list for the entry whose name equals that uuid to fill the avatar, name,
 * rank and count. Values that are missing fall back to a default avatar, the locally stored
 * student name, or empty text.
 */
package com.js.student.platform.base.activity.english;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.js.student.platform.R;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.ItemInfo2;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.StudentListResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.HonorRollAdapter;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.PrefKeys;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.CircleImageView;
import com.js.student.platform.base.view.TypeFaceTextView;
import com.js.student.platform.base.view.TypeStrokeTextView;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 光荣榜
 */
public class EnglishHonorRollActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private ListView listView;

    private CircleImageView avatarImage;
    private TypeStrokeTextView rankText;
    private TypeFaceTextView nameText;
    private TypeFaceTextView countText;

    /**
     * These four header values stay null unless showHonorList finds the student's own entry.
     */
    private String avatarUrl; // 头像
    private String studentName; // 学生姓名
    private String rank; // 排名
    private String scoreCount;

    /**
     * The shared ImageLoader instance, passed to CommonUtils.displayImage to load the avatar.
     */
    private ImageLoader imageOptions = ImageLoader.getInstance();

    private ArrayList<ItemInfo2> honorList;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_honor_roll);
        // The request starts right after the layout is set; its handler needs the honorList and
        // listView that onContentViewSet creates.
        requestHonorList();
    }

    @Override protected void onContentViewSet() {
        rootLayout = (RelativeLayout) findViewById(R.id.activity_english_honor_roll);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);

        closeButton = (ImageView) findViewById(R.id.iv_honor_roll_close);
        listView = (ListView) findViewById(R.id.lv_honor_roll_list);
        avatarImage = (CircleImageView) findViewById(R.id.iv_honor_roll_avatar);
        rankText = (TypeStrokeTextView) findViewById(R.id.tv_honor_roll_rank_num);
        nameText = (TypeFaceTextView) findViewById(R.id.tv_honor_roll_name);
        countText = (TypeFaceTextView) findViewById(R.id.tv_honor_roll_count);
        rankText.setM_bDrawSideLine(true);

        // Tapping the background root closes the screen, just like the close button.
        rootLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        honorList = new ArrayList<ItemInfo2>();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_english_honor_roll:
            case R.id.iv_honor_roll_close:
                finish();
                break;
        }
    }

    private void requestHonorList() {
        LoadingDialogUtils.showLoading(EnglishHonorRollActivity.this);
        Map<String, String> param = new HashMap<String, String>();
        param.put(PrefKeys.serverUuid, dataService.getUuid());
        param.put(PrefKeys.apiVersion, "1.1");
        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/getHonorList", param, 56, this, responseCallback);
    }

    /**
     * Assigned as a field initializer, so it exists before onCreate posts the request.
     */
    private RequestHelper.ResponseListener responseCallback = new RequestHelper.ResponseListener() {
        @Override
        public void onFailure() {
            LoadingDialogUtils.hideLoading();
            ToastUtil.showCommonError(EnglishHonorRollActivity.this);
        }

        @Override
        public void onSuccess(Object key, HeadersResponse headersResponse) {
            if (key != null && key instanceof StudentListResponse) {
                StudentListResponse studentListResponse = (StudentListResponse) key;
                if (1001 == studentListResponse.getCode()) {
                    // Entries are appended to honorList, and the whole list is then shown.
                    honorList.addAll(studentListResponse.getStudents());
                    showHonorList(honorList);
                } else {
                    ToastUtil.showToast(EnglishHonorRollActivity.this, studentListResponse.getMessage());
                }
            } else {
                ToastUtil.showCommonError(EnglishHonorRollActivity.this);
            }
            LoadingDialogUtils.hideLoading();
        }
    };

    /**
     * The parameter hides the field of the same name; the caller passes that same field.
     */
    private void showHonorList(ArrayList<ItemInfo2> honorList) {
        String userId = dataService.getUuid();
        HonorRollAdapter honorRollAdapter = new HonorRollAdapter(EnglishHonorRollActivity.this, honorList, userId);
        listView.setAdapter(honorRollAdapter); // 显示列表

        // 遍历列表获取当前学生的头像昵称等数据
        for (int i = 0; i < honorList.size(); i++) {
            ItemInfo2 infoTemp = honorList.get(i);
            // Entries are matched by comparing getName with the uuid. For the matched entry,
            // getType gives the avatar URL, getValue the name and getRemark the count.
            if (CommonUtils.isEqualSafe(userId, infoTemp.getName())){
                this.avatarUrl = infoTemp.getType();
                this.studentName = infoTemp.getValue();
                // The rank is the 1-based list position, so the server's list order is the
                // ranking. A match at index 0 shows "1".
                this.rank = (i + 1) + "";
                this.scoreCount = infoTemp.getRemark();
                // Stops at the first match, so if the uuid appears twice the earlier entry wins.
                break;
            }
        }

        // With no match avatarUrl is still null, so the default header image is set as the
        // background.
        if (CommonUtils.isBlankOrNull(avatarUrl)) {
            avatarImage.setBackgroundResource(R.drawable.icon_default_header);
        } else {
            CommonUtils.displayImage(avatarUrl, avatarImage, imageOptions, R.drawable.icon_default_header);
        }

        if (CommonUtils.isBlankOrNull(studentName)) {
            studentName = "";
            // Falls back to the locally stored name when the entry is missing or has a blank name.
            studentName = dataService.getStudentName(); // 显示本地昵称避免名字为空的情况
        }
        nameText.setText(studentName);

        // With no match the rank is shown as empty text.
        if (CommonUtils.isBlankOrNull(rank)) {
            rank = "";
        }
        rankText.setText(rank);

        if (CommonUtils.isBlankOrNull(scoreCount)) {
            scoreCount = "";
        }
        countText.setText(scoreCount);
    }
}
