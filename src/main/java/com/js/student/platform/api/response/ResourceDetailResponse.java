/*
 * Parses a learning resource's detail reply, whose result_data may hold any mix of word data,
 * sentence data, picture or song groups, videos and playback extras. The constructor parses only
 * when the inherited code equals 1001. parseDetail then checks each optional section with has()
 * and hands it to a parser that fills one field. Absent sections leave their field null, except
 * videoInfo, which parseDetail creates whenever it runs. The nested parsers for contents,
 * recommendations and subtitles return new lists to their caller instead of setting fields.
 */
package com.js.student.platform.api.response;

import android.content.Context;

import com.js.student.platform.api.BaseResponse;
import com.js.student.platform.api.entity.ExerciseGroupInfo;
import com.js.student.platform.api.entity.ExerciseItemInfo;
import com.js.student.platform.api.entity.RecommendInfo;
import com.js.student.platform.api.entity.SentencesListInfo;
import com.js.student.platform.api.entity.SubtitleInfo;
import com.js.student.platform.api.entity.VideoDubInfo;
import com.js.student.platform.api.entity.VideoPlayInfo;
import com.js.student.platform.api.entity.WordListInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceDetailResponse extends BaseResponse {

	private static final String SENTENCES_STAR_KEY = "sentences_star";
	private static final String PICTURE_LIST_KEY = "picture_list";
	private static final String SONG_LIST_KEY = "song_list";
	private static final String CONTENT_LIST_KEY = "content_list";
	private static final String ENGLISH_CONTENT_KEY = "english_content";
	private static final String CHINESE_CONTENT_KEY = "chinese_content";
	private static final String VIDEO_LIST_KEY = "video_list";
	private static final String VIDEO_URL_KEY = "video_url";
	private static final String VIDEO_NO_SOUND_URL_KEY = "video_no_sound_url";
	private static final String VIDEO_ID_KEY = "video_id";
	private static final String VIDEO_DESCRIPTION_KEY = "video_description";
	private static final String RECOMMEND_LIST_KEY = "recommend_list";
	private static final String RECOMMEND_IMAGE_KEY = "recommend_image";
	private static final String RECOMMEND_TYPE_KEY = "recommend_type";
	private static final String RECOMMEND_ID_KEY = "recommend_id";
	private static final String SUBTITLE_LIST_KEY = "subtitle_list";
	private static final String ENGLISH_SUBTITLE_KEY = "english_subtitle";
	private static final String CHINESE_SUBTITLE_KEY = "chinese_subtitle";
	private static final String IMAGE_PLAY_URL_KEY = "image_play_url";
	private static final String VIDEO_PLAY_URL_KEY = "video_play_url";
	private static final String IMAGE_URL_KEY = "image_url";
	private static final String TOTAL_AUDIO_KEY = "total_audio";
	private static final String AUDIO_URL_KEY = "audio_url";
	private static final String AUDIO_START_TIME_KEY = "audio_start_time";
	private static final String AUDIO_END_TIME_KEY = "audio_end_time";
	private static final String SENTENCES_ID_KEY = "sentences_id";
	private static final String WORD_DATA_KEY = "word_data";
	private static final String OLD_SENTENCES_KEY = "old_sentences";
	private static final String WORD_LIST_KEY = "word_list";
	private static final String WORD_KEY = "word";
	private static final String WORD_ID_KEY = "word_id";
	private static final String WORD_STAR_KEY = "word_star";
	private static final String WORD_AUDIO_KEY = "word_audio";
	private static final String WORD_IMG_KEY = "word_img";
	private static final String SENTENCES_DATA_KEY = "sentences_data";
	private static final String SENTENCES_LIST_KEY = "sentences_list";
	private static final String SENTENCES_KEY = "sentences";
	
	private ArrayList<WordListInfo> words;
	/**
	 * Null when word_data is absent or has no old_sentences key.
	 */
	private String oldSentences;
	private ArrayList<SentencesListInfo> sentences;
	/**
	 * Set only inside parseSentences; null when sentences_data is absent or holds neither audio
	 * key.
	 */
	private String audioUrl;
	/**
	 * Holds the ExerciseGroupInfo groups built by parseSongs; null when neither picture_list nor
	 * song_list is present.
	 */
	private ArrayList<ExerciseGroupInfo> songs;
	private ArrayList<VideoDubInfo> videos;
	private VideoPlayInfo videoInfo;

	public ResourceDetailResponse(String detail, Context context) throws JSONException {
		super(detail, context);
		if(code == 1001) {
			JSONObject json = parseJson(detail);
			JSONObject detailJson = json.getJSONObject("result_data");
			parseDetail(detailJson);
		}
	}
	
	private void parseDetail(JSONObject detailJson) throws JSONException {
		if(detailJson.has(WORD_DATA_KEY)) {
			parseWords(detailJson.getJSONObject(WORD_DATA_KEY));
		}
		if(detailJson.has(SENTENCES_DATA_KEY)) {
			parseSentences(detailJson.getJSONObject(SENTENCES_DATA_KEY));
		}
		if(detailJson.has(PICTURE_LIST_KEY)) {
			parseSongs(detailJson.getJSONArray(PICTURE_LIST_KEY));
		}
		// Runs after picture_list and assigns a new list, so a reply carrying both keys keeps only
		// the song_list groups.
		if(detailJson.has(SONG_LIST_KEY)) {
			parseSongs(detailJson.getJSONArray(SONG_LIST_KEY));
		}
		// Must be created before the image, video, description and recommend setters below, which
		// write straight into it; parseVideos fills the separate videos field instead.
		videoInfo = new VideoPlayInfo();
		if(detailJson.has(VIDEO_LIST_KEY)){
			parseVideos(detailJson.getJSONArray(VIDEO_LIST_KEY));
		}
		if(detailJson.has(IMAGE_PLAY_URL_KEY)) {
			String imageUrl = detailJson.getString(IMAGE_PLAY_URL_KEY);
			videoInfo.setImagePlayUrl(imageUrl);
		}
		if(detailJson.has(VIDEO_PLAY_URL_KEY)) {
			String videoUrl = detailJson.getString(VIDEO_PLAY_URL_KEY);
			videoInfo.setVideoPlayUrl(videoUrl);
		}
		if(detailJson.has(VIDEO_DESCRIPTION_KEY)) {
			String videoDesc = detailJson.getString(VIDEO_DESCRIPTION_KEY);
			videoInfo.setVideoDescription(videoDesc);
		}
		// Recommendations are stored on videoInfo rather than on this class, and an empty
		// recommend_list stores an empty list.
		if(detailJson.has(RECOMMEND_LIST_KEY)) {
			ArrayList<RecommendInfo> recommends = parseRecommends(detailJson.getJSONArray(RECOMMEND_LIST_KEY));
			videoInfo.setRecommendList(recommends);
		}
	}

	/**
	 * old_sentences is optional, but word_list is required. Every word element must supply all
	 * five keys, and word_star is kept as the string from JSON rather than converted to an int.
	 */
	private void parseWords(JSONObject wordDatas) throws JSONException {
		if(wordDatas.has(OLD_SENTENCES_KEY)) {
			oldSentences = wordDatas.getString(OLD_SENTENCES_KEY);
		}
		JSONArray wordArray = wordDatas.getJSONArray(WORD_LIST_KEY);
		words = new ArrayList<WordListInfo>();
		for(int i = 0; i < wordArray.length(); i++) {
			WordListInfo wordInfo = new WordListInfo();
			JSONObject oneWord = wordArray.getJSONObject(i);
			wordInfo.setWord(oneWord.getString(WORD_KEY));
			wordInfo.setWordId(oneWord.getString(WORD_ID_KEY));
			wordInfo.setWordStar(oneWord.getString(WORD_STAR_KEY));
			wordInfo.setWordAudio(oneWord.getString(WORD_AUDIO_KEY));
			wordInfo.setWordImg(oneWord.getString(WORD_IMG_KEY));
			words.add(wordInfo);
		}
	}

	/**
	 * Both audio keys are optional, but sentences_list is required. Each sentence must carry its
	 * text, id, star and start and end times, all stored as strings; for example, a start time of
	 * 1.5 in the JSON is kept as "1.5".
	 */
	private void parseSentences(JSONObject obj) throws JSONException {
		if(obj.has(AUDIO_URL_KEY)) {
			audioUrl = obj.getString(AUDIO_URL_KEY);
		}
		// total_audio, when present, takes precedence over audio_url
		if(obj.has(TOTAL_AUDIO_KEY)) {
			audioUrl = obj.getString(TOTAL_AUDIO_KEY);
		}
		JSONArray senArray = obj.getJSONArray(SENTENCES_LIST_KEY);
		sentences = new ArrayList<SentencesListInfo>();
		for(int i = 0; i < senArray.length(); i++) {
			JSONObject senJson = senArray.getJSONObject(i);
			SentencesListInfo senInfo = new SentencesListInfo();
			senInfo.setSentences(senJson.getString(SENTENCES_KEY));
			senInfo.setSentencesId(senJson.getString(SENTENCES_ID_KEY));
			senInfo.setSentencesStar(senJson.getString(SENTENCES_STAR_KEY));
			senInfo.setAudioStartTime(senJson.getString(AUDIO_START_TIME_KEY));
			senInfo.setAudioEndTime(senJson.getString(AUDIO_END_TIME_KEY));
			sentences.add(senInfo);
		}
	}

	/**
	 * Reuses ExerciseGroupInfo: image_url goes into the group name and audio_url into the group
	 * description, each only when present. content_list is required for every group, and its
	 * entries become the group's items.
	 */
	private void parseSongs(JSONArray songArray) throws JSONException {
		songs = new ArrayList<ExerciseGroupInfo>();
		for(int i = 0; i < songArray.length(); i++) {
			ExerciseGroupInfo group = new ExerciseGroupInfo();
			JSONObject songJson = songArray.getJSONObject(i);
			if(songJson.has(IMAGE_URL_KEY)){
				group.setGroupName(songJson.getString(IMAGE_URL_KEY));
			}
			if(songJson.has(AUDIO_URL_KEY)) {
				group.setGroupDesc(songJson.getString(AUDIO_URL_KEY));
			}
			JSONArray contentArray = songJson.getJSONArray(CONTENT_LIST_KEY);
			group.setItems(parseSentenceContents(contentArray));
			songs.add(group);
		}
	}

	/**
	 * Repurposes ExerciseItemInfo fields: English text goes into name, Chinese text into summary,
	 * audio_start_time into icon and audio_end_time into url, and an optional sentences_id into
	 * path. Readers must take the timing back out of icon and url.
	 */
	private ArrayList<ExerciseItemInfo> parseSentenceContents(
				JSONArray content) throws JSONException {
		ArrayList<ExerciseItemInfo> items = new ArrayList<ExerciseItemInfo>();
		for(int i = 0; i < content.length(); i++) {
			ExerciseItemInfo item = new ExerciseItemInfo();
			JSONObject sentJson = content.getJSONObject(i);
			item.setName(sentJson.getString(ENGLISH_CONTENT_KEY));
			item.setSummary(sentJson.getString(CHINESE_CONTENT_KEY));
			item.setIcon(sentJson.getString(AUDIO_START_TIME_KEY));
			item.setUrl(sentJson.getString(AUDIO_END_TIME_KEY));
			if(sentJson.has(SENTENCES_ID_KEY)) {
				item.setPath(sentJson.getString(SENTENCES_ID_KEY));
			}
			items.add(item);
		}
		return items;
	}

	/**
	 * video_url is the only required key per element. image_url, video_no_sound_url, video_id and
	 * subtitle_list are copied only when present, so a video without subtitle_list never has
	 * setSubtitleList called.
	 */
	private void parseVideos(JSONArray videosJson) throws JSONException {
		videos = new ArrayList<VideoDubInfo>();
		for(int i = 0; i < videosJson.length(); i++) {
			VideoDubInfo video = new VideoDubInfo();
			JSONObject videoJson = videosJson.getJSONObject(i);
			video.setVideoUrl(videoJson.getString(VIDEO_URL_KEY));
			if(videoJson.has(IMAGE_URL_KEY)){
				video.setImageUrl(videoJson.getString(IMAGE_URL_KEY));
			}
			if(videoJson.has(VIDEO_NO_SOUND_URL_KEY)) {
				video.setVideoNoSoundUrl(videoJson.getString(VIDEO_NO_SOUND_URL_KEY));
			}
			if(videoJson.has(VIDEO_ID_KEY)){
				video.setVideoId(videoJson.getString(VIDEO_ID_KEY));
			}
			if(videoJson.has(SUBTITLE_LIST_KEY)) {
				video.setSubtitleList(parseSubtitles(videoJson.getJSONArray(SUBTITLE_LIST_KEY)));
			}
			videos.add(video);
		}
	}

	/**
	 * Every element must carry image, type and id, and type and id stay strings. Returns a fresh
	 * list that parseDetail attaches to videoInfo.
	 */
	private ArrayList<RecommendInfo> parseRecommends(JSONArray recommendJson) throws JSONException {
		ArrayList<RecommendInfo> recommends = new ArrayList<RecommendInfo>();
		for(int i = 0; i < recommendJson.length(); i++) {
			RecommendInfo recommend = new RecommendInfo();
			JSONObject obj = recommendJson.getJSONObject(i);
			recommend.setImage(obj.getString(RECOMMEND_IMAGE_KEY));
			recommend.setType(obj.getString(RECOMMEND_TYPE_KEY));
			recommend.setId(obj.getString(RECOMMEND_ID_KEY));
			recommends.add(recommend);
		}
		return recommends;
	}
	
	/**
	 * Each subtitle needs a sentences_id plus English and Chinese text. The list keeps array
	 * order, so subtitle i matches element i of subtitle_list.
	 */
	private ArrayList<SubtitleInfo> parseSubtitles(JSONArray sentenceJson) throws JSONException {
		ArrayList<SubtitleInfo> subtitles = new ArrayList<SubtitleInfo>();
		for(int i = 0; i < sentenceJson.length(); i++){
			SubtitleInfo subtitle = new SubtitleInfo();
			JSONObject sentenceObj = sentenceJson.getJSONObject(i);
			subtitle.setSentencesId(sentenceObj.getString(SENTENCES_ID_KEY));
			subtitle.setEnglishSubtitle(sentenceObj.getString(ENGLISH_SUBTITLE_KEY));
			subtitle.setChineseSubtitle(sentenceObj.getString(CHINESE_SUBTITLE_KEY));
			subtitles.add(subtitle);
		}
		return subtitles;
	}

	public ArrayList<WordListInfo> getWords() {
		return words;
	}

	public String getOldSentences() {
		return oldSentences;
	}
	
	public ArrayList<SentencesListInfo> getSentences() {
		return sentences;
	}

	public String getAudioUrl() {
		return audioUrl;
	}

	public ArrayList<ExerciseGroupInfo> getSongs() {
		return songs;
	}

	/**
	 * Null when the reply had no video_list, even though getVideoInfo is non-null after a
	 * successful parse.
	 */
	public ArrayList<VideoDubInfo> getVideos() {
		return videos;
	}

	public VideoPlayInfo getVideoInfo() {
		return videoInfo;
	}
	
}
