/*
 * Receives three events: a new version found, then the cancel or the confirm choice.
 */
package com.js.student.platform.base.listener;

public interface VersionUpdateListener {
	void onGetNewVersion();

	void onCancelClick();

	void onConfirmClick();
}
