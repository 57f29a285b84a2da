/*
 * Stores a spoken-work row in the cache: querySpoken checks whether the map's record already
 * exists, then insertWorkSpoken or updateWorkSpoken saves it with the path.
 */
package com.js.student.platform.base.cache.dispatch;

import android.content.Context;

import com.js.student.platform.base.cache.StudentCacheDb;

import java.util.Map;

public class ResultRouteDispatcher {

    public static void dispatchResult(Context context, Map<String, String> map, String path) {
        if (StudentCacheDb.querySpoken(context, map) == null) {
            StudentCacheDb.insertWorkSpoken(context, map, path);
        } else {
            StudentCacheDb.updateWorkSpoken(context, map, path);
        }
    }
}
