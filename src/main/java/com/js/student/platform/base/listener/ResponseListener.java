/*
 * Delivers a response string tagged with a type string, both passed as given.
 */
package com.js.student.platform.base.listener;

public interface ResponseListener {
	void onGetResponse(String strType, String strResponse);
}
