/*
 * Parses a sentence-list reply into SentencesListInfo entries plus an optional total_audio value,
 * for code 1001 only. JSON errors inside that parsing are caught and printed rather than thrown,
 * so the object is constructed once the base constructor returns.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.SentencesListInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentenceListResponse2 extends BaseResponse {

	private static final String KEY_TOTAL_AUDIO = "total_audio";
	
	private static final String KEY_SENTENCES_LIST = "sentences_list";
	private static final String KEY_SENTENCES ="sentences";
	private static final String KEY_SENTENCES_ID = "sentences_id";
	private static final String KEY_SENTENCES_STAR = "sentences_star";
	private static final String KEY_AUDIO_START_TIME = "audio_start_time";
	private static final String KEY_AUDIO_END_TIME = "audio_end_time";
	
	private ArrayList<SentencesListInfo> sentences;
	private String totalAudio;
    private String sentence, sentenceId, sentenceStar, audioStartTime, audioEndTime;

	public SentenceListResponse2(String response, Context context)
			throws JSONException {
		super(response, context);
		
		if (code == 1001) {
			// Because of this catch, a failure before parseSentences leaves sentences null. A
			// failure on a later entry keeps the entries already added: for example, a missing
			// sentences_star in the third entry yields a list of two.
			try {
				JSONObject json = parseJson(response);
				JSONObject resultData = json.getJSONObject("result_data");
				
				// total_audio is optional; without it, getTotalAudio returns null.
				if (resultData.has(KEY_TOTAL_AUDIO))
					totalAudio = resultData.getString(KEY_TOTAL_AUDIO);
				JSONArray sentenceArray = resultData.getJSONArray(KEY_SENTENCES_LIST);
				
				parseSentences(sentenceArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void parseSentences(JSONArray sentenceArray) throws JSONException {
		sentences = new ArrayList<SentencesListInfo>();
		
		for (int i = 0; i < sentenceArray.length(); i++) {
			JSONObject sentenceJson = sentenceArray.getJSONObject(i);
			SentencesListInfo info = new SentencesListInfo();
		    // These string fields are overwritten on each pass, so after parsing they hold only
		    // the last entry's values. Each entry's values are also stored on its own
		    // SentencesListInfo.
		    sentence = sentenceJson.getString(KEY_SENTENCES);
			info.setSentences(sentence);
		    sentenceId = sentenceJson.getString(KEY_SENTENCES_ID);
			info.setSentencesId(sentenceId);
			sentenceStar = sentenceJson.getString(KEY_SENTENCES_STAR);
			info.setSentencesStar(sentenceStar);
			audioStartTime = sentenceJson.getString(KEY_AUDIO_START_TIME);
			info.setAudioStartTime(audioStartTime);
			audioEndTime = sentenceJson.getString(KEY_AUDIO_END_TIME);
			info.setAudioEndTime(audioEndTime);
			sentences.add(info);
		}
	}

	public String getTotalAudio() {
		return totalAudio;
	}

	public ArrayList<SentencesListInfo> getSentences() {
		return sentences;
	}
	
	
}
