/*
 * Process-wide holder for the current session state, reached through getInstance, which creates
 * the object on its first call and returns that same object afterward. It carries account, token
 * and title strings, counters, a status value, a flags map, the word and result lists of the
 * current work, the subject menu and the work groups. Screens share it by reading and writing
 * through getters and setters, or directly for the public count, status and flags, and refresh
 * empties the per-work lists between works.
 */
package com.js.student.platform.base.bean;

import com.js.student.platform.api.entity.MainTopicResultInfo;
import com.js.student.platform.api.entity.MenuInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Session数据
 */
public class SessionData implements Serializable {

	/**
	 * Static, so it is not part of the serialized form; a deserialized copy is a different object
	 * from the one getInstance returns.
	 */
	private static SessionData instance = null;
	String account;
	String title;
	public int count;
	String token;
	/**
	 * -1 is the starting value, and refresh puts it back to -1.
	 */
	public int status = -1;
	/**
	 * Stays null until setFlags is called, so getFlags can return null.
	 */
	public Map<String, Boolean> flags;
	/**
	 * Read and written through getWords and setWords.
	 */
	ArrayList<String> words = new ArrayList<>();
	ArrayList<MainTopicResultInfo> records = new ArrayList<>();
	private String code;
	private String label;
	private String summary;
	boolean finished;
	private String memo;
	private String extra;
	private String source;
	/**
	 * subjects and groups stay null until set, so callers must check before iterating them.
	 */
	private ArrayList<MenuInfo> subjects;
	private List<WorkType> groups;
	private int position = 0;
	/**
	 * Starts as the empty string rather than null, unlike the other strings here.
	 */
	private String text = "";

	/**
	 * Returns the live list, not a copy, so adding to it changes the session's records directly.
	 */
	public ArrayList<MainTopicResultInfo> getRecords() {
		return records;
	}

	public List<WorkType> getGroups() {
		return groups;
	}

	public void setGroups(List<WorkType> groups) {
		this.groups = groups;
	}

	/**
	 * Drops the answers kept from the last work (records and words) and resets the collection
	 * toggle to -1, so the next work screen starts from an empty session. The work groups, text
	 * and position are kept.
	 */
	public void refresh() {
		// New lists are assigned rather than the old ones cleared, so a list obtained earlier from
		// getRecords or getWords keeps its contents and is no longer part of the session.
		records = new ArrayList<>();
		words = new ArrayList<>();
		status = -1;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setRecords(ArrayList<MainTopicResultInfo> records) {
		this.records = records;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public ArrayList<String> getWords() {
		return words;
	}

	public void setWords(ArrayList<String> words) {
		this.words = words;
	}

	public static SessionData getInstance() {
		if (instance == null) {
			instance = new SessionData();
		}
		return instance;
	}

	public Map<String, Boolean> getFlags() {
		return flags;
	}

	public void setFlags(Map<String, Boolean> flags) {
		this.flags = flags;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getMemo() {
		return memo;
	}

	public void setMemo(String memo) {
		this.memo = memo;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public ArrayList<MenuInfo> getSubjects() {
		return subjects;
	}

	public void setSubjects(ArrayList<MenuInfo> subjects) {
		this.subjects = subjects;
	}


}
