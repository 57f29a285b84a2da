/*
 * Signals, with no arguments, that listening has finished.
 */
package com.js.student.platform.base.listener;

public interface ListenOverCallback {
    void onListenOver();
}
