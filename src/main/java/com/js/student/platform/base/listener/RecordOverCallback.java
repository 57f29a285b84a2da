/*
 * Reports the end of recording for a word index, passing two maps keyed by Integer: one of
 * SpannableString and one of String.
 */
package com.js.student.platform.base.listener;

import android.text.SpannableString;

import java.util.HashMap;

/**
 * @func: 录音结束监听
 */
public interface RecordOverCallback {
    void onRecordOver(int wordIndex, HashMap<Integer, SpannableString> keys, HashMap<Integer,String> values);
}
