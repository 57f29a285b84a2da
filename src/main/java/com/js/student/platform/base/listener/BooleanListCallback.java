/*
 * Receives a list of Boolean results in one call; the caller decides the order and size of the
 * list.
 */
package com.js.student.platform.base.listener;

import java.util.ArrayList;

public interface BooleanListCallback {
    void onResults(ArrayList<Boolean> results);
}
