/*
 * Drives the app from a cold start through its first screens with the scripted Device. The tests
 * cover granting or refusing the start screen's permission request, walking the guide to the login
 * form, a restart returning a logged-in student to the home screen, logging out leading back to
 * the guide, and which server address the app takes. Each test gets its device from FreshProcess
 * and asserts on the top activity and on the text that Device.run returns.
 */
package com.js.student.platform;

import android.support.v4.view.ViewPager;

import com.js.student.platform.base.activity.login.GuideActivity;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.activity.login.StartActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Open the app and land on the right first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunAllowsPermissionsWalksGuideAndReachesLogin() throws Exception {
        Device device = FreshProcess.launch();
        assertTrue(device.top() instanceof StartActivity);

        device.run("allow");
        device.run("wait");
        assertTrue(device.top() instanceof GuideActivity);
        ((ViewPager) device.top().findViewById(R.id.act_guide_viewpager)).setCurrentItem(2, false);
        String screen = device.run("tap act_guide_btn_enter");

        assertTrue(device.top() instanceof LoginActivity);
        assertTrue(screen.contains("login_et_number"));
        assertTrue(screen.contains("btn_login"));
    }

    @Test
    public void deniedPermissionIsAskedAgain() throws Exception {
        Device device = FreshProcess.launch();
        ShadowActivity.PermissionsRequest first = shadowOf(device.top()).getLastRequestedPermission();

        device.run("deny");

        assertTrue(device.top() instanceof StartActivity);
        // A different request object shows the app asked again after a plain denial, which Device
        // answers with the rationale flag set; all three permissions are requested again.
        assertNotSame(first, shadowOf(device.top()).getLastRequestedPermission());
        assertEquals(3, shadowOf(device.top()).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void permissionDeniedForGoodOffersSettingsOrExit() throws Exception {
        Device device = FreshProcess.launch();

        String screen = device.run("deny forever");

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(screen.contains("存储、 位置、 麦克风"));
        assertTrue(screen.contains("去设置"));
        screen = device.run("tap 去设置");
        // Settle records an intent with no component as a request to another app, and the next
        // screen text reports it once, as this line.
        assertTrue(screen, screen.contains("asked another app: android.settings.APPLICATION_DETAILS_SETTINGS package:com.js.student.platform"));
    }

    @Test
    public void aLoggedInStudentLandsOnHomeUntilLoggingOut() throws Exception {
        Device device = FreshProcess.logIn("13800000000", "123456");
        // Restart destroys every activity and clears the app's static singletons, so landing on
        // Home rests on what the login stored outside them.
        device.run("restart");
        device.run("wait");
        assertTrue(device.top() instanceof HomeActivity);

        device.run("tap home_tab_me");
        device.run("wait");
        device.run("tap rl_personal_setting_bg");
        device.run("tap act_set_tv_exit");
        device.run("tap dialog_self_yes");
        device.run("restart");
        device.run("wait");

        assertTrue(device.top() instanceof GuideActivity);
    }

    @Test
    public void urlFileSetsTheServerAddress() throws Exception {
        AppConfig.SERVER_URL = "http://127.0.0.1:1/unset";
        Device device = FreshProcess.launch();
        device.run("allow");
        device.run("wait");

        assertEquals(device.server.baseUrl(), AppConfig.SERVER_URL);
    }
}
