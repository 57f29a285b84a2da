/*
 * Stand-in for Umeng share (com.umeng.socialize, not served here). Sharing hands the media to the
 * WeChat app, a sign-in service that is not rebuilt here. As the SDK does, share() hands the video
 * (its URL and title) to WeChat (com.tencent.mm) with an intent, to a chat or to Moments, and tells
 * the listener onStart and then onResult; with no WeChat on the device it tells onStart and then
 * onError with a plain message. The listener is called on the main thread.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMVideo;

public class ShareAction {

    private static final String WECHAT = "com.tencent.mm";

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
                if (!weChatInstalled()) {
                    l.onError(p, new Throwable("未安装微信"));
                    return;
                }
                activity.startActivity(new Intent(Intent.ACTION_SEND).setPackage(WECHAT).setType("video/*")
                        .putExtra(Intent.EXTRA_TEXT, video.getUrl()).putExtra(Intent.EXTRA_TITLE, video.getTitle())
                        .putExtra("scene", p == SHARE_MEDIA.WEIXIN_CIRCLE ? "timeline" : "session"));
                l.onResult(p);
            }
        });
    }

    private boolean weChatInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(WECHAT, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
