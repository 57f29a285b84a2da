/*
 * Splash screen that gets runtime permissions on Android M and later before running the startup
 * checks, then routes to home, login or the guide. startUpCheck loads or writes the server URL
 * file, reads the logged-in flag, starts a version check with this activity as its listener, and
 * clears the saved float-window text. Permission results come back through PermissionUtils into
 * onPermissionSuccess, onPermissionReject or onPermissionFail. Version-check callbacks and
 * navigationHandler messages decide the route. goHome opens home only when all four session values
 * are saved, and otherwise opens login.
 */
package com.js.student.platform.base.activity.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.LinearLayout;

import com.js.student.platform.R;
import com.js.student.platform.base.BaseActivity;
import com.js.student.platform.base.activity.work.HomeActivity;
import com.js.student.platform.base.floatwindow.JsonWindowManager;
import com.js.student.platform.base.listener.VersionUpdateListener;
import com.js.student.platform.base.utils.AppConfig;
import com.js.student.platform.base.utils.DialogUtils;
import com.js.student.platform.base.utils.PermissionUtils;
import com.js.student.platform.base.utils.VersionChecker;
import com.js.student.platform.util.ScreenAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 启动界面
 */
public class StartActivity extends BaseActivity implements VersionUpdateListener, PermissionUtils.PermissionCallback {

    private static final long SPLASH_DELAY = 3000;

    private static final int PERMISSION_REQUEST_CODE = 999;
    /**
     * What values the handler switches on. onGetNewVersion removes whichever one matches the login
     * state.
     */
    private static final int MSG_GO_HOME = 0x44c;
    private static final int MSG_GO_GUIDE = 0x44d;

    /**
     * 是否登录
     */
    private boolean isLoggedIn;
    /**
     * Assigned only on the branch that requests permissions, and then used by
     * onRequestPermissionsResult and onPermissionFail.
     */
    protected PermissionUtils permissionHelper;

    private Handler navigationHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_GO_HOME:
                    goHome();
                    break;
                case MSG_GO_GUIDE:
                    goGuide();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        boolean permissionGranted = dataService.isPermissionGranted();
        // The request is skipped below Android M or once the saved granted flag is set; in that
        // case the startup checks run at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionGranted) {
            permissionHelper = PermissionUtils.getInstance();
            permissionHelper.requestPermissions(this, PERMISSION_REQUEST_CODE, this);
        } else {
            startUpCheck();
        }

    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Asks again when the activity comes back while the flag is still unset, for example after
        // the settings page opened by settingsListener.
        boolean permissionGranted = dataService.isPermissionGranted();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !permissionGranted) {
            permissionHelper = PermissionUtils.getInstance();
            permissionHelper.requestPermissions(this, PERMISSION_REQUEST_CODE, this);
        }
    }

    @Override
    protected void onContentViewSet() {
        ScreenAdapter.adaptViewTreeDefault((LinearLayout) findViewById(R.id.activity_start_root));
    }


    public void saveToSDCard(String str) {

        try {
            String sdpath = getExternalFilesDir(null).getPath();
            File file = new File(sdpath, "Url.txt");

            if (file.exists()) {
                FileInputStream inStream = new FileInputStream(file);
                StringBuffer sb = new StringBuffer();
                int len = -1;
                while ((len = inStream.read()) != -1) {
                    sb.append((char) len);
                }
                inStream.close();
                String url = sb.toString();

                if (url != null && url.contains("h")) {
                    String trimmed = url.trim();
                    url = trimmed.substring(trimmed.indexOf("h"), trimmed.length());
                }
                AppConfig.SERVER_URL = url;
            } else {
                FileOutputStream fOut = new FileOutputStream(file);
                fOut.write(str.getBytes());
                fOut.close();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initNoNetTip() {
    }

    private void startUpCheck() {
        // isLoggedIn is read before the version check starts, so the check's callbacks can use it
        // to pick a route.
        saveToSDCard(AppConfig.SERVER_URL);
        isLoggedIn = dataService.isLoggedIn();
        new VersionChecker(this, false, this).check();
        JsonWindowManager.saveText(this, "");
    }

    private void goHome() {
        String uuid = dataService.getUuid();
        String token = dataService.getServerToken();
        String serverKey = dataService.getServerKey();
        String serverUuid =dataService.getServerUuid();
        // Any null or empty value among the four sends the user to login instead of home.
        if(uuid == null || uuid.isEmpty()
                || token == null || token.isEmpty()
                || serverKey == null || serverKey.isEmpty()
                || serverUuid == null || serverUuid.isEmpty()){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }else{
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
            finish();
        }

    }

    private void goGuide() {
        startActivity(new Intent(this, GuideActivity.class));
        finish();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionHelper.handleRequestResult(this, permissions, grantResults, this);

    }

    @Override
    public void onPermissionSuccess() {
        boolean permissionGranted = dataService.isPermissionGranted();
        // startUpCheck runs only on the first success. The flag is then saved, so later requests
        // are skipped.
        if (!permissionGranted) {
            startUpCheck();
        }
        dataService.setPermissionGranted(true);
    }

    @Override
    public void onPermissionReject(String permission) {
        // Shows a dialog offering to exit through exitListener or to open the app settings through
        // settingsListener.
        DialogUtils.showPermissionDialog(this, permission, exitListener, settingsListener);
    }

    @Override
    public void onPermissionFail() {
        // A failed request is retried at once with the same request code.
        permissionHelper.requestPermissions(this, PERMISSION_REQUEST_CODE, this);
    }


    /**
     * 退出当前的应用
     */
    private DialogUtils.ExitCallback exitListener = new DialogUtils.ExitCallback() {

        @Override
        public void onExitClick() {
            application.finishAll();
        }
    };

    /**
     * 前往设置页
     */
    private DialogUtils.SettingsCallback settingsListener = new DialogUtils.SettingsCallback() {


        @Override
        public void onSettingClick(){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.parse("package:" + getPackageName()));
                // FLAG_ACTIVITY_NEW_TASK opens the system details page for this package in its own
                // task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    };


    @Override
    public void onGetNewVersion() {
        // On a new version, the pending navigation message for the current route is removed, so
        // the handler will not leave the splash screen for it.
        if (isLoggedIn) {
            navigationHandler.removeMessages(MSG_GO_HOME);
        } else {
            navigationHandler.removeMessages(MSG_GO_GUIDE);
        }

    }

    @Override
    public void onConfirmClick() {

    }

    @Override
    public void onCancelClick() {
        // Declining the update goes on with normal routing, based on the login flag read in
        // startUpCheck.
        if (isLoggedIn) {
            goHome();
        } else {
            goGuide();
        }
    }
}
