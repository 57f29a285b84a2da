package com.js.student.platform.base.storage.impl;

import android.content.Context;
import com.js.student.platform.base.storage.AppPreferences;
import com.js.student.platform.data.ExamItemData;

public class PreferenceConfig implements ExamItemData {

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

    private static ExamItemData instance = null;

    public static ExamItemData getInstance(final Context context) {
        if (instance == null) {
            instance = new PreferenceConfig(context);
        }
        return instance;
    }

    private Context context = null;

    private PreferenceConfig(final Context context) {
        super();
        this.context = context;
    }

    /**
     * 设置
     *
     * @param name 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setBaseUrl(final String name) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_SERVICE_URL, name);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public String getBaseUrl() {
        return context != null ? AppPreferences.getString(context, KEY_SERVICE_URL) : null;
    }

    /**
     * 设置
     *
     * @param content 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setUuid(final String content) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_UID, content);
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
     * @param code 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setServerUuid(final String code) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_SERVICE_UID, code);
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
     * @param description 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setDeviceToken(final String description) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_DEVICE_TOKEN, description);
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
     * @param url 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setUserName(final String url) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_USER_NAME, url);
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
     * @param imagePath 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setPassword(final String imagePath) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_PASSWORD, imagePath);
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
     * @param time 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setServerToken(final String time) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_SERVER_TOKEN, time);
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
     * @param author 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setServerKey(final String author) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_SERVER_KEY, author);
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
     * @param answerFlag 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setLoggedIn(final Boolean answerFlag) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putBoolean(context, KEY_HASH_LOGIN, answerFlag);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public Boolean isLoggedIn() {
        return context != null ? AppPreferences.getBoolean(context, KEY_HASH_LOGIN) : true;
    }

    /**
     * 设置
     *
     * @param submitted 设置
     * @return true：成功; false：失败
     */
    @Override
    public boolean setPermissionGranted(final Boolean submitted) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putBoolean(context, KEY_IS_PERMISSIONS, submitted);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public Boolean isPermissionGranted() {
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
        return AppPreferences.putInt(context, KEY_GRADE, grade);
    }

    /**
     * 获取
     *
     * @return 获取
     */
    @Override
    public int getGrade() {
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
        return context != null ? AppPreferences.getBoolean(context, KEY_IS_SHOW_HOME_GUIDE) : true;
    }

    @Override
    public boolean setStudentName(final String type) {
        if (context == null) {
            return false;
        }
        return AppPreferences.putString(context, KEY_FULL_NAME, type);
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
        return AppPreferences.putInt(context, KEY_USER_TYPE, userType);
    }
}
