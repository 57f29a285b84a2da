/*
 * Shows a paged, pull-to-refresh list of books and opens a book's detail screen when a row is
 * tapped. requestBookList posts the current pageIndex to the book list endpoint, and
 * BookListCallback appends each returned page to bookList, which the single ReadListAdapter
 * displays. onRefresh and onLoadMore change pageIndex before each request, and failed or rejected
 * responses step it back. When the detail screen returns RESULT_OK, the book at the position it
 * sends back is marked as read and the list is redrawn.
 */
package com.js.student.platform.base.activity.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.TaskInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.BookListResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.ReadListAdapter;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.PullListView;
import com.js.student.platform.util.ScreenAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReadListActivity extends BaseActivity implements PullListView.OnLoadListener {

    private ImageView backButton;
    private PullListView listView;
    /**
     * One-based number of the page to request next: onRefresh resets it to 1, onLoadMore raises
     * it, and failed or rejected responses lower it again, never below 1.
     */
    private int pageIndex = 1;

    /**
     * Holds every book loaded so far across all pages; the adapter is built on this same list, so
     * it must be changed in place and never reassigned.
     */
    private ArrayList<TaskInfo> bookList;

    private ReadListAdapter bookAdapter;

    private RelativeLayout noDataLayout;
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_list);
    }

    @Override
    protected void onContentViewSet() {
        bookList = new ArrayList<TaskInfo>();
        ScreenAdapter.adaptViewTreeDefault((RelativeLayout) findViewById(R.id.activity_read_list_rl_root));
        backButton = (ImageView) findViewById(R.id.include_title_back);
        titleView = (TextView) findViewById(R.id.include_title_title);
        noDataLayout = (RelativeLayout) findViewById(R.id.act_read_list_no_data_group);
        listView = (PullListView) findViewById(R.id.act_read_list_lv);
        listView.setPullLoadEnable(true);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);
        titleView.setText("品读悦享列表");

        backButton.setOnClickListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list reports positions offset by one from bookList, so tapping position 1
                // reads bookList index 0; the same shifted index is passed on as the read
                // position.
                String bookInfoId = bookList.get(position - 1).getBookId();//获取当前图书的bookId

                int isRead = bookList.get(position - 1).getReadStatus(); //获取当前读书是否已经阅读

                Intent intent = new Intent(ReadListActivity.this, ReadDetailActivity.class);
                intent.putExtra(AppConstants.HOME_BOOK_ID, bookInfoId);
                // The read status is sent as a string, so an int 0 becomes "0".
                intent.putExtra(AppConstants.HOME_IS_READ, "" + isRead);
                intent.putExtra(AppConstants.HOME_READ_POSITION, position - 1);
                // 2223 is the request code that onActivityResult checks before marking this book
                // as read.
                baseStartActivityForResult(intent, 2223);
            }
        });

        requestBookList();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.include_title_back://返回
                finish();
                break;
        }
    }


    @Override
    public void onRefresh() {
        // A refresh starts again from page 1 and empties bookList first, so the reloaded page
        // replaces the old rows instead of being appended after them.
        pageIndex = 1;
        bookList.clear();
        // The adapter is null until the first non-empty page arrives, so it is only notified when
        // it exists.
        if (bookAdapter != null) bookAdapter.notifyDataSetChanged();
        requestBookList();
        listView.stopRefresh();

    }

    @Override
    public void onLoadMore() {
        // The next page is appended by BookListCallback; if the request fails, pageIndex is
        // stepped back so the same page is asked for again.
        pageIndex += 1;
        requestBookList();

        listView.stopLoadMore();
    }

    /**
     * 获取悦读列表
     */
    private void requestBookList() {

        Map<String, String> reqArgs = new HashMap<String, String>();
        reqArgs.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        // The page number is sent as a decimal string, for example "3".
        reqArgs.put("page_index", "" + pageIndex);
        String url = dataService.getBaseUrl() + "/spr/mob/stu/personal/getBookList";
        // Every path in BookListCallback dismisses this dialog, including failure.
        LoadingDialogUtils.showLoading(this);
        RequestHelper.postRequest(url , reqArgs, 47, this, new BookListCallback());
    }


    class BookListCallback implements RequestHelper.ResponseListener {

        @Override
        public void onFailure() {
            // Stepping back keeps the next load-more on the failed page: if page 3 fails,
            // pageIndex drops to 2 and the next onLoadMore asks for 3 again.
            if (pageIndex > 1) pageIndex--;
            LoadingDialogUtils.hideLoading();
        }

        @Override
        public void onSuccess(Object t, HeadersResponse headers) {
            if (null != t && t instanceof BookListResponse) {
                BookListResponse response = (BookListResponse) t;
                // 1001 is the response code treated as success; any other code shows the common
                // error and rolls the page back.
                if (response.getCode() == 1001) {
                    ArrayList<TaskInfo> list = response.getBooks();
                    bookList.addAll(list);

                    // This tests the whole accumulated list, not the new page, so an empty later
                    // page leaves the earlier rows visible; the empty-state view appears only when
                    // nothing has been loaded at all.
                    if (null != bookList && bookList.size() > 0) {
                        noDataLayout.setVisibility(View.GONE);
                        listView.setVisibility(View.VISIBLE);
                        // One adapter is kept over the whole list and notified after every page.
                        if (bookAdapter == null) {
                            bookAdapter = new ReadListAdapter(ReadListActivity.this, bookList);
                            listView.setAdapter(bookAdapter);
                        } else {
                            bookAdapter.notifyDataSetChanged();
                        }
                    } else {
                        noDataLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);

                    }
                } else {
                    ToastUtil.showCommonError(ReadListActivity.this);
                    if (pageIndex > 1) pageIndex--;
                }
            } else {
                ToastUtil.showCommonError(ReadListActivity.this);
                if (pageIndex > 1) pageIndex--;
            }
            LoadingDialogUtils.hideLoading();
        }
    }

    //阅读详情返回后将该图书标记为已读
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 2223 && resultCode == Activity.RESULT_OK) {

            // The position comes back in the returned intent under HOME_READ_POSITION and defaults
            // to 0 when missing; it is the bookList index set when the row was tapped.
            int readPosition = data.getIntExtra(AppConstants.HOME_READ_POSITION, 0);
            bookList.get(readPosition).setReadStatus(1);
            // Passing bookList back and notifying redraws the row, so the book now shows a read
            // status of 1.
            bookAdapter.setItems(bookList);
            bookAdapter.notifyDataSetChanged();
        }
    }
}
