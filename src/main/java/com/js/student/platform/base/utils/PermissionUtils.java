/*
 * Checks and requests three runtime permissions (write storage, fine location, record audio)
 * through one shared instance, and reports the outcome to a PermissionCallback. requestPermissions
 * fills the static pendingPermissions list on first use, narrows it to the permissions not yet
 * granted, and then either asks the system or reports success. The Activity passes the system's
 * answer to handleRequestResult, which refills pendingPermissions with only the refused
 * permissions, so the next request asks for just those. Refusals that may still show a rationale
 * lead to a plain failure. Permanent refusals lead to a message naming the permissions.
 */
package com.js.student.platform.base.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import com.js.student.platform.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限判断工具类
 * <p/>
 */
public class PermissionUtils {
    /**
     * Permissions still to ask for. It is null until the first requestPermissions call, then
     * replaced after each check and each result.
     */
    private static List<String> pendingPermissions;
    private static final String STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";
    private static final String LOCATION_PERMISSION = "android.permission.ACCESS_FINE_LOCATION";
    private static final String AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";

    private static PermissionUtils instance = null;

    /**
     * 添加进入App需要的权限
     *
     * @param permissions 权限列表
     */
    private void addRequiredPermissions(List<String> permissions) {
        permissions.add(STORAGE_PERMISSION);
        permissions.add(LOCATION_PERMISSION);
        permissions.add(AUDIO_PERMISSION);
    }

    /**
     * Created on the first call and reused afterwards. The null check is not synchronized.
     */
    public static PermissionUtils getInstance() {
        if (instance == null) {
            instance = new PermissionUtils();
        }
        return instance;
    }

    /**
     * 是否需要运行时权限
     */
    public boolean needsRuntimePermission() {
        // Runtime permissions start at API 23. Below that level, permissions are granted at
        // install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 获取被拒绝的权限列表
     *
     * @param context     上下文
     * @param permissions 所需要的所有权限
     * @return 被拒绝的权限列表
     */
    @TargetApi(Build.VERSION_CODES.M)
    public List<String> getDeniedPermissions(Activity context, List<String> permissions) {
        List<String> deniedList = new ArrayList<String>();
        // Each permission not reported as granted is kept, in input order. An empty input gives an
        // empty list.
        for (String rationale : permissions) {
            // 循环获取被拒绝的权限列表
            if (context.checkSelfPermission(rationale) != PackageManager.PERMISSION_GRANTED) {
                deniedList.add(rationale);
            }
        }

        return deniedList;
    }

    /**
     * 请求权限
     *
     * @param context     上下文
     * @param requestCode 请求码
     * @param callback    返回结果
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void requestPermissions(Activity context, int requestCode, PermissionCallback callback) {
        // The list is filled only once. Later calls start from the list left by the previous check
        // or result.
        if (pendingPermissions == null) {
            pendingPermissions = new ArrayList<String>();
            addRequiredPermissions(pendingPermissions);
        }

        // Below API 23 neither branch runs, so no callback method is called.
        if (needsRuntimePermission()) {
            pendingPermissions = getDeniedPermissions(context, pendingPermissions);
            if (pendingPermissions != null && pendingPermissions.size() > 0) {
                // 申请所需权限
                context.requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), requestCode);
            } else {
                // 所有权限都允许了
                callback.onPermissionSuccess();
            }
        }
    }

    /**
     * 处理请求结果
     *
     * @param context      上下文
     * @param permissions  对应的权限列表
     * @param grantResults 用户选择的结果
     * @param callback     返回结果
     */
    public void handleRequestResult(Activity context, String[] permissions, int[] grantResults, PermissionCallback callback) {
        pendingPermissions = new ArrayList<String>();
        List<String> rationalPermissionList = new ArrayList<String>();
        List<String> rejectedPermissionList = new ArrayList<String>();
        // permissions and grantResults are read by the same index, so both must come from the same
        // result. An empty result falls through to onPermissionSuccess.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED && needsRuntimePermission()) {
                // 选择了拒绝权限
                boolean rational = context.shouldShowRequestPermissionRationale(permissions[i]);
                pendingPermissions.add(permissions[i]);
                // If a rationale may still be shown, the permission can be asked for again;
                // otherwise the user has chosen not to be asked again.
                if (rational) {
                    rationalPermissionList.add(permissions[i]);
                } else {
                    rejectedPermissionList.add(permissions[i]);
                }
            }
        }

        // Askable refusals take precedence: onPermissionFail fires even if other permissions were
        // refused permanently.
        if (rationalPermissionList.size() > 0) {
            callback.onPermissionFail();
        } else if (rejectedPermissionList.size() > 0) {
            List<String> permissionNameList = new ArrayList<>();
            // A permission other than the three known ones adds no name to the message.
            for (int i = 0; i < rejectedPermissionList.size(); i++) {
                if (STORAGE_PERMISSION.equals(rejectedPermissionList.get(i))) {
                    permissionNameList.add(context.getString(R.string.permission_storage));
                } else if (LOCATION_PERMISSION.equals(rejectedPermissionList.get(i))) {
                    permissionNameList.add(context.getString(R.string.permission_location));
                } else if (AUDIO_PERMISSION.equals(rejectedPermissionList.get(i))) {
                    permissionNameList.add(context.getString(R.string.permission_audio));
                }
            }
            String permissionNamesText = permissionNameList.toString();
            // List.toString gives "[A, B]". Removing the brackets and swapping commas gives "A、
            // B", which keeps the space after each comma.
            permissionNamesText = permissionNamesText.replace("[", "").replace("]", "")
                    .replace(",", "、");
            String permissionMessageTemplate = context.getString(R.string.permission_message);
            String appName = context.getString(R.string.app_name);
            String permissionMessage = "\"";
            // The template receives three arguments: the app name, the joined permission names,
            // and a double-quote character.
            permissionMessage = String.format(permissionMessageTemplate, appName, permissionNamesText, permissionMessage);
            callback.onPermissionReject(permissionMessage);
        } else {
            callback.onPermissionSuccess();
        }
    }

    public interface PermissionCallback {

        /**
         * 有权限被拒绝
         */
        void onPermissionFail();

        /**
         * 有权限被选择了不再询问
         *
         * @param permissionMessage 提示文字
         */
        void onPermissionReject(String permissionMessage);

        /**
         * 权限都通过
         */
        void onPermissionSuccess();
    }
}
