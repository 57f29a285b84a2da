/*
 * Lets a player report play and pause events to a listener, with one method for each.
 */
package com.js.student.platform.base.listener;

/**
 * 播放控制回调
 */
public interface PlaybackControl {
    void onPlay();
    void onPause();
}
