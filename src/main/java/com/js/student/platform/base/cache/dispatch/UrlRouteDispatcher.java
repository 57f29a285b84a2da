/*
 * Stores a work-situation row in the cache. Whether the map carries a starWorkId decides which
 * lookup checks for an existing row. Either way, insertWorkSituation or updateWorkSituation then
 * saves the map with the path.
 */
package com.js.student.platform.base.cache.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.utils.PrefKeys;

import java.util.Map;

public class UrlRouteDispatcher {

    public static void dispatchUrl(Context context, Map<String, String> map, String path) {
        // A non-empty starWorkId selects the star lookup. A null or empty one falls back to the
        // prepare lookup.
        if (!TextUtils.isEmpty(map.get(PrefKeys.starWorkId))) {
            if (StudentCacheDb.querySituationByStar(context, map) == null) {
                StudentCacheDb.insertWorkSituation(context, map, path);
            } else {
                StudentCacheDb.updateWorkSituation(context, map, path);
            }
        } else {
            if (StudentCacheDb.querySituationByPrepare(context, map) == null) {
                StudentCacheDb.insertWorkSituation(context, map, path);
            } else {
                StudentCacheDb.updateWorkSituation(context, map, path);
            }
        }
    }
}
