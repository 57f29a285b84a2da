package com.js.student.platform.base.listener;

/**
 * @func: Yzs测评结果监听
 */
public interface YzsResultListener {

    /**
     * Success passes result as a string; onYzsError's third argument text is an int.
     */
    void onYzsSuccess(int sectionIndex, int wordIndex, String result);
    void onYzsError(int sectionIndex, int i, int text);

}
