package com.js.student.platform.data;

/**
 * Exam item accessors. Several flags are boxed Boolean, so a getter may return null, and unboxing
 * that into a boolean throws NullPointerException.
 */
public interface ExamItemData {

	public Boolean getAnswerFlag(int idx);

	public String getName();

	public boolean setAnswerFlag(Boolean answerFlag);

	public boolean setName(String name);

	public boolean setActive(boolean state);

	public String getContent();

	public boolean setSubmitted(Boolean state);

	public boolean setContent(String content);

	public String getCode();

	public boolean setCode(String code);

	public String getDescription();

	public boolean setDescription(String content);

	public String getUrl();

	public boolean setUrl(String url);

	public String getImagePath();

	public boolean setImagePath(String imagePath);

	public String getTime();

	public boolean setTime(String time);

	public String getAuthor();

	public boolean setAuthor(String author);

	public Boolean isChecked();

	public boolean setNote(String checked);

	public Boolean isLocked();

	public int getCount();

	public boolean isReady();

	public String getSubtitle();

}
