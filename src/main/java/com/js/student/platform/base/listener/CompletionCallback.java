/*
 * Signals, with no arguments, that an operation has completed.
 */
package com.js.student.platform.base.listener;

public interface CompletionCallback {
    void onComplete();
}
