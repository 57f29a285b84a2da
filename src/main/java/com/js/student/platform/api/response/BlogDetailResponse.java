/*
 * Turns a blog-detail reply into one ArticleInfo. When the status code is 1001, the constructor
 * reads result_data.blog_detail, copies its text fields onto a new ArticleInfo, and then builds a
 * list of name/path pairs from file_list. With any other code, blog stays null. A missing required
 * key, or a file_list entry without file_name or file_path, makes the constructor throw
 * JSONException, so no half-parsed object reaches a caller.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ArticleInfo;
import com.js.student.platform.api.entity.KeyValueInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BlogDetailResponse extends BaseResponse {
    /**
     * Null unless the code is 1001 and every required key parsed. It is built only inside the
     * constructor, and no setter replaces it.
     */
    private ArticleInfo blog;
    private static final String BLOG_DETAIL_KEY = "blog_detail";
    private static final String BLOG_TIME_KEY = "blog_time";
    private static final String BLOG_TITLE_KEY = "blog_title";
    private static final String BLOG_AUTHOR_KEY = "blog_author";
    private static final String AUTHOR_AVATAR_KEY = "author_avatar";
    private static final String AUTHOR_CLASS_KEY = "author_class";
    private static final String BLOG_VIDEO_KEY = "blog_video";
    private static final String BLOG_CONTENT_KEY = "blog_content";
    private static final String FILE_LIST_KEY = "file_list";
    private static final String FILE_NAME_KEY = "file_name";
    private static final String FILE_PATH_KEY = "file_path";

    public BlogDetailResponse(String responseText, Context context)
            throws JSONException {
        super(responseText, context);
        if (code == 1001) {
            JSONObject resultObject = this.parseJson(responseText);
            // result_data and blog_detail must both be JSON objects; otherwise getJSONObject
            // throws JSONException out of the constructor.
            JSONObject result_data = resultObject.getJSONObject("result_data");
            blog = new ArticleInfo();
            JSONObject blogObject = result_data.getJSONObject(BLOG_DETAIL_KEY);
            // blog_time is stored as time, author_avatar as headImgUrl, author_class as
            // gradeClassName and blog_content as content. These keys, blog_title and blog_author
            // are all required.
            blog.setTime(blogObject.getString(BLOG_TIME_KEY));
            blog.setTitle(blogObject.getString(BLOG_TITLE_KEY));
            blog.setRealName(blogObject.getString(BLOG_AUTHOR_KEY));
            blog.setHeadImgUrl(blogObject.getString(AUTHOR_AVATAR_KEY));
            blog.setGradeClassName(blogObject.getString(AUTHOR_CLASS_KEY));
            // blog_video is optional. When it is absent, setVideoUrl is never called.
            if (blogObject.has(BLOG_VIDEO_KEY)) {
                blog.setVideoUrl(blogObject.getString(BLOG_VIDEO_KEY));
            }
            blog.setContent(blogObject.getString(BLOG_CONTENT_KEY));

            // file_list is required even when the blog has no attachments. An empty array yields
            // an empty list, not null.
            JSONArray fileList = blogObject.getJSONArray(FILE_LIST_KEY);
            ArrayList<KeyValueInfo> files = new ArrayList<KeyValueInfo>();
            for (int i = 0; i < fileList.length(); i++) {
                JSONObject jsonObject = fileList.getJSONObject(i);
                KeyValueInfo fileInfo = new KeyValueInfo();
                // Each file becomes a KeyValueInfo with the display name as key and the path as
                // value. Two array entries give a two-element list in the same order.
                fileInfo.setKey(jsonObject.getString(FILE_NAME_KEY));
                fileInfo.setValue(jsonObject.getString(FILE_PATH_KEY));
                files.add(fileInfo);
            }
            // The list is attached only after every entry parsed, because a failing entry throws
            // before this line.
            blog.setFileList(files);
        }
    }

    /**
     * Returns null when the reply code was not 1001.
     */
    public ArticleInfo getBlog() {
        return blog;
    }
}
