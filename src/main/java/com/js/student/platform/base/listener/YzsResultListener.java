/*
 * Receives an assessment outcome for a section and word index: a result string on success, or an
 * int error code on failure.
 */
package com.js.student.platform.base.listener;

/**
 * @func: Yzs测评结果监听
 */
public interface YzsResultListener {

    void onYzsSuccess(int sectionIndex, int wordIndex, String result);
    void onYzsError(int sectionIndex, int wordIndex, int errorCode);

}
