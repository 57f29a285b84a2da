/*
 * For code 1001, parses a word-list reply into WordListInfo entries and the old_sentences string;
 * for other codes both getters return null. Unlike the sentence list, JSON errors here are not
 * caught and propagate out of the constructor.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.WordListInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WordListResponse extends BaseResponse{

	private static final String KEY_OLD_SENTENCES="old_sentences";
	private static final String KEY_WORD_LIST="word_list";
	
	private static final String KEY_WORD ="word";
	private static final String KEY_WORD_ID = "word_id";
	private static final String KEY_WORD_STAR = "word_star";
	private static final String KEY_WORD_AUDIO = "word_audio";
	private static final String KEY_WORD_IMG = "word_img";
	
	private ArrayList<WordListInfo> words;
	private String oldSentences;
    private String word, wordId, wordStar, wordAudio, wordImg;

	public WordListResponse(String response, Context context)
			throws JSONException {
		super(response, context);
		
		if (code == 1001) {
			JSONObject json = parseJson(response);
			JSONObject resultData = json.getJSONObject("result_data");
			
			// old_sentences is required, so a reply without it throws before any word is parsed.
			oldSentences = resultData.getString(KEY_OLD_SENTENCES);
			JSONArray wordItem = resultData.getJSONArray(KEY_WORD_LIST);
			
			parseWords(wordItem);
		}
	}

	private void parseWords(JSONArray wordItem) throws JSONException {
		words = new ArrayList<WordListInfo>();
		
		for (int i = 0; i < wordItem.length(); i++) {
			JSONObject wordJson = wordItem.getJSONObject(i);
			WordListInfo info = new WordListInfo();
		    // word, wordId and the other string fields are reused scratch values that end up
		    // holding only the last entry. All five keys are required in every entry.
		    word = wordJson.getString(KEY_WORD);
			info.setWord(word);
		    wordId = wordJson.getString(KEY_WORD_ID);
			info.setWordId(wordId);
			wordStar = wordJson.getString(KEY_WORD_STAR);
			info.setWordStar(wordStar);
			wordAudio = wordJson.getString(KEY_WORD_AUDIO);
			info.setWordAudio(wordAudio);
			wordImg = wordJson.getString(KEY_WORD_IMG);
			info.setWordImg(wordImg);
			words.add(info);
		}
	}

	public String getOldSentences() {
		return oldSentences;
	}

	public ArrayList<WordListInfo> getWords() {
		return words;
	}
	
}
