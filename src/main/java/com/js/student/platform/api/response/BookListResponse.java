/*
 * Turns a book-list reply into a total count and a list of TaskInfo entries, one per element of
 * book_list. On status 1001 the constructor reads total_count, then fills each TaskInfo with time,
 * name, an optional image, author fields, an id and a read flag converted through
 * CommonUtils.parseIntSafe. With any other code, totalCount stays 0 and books stays null.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.TaskInfo;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListResponse extends BaseResponse {
    private int totalCount;
    /**
     * Books in the order book_list gives them; null unless the code was 1001.
     */
    private ArrayList<TaskInfo> books;
    private static final String TOTAL_COUNT_KEY = "total_count";
    private static final String BOOK_LIST_KEY = "book_list";
    private static final String BOOK_TIME_KEY = "book_time";
    private static final String BOOK_NAME_KEY = "book_name";
    private static final String BOOK_IMAGE_KEY = "book_image";
    private static final String BOOK_AUTHOR_KEY = "book_author";
    private static final String AUTHOR_AVATAR_KEY = "author_avatar";
    private static final String AUTHOR_CLASS_KEY = "author_class";
    private static final String BOOK_ID_KEY = "book_id";
    private static final String IS_READ_KEY = "is_read";

    public BookListResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            JSONObject result_data = resultObject.getJSONObject("result_data");
            // total_count is fetched as text; org.json's getString also accepts a JSON number
            // here. The text is then converted with parseIntSafe.
            totalCount = CommonUtils.parseIntSafe(result_data.getString(TOTAL_COUNT_KEY));
            books = new ArrayList<TaskInfo>();
            // book_list is required. An empty array gives an empty list.
            JSONArray subjectList = result_data.getJSONArray(BOOK_LIST_KEY);
            for (int i = 0; i < subjectList.length(); i++) {
                JSONObject object = subjectList.getJSONObject(i);
                TaskInfo bookInfo = new TaskInfo();
                bookInfo.setBookTime(object.getString(BOOK_TIME_KEY));
                bookInfo.setBookName(object.getString(BOOK_NAME_KEY));
                // book_image is the only optional key. When it is absent, setBookImage is not
                // called.
                if (object.has(BOOK_IMAGE_KEY)) {
                    bookInfo.setBookImage(object.getString(BOOK_IMAGE_KEY));
                }
                bookInfo.setBookAuthor(object.getString(BOOK_AUTHOR_KEY));
                bookInfo.setAuthorAvatar(object.getString(AUTHOR_AVATAR_KEY));
                bookInfo.setAuthorClass(object.getString(AUTHOR_CLASS_KEY));
                bookInfo.setBookId(object.getString(BOOK_ID_KEY));
                // is_read must be present even though its value is converted. It is read as a
                // string and stored as the int readStatus.
                bookInfo.setReadStatus(CommonUtils.parseIntSafe(object.getString(IS_READ_KEY)));
                books.add(bookInfo);
            }
        }
    }

    /**
     * Zero when the reply code was not 1001.
     */
    public int getTotalCount() {
        return totalCount;
    }

    /**
     * Returns the field itself, not a copy, so later changes through it are shared.
     */
    public ArrayList<TaskInfo> getBooks() {
        return books;
    }
}
