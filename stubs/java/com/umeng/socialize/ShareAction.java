/*
 * Stand-in for Umeng share (com.umeng.socialize, not served here). Sharing hands the media to the
 * WeChat app, a sign-in service that is not rebuilt here; with no WeChat app reachable on this
 * device, share() tells the listener onStart and then onError with a plain message, both on the
 * main thread (were WeChat installed, the error would say that this build cannot share to it).
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMVideo;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMVideo video;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMVideo video) {
        this.video = video;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        final UMShareListener l = listener;
        final SHARE_MEDIA p = platform;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onStart(p);
                l.onError(p, new Throwable(weChatInstalled()
                        ? "此版本不支持微信分享" // WeChat is there, but the share SDK is not
                        : "未安装微信")); // WeChat is not installed
            }
        });
    }

    private boolean weChatInstalled() {
        try {
            activity.getPackageManager().getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
