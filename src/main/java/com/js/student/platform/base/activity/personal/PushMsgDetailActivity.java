/*
 * Displays the text of one push message, passed in the MESSAGE_CONTENT extra, under a fixed title,
 * with a back button that finishes the activity.
 */
package com.js.student.platform.base.activity.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.util.ScreenAdapter;

public class PushMsgDetailActivity extends BaseActivity {

    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;

    private ImageView backButton;

    private TextView titleText;
    private TextView contentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg_detail);
    }

    @Override
    protected void onContentViewSet() {

        rootLayout = (RelativeLayout) findViewById(R.id.act_msg_detail_ll_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);

        titleLayout = (RelativeLayout) findViewById(R.id.act_msg_detail_title);

        titleText = (TextView) findViewById(R.id.include_title_title);

        backButton = (ImageView) findViewById(R.id.include_title_back);

        contentText = (TextView) findViewById(R.id.act_msg_detail_text);

        showMessage();

        setListeners();

    }

    private void setListeners() {

        backButton.setOnClickListener(this);

    }

    private void showMessage() {

        titleText.setText("消息详情");

        String content = getIntent().getStringExtra(AppConstants.MESSAGE_CONTENT);
        // Null or empty content falls back to a fixed notice instead of leaving the text view
        // blank.
        if (content != null && !content.isEmpty()) {
            contentText.setText(content);
        } else {
            contentText.setText("暂时无法查看该条消息哟~");
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.include_title_back:
                finish();
                break;

        }

    }

}
