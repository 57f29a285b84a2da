/* Stand-in for Umeng share (not served here): takes the WeChat app id and secret, keeps neither. */
package com.umeng.socialize;

public class PlatformConfig {

    public static void setWeixin(String appId, String secret) {
    }
}
