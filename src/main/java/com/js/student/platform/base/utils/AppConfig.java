package com.js.student.platform.base.utils;

/**
 * 服务器地址配置
 * SERVER_URL is the server every ApiUrls.URL_ entry is built on. StartActivity replaces it with
 * the address in Url.txt in the app's own folder on external storage, before ApiUrls is first
 * loaded.
 */
public class AppConfig {

    public static String SERVER_URL = "http://127.0.0.1:8080/le3";
}
