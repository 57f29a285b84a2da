/*
 * Callback interface that receives a response body together with its request URL.
 */
package com.js.student.platform.base.observer;

public interface ResponseObserver {

	void onGetResponse(String url, String response);
}
