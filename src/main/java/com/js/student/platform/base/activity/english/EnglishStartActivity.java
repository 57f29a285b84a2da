/*
 * Shows a paged grid of English learning books for one of four tabs, narrowed by an optional
 * version picked in a dialog, and sends a tapped book to the screen that fits its level and
 * resource type. Tab changes, pull-down and the version dialog reload page 1, while pull-up
 * appends the next page. One list object feeds the adapter, the item click listener and the page
 * callback, and it is padded to an even count after each change. Dub books open from a local cache
 * when one exists; otherwise they are downloaded two files per video, with progress shown on the
 * tapped item, and only a batch with no failed file is written to the cache. Counters and flags on
 * the activity tie the download callbacks to the running batch and allow only one batch at a time.
 */
package com.js.student.platform.base.activity.english;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.js.student.platform.R;
import com.js.student.platform.api.RequestKeys;
import com.js.student.platform.api.entity.BookListInfo;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.entity.TitleContentInfo;
import com.js.student.platform.api.entity.VideoDubInfo;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.BookListResponse2;
import com.js.student.platform.api.response.ResourceDetailResponse;
import com.js.student.platform.api.response.VersionTypeListResponse;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.adapter.EnglishBookAdapter;
import com.js.student.platform.base.adapter.EnglishChooseBookAdapter;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.AppConstants;
import com.js.student.platform.base.utils.DateUtils;
import com.js.student.platform.base.utils.FileDownloader;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.view.ProgressImageView;
import com.js.student.platform.base.view.RefreshAndLoadLinearLayout;
import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.NetworkUtils;
import com.js.student.platform.util.ScreenAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The class does not declare View.OnClickListener itself, so passing it to setOnClickListener
 * relies on BaseActivity providing that interface; onClick below overrides it.
 */
public class EnglishStartActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener, RefreshAndLoadLinearLayout.OnFooterRefreshListener, RefreshAndLoadLinearLayout.OnHeaderRefreshListener {
    /**
     * These values are sent as book_type when listing books and version types, and are passed to
     * the adapter's setMode; bookType always holds one of them.
     */
    private static final int BOOK_TYPE_TEXT = 0;
    private static final int BOOK_TYPE_PICTURE = 1;
    private static final int BOOK_TYPE_SONG = 2;
    private static final int BOOK_TYPE_VIDEO = 3;

    private RefreshAndLoadLinearLayout refreshLayout;
    private ImageView backButton;
    private TextView titleText;
    private RadioGroup typeGroup;
    private LinearLayout noDataLayout;
    private TextView noDataText;
    private LinearLayout warnLayout;
    private GridView bookGrid;
    private TextView chooseText;

    private EnglishBookAdapter bookAdapter;

    /**
     * Comes from the launch extra PARENT_PAGE_FROM; 1 makes back navigation start HomeActivity
     * before finishing, and any other value just finishes.
     */
    private int fromPage; // 来自哪个页面
    /**
     * Comes from the launch extra WORKBOOK_INIT_TYPE and picks the first tab: 1 picture books, 2
     * songs, 3 video hall, anything else text books.
     */
    private int initType = 0;
    /**
     * Counts finished or failed dub files of the current batch, two per video.
     */
    private int dubDownloadCount = 0;
    /**
     * Set by any download error in the current dub batch. When the last file reports, a set flag
     * marks the progress view failed and skips the cache write. It is cleared when a new batch
     * starts.
     */
    private boolean dubDownloadFailed;
    /**
     * True from the tap that starts a dub fetch until the content request fails, returns no
     * videos, or the batch's last file reports. While it is true, a tap on an uncached dub book
     * only shows a toast.
     */
    private boolean dubBatchRunning;
    /**
     * Progress view of the running batch. It is kept here because onError receives no view but
     * must still mark it failed.
     */
    private ProgressImageView dubProgressView;

    private int bookType;   // 0教材  1绘本  2歌曲 3视频厅
    /**
     * One-based page sent as page_index. Pull-up bumps it, and restorePageIndex steps it back when
     * that page fails.
     */
    private int pageIndex;
    /**
     * Version filter sent as version_type_id. The empty string is the 'all' entry, and every tab
     * change restores it.
     */
    private String versionTypeId;
    /**
     * The same list object is handed to the adapter and the item click listener, so clearing or
     * appending here changes what both see. It may end with a padding entry whose catalog is -1.
     */
    private ArrayList<BookListInfo> books;
    /**
     * Page count from the last successful list reply. It stays 0 until a reply arrives, so a
     * pull-up before then reports no more pages.
     */
    private int totalPages;
    private final static int REFRESH_RESET = 1; // 刷新的方式：清空原有数据
    private final static int REFRESH_APPEND = 2; // 刷新的方式：追加数据
    /**
     * Holds REFRESH_RESET or REFRESH_APPEND. The list callback reads it to clear or keep the
     * current rows, and restorePageIndex reads it to decide whether to step back.
     */
    private int refreshMode;
    /**
     * True while a page-1 reload is outstanding. Pull-up is ignored meanwhile, so a later page
     * cannot be appended onto a list that is about to be cleared. Every outcome of requestBooks
     * clears it.
     */
    private boolean resetPending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_english);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onContentViewSet() {
        RelativeLayout rlRoot = (RelativeLayout) findViewById(R.id.fr_english_rl_root);
        backButton = (ImageView) findViewById(R.id.english_title_back);
        titleText = (TextView) findViewById(R.id.english_title_tv);
        typeGroup = (RadioGroup) findViewById(R.id.rg_bottom_btn);
        bookGrid = (GridView) findViewById(R.id.english_main_gv_books);
        noDataLayout = (LinearLayout) findViewById(R.id.ll_english_start_nodata);
        noDataText = (TextView) findViewById(R.id.tv_english_start_nodata);
        warnLayout = (LinearLayout) findViewById(R.id.english_main_warn);
        chooseText = (TextView) findViewById(R.id.tv_english_start_choose_book);
        refreshLayout = (RefreshAndLoadLinearLayout) findViewById(R.id.Rlll_english_start);
        // The pull-down and pull-up callbacks are handled by this activity's onHeaderRefresh and
        // onFooterRefresh below.
        refreshLayout.setOnHeaderRefreshListener(this); // 刷新
        refreshLayout.setOnFooterRefreshListener(this); // 加载更多

        // The back arrow and the choose-book label both route to onClick, which tells them apart
        // by view id.
        backButton.setOnClickListener(this);
        typeGroup.setOnCheckedChangeListener(this);
        chooseText.setOnClickListener(this);
        // 通用适配器  根布局必须是relativelayout  其他可以自动适配
        ScreenAdapter.adaptViewTreeDefault(rlRoot);

        titleText.setText("智慧乐园");
        // Initial label for the text-book tab; each tab switch replaces it through setChooseText.
        setChooseText("全部教材");
    }

    /**
     * Every view touched here is bound in onContentViewSet, so that must already have run. Reads the
     * launch extras and selects the first tab.
     */
    private void initData() {
        Intent intent = this.getIntent();
        fromPage = intent.getIntExtra(AppConstants.PARENT_PAGE_FROM, 0);
        initType = intent.getIntExtra(AppConstants.WORKBOOK_INIT_TYPE, 0);

        // Start at the first page with no version filter and a reset-style load.
        pageIndex = 1;
        versionTypeId = "";
        refreshMode = REFRESH_RESET;
        books = new ArrayList<>();
        // typeGroup.check fires onCheckedChanged when it changes the checked button. That handler
        // sets the tab state and issues the first request, so initData itself sends nothing.
        switch (initType) {
            case 1:
                bookType = BOOK_TYPE_PICTURE;
                bookAdapter = new EnglishBookAdapter(EnglishStartActivity.this, books, bookType);
                // The listener keeps this books reference. If books were reassigned elsewhere, the
                // listener and adapter would keep reading the old list.
                bookGrid.setOnItemClickListener(new BookItemClickListener(books));
                bookGrid.setAdapter(bookAdapter);
                typeGroup.check(R.id.rb_picture_book);
                break;
            case 2:
                bookType = BOOK_TYPE_SONG;
                bookAdapter = new EnglishBookAdapter(EnglishStartActivity.this, books, bookType);
                bookGrid.setOnItemClickListener(new BookItemClickListener(books));
                bookGrid.setAdapter(bookAdapter);
                typeGroup.check(R.id.rb_englishsong);
                break;
            case 3:
                bookType = BOOK_TYPE_VIDEO;
                bookAdapter = new EnglishBookAdapter(EnglishStartActivity.this, books, bookType);
                bookGrid.setOnItemClickListener(new BookItemClickListener(books));
                bookGrid.setAdapter(bookAdapter);
                typeGroup.check(R.id.rb_videohall);
                break;
            default:
                bookType = BOOK_TYPE_TEXT;
                bookAdapter = new EnglishBookAdapter(EnglishStartActivity.this, books, bookType);
                // In this path only the text-book branch sets the no-data tip; the other tabs set
                // theirs in their select method when the check fires.
                String tipStr = String.format(getResources().getString(R.string.english_start_nodata), "教材");
                noDataText.setText(tipStr);
                bookGrid.setOnItemClickListener(new BookItemClickListener(books));
                bookGrid.setAdapter(bookAdapter);
                typeGroup.check(R.id.rb_text_book);
                break;
        }
    }

    private void requestBooks() {
        // When offline, no request is made: the list is emptied and shown at once so the no-data
        // layout appears, and resetPending is cleared because no callback will arrive.
        if (NetworkUtils.isNetworkAvailable(this)) {
            LoadingDialogUtils.showLoading(this);
            Map<String, String> params = new HashMap<>();
            String serverUuid = dataService.getServerUuid();
            params.put(RequestKeys.SERVER_UUID, serverUuid);
            // Numeric fields go as strings. The reply is matched by request code 31 and handled by
            // responseCallback.
            params.put("page_index", pageIndex + "");
            params.put("book_type", bookType + "");
            params.put("version_type_id", versionTypeId);

            String bookListUrl = dataService.getBaseUrl() + "/spr/mob/stu/english/getEnglishBook";
            RequestHelper.postRequest(bookListUrl, params, 31, this, responseCallback);
        } else {
            resetPending = false;
            books.clear();
            showBooks(books);
        }
    }

    /**
     * Pads to an even count first, then toggles the views. An empty list hides the grid container
     * and the warning and shows the no-data layout; otherwise the reverse. Example: 0 books show
     * the no-data layout, while 3 books become 4 entries and the grid shows.
     */
    private void showBooks(ArrayList<BookListInfo> data) {
        // 处理奇数和偶数不一致
        addPaddingItem(data);
        if (data.size() <= 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            warnLayout.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        } else {
            noDataLayout.setVisibility(View.GONE);
            warnLayout.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.VISIBLE);
        }
        // Both callers pass the activity's own books list, so the adapter gets the same object and
        // notifyDataSetChanged is what redraws the grid.
        bookAdapter.setBooks(data);
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * Handles page replies for requestBooks. Success code 1001 merges the rows; any other code or
     * reply type keeps the rows, shows a toast and steps the page back.
     */
    private RequestHelper.ResponseListener responseCallback = new RequestHelper.ResponseListener() {
        @Override
        public void onSuccess(Object responseMessage, HeadersResponse responseHeader) {
            if (responseMessage != null && responseMessage instanceof BookListResponse2) {
                BookListResponse2 bookListResponse = (BookListResponse2) responseMessage;
                if (bookListResponse.getCode() == 1001) {
                    // 如果是重置列表则清空集合
                    if (refreshMode == REFRESH_RESET) {
                        books.clear();
                    }
                    // An append keeps the earlier rows, so the trailing padding entry must go
                    // before new rows arrive or it would sit mid-list. Example: page 1 with 5
                    // books shows 6 entries; page 2 with 4 books drops the blank, makes 9, and
                    // showBooks pads to 10.
                    if (books.size() > 0 && books.get(books.size() - 1).getCatalog() == -1) {
                        books.remove(books.size() - 1);
                    }
                    // totalPages follows the latest reply, so it also changes when a new filter
                    // changes the result size.
                    totalPages = bookListResponse.getTotalPage();
                    books.addAll(bookListResponse.getBookList());
                    showBooks(books);
                } else {
                    ToastUtil.showToast(EnglishStartActivity.this, bookListResponse.getMessage());
                    restorePageIndex();
                }
            } else {
                ToastUtil.showCommonError(EnglishStartActivity.this);
                restorePageIndex();
            }
            // Cleared after every reply, errors included, so pull-up works again.
            resetPending = false;
            LoadingDialogUtils.hideLoading();
        }

        @Override
        public void onFailure() {
            // A failed append steps pageIndex back so the next pull-up asks for the same page
            // again.
            restorePageIndex();
            resetPending = false;
            LoadingDialogUtils.hideLoading();
            ToastUtil.showCommonError(EnglishStartActivity.this);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.english_title_back:
                onBackPressed();
                break;
            case R.id.tv_english_start_choose_book:
                // Fetches the version list for the current tab; the dialog opens only when that
                // reply succeeds with at least one version.
                loadVersionTypes();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // After super.onBackPressed, a fromPage of 1 also starts HomeActivity; finish is called
        // either way.
        super.onBackPressed();
        if (fromPage == 1) {
            Intent intent = new Intent(this, HomeActivity.class);
            baseStartActivity(intent);
        }
        finish();
    }

    // 记录浏览次数
    private void recordBookView() {
        // Reads the bookId field, so the caller must set it first; the item click listener does so
        // just before calling. No listener is passed, so nothing here acts on the reply of request
        // code 55.
        Map<String, String> params = new HashMap<>();
        String serverUuid = dataService.getServerUuid();
        params.put(RequestKeys.SERVER_UUID, serverUuid);
        params.put("book_id", bookId);
        params.put("api_version", "1.1");
        String recordUrl = dataService.getBaseUrl() + "/spr/mob/stu/english/bookViewsCount";
        RequestHelper.postRequest(recordUrl, params, 55, this, null);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int id) {
        // Each tab change scrolls the grid to the top and makes the refresh layout focusable
        // before the tab-specific reload.
        bookGrid.setSelection(0);
        refreshLayout.setFocusable(true);
        refreshLayout.setFocusableInTouchMode(true);
        switch (id) {
            // Same steps as the select methods below: set the type, clear the filter, relabel,
            // reload page 1, set the no-data tip and switch the adapter mode.
            case R.id.rb_text_book:
                bookType = BOOK_TYPE_TEXT;
                versionTypeId = "";
                setChooseText("全部教材");
                reloadBooks();
                String dataTip = String.format(getResources().getString(R.string.english_start_nodata), "教材");
                noDataText.setText(dataTip);
                bookAdapter.setMode(BOOK_TYPE_TEXT);
                break;
            case R.id.rb_picture_book:
                selectPictureBooks();
                break;
            case R.id.rb_englishsong:
                selectSongs();
                break;
            case R.id.rb_videohall:
                selectVideos();
                break;
            default:
                break;
        }
    }

    /**
     * Appends one blank entry with catalog -1 when the count is odd: 5 books become 6 entries, 4
     * stay 4, and an empty list stays empty so the no-data layout can show. The list is changed in
     * place; for the activity's list the page callback removes the blank entry before a later
     * page is appended.
     */
    private void addPaddingItem(ArrayList<BookListInfo> data) {
        if (data.size() % 2 == 1) {
            BookListInfo info = new BookListInfo();
            // The page callback looks for exactly this catalog value at the end of the list to
            // drop the blank before appending.
            info.setCatalog(-1);
            data.add(info);
        }
    }

    /**
     * 如果触发下拉刷新，则重新获取第一页的数据
     *
     * @param refreshAndLoadLinearLayout 下拉刷新的布局
     */
    @Override
    public void onHeaderRefresh(RefreshAndLoadLinearLayout refreshAndLoadLinearLayout) {
        // The header is reset as soon as the reload is sent, not when its reply arrives.
        reloadBooks();
        refreshLayout.resetHeader();
    }

    /**
     * 上拉加载更多，每次触发获取下一页的内容
     *
     * @param refreshAndLoadLinearLayout 上拉加载的布局
     */
    @Override
    public void onFooterRefresh(RefreshAndLoadLinearLayout refreshAndLoadLinearLayout) {
        // While a reset reload is pending, a pull-up only closes the footer, so no later page is
        // appended onto a list that is about to be cleared.
        if (resetPending) {
            refreshLayout.resetFooter();
            return;
        }
        // Example: on page 3 of 3 the toast shows and pageIndex stays 3; on page 2 of 3 it becomes
        // 3 and an append request goes out. Append mode is set in both branches.
        if (pageIndex >= totalPages) {
            refreshMode = REFRESH_APPEND;
            ToastUtil.showToast(this, "已经没有更多资源了哟~");
            refreshLayout.resetFooter();
        } else {
            pageIndex++;
            refreshMode = REFRESH_APPEND;
            requestBooks();
            refreshLayout.resetFooter();
        }
    }

    /**
     * The bookId parameter fills the request, while ContentCallback copies the bookId field when
     * it is built; both hold the tapped book's id because the click listener sets the field before
     * calling. A null progress view means the loading dialog path (type 13), and a view means an
     * inline progress bar starting at 0 (type 15).
     */
    private void loadBookContent(int type, String bookId, String bookName, ProgressImageView imgProgress) {
        Map<String, String> params = new HashMap<>();
        String serverUuid = dataService.getServerUuid();
        params.put(RequestKeys.SERVER_UUID, serverUuid);
        params.put("book_id", bookId);
        params.put("unit_id", "");
        params.put("learn_type", type + "");
        params.put("learn_id", "");
        String contentUrl = dataService.getBaseUrl() + "/spr/mob/stu/english/getEnglishContent";
        if (imgProgress == null) {
            LoadingDialogUtils.showLoading(this);
        } else {
            imgProgress.setProgress(0);
        }
        // Request code 52. The callback keeps the type, the name and the progress view so it can
        // decide what to do with the reply and which indicator to undo.
        RequestHelper.postRequest(contentUrl, params, 52, this, new ContentCallback(type, bookName, imgProgress));
    }

    /**
     * 重新获取服务器上的课本列表
     */
    private void reloadBooks() {
        // Resets to page 1 in reset mode and marks the reload pending before sending, so a pull-up
        // that arrives before the reply is ignored.
        pageIndex = 1;
        refreshMode = REFRESH_RESET;
        resetPending = true;
        requestBooks();
    }

    private void restorePageIndex() {
        // Only an append past page 1 is undone: a failed page 3 goes back to 2, while a failed
        // reset leaves pageIndex at 1.
        if (refreshMode == REFRESH_APPEND && pageIndex > 1) {
            pageIndex--;
        }
    }

    /**
     * The version list depends only on bookType, not on the current filter. Request code 53 and a
     * fresh BookTypeListCallback handle the reply.
     */
    private void loadVersionTypes() {
        Map<String, String> map = new HashMap<>();
        map.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        map.put("book_type", bookType + "");
        LoadingDialogUtils.showLoading(this);
        RequestHelper.postRequest(dataService.getBaseUrl() + "/spr/mob/stu/english/getEnglishBookVersionType", map, 53, this, new BookTypeListCallback());
    }

    // 选择版本的回调
    class BookTypeListCallback implements RequestHelper.ResponseListener {
        @Override
        public void onFailure() {
            // Only the loading indicator and an error toast; the current filter and list stay as
            // they were.
            LoadingDialogUtils.hideLoading();
            ToastUtil.showCommonError(EnglishStartActivity.this);
        }

        @Override
        public void onSuccess(Object responseMessage, HeadersResponse responseHeader) {
            if (responseMessage != null && responseMessage instanceof VersionTypeListResponse) {
                VersionTypeListResponse versionTypeResponse = (VersionTypeListResponse) responseMessage;
                if (versionTypeResponse.getCode() == 1001) {
                    ArrayList<TitleContentInfo> versions = versionTypeResponse.getVersionTypes();
                    // An empty or missing list shows no dialog; only the loading indicator is
                    // hidden below.
                    if (versions != null && versions.size() > 0) {
                        ArrayList<TitleContentInfo> dest = new ArrayList<>();
                        // The first row is an 'all' entry with an empty title. Item clicks pass
                        // titles to setSelectedId, so choosing this row leads back to an empty
                        // versionTypeId, meaning no filter. Its text follows the current tab.
                        TitleContentInfo all = new TitleContentInfo();
                        all.setTitle("");
                        switch (bookType) {
                            case BOOK_TYPE_TEXT:
                                all.setContent("全部教材");
                                break;
                            case BOOK_TYPE_PICTURE:
                                all.setContent("全部绘本");
                                break;
                            case BOOK_TYPE_SONG:
                                all.setContent("全部歌曲");
                                break;
                            case BOOK_TYPE_VIDEO:
                                all.setContent("全部视频");
                                break;
                        }
                        dest.add(all);
                        dest.addAll(versions);
                        showVersionTypeDialog(dest);
                    }
                } else {
                    ToastUtil.showToast(EnglishStartActivity.this, versionTypeResponse.getMessage());
                }
            } else {
                ToastUtil.showCommonError(EnglishStartActivity.this);
            }
            // Hidden for every success-path outcome, after the dialog has been shown.
            LoadingDialogUtils.hideLoading();
        }
    }

    private void showVersionTypeDialog(ArrayList<TitleContentInfo> dest) {
        // A touch outside does not close this dialog; its close and confirm buttons do.
        final Dialog dialog = new Dialog(this, R.style.dialog);
        final View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_english_start_choose_book_type, null);
        dialog.setContentView(contentView);
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
        // Size is applied after show(), from the display size: 4/5 of the width and 1/2 of the
        // height. For example, 1080x1920 gives 864x960.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();  //获取对话框当前的参数值
        // 获取屏幕的尺寸
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        params.width = width * 4 / 5;
        params.height = height * 1 / 2;
        dialog.getWindow().setAttributes(params);

        // 适配
        RelativeLayout root = (RelativeLayout) contentView.findViewById(R.id.rl_dialog_choose_book_type_root);
        ScreenAdapter.adaptViewTreeDefault(root);

        ImageView closeButton = (ImageView) contentView.findViewById(R.id.btn_dialog_book_type_close);
        ImageView confirmButton = (ImageView) contentView.findViewById(R.id.btn_dialog_book_type_yes);
        ListView bookTypeList = (ListView) contentView.findViewById(R.id.lv_dialog_choose_type_list);
        // The adapter is given the current versionTypeId as its starting selected id.
        EnglishChooseBookAdapter bookTypeAdapter = new EnglishChooseBookAdapter(this, dest, versionTypeId);
        bookTypeList.setAdapter(bookTypeAdapter);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close discards any row selection: versionTypeId and the book list stay as they
                // were.
                dialog.dismiss();
            }
        });
        confirmButton.setOnClickListener(new ConfirmTypeClickListener(dialog, bookTypeAdapter));
        // Tapping a row only changes the adapter's selection; the confirm button applies the
        // filter.
        bookTypeList.setOnItemClickListener(new BookTypeItemClickListener(dest, bookTypeAdapter));
    }

    // 子类别点击事件监听
    class BookTypeItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * The dialog's list, including the leading 'all' entry, so positions match the ListView
         * rows.
         */
        private ArrayList<TitleContentInfo> books;
        private EnglishChooseBookAdapter adapter;

        public BookTypeItemClickListener(ArrayList<TitleContentInfo> books, EnglishChooseBookAdapter adapter) {
            this.books = books;
            this.adapter = adapter;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The title, not the content text, is stored as the selected id.
            String selected = books.get(position).getTitle();
            adapter.setSelectedId(selected);
            adapter.notifyDataSetChanged();
        }
    }

    // 确定选择类别
    class ConfirmTypeClickListener implements View.OnClickListener {
        private Dialog dialog;
        private EnglishChooseBookAdapter adapter;

        public ConfirmTypeClickListener(Dialog dialog, EnglishChooseBookAdapter adapter) {
            this.dialog = dialog;
            this.adapter = adapter;
        }

        @Override
        public void onClick(View v) {
            // Applies the selection: the adapter's id becomes versionTypeId, its text becomes the
            // label (a blank falls back inside setChooseText), and page 1 is reloaded with the new
            // filter.
            dialog.dismiss();
            versionTypeId = adapter.getSelectedId();
            setChooseText(adapter.getSelectedText());
            reloadBooks();
        }
    }

    /**
     * Handles getEnglishContent replies for one tap. A null progressView marks the loading dialog
     * path, and a view marks the dub download path; each failure path undoes whichever indicator
     * was started.
     */
    class ContentCallback implements RequestHelper.ResponseListener {
        // 点击子条目时的类型
        private int pageType;
        // 点击的文字资源名称
        private String contentName;
        private ProgressImageView progressView;
        /**
         * Initialised from the activity's bookId when the callback is built, so a later tap that
         * changes the field does not change which book this reply belongs to.
         */
        private String requestBookId = bookId;

        public ContentCallback(int pageType, String contentName, ProgressImageView progressView) {
            this.pageType = pageType;
            this.contentName = contentName;
            this.progressView = progressView;
        }

        @Override
        public void onFailure() {
            if (progressView == null) {
                LoadingDialogUtils.hideLoading();
            } else {
                // A value of -1 marks the progress view failed, and clearing dubBatchRunning lets
                // another dub book be tapped.
                progressView.setProgress(-1);
                dubBatchRunning = false;
            }
            ToastUtil.showCommonError(EnglishStartActivity.this);
        }

        @Override
        public void onSuccess(Object responseMessage, HeadersResponse responseHeader) {
            if (responseMessage != null && responseMessage instanceof ResourceDetailResponse) {
                ResourceDetailResponse resourceDetailResponse = (ResourceDetailResponse) responseMessage;
                // 计算服务器时间与本地时间的差
                long subTime = DateUtils.millisUntilDateTime(responseHeader.getServerTime());

                if (resourceDetailResponse.getCode() == 1001) {
                    // pageType 13 opens the video room and 15 downloads dub videos.
                    // requestBookId is the book id held when the request was made.
                    if (pageType == 13) {
                        // For a type-13 reply the URL comes from getVideoInfo. The loading dialog
                        // is hidden whether or not the room opens.
                        String videoUrl = resourceDetailResponse.getVideoInfo().getVideoPlayUrl();
                        if (CommonUtils.isBlankOrNull(videoUrl)) {
                            ToastUtil.showToast(EnglishStartActivity.this, "暂无此视频，去其它视频看看吧！");
                        } else {
                            Intent intent = new Intent(EnglishStartActivity.this, VideoRoomActivity.class);
                            intent.putExtra("video_url", videoUrl);
                            intent.putExtra("book_id", requestBookId);
                            intent.putExtra("learn_type", pageType + "");
                            intent.putExtra("sub_time", subTime);
                            baseStartActivity(intent);
                        }
                        LoadingDialogUtils.hideLoading();
                    } else if (pageType == 15) {
                        // Stored on the activity because downloadCallback finds each finished file
                        // by its position in this list.
                        dubList = resourceDetailResponse.getVideos();
                        if (dubList != null && dubList.size() != 0) {
                            // Files go to a folder per user UUID and book id, beside the joined
                            // video DubActivity writes, and deleteFile is given that folder before
                            // the new batch is queued.
                            String dir = Environment.getExternalStorageDirectory().getPath() + "/studentplatform/dub/" + dataService.getUuid() + "/" + requestBookId + "/";
                            FileDownloader downloader = new FileDownloader();
                            downloader.deleteFile(dir);
                            downloader.setListener(requestBookId, downloadCallback, progressView);
                            // The shared counter restarts for this batch; the item click listener
                            // reads dubBatchRunning as a download in progress.
                            dubDownloadCount = 0;
                            dubDownloadFailed = false;
                            dubProgressView = progressView;
                            // Each video queues two downloads under the same position i:
                            // yy<id>.mp4 from getVideoUrl and xy<id>.mp4 from getVideoNoSoundUrl.
                            // The two-letter prefix is how downloadCallback tells which URL to
                            // replace. Example: 3 videos queue 6 files, and the batch ends when 6
                            // results arrive.
                            for (int i = 0; i < dubList.size(); i++) {
                                String yyUrl = dubList.get(i).getVideoUrl();
                                String xyUrl = dubList.get(i).getVideoNoSoundUrl();
                                String yyFileName = dir + "yy" + dubList.get(i).getVideoId() + ".mp4";
                                String xyFileName = dir + "xy" + dubList.get(i).getVideoId() + ".mp4";
                                downloader.download(yyFileName, yyUrl, i);
                                downloader.download(xyFileName, xyUrl, i);

                                // The compose path is only recorded, not downloaded: hc<id>.mp4 in
                                // the same folder.
                                dubList.get(i).setVideoComposeUrl(dir + "hc" + dubList.get(i).getVideoId() + ".mp4");
                            }
                        } else {
                            // No videos: the batch ends at once with the progress view marked
                            // failed.
                            progressView.setProgress(-1);
                            dubBatchRunning = false;
                            ToastUtil.showToast(EnglishStartActivity.this, "暂无此视频，去其它视频看看吧！");
                        }
                    }
                } else {
                    // Non-1001 code: the server message is shown and the started indicator is
                    // undone.
                    ToastUtil.showToast(EnglishStartActivity.this, resourceDetailResponse.getMessage());
                    if (progressView == null) {
                        LoadingDialogUtils.hideLoading();
                    } else {
                        progressView.setProgress(-1);
                        dubBatchRunning = false;
                    }
                }
            } else {
                // Unexpected reply type: a generic error and the same undo as above.
                ToastUtil.showCommonError(EnglishStartActivity.this);
                if (progressView == null) {
                    LoadingDialogUtils.hideLoading();
                } else {
                    progressView.setProgress(-1);
                    dubBatchRunning = false;
                }
            }
        }
    }

    /**
     * Shared by every file of the running batch. onStart and onProgress do nothing, so the bar
     * moves only as whole files finish.
     */
    FileDownloader.DownloadListener downloadCallback = new FileDownloader.DownloadListener() {
        @Override
        public void onStart() {
        }

        @Override
        public void onProgress(long current, long total, boolean showProgress) {
        }

        @Override
        public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo, final int position, final ProgressImageView progressBar, String tag) {
            // tag serves as the book id in these cache keys.
            final Map<String, String> keyMap = new HashMap<>();
            keyMap.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
            keyMap.put("book_id", tag);
            keyMap.put("unit_id", "");
            // position indexes dubList, and the first two letters of the local file name pick the
            // field: yy replaces the video URL and any other prefix the no-sound URL. Once the
            // batch is done, both point to local files.
            VideoDubInfo info = dubList.get(position);
            String filePrefix = responseInfo.result.getName().substring(0, 2);
            if (filePrefix.equals("yy")) {
                info.setVideoUrl(responseInfo.result.getAbsolutePath());
            } else {
                info.setVideoNoSoundUrl(responseInfo.result.getAbsolutePath());
            }
            // The first result of a batch hides any loading dialog.
            if (dubDownloadCount == 0) {
                LoadingDialogUtils.hideLoading();
            }
            dubDownloadCount++;

            // Integer percent of files reported, errors included, since onError also counts. For
            // example, 3 videos with 4 results give 4*100/6 = 66.
            progressBar.setProgress(dubDownloadCount * 100 / (dubList.size() * 2));
            // Only when every file of the batch is local are the book and its videos written to
            // the cache, under the same three keys that getDubCount and getDubList look up. The
            // counter and dubBatchRunning then reset, so a tap on another dub book can start a new batch.
            if (dubDownloadCount == dubList.size() * 2 && !dubDownloadFailed) {
                StudentCacheDb.insertDubInfo(EnglishStartActivity.this, keyMap);
                for (int i = 0; i < dubList.size(); i++) {
                    StudentCacheDb.insertDubVideo(EnglishStartActivity.this, keyMap, dubList.get(i));
                }
                dubDownloadCount = 0;
                dubBatchRunning = false;
            } else if (dubDownloadCount == dubList.size() * 2) {
                progressBar.setProgress(-1);
                dubDownloadCount = 0;
                dubBatchRunning = false;
            }
        }

        @Override
        public void onError(com.lidroid.xutils.exception.HttpException error, String msg) {
            // A failed file still counts toward the batch total so the end is still detected, and
            // the flag keeps the batch out of the cache.
            dubDownloadFailed = true;
            dubDownloadCount++;
            if (dubDownloadCount == dubList.size() * 2) {
                // dubProgressView is used because onError gets no progress view argument.
                dubProgressView.setProgress(-1);
                dubDownloadCount = 0;
                dubBatchRunning = false;
            }
        }
    };

    /**
     * Id and name of the last tapped book; recordBookView and ContentCallback read bookId from
     * this field.
     */
    private String bookId;
    private String bookName;

    // 点击事件
    class BookItemClickListener implements android.widget.AdapterView.OnItemClickListener {
        private ArrayList<BookListInfo> books;

        public BookItemClickListener(ArrayList<BookListInfo> books) {
            this.books = books;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the list shared with the adapter.
            BookListInfo book = books.get(position);
            book.getCatalog();
            bookId = book.getBookId();
            // bookId is assigned before this call because recordBookView reads the field.
            recordBookView();
            bookName = book.getBookName();
            String vol = book.getBookVolume();
            int bookLevel = book.getBookLevel();
            // bookLevel picks the route: 0 opens one resource by its book type, 1 opens
            // practice-mode selection, and 10 and 11 open the unit list; other levels do nothing
            // beyond the view count.
            switch (bookLevel) {
                case 0:
                    // Types 1, 3, 4, 7, 10, 11, 12 and 14 start an activity at once, with empty
                    // unit and learn ids and zero stars where those extras are sent; 13 and 15
                    // fetch content first.
                    int type = book.getBookType();
                    switch (type) {
                        case 1:
                            Intent wordSpeechIntent = new Intent(EnglishStartActivity.this, EnglishWordSpeechActivity.class);
                            wordSpeechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_BOOK_ID, bookId);
                            wordSpeechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_UNIT_ID, "");
                            // The learn type goes in as an int for this route and for type 4, but
                            // as a string for types 3, 7, 10 to 15.
                            wordSpeechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_TYPE, type);
                            wordSpeechIntent.putExtra(AppConstants.PERSONAL_STAR_SPEECH_LEARN_ID, "");
                            wordSpeechIntent.putExtra(AppConstants.PERSONAL_STAR_COUNT, 0);
                            baseStartActivity(wordSpeechIntent);
                            break;
                        case 3:
                            Intent selectReadIntent = new Intent(EnglishStartActivity.this, SelectReadActivity.class);
                            selectReadIntent.putExtra(AppConstants.LEARN_LIST_BOOK_ID, bookId);
                            selectReadIntent.putExtra(AppConstants.LEARN_LIST_UNIT_ID, "");
                            selectReadIntent.putExtra(AppConstants.LEARN_LIST_LEARN_TYPE, type + "");
                            selectReadIntent.putExtra(AppConstants.LEARN_LIST_LEARN_ID, "");
                            selectReadIntent.putExtra(AppConstants.LEARN_LIST_STAR_COUNT, 0);
                            baseStartActivity(selectReadIntent);
                            break;
                        case 4:
                            Intent wordChooseIntent = new Intent(EnglishStartActivity.this, EnglishWordChooseActivity.class);
                            wordChooseIntent.putExtra(AppConstants.SMART_SPOKEN_BOOK_ID, bookId);
                            wordChooseIntent.putExtra(AppConstants.SMART_SPOKEN_UNIT_ID, "");
                            wordChooseIntent.putExtra(AppConstants.SMART_SPOKEN_LEARN_TYPE, type);
                            wordChooseIntent.putExtra(AppConstants.SMART_SPOKEN_LEARN_ID, "");
                            wordChooseIntent.putExtra(AppConstants.SMART_SPOKEN_STAR_COUNT, 0);
                            baseStartActivity(wordChooseIntent);
                            break;
                        case 7:
                            Intent readAloudIntent = new Intent(EnglishStartActivity.this, ReadAloudActivity.class);
                            readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_BOOK_ID, bookId);
                            readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_UNIT_ID, "");
                            readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_LEARN_TYPE, type + "");
                            readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_LEARN_ID, "");
                            readAloudIntent.putExtra(AppConstants.FOLLOW_WORD_STAR_COUNT, 0);
                            baseStartActivity(readAloudIntent);
                            break;
                        case 10:
                            Intent listenIntent = new Intent(EnglishStartActivity.this, ListenOriginalActivity.class);
                            listenIntent.putExtra(AppConstants.DUB_STAR_BOOK_ID, bookId);
                            listenIntent.putExtra(AppConstants.DUB_STAR_UNIT_ID, "");
                            listenIntent.putExtra(AppConstants.DUB_STAR_LEARN_TYPE, type + "");
                            listenIntent.putExtra(AppConstants.DUB_STAR_LEARN_ID, "");
                            listenIntent.putExtra(AppConstants.DUB_STAR_COUNT, 0);
                            baseStartActivity(listenIntent);
                            break;
                        case 11:
                        case 12:
                            Intent pictureBookIntent = new Intent(EnglishStartActivity.this, PictureBookActivity.class);
                            pictureBookIntent.putExtra("book_id", bookId);
                            pictureBookIntent.putExtra("book_name", bookName);
                            pictureBookIntent.putExtra("unit_id", "");
                            pictureBookIntent.putExtra("learn_type", type + "");
                            pictureBookIntent.putExtra("learn_id", "");
                            baseStartActivity(pictureBookIntent);
                            break;

                        case 13:
                            // A null progress view means the reply opens the video room while the
                            // loading dialog shows.
                            loadBookContent(type, bookId, bookName, null);
                            break;

                        case 14:
                            Intent pictureSpeechIntent = new Intent(EnglishStartActivity.this, PictureBookSpeechActivity.class);
                            pictureSpeechIntent.putExtra("book_name", bookName);
                            pictureSpeechIntent.putExtra("book_id", bookId);
                            pictureSpeechIntent.putExtra("unit_id", "");
                            pictureSpeechIntent.putExtra("learn_type", type + "");
                            pictureSpeechIntent.putExtra("learn_id", "");
                            pictureSpeechIntent.putExtra("star_count", 0);
                            baseStartActivity(pictureSpeechIntent);
                            break;

                        case 15:
                            // A book whose dub videos are already cached opens at once from the
                            // cache. Otherwise, while dubBatchRunning is set a download is treated
                            // as running and only a toast is shown; else the content is
                            // fetched and downloaded into the tapped item's progress view.
                            if (getDubCount(bookId) > 0) {
                                Intent dubIntent = new Intent(EnglishStartActivity.this, DubActivity.class);
                                dubIntent.putExtra("video_dub_list", getDubList(bookId));
                                dubIntent.putExtra("book_name", bookName);
                                dubIntent.putExtra("book_id", bookId);
                                dubIntent.putExtra("learn_type", type + "");
                                baseStartActivity(dubIntent);
                            } else if (dubBatchRunning) {
                                Toast.makeText(EnglishStartActivity.this, "当前正在下载图书，稍后点击下载吧", Toast.LENGTH_SHORT).show();
                            } else {
                                ProgressImageView imgProgress;
                                // Even positions use the item's left progress view and odd
                                // positions the right one.
                                if (position % 2 == 0) {
                                    imgProgress = (ProgressImageView) view.findViewById(R.id.piv_item_english_book_left_progress);
                                } else {
                                    imgProgress = (ProgressImageView) view.findViewById(R.id.piv_item_english_book_right_progress);
                                }
                                // Set before the request so a second tap during the fetch already
                                // gets the busy toast.
                                dubBatchRunning = true;
                                loadBookContent(type, bookId, bookName, imgProgress);
                            }
                            break;
                        default:
                            break;
                    }
                    break;

                case 1:
                    Intent textBookIntent = new Intent(EnglishStartActivity.this, SelectPracticeModeActivity.class);
                    textBookIntent.putExtra(AppConstants.AD_UNIT_ID, "");
                    textBookIntent.putExtra(AppConstants.AD_UNIT_NAME, "");
                    textBookIntent.putExtra(AppConstants.PERSONAL_STAR_BOOK_ID, bookId);
                    // The volume, not the book name, goes into the book-name extra.
                    textBookIntent.putExtra(AppConstants.PERSONAL_STAR_BOOK_NAME, vol);
                    baseStartActivity(textBookIntent);
                    break;

                case 10:
                case 11:
                    Intent unitIntent = new Intent(EnglishStartActivity.this, EnglishUnitActivity.class);
                    unitIntent.putExtra(AppConstants.AD_BOOK_ID, bookId);
                    unitIntent.putExtra(AppConstants.AD_BOOK_NAME, bookName);
                    unitIntent.putExtra(AppConstants.AD_BOOK_VOLUME, vol);
                    // Passes the current tab's bookType, not the book's own type field.
                    unitIntent.putExtra(AppConstants.AD_BOOK_TYPE, bookType);
                    baseStartActivity(unitIntent);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Videos of the current dub batch, replaced by each type-15 content reply; downloadCallback
     * overwrites their URLs with local paths as files finish.
     */
    private ArrayList<VideoDubInfo> dubList;

    /**
     * A count above 0 means this book's dub info is in the local cache, so the tap opens
     * DubActivity without downloading.
     */
    private int getDubCount(String bookId) {
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        keyMap.put("book_id", bookId);
        keyMap.put("unit_id", "");
        return StudentCacheDb.countDubInfo(this, keyMap);
    }

    /**
     * Reads the cached videos for the book under the keys the batch callback wrote.
     */
    private ArrayList<VideoDubInfo> getDubList(String bookId) {
        Map<String, String> keyMap = new HashMap<>();
        keyMap.put(RequestKeys.SERVER_UUID, dataService.getServerUuid());
        keyMap.put("book_id", bookId);
        keyMap.put("unit_id", "");
        return StudentCacheDb.queryDubVideos(this, keyMap);
    }

    private void setChooseText(String content) {
        // A blank or null label falls back to a generic text.
        String text = CommonUtils.isBlankOrNull(content) ? "全部类型" : content;
        chooseText.setText(text);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) chooseText.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        // Measured at wrap-content size to learn the label's natural width before deciding on a
        // cap.
        chooseText.measure(params.width, params.height);
        int width = chooseText.getMeasuredWidth();
        float widthScale = ScreenAdapter.getWidthScale();
        // The cap is 200 units scaled by the screen width factor and rounded; for example, a scale
        // of 1.5 gives 300.
        int maxWidth = (int) (widthScale * 200.0F + 0.5);
        // If the label is too wide, it is fixed at the cap and scrolled as a marquee, which runs
        // only while the view is selected. Otherwise it wraps its content on one line with an end
        // ellipsis.
        if (width > maxWidth) {
            params.width = maxWidth;
            chooseText.setSingleLine(true);
            chooseText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            chooseText.setHorizontallyScrolling(true);
            chooseText.setSelected(true);
        } else {
            chooseText.setSingleLine(true);
            chooseText.setEllipsize(TextUtils.TruncateAt.END);
            chooseText.setHorizontallyScrolling(false);
            chooseText.setSelected(false);
        }
    }

    /**
     * Type, empty filter and label are set before reloadBooks, because requestBooks reads bookType
     * and versionTypeId when it builds the request.
     */
    private void selectPictureBooks() {
        bookType = BOOK_TYPE_PICTURE;
        versionTypeId = "";
        setChooseText("全部绘本");
        reloadBooks();
        String strNoData = String.format(getResources().getString(R.string.english_start_nodata), "绘本");
        noDataText.setText(strNoData);
        bookAdapter.setMode(BOOK_TYPE_PICTURE);
    }

    /**
     * Same steps as the picture-book tab, for songs.
     */
    private void selectSongs() {
        bookType = BOOK_TYPE_SONG;
        versionTypeId = "";
        setChooseText("全部歌曲");
        reloadBooks();
        String noDataTip = String.format(getResources().getString(R.string.english_start_nodata), "歌曲");
        noDataText.setText(noDataTip);
        bookAdapter.setMode(BOOK_TYPE_SONG);
    }

    /**
     * Same steps as the picture-book tab, for the video hall.
     */
    private void selectVideos() {
        bookType = BOOK_TYPE_VIDEO;
        versionTypeId = "";
        setChooseText("全部视频");
        reloadBooks();
        String noDataTip = String.format(getResources().getString(R.string.english_start_nodata), "视频");
        noDataText.setText(noDataTip);
        bookAdapter.setMode(BOOK_TYPE_VIDEO);
    }
}
