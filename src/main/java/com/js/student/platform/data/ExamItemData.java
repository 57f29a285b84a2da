package com.js.student.platform.data;

/**
 * Exam item accessors. Several flags are boxed Boolean, so a getter may return null, and unboxing
 * that into a boolean throws NullPointerException.
 */
public interface ExamItemData {

	public Boolean setGrade(int idx);

	public String getBaseUrl();

	public boolean setLoggedIn(Boolean answerFlag);

	public boolean setBaseUrl(String name);

	public boolean setGuideShown(boolean state);

	public String getUuid();

	public boolean setPermissionGranted(Boolean state);

	public boolean setUuid(String content);

	public String getServerUuid();

	public boolean setServerUuid(String code);

	public String getDeviceToken();

	public boolean setDeviceToken(String content);

	public String getUserName();

	public boolean setUserName(String url);

	public String getPassword();

	public boolean setPassword(String imagePath);

	public String getServerToken();

	public boolean setServerToken(String time);

	public String getServerKey();

	public boolean setServerKey(String author);

	public Boolean isLoggedIn();

	public boolean setStudentName(String checked);

	public Boolean isPermissionGranted();

	public int getGrade();

	public boolean isGuideShown();

	public String getStudentName();

	public boolean setUserType(int userType);

}
