/*
 * Shows the student's push messages in a pull-to-refresh list, fetched page by page from the
 * server, or from a locally cached response when offline. onContentViewSet looks up the views,
 * reads the launch intent, wires the listeners and starts the first load. requestMessages fetches
 * the page named by pageIndex, replaces or extends the shared messages list, stores the raw
 * response in StudentCacheDb, and rebinds or refreshes the adapter. A tap marks an unread message
 * read on the server and opens a screen chosen by its type; a long press asks for confirmation,
 * deletes the message and then reloads from page 1. msgUpdated records any server-side change so
 * goBack can report RESULT_OK to a caller that passed "personfragment".
 */
package com.js.student.platform.base.activity.personal;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.ApiResponse;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.ResourceInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.PushMessageData;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.activity.english.EnglishWorkListActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.activity.work.WorkDetailActivity;
import com.js.student.platform.base.activity.work.WorkReportActivity;
import com.js.student.platform.base.adapter.PushMsgAdapter;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.PullListView;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as its own row-click and pull/load listener, and receives the back button's clicks
 * through onClick.
 */
public class PushMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullListView.OnLoadListener {

    private RelativeLayout rootLayout;
    private RelativeLayout titleLayout;

    private TextView titleText;

    private ImageView backButton;

    private LinearLayout noMsgLayout;

    private PullListView listView;

    /**
     * Backing list shared with the adapter. For page 1 it is cleared and refilled in place so the
     * same instance stays bound, but loadCachedMessages replaces it outright.
     */
    private ArrayList<ResourceInfo> messages;

    private PushMsgAdapter adapter;

    /**
     * Value of the "pagefrom" extra. It stays null when the launcher passed none, and goBack then
     * opens HomeActivity.
     */
    private String pageFrom;

    /**
     * Set only when a mark-read or delete request succeeds; goBack turns it into RESULT_OK.
     */
    private boolean msgUpdated = false;
    /**
     * Total message count reported with the last successful page. onLoadMore asks for more only
     * while this exceeds messages.size().
     */
    private int totalCount;

    /**
     * 1-based page number sent as page_index. onLoadMore increments it before requesting, and a
     * failed request rolls it back unless it is already 1, so a failed load of page 3 leaves it at
     * 2.
     */
    private int pageIndex = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_msg);
    }

    /**
     * Looks up every view before any is used, and enables both pull directions on the list with
     * this activity as their listener before the first load starts.
     */
    @Override
    protected void onContentViewSet() {

        rootLayout = (RelativeLayout) findViewById(R.id.person_msg_ll_root);
        ScreenAdapter.adaptViewTreeDefault(rootLayout);

        titleLayout = (RelativeLayout) findViewById(R.id.person_msg_title);

        titleText = (TextView) findViewById(R.id.include_title_title);

        backButton = (ImageView) findViewById(R.id.include_title_back);

        noMsgLayout = (LinearLayout) findViewById(R.id.person_msg_ll_no_msg);

        listView = (PullListView) findViewById(R.id.person_msg_lv_msg);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        messages = new ArrayList<>();

        // Must run before loadMessages so pageFrom is known before any data arrives.
        readIntent();

        setTitleText();

        setListeners();

        loadMessages();

    }

    /**
     * Chooses the source on each call: with a connection, the server page for pageIndex; without
     * one, the single cached response, which is not paged.
     */
    private void loadMessages() {

        if (NetworkUtils.isNetworkAvailable(this)) {//有网的情况
            requestMessages();//网络请求数据
        } else {//没网的情况，加载缓存中的推送消息
            loadCachedMessages();
        }

    }

    private void setListeners() {

        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

    }

    /**
     * 读取Intent中的信息
     */
    private void readIntent() {

        Intent intent = getIntent();
        // Without the extra, pageFrom keeps its previous value, which is null on a first launch.
        if (intent.hasExtra("pagefrom")) {
            pageFrom = intent.getStringExtra("pagefrom");
        }

    }

    private void setTitleText() {
        titleText.setText("消息");
    }

    /**
     * A repeat launch reloads from page 1.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        pageIndex = 1;

        // Makes the same choice as loadMessages. readIntent is not run again, so pageFrom keeps
        // the value from the first launch.
        if (NetworkUtils.isNetworkAvailable(this)) {//有网的情况
            requestMessages();//网络请求数据
        } else {//没网的情况，加载缓存中的推送消息
            loadCachedMessages();
        }

    }

    /**
     * 请求推送消息
     */
    private void requestMessages() {

        // The success callback below also passes these params to StudentCacheDb together with the
        // raw response text.
        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        params.put("page_index", pageIndex + "");

        final String strUrl = dataService.getBaseUrl() + "/spr/mob/stu/personal/pushMsgList";

        LoadingDialogUtils.showLoading(this);
        Logger.logInfo("strUrl", strUrl + "?" + params.toString());
        // The request is asynchronous, and every callback branch hides the loading dialog shown
        // above.
        RequestHelper.postRequest(strUrl, params, 17, this, new RequestHelper.ResponseListener() {
            @Override
            public void onFailure() {

                // Undoes the increment made by onLoadMore so that the next pull asks for the same
                // page again.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                LoadingDialogUtils.hideLoading();
                ToastUtil.showCommonError(PushMsgActivity.this);

            }

            @Override
            public void onSuccess(Object o, HeadersResponse headersResponse) {

                if (o != null && o instanceof PushMessageData) {

                    PushMessageData result = (PushMessageData) o;
                    // Only code 1001 changes the list. Any other code shows the server's message
                    // and leaves the list unchanged.
                    if (result.getCode() == 1001) {

                        totalCount = result.getTotalCount();
                        // Page 1 replaces the list and later pages append to it; for example, a
                        // second page of 10 grows a 10-item list to 20.
                        if (pageIndex == 1) {
                            messages.clear();
                        }
                        messages.addAll(result.getMessages());
                        String rawText = result.getRawResponse();
                        // Stores the raw response under these request params so loadCachedMessages
                        // can rebuild the list offline.
                        StudentCacheDb.replacePushMessage(PushMsgActivity.this, params, rawText);

                        // A new adapter is bound for page 1 or when none exists yet. Later pages
                        // only notify the existing adapter, because messages was extended in
                        // place.
                        if (pageIndex == 1 || adapter == null) {
                            adapter = new PushMsgAdapter(PushMsgActivity.this, messages);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // Chooses between the empty-state layout and the list using the merged
                        // total, not just the size of this page.
                        if (messages.size() <= 0) {
                            noMsgLayout.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        } else {
                            noMsgLayout.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        }

                    } else {
                        Toast.makeText(PushMsgActivity.this, result.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                } else {
                    ToastUtil.showCommonError(PushMsgActivity.this);
                }

                LoadingDialogUtils.hideLoading();

            }
        });

        // The long-press handler is attached inside requestMessages, so it is set again each time
        // a page is requested.
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {

                AlertDialog.Builder builder = new AlertDialog.Builder(PushMsgActivity.this);
                View dialogView = View.inflate(PushMsgActivity.this, R.layout.dialog_self_define, null);
                final AlertDialog dialog = builder.create();
                // Zero spacing so the custom dialog layout fills the dialog.
                dialog.setView(dialogView, 0, 0, 0, 0);

                TextView dialogTitle = (TextView) dialogView.findViewById(R.id.dialog_self_title);
                TextView dialogText = (TextView) dialogView.findViewById(R.id.dialog_self_msg);
                Button dialogCancel = (Button) dialogView.findViewById(R.id.dialog_self_cancel);
                Button dialogConfirm = (Button) dialogView.findViewById(R.id.dialog_self_yes);

                dialogTitle.setText("提示");
                dialogText.setText("删除后该条消息将无法复原，是否确认删除");
                dialogCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialogConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //删除消息
                        Map<String, String> params = new HashMap<String, String>();
                        params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
                        // The list position is one ahead of the index into messages, as in
                        // onItemClick. The message's remark field is what is sent as message_id.
                        params.put("message_id", messages.get(position - 1).getRemark());
                        // update_type 2 deletes the message on updatePushMsg; markRead uses 1 on
                        // the same endpoint.
                        params.put("update_type", "2");
                        String strDeleteMsgUrl = dataService.getBaseUrl() + "/spr/mob/stu/personal/updatePushMsg";
                        RequestHelper.postRequest(strDeleteMsgUrl, params, 18, PushMsgActivity.this, new RequestHelper.ResponseListener() {
                            @Override
                            public void onFailure() {

                                LoadingDialogUtils.hideLoading();
                                dialog.dismiss();
                                ToastUtil.showCommonError(PushMsgActivity.this);

                            }

                            @Override
                            public void onSuccess(Object o, HeadersResponse headersResponse) {

                                if (o != null && o instanceof ApiResponse) {

                                    ApiResponse result = (ApiResponse) o;
                                    if (result.getCode() == 1001) {

                                        // A deletion counts as a change for the caller. The list
                                        // is reloaded from page 1 instead of having the row
                                        // removed locally, which also refreshes totalCount.
                                        msgUpdated = true;

                                        pageIndex = 1; //重新刷新整个列表
                                        requestMessages();//请求推送消息

                                    } else {
                                        ToastUtil.showToast(PushMsgActivity.this, result.getMessage());
                                    }

                                } else {
                                    ToastUtil.showCommonError(PushMsgActivity.this);
                                }

                                LoadingDialogUtils.hideLoading();
                                dialog.dismiss();

                            }
                        });

                    }
                });

                dialog.show();

                return true;
            }
        });
    }

    /**
     * Offline fallback. Looks up the cached response by server uuid only, with no page index, and
     * replaces messages with its list. The adapter is rebound only when that list has items, and
     * totalCount is left unchanged.
     */
    private void loadCachedMessages() {

        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());

        PushMessageData pushMessageData = StudentCacheDb.queryPushMessage(this, params);

        if (pushMessageData != null) {

            messages = pushMessageData.getMessages();

            if (!messages.isEmpty()) {
                adapter = new PushMsgAdapter(this, messages);
                listView.setAdapter(adapter);
            }

        }

    }

    /**
     * 标记已读
     *
     * @param position 消息下标
     */
    private void markRead(final int position) {

        Map<String, String> params = new HashMap<String, String>();
        params.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        // position is already an index into messages, because onItemClick subtracts one before
        // calling.
        params.put("message_id", messages.get(position).getRemark());
        // update_type 1 marks the message read on updatePushMsg.
        params.put("update_type", "1");

        final String strMarkReadUrl = dataService.getBaseUrl() + "/spr/mob/stu/personal/updatePushMsg";

        Logger.logInfo("HttpRequestUtils", strMarkReadUrl + "uuid:" + dataService.getServerUuid() + " message_id:" + messages.get(position).getRemark() + " update_type:1");

        RequestHelper.postRequest(strMarkReadUrl, params, 18, this, new RequestHelper.ResponseListener() {
            @Override
            public void onFailure() {

                ToastUtil.showCommonError(PushMsgActivity.this);
                LoadingDialogUtils.hideLoading();

            }

            @Override
            public void onSuccess(Object o, HeadersResponse headersResponse) {

                if (o != null && o instanceof ApiResponse) {

                    ApiResponse result = (ApiResponse) o;
                    if (result.getCode() == 1001) {

                        msgUpdated = true;

                        // Sort 1 is the read state, matching onItemClick's test for 0 as unread.
                        // The row is updated locally without reloading the list.
                        messages.get(position).setSort(1);
                        adapter.notifyDataSetChanged();

                    } else {
                        ToastUtil.showToast(PushMsgActivity.this, result.getMessage());
                    }

                } else {
                    ToastUtil.showCommonError(PushMsgActivity.this);
                }

                LoadingDialogUtils.hideLoading();

            }
        });

    }

    /**
     * 打开推送消息
     *
     * @param position 消息下标
     */
    private void openMessage(final int position) {

        // Dispatches on the message type: 1–3 open the work detail, 4 the work report, 5–6 the
        // text detail and 7 the English work list. Any other type does nothing.
        int type = messages.get(position).getType();

        if (type == 1 || type == 2 || type == 3) {

            Intent intent = new Intent();
            intent.setClass(this, WorkDetailActivity.class);
            // For the work types, the author field carries the work id handed to the next screen.
            intent.putExtra(AppConstants.REVIEWING_WORK_ID, messages.get(position).getAuthor());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (type == 4) {

            Intent intent = new Intent();
            intent.setClass(this, WorkReportActivity.class);
            intent.putExtra(AppConstants.DETAIL_TO_REPORT_WORK_ID, messages.get(position).getAuthor());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (type == 5 || type == 6) {

            Intent intent = new Intent();
            intent.setClass(this, PushMsgDetailActivity.class);
            // The title field carries the text that PushMsgDetailActivity displays.
            intent.putExtra(AppConstants.MESSAGE_CONTENT, messages.get(position).getTitle());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else if (type == 7) {

            Intent intent = new Intent();
            intent.setClass(this, EnglishWorkListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is sent to goBack instead of the superclass handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 点击返回键后执行的操作
     */
    private void goBack() {

        // Only a launch from "personfragment" finishes and reports a result. Any other origin, or
        // none, starts HomeActivity with CLEAR_TOP, which closes the activities above an existing
        // HomeActivity in the task.
        if (pageFrom != null && pageFrom.equals("personfragment")) {

            if (msgUpdated) {
                // With no change, the result stays at the default RESULT_CANCELED.
                setResult(RESULT_OK);
            }

            finish();
        } else {
            Intent mIntent = new Intent(PushMsgActivity.this, HomeActivity.class);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Opening needs a connection even for messages already read; offline, a tap only shows the
        // common error.
        if (NetworkUtils.isNetworkAvailable(this)) {//有网的情况

            // Row position 1 maps to messages[0]. For an unread row, the mark-read request is sent
            // and the message opens at once, without waiting for the response.
            if (messages.get(position - 1).getSort() == 0) {//未读
                markRead(position - 1);//标记已读
                openMessage(position - 1);//打开消息
            } else {//已读
                openMessage(position - 1);//打开消息
            }

        } else {
            ToastUtil.showCommonError(this);
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.include_title_back:
                goBack();
                break;

        }

    }

    @Override
    public void onRefresh() {

        // The list is replaced when page 1 arrives, and stopRefresh runs at once instead of
        // waiting for the response.
        pageIndex = 1;
        requestMessages();
        listView.stopRefresh();

    }

    @Override
    public void onLoadMore() {

        // More is requested only while the server total exceeds what is loaded; for example, a
        // total of 25 with 20 loaded asks for the next page. stopLoadMore runs in both cases.
        if (totalCount > messages.size()) {
            pageIndex++;
            requestMessages();

        }
        listView.stopLoadMore();

    }

}
