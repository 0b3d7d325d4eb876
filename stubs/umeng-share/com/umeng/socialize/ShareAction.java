/* A plain stand-in for the Umeng share SDK (com.umeng.socialize), which no package registry serves, as a share service
   whose target apps are not on this machine. share() checks it has a platform and something to share, then hands the
   share to the platform's client app as the SDK does: when that app is installed, an ACTION_SEND to it, reported as
   onResult (WebActivity's reward flow goes on to after_open_url only then); when it is not, onError with the SDK's
   "not installed" complaint. The callback comes on the main looper. */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private String targetUrl, text, title;
    private UMImage media;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    private static String clientPackage(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case QQ:
            case QZONE:
                return "com.tencent.mobileqq";
            case TENCENT:
                return "com.tencent.WBlog";
            default:
                return "com.sina.weibo";
        }
    }

    public void share() {
        Throwable error = null;
        if (platform == null) {
            error = new IllegalStateException("没有设置分享平台");
        } else if (TextUtils.isEmpty(text) && TextUtils.isEmpty(title) && TextUtils.isEmpty(targetUrl) && media == null) {
            error = new IllegalStateException("分享内容为空");
        } else {
            String pkg = clientPackage(platform);
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
                Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg)
                        .putExtra(Intent.EXTRA_SUBJECT, title)
                        .putExtra(Intent.EXTRA_TEXT, (text == null ? "" : text) + (targetUrl == null ? "" : " " + targetUrl));
                if (media != null) {
                    send.putExtra(Intent.EXTRA_STREAM, Uri.parse(media.getUrl() != null ? media.getUrl()
                            : "android.resource://" + activity.getPackageName() + "/" + media.getResId()));
                }
                activity.startActivity(send);
            } catch (PackageManager.NameNotFoundException notInstalled) {
                error = new IllegalStateException("2008 没有安装应用: " + platform + " (" + pkg + ")");
            } catch (RuntimeException cannotStart) {
                error = cannotStart;
            }
        }
        final Throwable result = error;
        final UMShareListener callback = listener;
        final SHARE_MEDIA target = platform;
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (result == null) {
                    callback.onResult(target);
                } else {
                    callback.onError(target, result);
                }
            }
        });
    }
}
