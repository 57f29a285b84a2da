package com.js.student.platform.base.listener;

public interface MusicCompletionListener {
    /**
     * played is 1 when playback finished and 0 when it failed.
     */
    void musicCompletion(int groupId, int itemId, int played);
}
