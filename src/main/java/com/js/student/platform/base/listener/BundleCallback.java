/*
 * Hands an Android Bundle of results back to the caller in one call.
 */
package com.js.student.platform.base.listener;

import android.os.Bundle;

public interface BundleCallback {

    void onResult(Bundle bundle);

}
