/*
 * Parses a paged book-list reply into a total page count and one BookListInfo per entry of
 * result_data.book_list. The base response sets code, and only code 1001 triggers parsing. For any
 * other code, getBookList returns null and getTotalPage returns 0.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.BookListInfo;
import com.js.student.platform.util.CommonUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookListResponse2 extends BaseResponse {

	private static final String KEY_TOTAL_PAGE = "total_page";
	
	private static final String KEY_BOOK_LIST = "book_list";
		private static final String KEY_BOOK_ID = "book_id";
		private static final String KEY_BOOK_NAME = "book_name";
		private static final String KEY_BOOK_IMG = "book_img";
		private static final String KEY_BOOK_SUBJECT = "book_subject";
		private static final String KEY_BOOK_VERSION = "book_version";
		private static final String KEY_BOOK_VOLUME = "book_volume";
		private static final String KEY_CATALOG_LEVEL = "catalog_level";
		private static final String KEY_CATALOG_NEW_LEVEL = "catalog_new_level";
		private static final String KEY_LEARN_TYPE = "learn_type";

	private int totalPage;
	private ArrayList<BookListInfo> bookList;

	public BookListResponse2(String response, Context context)
			throws JSONException {
		super(response, context);
		if (code == 1001) {
			JSONObject json = parseJson(response);
			JSONObject resultData = json.getJSONObject("result_data");
			
			// total_page is read with getString, so a missing key throws JSONException out of the
			// constructor. The string is then converted to an int by parseIntSafe.
			totalPage = CommonUtils.parseIntSafe(resultData.getString(KEY_TOTAL_PAGE));
			
			JSONArray bookListArray = resultData.getJSONArray(KEY_BOOK_LIST);
			parseBookList(bookListArray);
		}
	}

	/**
	 * book_id, book_name, book_img, book_version, catalog_level and catalog_new_level are required
	 * in every entry. A missing one throws and aborts the whole response, because nothing here
	 * catches the exception. book_subject, book_volume and learn_type are read only when present;
	 * otherwise the BookListInfo default stays.
	 */
	private void parseBookList(JSONArray bookListArray) throws JSONException {
		bookList = new ArrayList<BookListInfo>();
		
		for (int i = 0; i < bookListArray.length(); i++) {
			BookListInfo info = new BookListInfo();
			
			JSONObject bookJson = bookListArray.getJSONObject(i);
			info.setBookId(bookJson.getString(KEY_BOOK_ID));
			info.setBookName(bookJson.getString(KEY_BOOK_NAME));
			info.setBookImg(bookJson.getString(KEY_BOOK_IMG));
			if (bookJson.has(KEY_BOOK_SUBJECT)) {
				info.setBookSubject(bookJson.getString(KEY_BOOK_SUBJECT));
			}
			info.setBookVersion(bookJson.getString(KEY_BOOK_VERSION));
			if (bookJson.has(KEY_BOOK_VOLUME)) {
				info.setBookVolume(bookJson.getString(KEY_BOOK_VOLUME));
			}
			// Mapping for the level fields: catalog_level goes into catalog, catalog_new_level
			// into bookLevel, and the optional learn_type into bookType.
			info.setCatalog(CommonUtils.parseIntSafe(bookJson.getString(KEY_CATALOG_LEVEL)));
			info.setBookLevel(CommonUtils.parseIntSafe(bookJson.getString(KEY_CATALOG_NEW_LEVEL)));
			if (bookJson.has(KEY_LEARN_TYPE)) {
				info.setBookType(CommonUtils.parseIntSafe(bookJson.getString(KEY_LEARN_TYPE)));
			}
			
			bookList.add(info);
		}
	}

	public ArrayList<BookListInfo> getBookList() {
		return bookList;
	}

	public int getTotalPage() {
		return totalPage;
	}
}
