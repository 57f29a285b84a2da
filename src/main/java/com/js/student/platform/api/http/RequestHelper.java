/*
 * Sends the app's HTTP requests and turns each reply into either a parsed object or a failure
 * callback. postRequest, uploadFile and getRequest first check connectivity, while postMultipart
 * only calls the check. Each method then initializes HttpManager.getInstance() with the activity
 * and builds a multipart, single-file or GET call with connect and read timeouts of 30 * 1000. It
 * enqueues a ResponseCallback, which passes the raw body to the static responseObserver, resolves
 * the server status from the headers, and hands a 200 body to ResponseParser. From there the
 * callback notifies the listener, shows a re-login dialog, or runs the common failure routine:
 * listener.onFailure, an error toast and hiding the loading dialog.
 */
package com.js.student.platform.api.http;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import okhttp3.Call;
import okhttp3.Headers;

import com.js.student.platform.R;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.base.BaseApplication;
import com.js.student.platform.base.activity.login.LoginActivity;
import com.js.student.platform.base.observer.ResponseObserver;
import com.js.student.platform.base.utils.DialogUtils;
import com.js.student.platform.base.utils.LoadingDialogUtils;
import com.js.student.platform.base.utils.ToastUtil;
import com.js.student.platform.base.storage.impl.PreferenceConfig;
import com.js.student.platform.http.HttpManager;
import com.js.student.platform.http.builder.FileRequestBuilder;
import com.js.student.platform.http.builder.GetRequestBuilder;
import com.js.student.platform.http.builder.MultipartRequestBuilder;
import com.js.student.platform.http.call.HttpCall;
import com.js.student.platform.http.callback.JsonCallback;
import com.js.student.platform.util.Logger;
import com.js.student.platform.util.NetworkUtils;

import java.io.File;
import java.util.Map;

public class RequestHelper {

    /**
     * A single global hook shared by every request. When set, it receives each response body
     * together with the URL the callback was given. It is static and tied to no activity, so an
     * assigned observer stays in place until it is replaced or set to null.
     */
    public static ResponseObserver responseObserver; // 用来观察每次请求所返回的数据

    /**
     * onFailure is called on every failure path, including no network, exceptions and non-200
     * status.
     */
    public interface ResponseListener {
        /**
         * obj is whatever ResponseParser.parseResponse returned for the requested responseType. It
         * is never an Integer, because Integer results are diverted to the re-login dialog.
         * headers carries the status read from the reply.
         */
        void onSuccess(Object obj, HeadersResponse headers);

        void onFailure();
    }

    /**
     * A per-request bridge from the HTTP callback to a ResponseListener. It keeps the activity for
     * string resources, toasts and dialogs, and the responseType that tells ResponseParser how to
     * parse the body.
     */
    private static class ResponseCallback extends JsonCallback {

        private int responseType;
        private Activity activity;
        private ResponseListener listener;
        /**
         * Set only by the four-argument constructor, which postRequest uses. For uploadFile,
         * postMultipart and getRequest it stays null, so responseObserver receives null as the
         * URL.
         */
        private String url;

        public ResponseCallback(int responseType, Activity activity, ResponseListener listener, String url) {
            this.responseType = responseType;
            this.activity = activity;
            this.listener = listener;
            this.url = url;
        }

        public ResponseCallback(int responseType, Activity activity, ResponseListener listener) {
            this.responseType = responseType;
            this.activity = activity;
            this.listener = listener;
        }

        /**
         * This is the transport-level failure path. As on every failure path here, a null listener
         * means nothing happens at all, not even hiding the loading dialog.
         */
        @Override
        public void onFailure(Call call, Exception e) {
            if (listener != null) {
                listener.onFailure();
                ToastUtil.showCommonError(activity);
                LoadingDialogUtils.hideLoading();
            }
        }

        @Override
        public void onResponse(String response, Headers source) {
            Logger.logInfo("HttpResponseData", response);

            if (responseObserver != null) {
                responseObserver.onGetResponse(url, response);
            }

            // A getServerStatus value of -1 is mapped to 200, so such a reply is parsed as a
            // success instead of falling into the default failure branch.
            HeadersResponse myResponse = new HeadersResponse(source);
            int status = myResponse.getServerStatus();
            if (status == -1) {
                status = 200;
            }

            // Only 200 leads to parsing. 500, 403 and every other status run the identical failure
            // routine, so these cases differ only in their labels.
            switch (status) {
                case 200:
                    Object result = ResponseParser.parseResponse(response, responseType, activity);
                    // An Integer result is a code rather than data. The listener is not called in
                    // this branch, and a two-button dialog is shown instead. 1006 picks the
                    // remote-login title and message, and any other Integer picks the re-login
                    // texts.
                    if (result instanceof Integer) {
                        int type = (Integer) result;
                        String message = activity.getString(R.string.remote_login_message);
                        String title = activity.getString(R.string.remote_login_title);
                        // 1006 使用异地登录提示，其余使用重新登录提示
                        if (type == 1006) {
                            message = activity.getString(R.string.remote_login_message);
                            title = activity.getString(R.string.remote_login_title);
                        } else {
                            message = activity.getString(R.string.re_login_message);
                            title = activity.getString(R.string.re_login_title);
                        }
                        String confirm = activity.getString(R.string.btn_remote_login);
                        String cancle = activity.getString(R.string.btn_logout);
                        // The confirm button (btn_remote_login) runs LogoutDialogListener, which
                        // clears the stored uuid and opens LoginActivity. The cancel button
                        // (btn_logout) runs ExitClickListener, which finishes all activities
                        // through BaseApplication.
                        DialogUtils.showConfirmDialog(activity, title, message, confirm, cancle,
                                new ExitClickListener(), new LogoutDialogListener(activity));
                    } else {
                        if (listener != null) {
                            listener.onSuccess(result, myResponse);
                        }
                    }
                    break;
                case 500:
                    if (listener != null) {
                        listener.onFailure();
                        ToastUtil.showCommonError(activity);
                        LoadingDialogUtils.hideLoading();
                    }
                    break;
                case 403:
                    if (listener != null) {
                        listener.onFailure();
                        ToastUtil.showCommonError(activity);
                        LoadingDialogUtils.hideLoading();
                    }
                    break;
                default:
                    if (listener != null) {
                        listener.onFailure();
                        ToastUtil.showCommonError(activity);
                        LoadingDialogUtils.hideLoading();
                    }
                    break;
            }
        }

        /**
         * Static, so it holds only the Context passed in (here the request's activity) and not the
         * enclosing callback.
         */
        static class LogoutDialogListener implements DialogUtils.ConfirmCallback {

            private Context context;

            public LogoutDialogListener(Context context) {
                this.context = context;
            }

            @Override
            public void onConfirmClick(DialogInterface dialog) {
                // 清除用户缓存信息
                PreferenceConfig.getInstance(context).setUuid((String) null);
                // 跳转到登录页面
                Intent intents = new Intent(context, LoginActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP closes the activities above an existing LoginActivity in
                // the task, instead of stacking another login screen on top of them.
                intents.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intents);
            }
        }

        /**
         * A non-static inner class, so it can reach the enclosing callback's activity to get the
         * BaseApplication.
         */
        class ExitClickListener implements DialogUtils.CancelCallback {
            @Override
            public void onCancelClick() {
                // 结束所有Activity
                BaseApplication application = (BaseApplication) activity
                        .getApplication();
                application.finishAll();
            }
        }
    }

    /**
     * POSTs param as a multipart form to url. httpUrl is built only for the log line and for
     * responseObserver, while the builder receives url and param separately. With no network, the
     * failure routine runs at once and nothing is sent. An exception while building or enqueueing
     * also ends in the failure routine, but only when a listener is given.
     */
    public static void postRequest(String url, Map<String, String> param,
                                   final int responseType, Activity activity, ResponseListener listener) {

        String httpUrl = buildUrl(url, param);
        Logger.logInfo("HttpRequestUrl", httpUrl);

        try {
            boolean isNetworkAvailable = NetworkUtils
                    .isNetworkAvailable(activity);
            if (!isNetworkAvailable) {
                if (null != listener) {
                    listener.onFailure();
                    ToastUtil.showCommonError(activity);
                    LoadingDialogUtils.hideLoading();
                }
                return;
            }
            HttpManager.getInstance().init(activity);
            MultipartRequestBuilder builder = HttpManager
                    .newMultipartRequestBuilder();
            builder.url(url);
            if (null != param) {
                builder.params(param);
            }

            HttpCall call = builder.build();
            call.connectTimeout(30 * 1000);
            call.readTimeout(30 * 1000);

            // enqueue is asynchronous, so this method returns before any reply arrives. The result
            // comes back through ResponseCallback, which carries httpUrl for responseObserver.
            call.enqueue(new ResponseCallback(responseType, activity, listener, httpUrl));

        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onFailure();
                ToastUtil.showCommonError(activity);
                LoadingDialogUtils.hideLoading();
            }
        }

    }

    /**
     * Builds a string of the form url?key=file&..., used only for logging. Each File is appended
     * through its toString, which for java.io.File is its path. For example, {img=/a.png} gives
     * url?img=/a.png, and a null map leaves only url followed by ?.
     */
    private static String buildFileUrl(String url, Map<String, File> files) {
        StringBuilder requestUrl = new StringBuilder();
        String path = url + "?";
        requestUrl.append(path);

        if (files != null) {
            int num = 0;
            for (Map.Entry<String, File> entry : files.entrySet()) {
                if (num > 0) {
                    requestUrl.append("&");
                }
                ++num;
                requestUrl.append(entry.getKey())
                        .append("=").append(entry.getValue());
            }
        }

        return requestUrl.toString();
    }

    /**
     * Joins the params into url?k1=v1&k2=v2. The num counter puts & only before the second and
     * later entries. Keys and values are appended exactly as given, in the map's iteration order.
     * For example, "/x" with {a=1, b=2} gives "/x?a=1&b=2", and null or empty params give "/x?".
     */
    private static String buildUrl(String url, Map<String, String> param) {
        StringBuilder requestUrl = new StringBuilder();
        String path = url + "?";
        requestUrl.append(path);

        if (param != null) {
            int num = 0;
            for (Map.Entry<String, String> entry : param.entrySet()) {
                if (num > 0) {
                    requestUrl.append("&");
                }
                ++num;
                requestUrl.append(entry.getKey())
                        .append("=").append(entry.getValue());
            }
        }

        return requestUrl.toString();
    }

    /**
     * Sends one file as the request body through FileRequestBuilder, with no extra params. Unlike
     * the other methods, its catch block shows the toast and hides the loading dialog even when
     * listener is null, and calls onFailure after them.
     */
    public static void uploadFile(String url, File file,
                                  final int responseType, Activity activity, ResponseListener listener) {

        try {
            boolean isNetworkAvailable = NetworkUtils
                    .isNetworkAvailable(activity);
            if (!isNetworkAvailable) {
                if (null != listener) {
                    listener.onFailure();
                    ToastUtil.showCommonError(activity);
                    LoadingDialogUtils.hideLoading();
                }
                return;
            }
            HttpManager.getInstance().init(activity);
            FileRequestBuilder fileRequestBuilder = HttpManager
                    .newFileRequestBuilder();
            fileRequestBuilder.url(url);
            fileRequestBuilder.file(file);
            HttpCall call = fileRequestBuilder.build();
            call.connectTimeout(30 * 1000);
            call.readTimeout(30 * 1000);
            call.enqueue(new ResponseCallback(responseType, activity, listener));

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showCommonError(activity);
            LoadingDialogUtils.hideLoading();
            if (null != listener) {
                listener.onFailure();
            }
        }

    }

    /**
     * Sends params and files in one multipart request, with each file added under its map key and
     * the File's own name as the part filename. The log line comes from buildFileUrl, so it lists
     * the file entries but not the params.
     */
    public static void postMultipart(String url, Map<String, String> param,
                                     Map<String, File> files, final int responseType,
                                     Activity activity, ResponseListener listener) {
        Logger.logInfo("HttpRequestUrl", buildFileUrl(url, files));

        try {
            // 网络状态只检查，不影响请求的发送
            NetworkUtils.isNetworkAvailable(activity);
            HttpManager.getInstance().init(activity);
            MultipartRequestBuilder builder = HttpManager
                    .newMultipartRequestBuilder();
            if (null != param) {
                builder.params(param);
            }

            if (null != files) {
                for (Map.Entry<String, File> entry : files.entrySet()) {
                    // A null File value throws here and lands in the catch block. The whole
                    // request is then dropped and the failure routine runs.
                    builder.file(entry.getKey(), entry.getValue().getName(),
                            entry.getValue());
                }
            }
            builder.url(url);
            HttpCall call = builder.build();
            call.connectTimeout(30 * 1000);
            call.readTimeout(30 * 1000);
            call.enqueue(new ResponseCallback(responseType, activity, listener));

        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onFailure();
                ToastUtil.showCommonError(activity);
                LoadingDialogUtils.hideLoading();
            }
        }

    }

    /**
     * Issues a GET to url exactly as given. It takes no param map and builds no query string, so
     * any parameters must already be part of url.
     */
    public static void getRequest(String url, final int responseType,
                                  Activity activity, ResponseListener listener) {

        try {
            boolean isNetworkAvailable = NetworkUtils
                    .isNetworkAvailable(activity);
            if (!isNetworkAvailable) {
                if (null != listener) {
                    listener.onFailure();
                    ToastUtil.showCommonError(activity);
                    LoadingDialogUtils.hideLoading();
                }
                return;
            }
            HttpManager.getInstance().init(activity);
            GetRequestBuilder getRequestBuilder = HttpManager
                    .newGetRequestBuilder();
            getRequestBuilder.url(url);
            getRequestBuilder.build();
            HttpCall call = getRequestBuilder.build();
            call.connectTimeout(30 * 1000);
            call.readTimeout(30 * 1000);
            call.enqueue(new ResponseCallback(responseType, activity, listener));

        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onFailure();
                ToastUtil.showCommonError(activity);
                LoadingDialogUtils.hideLoading();
            }
        }

    }

    /**
     * Clears only the cookies held by HttpManager's cookie manager. Preferences such as the stored
     * uuid are left alone, unlike the dialog's confirm action.
     */
    public static void logout() {
        HttpManager.getInstance().getCookieManager().clearCookies();
    }
}
