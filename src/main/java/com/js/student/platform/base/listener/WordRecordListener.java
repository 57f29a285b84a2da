/*
 * Reports word selection and recording start and stop by position, plus a successful recording
 * with its file path.
 */
package com.js.student.platform.base.listener;

public interface WordRecordListener {

    void onWordSelect(int position);
    void onStartWordRecord(int position);
    void onStopWordRecord(int position);
    void onRecordSuccess(int position, String path);

}
