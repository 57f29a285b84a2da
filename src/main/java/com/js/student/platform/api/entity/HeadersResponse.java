/*
 * Captures three values from okhttp3 response headers once, at construction, and logs each one. It
 * then exposes them read-only, since no setters exist. The three header names are fixed by the
 * KEY_ constants.
 */
package com.js.student.platform.api.entity;

import com.js.student.platform.util.CommonUtils;
import com.js.student.platform.util.Logger;
import java.io.Serializable;

public class HeadersResponse implements Serializable {

    private static final String KEY_APPLICATION_VERSION = "applicationVersion";
    private static final String KEY_SERVER_STATUS = "serverStatus";
    private static final String KEY_SERVER_TIME = "serverTime";

    /**
     * 返回版本
     */
    private String applicationVersion = null;
    /**
     * 返回状态
     */
    private int serverStatus = 0;
    /**
     * 返回服务器时间
     */
    private String serverTime = null;

    /**
     * okhttp3 Headers.get returns null for a missing header, so applicationVersion and serverTime
     * may be null. In that case null is also what gets logged.
     */
    public HeadersResponse(final okhttp3.Headers headerSource) {
        this.applicationVersion = headerSource.get(KEY_APPLICATION_VERSION);
        Logger.logInfo(this.applicationVersion);
        final String strServerStatus = headerSource.get(KEY_SERVER_STATUS);
        // The raw header text goes through CommonUtils.parseIntSafe rather than Integer.parseInt.
        // Only the parsed int is kept; the original string is logged on the next line and then
        // dropped.
        this.serverStatus = CommonUtils.parseIntSafe(strServerStatus);
        Logger.logInfo(strServerStatus);
        this.serverTime = headerSource.get(KEY_SERVER_TIME);
        Logger.logInfo(this.serverTime);
    }

    /**
     * 获取返回服务器时间
     *
     * @return 返回服务器时间
     */
    public String getServerTime() {
        return serverTime;
    }

    /**
     * 获取返回状态
     *
     * @return 返回状态
     */
    public int getServerStatus() {
        return serverStatus;
    }

    /**
     * 获取返回版本
     *
     * @return 返回版本
     */
    public String getApplicationVersion() {
        return applicationVersion;
    }

    @Override
    public String toString() {
        // The printed labels use older names ("mStrVersion", "mStrServerTime") that differ from
        // the field names.
        return "HeadersResponse{" +
                "mStrVersion='" + applicationVersion + '\'' +
                ", mServerStatus=" + serverStatus +
                ", mStrServerTime='" + serverTime + '\'' +
                '}';
    }
}
