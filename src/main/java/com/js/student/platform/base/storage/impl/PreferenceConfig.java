/*
 * Singleton implementation of ExamItemData that stores each app setting (server URL, ids, tokens,
 * credentials, login and permission flags, grade, guide flag, student name, user type) under a
 * fixed key. It delegates every read and write to AppPreferences. Each accessor first checks the
 * Context captured at construction. When that Context is null, setters return false and getters
 * return a fixed fallback instead of touching storage.
 */
package com.js.student.platform.base.storage.impl;

import android.content.Context;
import com.js.student.platform.base.storage.AppPreferences;
import com.js.student.platform.data.ExamItemData;

public class PreferenceConfig implements ExamItemData {

    /**
     * These strings are the on-disk key names. Renaming one makes values saved under the old name
     * unreachable.
     */
    private static final String KEY_SERVICE_URL = "strServiceUrl";
    private static final String KEY_UID = "strUid";
    private static final String KEY_SERVICE_UID = "strServiceUid";
    /**
     * 设备token
     */
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    /**
     * 用户名
     */
    private static final String KEY_USER_NAME = "userName";
    /**
     * 全名
     */
    private static final String KEY_FULL_NAME = "fullName";
    /**
     * 密码
     */
    private static final String KEY_PASSWORD = "passWord";
    /**
     * 服务器Token
     */
    private static final String KEY_SERVER_TOKEN = "serverToken";
    /**
     * 服务器Key
     */
    private static final String KEY_SERVER_KEY = "serverKey";
    /**
     * 是否登陆(Boolean)
     */
    private static final String KEY_HASH_LOGIN = "hashLogin";
    /**
     * 是否激活
     */
    private static final String KEY_IS_PERMISSIONS = "isPermissions";
    /**
     * 成绩等级
     */
    private static final String KEY_GRADE = "grade";

    /**
     * 显示首页帮助
     */
    private static final String KEY_IS_SHOW_HOME_GUIDE = "isShowHomeGuide";

    /**
     * 用户类型
     */
    private static final String KEY_USER_TYPE = "userType";

    /**
     * Holds the single instance, created on the first getInstance call and never replaced.
     */
    private static ExamItemData instance = null;

    /**
     * Only the first call's Context is kept; later arguments are ignored. If that first Context is
     * null, the instance keeps a null context for good, every setter returns false and getters
     * return their fallbacks.
     */
    public static ExamItemData getInstance(final Context context) {
        if (instance == null) {
            instance = new PreferenceConfig(context);
        }
        return instance;
    }

    private Context context = null;

    /**
     * Private, so instances come only from getInstance.
     */
    private PreferenceConfig(final Context context) {
        super();
        this.context = context;
    }

    /**
     * 设置
     *
     * @param baseUrl 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setBaseUrl(final String baseUrl) {
        if (context == null) {
            return false;
        }
        // A null baseUrl reaches AppPreferences.putString, which removes the key rather than
        // storing null.
        return AppPreferences.putString(context, KEY_SERVICE_URL, baseUrl);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public String getBaseUrl() {
        // Yields null both when no URL was saved and when the context is null.
        return context != null ? AppPreferences.getString(context, KEY_SERVICE_URL) : null;
    }

    /**
     * 设置
     *
     * @param uuid 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setUuid(final String uuid) {
        if (context == null) {
            return false;
        }
        // The same null-removes-key rule applies here and to every other String setter.
        return AppPreferences.putString(context, KEY_UID, uuid);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public String getUuid() {
        return context != null ? AppPreferences.getString(context, KEY_UID) : null;
    }

    /**
     * 设置
     *
     * @param serverUuid 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setServerUuid(final String serverUuid) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_SERVICE_UID, serverUuid);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public String getServerUuid() {
        return context != null ? AppPreferences.getString(context, KEY_SERVICE_UID) : null;
    }

    /**
     * 设置
     *
     * @param deviceToken 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setDeviceToken(final String deviceToken) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_DEVICE_TOKEN, deviceToken);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public String getDeviceToken() {
        return context != null ? AppPreferences.getString(context, KEY_DEVICE_TOKEN) : null;

    }

    /**
     * 设置
     *
     * @param userName 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setUserName(final String userName) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_USER_NAME, userName);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public String getUserName() {
        return context != null ? AppPreferences.getString(context, KEY_USER_NAME) : null;
    }

    /**
     * 设置
     *
     * @param password 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setPassword(final String password) {
        if (context == null) {
            return false;
        }
        // The password is written as the given string under the "passWord" key.
        return AppPreferences.putString(context, KEY_PASSWORD, password);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public String getPassword() {
        return context != null ? AppPreferences.getString(context, KEY_PASSWORD) : null;
    }

    /**
     * 设置
     *
     * @param serverToken 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setServerToken(final String serverToken) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_SERVER_TOKEN, serverToken);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public String getServerToken() {
        return context != null ? AppPreferences.getString(context, KEY_SERVER_TOKEN) : null;
    }

    /**
     * 设置
     *
     * @param serverKey 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setServerKey(final String serverKey) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_SERVER_KEY, serverKey);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public String getServerKey() {
        return context != null ? AppPreferences.getString(context, KEY_SERVER_KEY) : null;
    }

    /**
     * 设置
     *
     * @param loggedIn 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setLoggedIn(final Boolean loggedIn) {
        if (context == null) {
            return false;
        }
        // loggedIn is a boxed Boolean passed to a primitive boolean parameter, so a null argument
        // throws NullPointerException on unboxing.
        return AppPreferences.putBoolean(context, KEY_HASH_LOGIN, loggedIn);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public Boolean isLoggedIn() {
        // With a null context this returns true. With a context and no stored value it returns
        // false.
        return context != null ? AppPreferences.getBoolean(context, KEY_HASH_LOGIN) : true;
    }

    /**
     * 设置
     *
     * @param granted 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setPermissionGranted(final Boolean granted) {
        if (context == null) {
            return false;
        }
        // As in setLoggedIn, a null Boolean here fails on unboxing rather than being stored.
        return AppPreferences.putBoolean(context, KEY_IS_PERMISSIONS, granted);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public Boolean isPermissionGranted() {
        // Returns true when the context is null, but false when the flag was never stored.
        return context != null ? AppPreferences.getBoolean(context
                , KEY_IS_PERMISSIONS) : true;
    }

    /**
     * 设置
     *
     * @param grade 设置
     * @return true：成功; false：失败
     */
    @Override
    public Boolean setGrade(final int grade) {
        if (context == null) {
            return false;
        }
        // The boolean commit result is boxed into the Boolean return type.
        return AppPreferences.putInt(context, KEY_GRADE, grade);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public int getGrade() {
        // Returns -1 both for a null context and for a grade that was never saved.
        return context != null ? AppPreferences.getInt(context, KEY_GRADE) : -1;
    }

    /**
     * 设置
     *
     * @param show 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setGuideShown(final boolean show) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putBoolean(context, KEY_IS_SHOW_HOME_GUIDE, show);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public boolean isGuideShown() {
        // The null-context fallback is true. A fresh install with a valid context reads false,
        // because the key is unset.
        return context != null ? AppPreferences.getBoolean(context, KEY_IS_SHOW_HOME_GUIDE) : true;
    }

    @Override
    public boolean setStudentName(final String studentName) {
        if (context == null) {
            return false;
        }
        // The student name is stored under the "fullName" key, not under a key named after the
        // method.
        return AppPreferences.putString(context, KEY_FULL_NAME, studentName);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public String getStudentName() {
        return context != null ? AppPreferences.getString(context, KEY_FULL_NAME) : null;
    }

    @Override
    public boolean setUserType(final int userType) {
        if (context == null) {
            return false;
        }
        // The user type is stored with putInt under "userType". A missing value would read back as
        // AppPreferences' -1 default.
        return AppPreferences.putInt(context, KEY_USER_TYPE, userType);
    }
}
