/*
 * Signals, with no arguments, that a volume recording has ended.
 */
package com.js.student.platform.base.listener;

/**
 * @func: 音量录音结束监听
 */
public interface VolumeRecordOverListener {
    void onVolumeRecordOver();
}
