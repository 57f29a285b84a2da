/*
 * Declares the accessor contract for one user's session and device values: server address, login,
 * permission and guide flags, local and server identifiers, tokens, key, credentials, grade,
 * student and user names, and user type. Each setter reports its outcome as a boolean whose
 * meaning the implementing class defines.
 */
package com.js.student.platform.data;

public interface ExamItemData {

	/**
	 * setGrade, isLoggedIn and isPermissionGranted use boxed Boolean, so callers that unbox the
	 * result must handle null.
	 */
	public Boolean setGrade(int grade);

	public String getBaseUrl();

	public boolean setLoggedIn(Boolean loggedIn);

	public boolean setBaseUrl(String baseUrl);

	public boolean setGuideShown(boolean state);

	public String getUuid();

	public boolean setPermissionGranted(Boolean granted);

	public boolean setUuid(String uuid);

	public String getServerUuid();

	public boolean setServerUuid(String serverUuid);

	public String getDeviceToken();

	public boolean setDeviceToken(String deviceToken);

	public String getUserName();

	public boolean setUserName(String userName);

	public String getPassword();

	public boolean setPassword(String password);

	public String getServerToken();

	public boolean setServerToken(String serverToken);

	public String getServerKey();

	public boolean setServerKey(String serverKey);

	public Boolean isLoggedIn();

	public boolean setStudentName(String studentName);

	public Boolean isPermissionGranted();

	public int getGrade();

	public boolean isGuideShown();

	public String getStudentName();

	public boolean setUserType(int userType);

}
