/*
 * Lets the student report a problem with a topic. Error categories from a string array fill a grid
 * whose items toggle on tap, and a text box shows a live character count. The submit button posts
 * the selected categories and the trimmed text, with the work and topic ids from the launching
 * intent, and one loading indicator covers the request. On a code-1001 reply a confirmation toast
 * shows and the page closes.
 */
package com.js.student.platform.base.activity.work.doWork;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.ErrorReportResponse;
import com.js.student.platform.util.ScreenAdapter;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.TopicCorrectAdapter;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 题目纠错页面
 */
public class TopicErrorActivity extends BaseActivity {

    /** 返回按钮 */
    private ImageView backButton;
    /** 标题 */
    private TextView titleText;
    /** 题目错误的种类 */
    private NoScrollGridView typeGrid;
    /** 题目错误的具体描述 */
    private EditText contentEdit;
    /** 描述的字数 */
    private TextView numberText;
    /** 提交按钮 */
    private Button commitButton;

    /** 作业ID */
    private String workId;
    /** 题目ID*/
    private String topicId;

    /** 题目错误类型列表 */
    private ArrayList<String> errorTypes;
    /** 适配器 */
    private TopicCorrectAdapter typeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_error);
    }

    @Override
    protected void onContentViewSet(){
        //自适应
        ViewGroup rootView = (ViewGroup)findViewById(R.id.topic_error_root);
        ScreenAdapter.adaptViewTreeDefault(rootView);

        //控件初始化
        backButton = (ImageView)findViewById(R.id.include_title_back);
        titleText = (TextView)findViewById(R.id.include_title_title);
        typeGrid = (NoScrollGridView)findViewById(R.id.topic_error_grid);
        contentEdit = (EditText)findViewById(R.id.topic_error_et);
        numberText = (TextView)findViewById(R.id.topic_error_num);
        commitButton = (Button)findViewById(R.id.topic_error_commit);

        // initData must run before setupTypeGrid, because the adapter is built over errorTypes.
        // setListeners may come earlier, since the grid listener only reads typeAdapter when an
        // item is tapped.
        initData();
        setListeners();

        //初始化Grid
        setupTypeGrid();
    }

    /**
     * 数据初始化
     */
    private void initData() {
        //类型列表初始化
        errorTypes = new ArrayList<String>();
        // Copies the string-array resource into a mutable list in resource order, which becomes
        // the grid's item order.
        String[] strs = this.getResources().getStringArray(R.array.topic_error_type);
        for(int i = 0; i < strs.length; i ++){
            errorTypes.add(strs[i]);
        }

        //作业ID和题目ID
        workId = getIntent().getStringExtra(AppConstants.ORAL_REPORT_WORK_ID);
        // Both ids come from the extras set by AnswerResultActivity's error button. If they are
        // absent they stay null and are put into the request map as null.
        topicId = getIntent().getStringExtra(AppConstants.HELP_TOPIC_ID);
    }

    /**
     * 事件监听初始化
     */
    private void setListeners() {
        backButton.setOnClickListener(this);
        commitButton.setOnClickListener(this);

        //gridView类型选择判定
        typeGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping an item toggles its selection in the adapter, so the same item can be
                // selected and unselected.
                typeAdapter.toggle(position);
            }
        });

        //文字输入框内容变化监听
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Counts every char of the current text, spaces included, before any trimming. For
                // example, "ab " shows 3, while submitError sends only "ab".
                numberText.setText(contentEdit.getText().length()+"");
            }
        });
    }

    /**
     * GridView初始化
     */
    private void setupTypeGrid() {
        //title设置
        titleText.setText(R.string.topic_error_001);
        //适配器初始化
        typeAdapter = new TopicCorrectAdapter(this,errorTypes);
        typeGrid.setAdapter(typeAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回
            case R.id.include_title_back:
                finish();
                break;
            //提交
            case R.id.topic_error_commit:
                submitError();
                break;
        }
    }

    /**
     * 提交错误内容
     */
    private void submitError() {
        String selectedText = typeAdapter.getSelectedText();

        String errorContent = contentEdit.getText().toString().trim();

        // The uuid is read again on each submit rather than cached.
        String uuid = dataService.getServerUuid();
        Map<String, String> params = new HashMap<>();
        params.put("server_uuid", uuid);
        params.put("work_id", workId);
        params.put("topic_id", topicId);
        // Joins the category text and the trimmed description with a full-width comma. For
        // example, a selection "X" with typed text " typo " sends "X，typo", and with nothing typed
        // the value ends in the comma.
        params.put("error_content", selectedText+"，"+errorContent);
        String url = dataService.getBaseUrl()
                + "/spr/mob/stu/work/errorRecovery";
        LoadingDialogUtils.showLoading(this);
        RequestHelper.postRequest(url,params, 43,
                this,commitCallback);
    }

    /**
     * 服务器应答回调
     */
    private RequestHelper.ResponseListener commitCallback = new RequestHelper.ResponseListener(){

        @Override
        public void onSuccess(Object data, HeadersResponse headers) {
            if(data != null && data instanceof ErrorReportResponse){
                ErrorReportResponse response = (ErrorReportResponse) data;
                // Only code 1001 closes the page. Any other code, an unexpected response type, or
                // a failure shows the same failure text and leaves the form filled so it can be
                // sent again.
                if(response.getCode() == 1001){
                    String text = TopicErrorActivity.this
                            .getString(R.string.topic_error_003);
                    ToastUtil.showToast(TopicErrorActivity.this, text);
                    //返回前一页面
                    finish();
                }else{
                    String text = TopicErrorActivity.this
                            .getString(R.string.topic_error_002);
                    ToastUtil.showToast(TopicErrorActivity.this, text);
                }
            }else{
                String text = TopicErrorActivity.this
                        .getString(R.string.topic_error_002);
                ToastUtil.showToast(TopicErrorActivity.this, text);
            }
            // Runs after the toast in every onSuccess branch, including the one that has already
            // called finish().
            LoadingDialogUtils.hideLoading();
        }

        @Override
        public void onFailure() {
            String text = TopicErrorActivity.this
                    .getString(R.string.topic_error_002);
            ToastUtil.showToast(TopicErrorActivity.this, text);
            LoadingDialogUtils.hideLoading();
        }
    };
}
