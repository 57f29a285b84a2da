package com.js.student.platform.base.listener;

public interface MusicCompletionListener {
    /**
     * isCorrect is passed as an int, so receivers compare its value, not a boolean.
     */
    void musicCompletion(int isCorrect, int index, int mCurrentSentences);
}
