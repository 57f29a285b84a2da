/*
 * Checks the update prompt, login and a session that ends, starting each test from a fresh process
 * and reading the top activity, toasts, dialog text and what PreferenceConfig stored. Each test
 * sets the device field so restoreVersion can reset the server's version_code after it; two tests
 * raise that code by one so the app offers an update. loginScreen and logIn split the flow, so a
 * test can act between reaching the login screen and submitting, or submit wrong data.
 */
package com.js.student.platform;

import android.os.Looper;
import android.widget.Button;

import com.js.student.platform.base.activity.login.GuideActivity;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.data.ExamItemData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Update check, log in, log in again after the session ended. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private Device device;

    /**
     * Runs after every test. The server's data is shared past one test, so a raised version_code
     * left in place would make later launches offer an update as well. JUnit makes a new instance
     * per test, so a test that failed before launching leaves device null and nothing is reset.
     */
    @After
    public void restoreVersion() throws Exception {
        if (device != null) {
            device.server.store.appVersion().put("version_code", BuildConfig.VERSION_CODE);
        }
    }

    /**
     * Same start as FreshProcess.logIn up to the skip, but it stops on LoginActivity and keeps the
     * device in the field for restoreVersion.
     */
    private Device loginScreen() throws Exception {
        device = FreshProcess.launch();
        device.run("allow");
        device.run("wait");
        device.run("tap act_guide_tv_skip");
        assertTrue(device.top() instanceof LoginActivity);
        return device;
    }

    /**
     * Leaves the outcome unchecked, so callers can assert either reaching home or staying on login
     * after the wait.
     */
    private void logIn(String account, String password) throws Exception {
        device.run("type login_et_number " + account);
        device.run("type login_et_pass " + password);
        device.run("tap btn_login");
        device.run("wait");
    }

    @Test
    public void newerVersionIsOfferedAndCancelGoesOn() throws Exception {
        device = FreshProcess.launch();
        // One above the app's own BuildConfig version, so the server reports a newer build. It is
        // set right after launch, before the first command.
        device.server.store.appVersion().put("version_code", BuildConfig.VERSION_CODE + 1);

        String screen = device.run("allow");
        device.run("wait");
        screen = device.run("wait");

        assertTrue(screen, screen.contains("发现新版本"));
        // Cancelling the update dialog lets start-up go on to the guide.
        device.run("tap 以后再说");
        assertTrue(device.top() instanceof GuideActivity);
    }

    @Test
    public void updateNowHandsTheDownloadToTheBrowser() throws Exception {
        device = FreshProcess.launch();
        device.server.store.appVersion().put("version_code", BuildConfig.VERSION_CODE + 1);
        device.run("allow");
        device.run("wait");

        String screen = device.run("tap 立即更新");

        // The expected line names the server's download_url and the browser that took the VIEW
        // intent, so the app must pass that link on unchanged.
        String link = device.server.store.appVersion().getString("download_url");
        assertTrue(screen, screen.contains("asked another app: android.intent.action.VIEW " + link + " -> phone.browser"));
    }

    @Test
    public void seededStudentLogsInAndReachesHome() throws Exception {
        loginScreen();

        logIn("13800000000", "123456");

        assertTrue(device.top() instanceof HomeActivity);
        // After login the stored user name, the test server's base URL and a non-empty server uuid
        // are all kept.
        ExamItemData store = PreferenceConfig.getInstance(device.top());
        assertEquals("13800000000", store.getUserName());
        assertEquals(device.server.baseUrl(), store.getBaseUrl());
        assertFalse(store.getServerUuid().isEmpty());
    }

    @Test
    public void wrongPasswordShowsTheMessageAndStays() throws Exception {
        loginScreen();

        logIn("13800000000", "wrong");

        assertTrue(device.top() instanceof LoginActivity);
        // A refused login ends as a toast with the server's message while LoginActivity stays on
        // top.
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginButtonStaysDisabledWhileAFieldIsEmpty() throws Exception {
        loginScreen();
        Button login = device.top().findViewById(R.id.btn_login);

        device.run("type login_et_number 13800000000");
        assertFalse(login.isEnabled());
        device.run("type login_et_pass 123456");
        assertTrue(login.isEnabled());
        // The command ends after the field name, so the number field is emptied and the button
        // must turn off again.
        device.run("type login_et_number ");
        assertFalse(login.isEnabled());
    }

    @Test
    public void expiredSessionAsksToLogInAgainAndClearsTheSession() throws Exception {
        loginScreen();
        logIn("13800000000", "123456");
        // After expire, opening the Me tab is what brings up the expiry dialog.
        device.run("expire");

        device.run("tap home_tab_me");
        String screen = device.run("wait");
        assertTrue(screen, screen.contains("登录信息已过期，请重新登录"));
        device.run("tap 重新登录");

        assertTrue(device.top() instanceof LoginActivity);
        // Logging in again leaves the stored uuid null. Logout in MeTest leaves it as an empty
        // string instead.
        assertNull(PreferenceConfig.getInstance(device.top()).getUuid());
    }

    @Test
    public void loginOnAnotherPhoneIsToldAndExitEndsTheApp() throws Exception {
        loginScreen();
        logIn("13800000000", "123456");
        // A second login of the same account and password makes this device's session the stale
        // one.
        device.run("elsewhere 13800000000 123456");

        device.run("tap home_tab_me");
        String screen = device.run("wait");
        assertTrue(screen, screen.contains("您的账号已在其他设备登录"));
        device.run("tap 退出");
        // Idling the main looper lets the exit finish before checking that no activity remains.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(device.top());
    }
}
