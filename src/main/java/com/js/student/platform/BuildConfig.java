package com.js.student.platform;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.js.student.platform";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 38;
    public static final String VERSION_NAME = "V3.3.8";
    public static final boolean TEST_ENABLED = false;
}
