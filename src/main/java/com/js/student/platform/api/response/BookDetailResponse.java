/*
 * Turns a book-detail reply into a single ResourceInfo2. On status 1001 the constructor reads
 * result_data.book_detail and copies seven string fields onto a new ResourceInfo2. Any missing key
 * makes it throw JSONException. With any other code, book stays null.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ResourceInfo2;

import org.json.JSONException;
import org.json.JSONObject;

public class BookDetailResponse extends BaseResponse {
    /**
     * Set only in the constructor and only when the code is 1001; no setter replaces it later.
     */
    private ResourceInfo2 book;
    private static final String BOOK_DETAIL_KEY = "book_detail";
    private static final String BOOK_TIME_KEY = "book_time";
    private static final String BOOK_NAME_KEY = "book_name";
    private static final String BOOK_AUTHOR_KEY = "book_author";
    private static final String AUTHOR_AVATAR_KEY = "author_avatar";
    private static final String AUTHOR_CLASS_KEY = "author_class";
    private static final String BOOK_IMAGE_KEY = "book_image";
    private static final String BOOK_CONTENT_KEY = "book_content";

    public BookDetailResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            JSONObject result_data = resultObject.getJSONObject("result_data");
            book = new ResourceInfo2();
            // book is created before book_detail is read. If the key is missing, the exception
            // leaves the constructor, so no caller sees the half-built object.
            JSONObject object = result_data.getJSONObject(BOOK_DETAIL_KEY);
            // book_time goes to sendTime, book_name to title, book_author to realName,
            // author_avatar to headImgUrl, author_class to gradeClassName, book_image to
            // bookImgUrl and book_content to content. All seven keys are required.
            book.setSendTime(object.getString(BOOK_TIME_KEY));
            book.setTitle(object.getString(BOOK_NAME_KEY));
            book.setRealName(object.getString(BOOK_AUTHOR_KEY));
            book.setHeadImgUrl(object.getString(AUTHOR_AVATAR_KEY));
            book.setGradeClassName(object.getString(AUTHOR_CLASS_KEY));
            book.setBookImgUrl(object.getString(BOOK_IMAGE_KEY));
            book.setContent(object.getString(BOOK_CONTENT_KEY));
        }
    }

    /**
     * Returns null when the reply code was not 1001.
     */
    public ResourceInfo2 getBook() {
        return book;
    }
}
