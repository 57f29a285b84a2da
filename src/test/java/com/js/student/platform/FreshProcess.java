package com.js.student.platform;

import com.js.student.platform.base.BaseApplication;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.bean.SessionData;
import com.js.student.platform.base.cache.StudentCacheDb;
import com.js.student.platform.base.storage.AppPreferences;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.base.utils.AudioPlayer;
import com.js.student.platform.base.utils.PermissionUtils;

import org.robolectric.util.ReflectionHelpers;

import device.Device;

/**
 * Robolectric keeps the app's static state from one test to the next in the same sandbox; a real
 * start of the app is a new process. This clears the app's static singletons first, so each test
 * starts the app as a new process would.
 */
final class FreshProcess {

    private FreshProcess() {
    }

    static Device launch() throws Exception {
        ReflectionHelpers.setStaticField(PreferenceConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(AppPreferences.class, "sharedPreferences", null);
        ReflectionHelpers.setStaticField(PermissionUtils.class, "pendingPermissions", null);
        ReflectionHelpers.setStaticField(BaseApplication.class, "activityStack", null);
        ReflectionHelpers.setStaticField(StudentCacheDb.class, "helper", null);
        ReflectionHelpers.setStaticField(StudentCacheDb.class, "database", null);
        ReflectionHelpers.setStaticField(SessionData.class, "instance", null);
        ReflectionHelpers.setStaticField(LoginActivity.class, "sExitPrompted", false);
        ReflectionHelpers.setStaticField(HomeActivity.class, "exitPressed", false);
        ReflectionHelpers.setStaticField(AudioPlayer.class, "instance", null);
        return new Device(System.out).launch();
    }

    /** A fresh start that skips the guide and logs in: the device is on the screen the login leads to. */
    static Device logIn(String account, String password) throws Exception {
        Device device = launch();
        device.run("allow");
        device.run("wait");
        device.run("tap act_guide_tv_skip");
        device.run("type login_et_number " + account);
        device.run("type login_et_pass " + password);
        device.run("tap btn_login");
        device.run("wait");
        return device;
    }
}
