/*
 * Sends the URL_UPDATE_APP request through RequestHelper and compares the returned versionCode
 * with BuildConfig.VERSION_CODE. The listener gets onGetNewVersion and then either onConfirmClick
 * or onCancelClick once the user answers the dialog. The activity, flag and listener are set once
 * in the constructor, and each call to check sends its own request.
 */
package com.js.student.platform.base.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.js.student.platform.BuildConfig;
import com.js.student.platform.R;
import com.js.student.platform.api.entity.HeadersResponse;
import com.js.student.platform.api.http.ApiUrls;
import com.js.student.platform.api.http.RequestHelper;
import com.js.student.platform.api.response.UpdateResponse;
import com.js.student.platform.base.listener.VersionUpdateListener;

/**
 * 版本检查
 * Asks the server for the newest version. A newer one is offered in a dialog; cancelling it, an
 * answer with no newer version, or no answer at all ends in onCancelClick, so the caller goes on.
 * A manual check (showResult) shows the loading dialog and says when the app is already newest.
 */
public class VersionChecker {

    private final Activity activity;
    private final boolean showResult;
    private final VersionUpdateListener listener;

    public VersionChecker(Activity activity, boolean showResult, VersionUpdateListener listener) {
        this.activity = activity;
        this.showResult = showResult;
        this.listener = listener;
    }

    public void check() {
        if (showResult) {
            LoadingDialogUtils.showLoading(activity);
        }
        RequestHelper.getRequest(ApiUrls.URL_UPDATE_APP, 19, activity, new RequestHelper.ResponseListener() {
            @Override
            public void onSuccess(Object obj, HeadersResponse headers) {
                // The loading dialog is hidden before either branch opens the update dialog or a
                // toast.
                LoadingDialogUtils.hideLoading();
                // For example, a 1001 answer with version_code 12 against an app at 10 offers the
                // update; 10 against 10 counts as newest, and a non-numeric code, read as -1 by
                // UpdateResponse, is never newer.
                if (obj instanceof UpdateResponse && ((UpdateResponse) obj).getCode() == 1001
                        && ((UpdateResponse) obj).getVersionCode() > BuildConfig.VERSION_CODE) {
                    // The listener hears of the new version before the dialog shows, so it can
                    // pause its own flow.
                    listener.onGetNewVersion();
                    showUpdateDialog((UpdateResponse) obj);
                } else {
                    if (showResult) {
                        ToastUtil.showToastRes(activity, R.string.update_newest);
                    }
                    listener.onCancelClick();
                }
            }

            @Override
            public void onFailure() {
                listener.onCancelClick();
            }
        });
    }

    private void showUpdateDialog(final UpdateResponse update) {
        // The version name and description fill the two format arguments of the update_message
        // string.
        String message = activity.getString(R.string.update_message, update.getVersionName(), update.getDescription());
        DialogUtils.showConfirmDialog(activity, activity.getString(R.string.update_title), message,
                activity.getString(R.string.update_confirm), activity.getString(R.string.update_cancel),
                new DialogUtils.CancelCallback() {
                    @Override
                    public void onCancelClick() {
                        listener.onCancelClick();
                    }
                }, new DialogUtils.ConfirmCallback() {
                    @Override
                    public void onConfirmClick(DialogInterface dialogInterface) {
                        dialogInterface.dismiss();
                        listener.onConfirmClick();
                        // The download address is handed to whichever app handles ACTION_VIEW for
                        // that URI, usually a browser, which does the download.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(update.getDownloadUrl())));
                    }
                });
    }
}
