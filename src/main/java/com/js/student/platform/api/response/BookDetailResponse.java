package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ResourceInfo2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single book from result_data.book_detail, mapped onto ResourceInfo2.
 */
public class BookDetailResponse extends BaseResponse {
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
        // When code is not 1001, book stays null.
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            JSONObject result_data = resultObject.getJSONObject("result_data");
            book = new ResourceInfo2();
            JSONObject object = result_data.getJSONObject(BOOK_DETAIL_KEY);
            // book_time goes to resourceId, book_author to resourceUrl, author_avatar to
            // resourceImg, author_class to resourceType, book_image to resourceSize and
            // book_content to resourceDesc. All seven keys are required.
            book.setResourceId(object.getString(BOOK_TIME_KEY));
            book.setResourceName(object.getString(BOOK_NAME_KEY));
            book.setResourceUrl(object.getString(BOOK_AUTHOR_KEY));
            book.setResourceImg(object.getString(AUTHOR_AVATAR_KEY));
            book.setResourceType(object.getString(AUTHOR_CLASS_KEY));
            book.setResourceSize(object.getString(BOOK_IMAGE_KEY));
            book.setResourceDesc(object.getString(BOOK_CONTENT_KEY));
        }
    }

    public ResourceInfo2 getBook() {
        return book;
    }
}
