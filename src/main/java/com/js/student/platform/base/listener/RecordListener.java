/*
 * Reports when recording starts at a position and when it ends, passing an id and a words-data
 * string.
 */
package com.js.student.platform.base.listener;

/**
 * @func: 录音开始与结束监听
 */
public interface RecordListener {
    void onRecordOver(int id, String wordsData);
    void onStartRecord(int position);
}
