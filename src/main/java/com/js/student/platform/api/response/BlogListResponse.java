/*
 * Turns a blog-list reply into a total count and a list of ChapterInfo2 entries. On status 1001
 * the constructor reads total_count from result_data, then walks blog_list in order and fills one
 * ChapterInfo2 per element with its text fields, read flag and optional URL. With any other code,
 * totalCount stays 0 and blogs stays null. A missing required key throws JSONException out of the
 * constructor.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ChapterInfo2;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogListResponse extends BaseResponse {
    /**
     * Taken from total_count, so it is a separate number from the size of blogs, which holds only
     * the entries present in this reply.
     */
    private int totalCount;
    private ArrayList<ChapterInfo2> blogs;
    private static final String TOTAL_COUNT_KEY = "total_count";
    private static final String BLOG_LIST_KEY = "blog_list";
    private static final String BLOG_TIME_KEY = "blog_time";
    private static final String BLOG_TITLE_KEY = "blog_title";
    private static final String BLOG_AUTHOR_KEY = "blog_author";
    private static final String AUTHOR_AVATAR_KEY = "author_avatar";
    private static final String AUTHOR_CLASS_KEY = "author_class";
    private static final String BLOG_ID_KEY = "blog_id";
    private static final String IS_READ_KEY = "is_read";
    private static final String BLOG_URL_KEY = "blog_url";

    public BlogListResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            JSONObject result_data = resultObject.getJSONObject("result_data");
            // total_count is read with getString, which in org.json also accepts a JSON number and
            // returns its text, before parseIntSafe turns it into an int.
            totalCount = CommonUtils.parseIntSafe(result_data.getString(TOTAL_COUNT_KEY));
            blogs = new ArrayList<ChapterInfo2>();
            // blog_list is required. An empty array leaves blogs as an empty list rather than
            // null.
            JSONArray subjectList = result_data.getJSONArray(BLOG_LIST_KEY);
            for (int i = 0; i < subjectList.length(); i++) {
                JSONObject object = subjectList.getJSONObject(i);
                ChapterInfo2 blogInfo = new ChapterInfo2();
                // All are required.
                blogInfo.setBlogTime(object.getString(BLOG_TIME_KEY));
                blogInfo.setBlogTitle(object.getString(BLOG_TITLE_KEY));
                blogInfo.setBlogAuthor(object.getString(BLOG_AUTHOR_KEY));
                blogInfo.setAuthorAvatar(object.getString(AUTHOR_AVATAR_KEY));
                blogInfo.setAuthorClass(object.getString(AUTHOR_CLASS_KEY));
                blogInfo.setBlogId(object.getString(BLOG_ID_KEY));
                // is_read goes through parseIntSafe into readStatus.
                blogInfo.setReadStatus(CommonUtils.parseIntSafe(object.getString(IS_READ_KEY)));
                // blog_url is optional. When it is absent, setBlogUrl is not called.
                if (object.has(BLOG_URL_KEY)) {
                    blogInfo.setBlogUrl(object.getString(BLOG_URL_KEY));
                }
                // Entries keep the server's order. Nothing is sorted or de-duplicated by blog_id.
                blogs.add(blogInfo);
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
     * Returns the field itself, so changes made through it are seen by later callers.
     */
    public ArrayList<ChapterInfo2> getBlogs() {
        return blogs;
    }
}
