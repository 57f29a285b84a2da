package com.js.student.platform;

import android.Manifest;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.js.student.platform.base.activity.login.GuideActivity;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.activity.login.StartActivity;
import com.js.student.platform.base.utils.AppConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: open the app and land on the right first screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void j1_firstRunAllowsPermissionsWalksGuideAndReachesLogin() throws Exception {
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
    public void j1_deniedPermissionIsAskedAgain() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        Device device = FreshProcess.launch();
        StartActivity start = (StartActivity) device.top();
        assertEquals(3, shadowOf(start).getLastRequestedPermission().requestedPermissions.length);

        device.run("deny");

        assertTrue(device.top() instanceof StartActivity);
        assertEquals(3, shadowOf(start).getLastRequestedPermission().requestedPermissions.length);
    }

    @Test
    public void j1_permissionDeniedForGoodOffersSettingsOrExit() throws Exception {
        Device device = FreshProcess.launch();

        String screen = device.run("deny");

        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(screen.contains("存储、 位置、 麦克风"));
        assertTrue(screen.contains("去设置"));
    }

    @Test
    public void urlFileSetsTheServerAddress() throws Exception {
        AppConfig.SERVER_URL = "http://127.0.0.1:1/unset";
        Device device = FreshProcess.launch();
        device.run("allow");
        device.run("wait");

        assertEquals(device.server.baseUrl(), AppConfig.SERVER_URL);
        File urlFile = new File(Environment.getExternalStorageDirectory(), "Url.txt");
        assertEquals(device.server.baseUrl(), Files.readString(urlFile.toPath()));
    }
}
