/*
 * Keeps cookies in memory, one list per host, as OkHttp's CookieJar: cookies a response sets are
 * returned on later requests to the same host. saveFromResponse, loadForRequest and clearCookies
 * share one map under the object's lock, so calls from different threads never interleave. Nothing
 * is written to disk, so a new instance starts empty.
 */
package com.js.student.platform.http.cookie;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies each host sets in memory and sends them back to it; logout clears them.
 */
public class CookieManager implements CookieJar {

    /**
     * Keyed by the exact host name, so a cookie stored for one host is never offered to another
     * host, even a subdomain. Each list holds at most one cookie per name.
     */
    private final Map<String, List<Cookie>> cookies = new HashMap<String, List<Cookie>>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        List<Cookie> stored = cookies.get(url.host());
        if (stored == null) {
            stored = new ArrayList<Cookie>();
            cookies.put(url.host(), stored);
        }
        for (Cookie cookie : list) {
            // Walks backward so that removing index i doesn't shift cookies not yet checked. A new
            // cookie replaces an old one of the same name, whatever their paths or domains.
            for (int i = stored.size() - 1; i >= 0; i--) {
                if (stored.get(i).name().equals(cookie.name())) {
                    stored.remove(i);
                }
            }
            stored.add(cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> result = new ArrayList<Cookie>();
        List<Cookie> stored = cookies.get(url.host());
        if (stored != null) {
            for (Cookie cookie : stored) {
                // Expired cookies are skipped here but stay stored until a same-named cookie
                // replaces them or clearCookies runs. matches(url) also checks domain, path and
                // the secure flag.
                if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                    result.add(cookie);
                }
            }
        }
        return result;
    }

    public synchronized void clearCookies() {
        cookies.clear();
    }
}
