/*
 * Shows a full-width sheet at the bottom of the screen where the user can share a link to one of
 * four platforms, copy the link, report an error on a scenic spot or toggle its favourite state.
 * Calling show() first creates the views through onCreate, and then checkFavor asks the server for
 * the favourite state when an access token exists, so collectIv is bound before the asynchronous
 * reply touches it. The is_fav field is shared by that check, by the icon set in onCreate and by
 * collect(), which uses it to choose between add and cancel and flips it when a reply succeeds.
 * Each successful change is passed to the host: a BaseScenicDetailsActivity gets a direct call,
 * and a SpotPlayActivity gets a string on EventBus.
 */
package com.jalvino.around.widget.customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.CheckFavorRequest;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.bean.response.CheckFavorResponse;
import com.jalvino.around.manager.EncryptionManager;
import com.jalvino.around.utils.CollectManager;
import com.jalvino.around.utils.LiteHttpUtils;
import com.jalvino.around.utils.LogUtil;
import com.jalvino.around.utils.ScreenUtil;
import com.jalvino.around.utils.ShareUtil;
import com.jalvino.around.utils.ToastUtil;
import com.jalvino.around.view.SpotPlayActivity;
import com.jalvino.around.view.scenicdetails.BaseScenicDetailsActivity;
import com.jalvino.around.view.scenicdetails.ErrorMessageActivity;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.response.Response;

import de.greenrobot.event.EventBus;

public class ShareDialog extends Dialog implements View.OnClickListener {

    /**
     * Values for showType. Only JUST_SHARE changes the layout, so ALL and the default 0 both keep
     * the comment and error row visible.
     */
    public static final int ALL = 300;
    public static final int JUST_SHARE = 301;

    private View shareToWeiXin;
    private View shareToCircleFriend;
    private View shareToSina;
    private View shareToQQ;
    private View collect;
    private ImageView collectIv;
    private View reportError;
    private View copyLink;
    private View cancel;

    private Activity mContext;
    private OnCollectClick clickCollectListener;
    /**
     * Last known favourite state. It starts false, so the empty icon shows until checkFavor or a
     * collect reply changes it.
     */
    private boolean is_fav;
    private LinearLayout commentMistakeLl;
    private int showType = 0;
    /**
     * Favourite category sent with scenicId to CollectManager and to the check request. It stays 0
     * when the share-only constructor is used.
     */
    private int type = 0;
    private int scenicId;
    private CollectManager collectManager;
    private String title;
    private String picUrl;
    private String linkUrl;
    private String shortIntro;

    /**
     * Full constructor for a scenic spot, taking the share data plus the id and type used by the
     * favourite and error-report actions. showType stays 0, so every row is shown.
     */
    public ShareDialog(Activity context,String title, String picUrl, String linkUrl, String shortIntro,int scenicId,int type){
        super(context, R.style.shareDialog);
        this.mContext = context;
        this.title = title;
        this.picUrl = picUrl;
        this.linkUrl = linkUrl;
        this.shortIntro = shortIntro;
        this.type = type;
        this.scenicId = scenicId;

        collectManager = new CollectManager(mContext);
    }

    /**
     * Constructor for favourite and report use without share data. title, picUrl, linkUrl and
     * shortIntro stay null, so the share buttons pass nulls to ShareUtil and copy link puts null
     * text on the clipboard.
     */
    public ShareDialog(Activity context,int scenicId,int type){
        super(context, R.style.shareDialog);
        this.mContext = context;
        this.type = type;
        this.scenicId = scenicId;

        collectManager = new CollectManager(mContext);
    }

    /**
     * Share-only constructor. scenicId and type stay 0, and passing JUST_SHARE as showType hides
     * the comment and error row.
     */
    public ShareDialog(Activity context,String title, String picUrl, String linkUrl, String shortIntro,int showType){
        super(context, R.style.shareDialog);
        this.mContext = context;
        this.title = title;
        this.picUrl = picUrl;
        this.linkUrl = linkUrl;
        this.shortIntro = shortIntro;
        this.showType = showType;

        collectManager = new CollectManager(mContext);
    }

    public ShareDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected ShareDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setOnCollectClick(OnCollectClick listener){
        clickCollectListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_share);
        DisplayMetrics metrics = ScreenUtil.getDisplayMetrics(mContext);
        init(metrics);

        shareToWeiXin = findViewById(R.id.ll_share_to_weixin);
        shareToCircleFriend = findViewById(R.id.ll_share_to_friend_circle);
        shareToSina = findViewById(R.id.ll_share_to_sina);
        shareToQQ = findViewById(R.id.ll_share_to_qq);
        commentMistakeLl = (LinearLayout) findViewById(R.id.ll_comment_mistake);
        collect = findViewById(R.id.ll_faver);
        collectIv = (ImageView) findViewById(R.id.iv_collect);
        reportError = findViewById(R.id.ll_report_error);
        copyLink = findViewById(R.id.ll_copy_link);
        cancel = findViewById(R.id.tv_share_dialog_cancel);

        // Reflects is_fav as it stands at creation. On the first show this is false, and
        // checkFavor corrects it once the server replies.
        if(!is_fav){
            collectIv.setImageResource(R.mipmap.icon_faver);
        }else {
            collectIv.setImageResource(R.mipmap.icon_favered);
        }

        shareToWeiXin.setOnClickListener(this);
        shareToCircleFriend.setOnClickListener(this);
        shareToSina.setOnClickListener(this);
        shareToQQ.setOnClickListener(this);
        collect.setOnClickListener(this);
        reportError.setOnClickListener(this);
        copyLink.setOnClickListener(this);
        cancel.setOnClickListener(this);

        // Only JUST_SHARE is handled here; any other showType leaves ll_comment_mistake visible.
        switch (showType){
            case JUST_SHARE:
                commentMistakeLl.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onClick(View v) {
        // The share buttons only record a platform in the switch. The single directShare call
        // after it sends the title, link, intro and picture for whichever platform was tapped.
        boolean isShare = false;
        int platform = 0;

        switch (v.getId()){
            case R.id.ll_share_to_weixin:
                isShare = true;
                platform = ShareUtil.WEIXIN;
                break;

            case R.id.ll_share_to_friend_circle:
                isShare = true;
                platform = ShareUtil.WEIXIN_CIRCLE;
                break;

            case R.id.ll_share_to_sina:
                isShare = true;
                platform = ShareUtil.SINA;
                break;

            case  R.id.ll_share_to_qq:
                isShare = true;
                platform = ShareUtil.QQ;
                break;

            case R.id.ll_report_error:
                // Opens the error report screen for scenicId, and the dialog stays open behind it.
                Intent intent = new Intent(mContext, ErrorMessageActivity.class);
                intent.putExtra("scenicId", scenicId);
                mContext.startActivity(intent);
                break;

            case R.id.tv_share_dialog_cancel:
                this.dismiss();
                break;

            case R.id.ll_faver:
                collect();
                break;

            case R.id.ll_copy_link:
                // the link as ShareUtil.directShare sends it
                ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(title, linkUrl == null ? null : ShareUtil.shareUrl(linkUrl)));
                ToastUtil.showShortToast(mContext, R.string.link_copied);
                break;

        }

        if(isShare){
            ShareUtil.directShare(mContext,title,linkUrl,shortIntro,picUrl,platform);
        }

    }

    /**
     * Registers a fresh result listener on each tap. It then sends an add when is_fav is false and
     * a cancel when it is true, so two quick taps both see the old state until a reply arrives.
     */
    private void collect(){
        collectManager.setOnCollectFinish(new CollectManager.OnCollectFinish() {
            @Override
            public void addcollectSuccess(BaseResponseBean baseResponseBean) {
                // Only an error code of "1" counts as success. Any other code shows the server's
                // message and leaves is_fav and the icon unchanged.
                if(baseResponseBean.getErrorCode().equals("1")){
                    ToastUtil.showShortToast(mContext, R.string.collect_success);
                    is_fav = true;
                    collectIv.setImageResource(R.mipmap.icon_favered);
                    // is_fav is true at this point, so the details activity receives 1, while the
                    // cancel branch sends 0. A SpotPlayActivity instead receives "true" or "false"
                    // on the default EventBus.
                    if(mContext instanceof BaseScenicDetailsActivity){
                        ((BaseScenicDetailsActivity) mContext).onCollectedSuccess(is_fav?1:0);
                    }else if(mContext instanceof SpotPlayActivity){
                        EventBus.getDefault().post(String.valueOf(is_fav));
                    }
                }else {
                    ToastUtil.showShortToast(mContext, baseResponseBean.getErrorMsg());
                }
            }

            @Override
            public void addcollectFailed() {
                // A network failure only shows a toast; is_fav and the icon keep their previous
                // values.
                ToastUtil.showShortToast(mContext, R.string.collect_failed);
            }

            @Override
            public void cancelcollectSuccess(BaseResponseBean baseResponseBean) {
                if(baseResponseBean.getErrorCode().equals("1")){
                    ToastUtil.showShortToast(mContext, R.string.cancel_collect_success);
                    is_fav = false;
                    collectIv.setImageResource(R.mipmap.icon_faver);
                    if(mContext instanceof BaseScenicDetailsActivity){
                        ((BaseScenicDetailsActivity) mContext).onCollectedSuccess(is_fav?1:0);
                    }else if(mContext instanceof SpotPlayActivity){
                        EventBus.getDefault().post(String.valueOf(is_fav));
                    }
                }else {
                    ToastUtil.showShortToast(mContext, baseResponseBean.getErrorMsg());
                }
            }

            @Override
            public void cancelcollectFailed() {
                ToastUtil.showShortToast(mContext, R.string.cancel_collect_failed);
            }

            // the dialog checks the favourite by its own call (checkFavor)
            @Override
            public void checkcollectSuccess(CheckFavorResponse result) {
            }

            @Override
            public void checkcollectFailed() {
            }
        });

        if(!is_fav){
            collectManager.addCollect(scenicId,type);
        }else {
            collectManager.cancelCollect(scenicId, type);
        }
    }


    /**
     * Anchors the window to the bottom edge and makes it exactly metrics.widthPixels wide, for
     * example 1080 on a screen 1080 pixels wide. It also clears the background so that only the
     * layout's own drawing shows.
     */
    private void init(DisplayMetrics metrics) {
        Window dialogWindow = this.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);//设置该属性，使dialog可以按设置的params宽度显示，否则宽度默认是90%
        dialogWindow.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wl = dialogWindow.getAttributes();
        wl.width = metrics.widthPixels;
        LogUtil.i("devlog", "屏幕宽度：" + String.valueOf(metrics.widthPixels));
        dialogWindow.setAttributes(wl);
        dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
    }

    @Override
    public void show() {
        // On first display super.show() runs onCreate, so the views that checkFavor updates exist
        // before its request starts. Every show repeats the check.
        super.show();
        checkFavor();
    }

    private void checkFavor(){
        String token = EncryptionManager.getAccessToken(getContext());
        // Without a stored access token no request is made, and the icon keeps whatever is_fav
        // already holds.
        if(!TextUtils.isEmpty(token)){
            CheckFavorRequest requestBean = new CheckFavorRequest();
            requestBean.setType(type);
            requestBean.setId(scenicId);
            requestBean.setAccess_token(token);
            // The query string comes from the request bean carrying type, scenicId and the token.
            JsonAbsRequest<CheckFavorResponse> request = new JsonAbsRequest<CheckFavorResponse>("https://api.example/api/favorite/check?"+requestBean.toParams()) {};
            request.setHttpListener(new HttpListener<CheckFavorResponse>() {
                @Override
                public void onSuccess(CheckFavorResponse baseResponseBean, Response<CheckFavorResponse> response) {
                    super.onSuccess(baseResponseBean, response);
                    // A reply with no body or no result is handled like a failure: a toast is
                    // shown and the state resets to not favourite.
                    if (baseResponseBean != null && baseResponseBean.getResult() != null) {
                        is_fav = baseResponseBean.getResult().is_fav();
                    } else {
                        ToastUtil.showShortToast(getContext(), R.string.load_collect_data_failed);
                        is_fav = false;
                    }
                    if(!is_fav){
                        collectIv.setImageResource(R.mipmap.icon_faver);
                    }else {
                        collectIv.setImageResource(R.mipmap.icon_favered);
                    }
                }

                @Override
                public void onFailure(HttpException e, Response<CheckFavorResponse> response) {
                    super.onFailure(e, response);
                    ToastUtil.showShortToast(getContext(), R.string.load_collect_data_failed);
                    // A failure always resets is_fav to false, so the branch below always shows
                    // the empty icon.
                    is_fav = false;
                    if(!is_fav){
                        collectIv.setImageResource(R.mipmap.icon_faver);
                    }else {
                        collectIv.setImageResource(R.mipmap.icon_favered);
                    }
                }
            });
            LiteHttpUtils.getInstance().executeAsync(request);
        }

    }

    public interface OnCollectClick{
        void clickCollect();
    }

}
