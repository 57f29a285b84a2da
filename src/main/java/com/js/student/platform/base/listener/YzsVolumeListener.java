/*
 * Reports the recording volume for a section index as an int.
 */
package com.js.student.platform.base.listener;

/**
 * @func: Yzs录音音量大小实时监听
 */
public interface YzsVolumeListener {
    void onYzsVolumeChange(int sectionIndex, int volume);
}
