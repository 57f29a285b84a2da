/*
 * Reports that the sentence at the given section index has been fully listened to.
 */
package com.js.student.platform.base.listener;

/**
 * @func: 单个句子听完监听
 */
public interface SentencesOverListener {
    void onListenSentencesOver(int sectionIndex);
}
