/*
 * Shares a link with a title, text and image to one social platform through the Umeng share SDK.
 * Callers pick the platform with one of the int constants. shareGiveBonuses and the six-argument
 * directShare both end in the seven-argument directShare, which rewrites the link with shareUrl,
 * maps the constant to a SHARE_MEDIA value, picks the image and starts a ShareAction. The shorter
 * entry points supply a listener that only shows a toast for success, failure or cancel.
 */
package com.jalvino.around.utils;

import android.app.Activity;

import com.jalvino.around.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareUtil {

    /**
     * Platform codes for directShare's type argument; any other value shares to
     * SHARE_MEDIA.WEIXIN.
     */
    public static final int WEIXIN = 1;
    public static final int WEIXIN_CIRCLE = 2;
    public static final int QQ = 3;
    public static final int QQZONE = 4;
    public static final int QQWEIBO = 5;
    public static final int SINA = 6;
    /**
     * Used by shareGiveBonuses both to host the share and as the toast context.
     */
    private Activity activity;

    public ShareUtil(Activity activity) {
        this.activity = activity;
    }

    /**
     * 分享获取奖励
     * @param title
     * @param ShareUrl
     * @param ShortIntro
     * @param ImageUrl
     * @param type
     */
    public void shareGiveBonuses(String title, String ShareUrl, String ShortIntro, final String ImageUrl, int type) {
        // The same toast-only listener the static directShare builds, but bound to this instance's
        // activity.
        UMShareListener listener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtil.showShortToast(activity,"分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtil.showShortToast(activity,"分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ToastUtil.showShortToast(activity,"分享取消");
            }
        };
        directShare(activity, title, ShareUrl, ShortIntro, ImageUrl, type, listener);
    }

    /**
     * 直接分享、
     * @param context
     * @param title
     * @param ShareUrl
     * @param ShortIntro
     * @param ImageUrl
     * @param type
     */
    public static void directShare(final Activity context, String title, String ShareUrl,
                                   String ShortIntro, final String ImageUrl, int type) {
        // Callbacks only show a short toast; the share result is not passed back to the caller.
        UMShareListener listener = new UMShareListener() {
            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtil.showShortToast(context,"分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtil.showShortToast(context,"分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ToastUtil.showShortToast(context,"分享取消");
            }
        };
        directShare(context, title, ShareUrl, ShortIntro, ImageUrl, type, listener);
    }

    /**
     * The link as shared: cut before the member's access_token, then /type/2.
     */
    public static String shareUrl(String ShareUrl) {
        // Cuts at the character before "access", which also drops the separator:
        // "a/b?access_token=t" becomes "a/b", and the result is "a/b/type/2". The suffix is added
        // whether or not a cut happened, and if "access" starts the string the end index is -1, so
        // substring throws.
        if(ShareUrl.contains("access")) {
            ShareUrl = ShareUrl.substring(0, ShareUrl.indexOf("access") -1);
        }
        return ShareUrl + "/type/2";
    }

    /**
     * 直接分享，自定义分享回调
     * @param context
     * @param title
     * @param ShareUrl
     * @param ShortIntro
     * @param ImageUrl
     * @param type
     * @param listener
     */
    public static void directShare(Activity context, final String title, String ShareUrl,
                                   String ShortIntro, final String ImageUrl, int type, UMShareListener listener) {
        // A null intro is shared as empty text.
        if(ShortIntro == null) {
            ShortIntro = "";
        }
        // With a null link nothing is shared and the listener is never called.
        if(ShareUrl != null) {
            ShareUrl = shareUrl(ShareUrl);
            // Preset so that an unrecognised type code still has a platform.
            SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
            switch (type) {
                case ShareUtil.WEIXIN:
                    platform = SHARE_MEDIA.WEIXIN;
                    break;
                case ShareUtil.WEIXIN_CIRCLE:
                    platform = SHARE_MEDIA.WEIXIN_CIRCLE;
                    break;
                case ShareUtil.QQ:
                    platform = SHARE_MEDIA.QQ;
                    break;
                case ShareUtil.QQZONE:
                    platform = SHARE_MEDIA.QZONE;
                    break;
                case ShareUtil.QQWEIBO:
                    platform = SHARE_MEDIA.TENCENT;
                    break;
                case ShareUtil.SINA:
                    platform = SHARE_MEDIA.SINA;
                    break;
                default:
                    break;
            }
            UMImage image;
            // Falls back to the app's launcher icon when no image URL is given, so every share
            // carries an image.
            if(ImageUrl == null || ImageUrl.equals("")) {
                image = new UMImage(context, R.mipmap.ic_launcher);
            } else {
                image = new UMImage(context, ImageUrl);
            }
            // share() starts the platform flow; the outcome arrives later through listener, not as
            // a return value.
            new ShareAction(context).setPlatform(platform).
                    withTargetUrl(ShareUrl).
                    withText(ShortIntro).
                    withTitle(title).
                    withMedia(image).
                    setCallback(listener).
                    share();
        }
    }

}
