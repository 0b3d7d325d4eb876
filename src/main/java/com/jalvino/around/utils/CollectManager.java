/*
 * Adds, cancels and checks favorites for a scenic spot or a guide through the shared LiteHttp
 * client, and reports each outcome to one OnCollectFinish listener. Each method reads the access
 * token and builds a request bean. It attaches a callback that hands failures to
 * CHttpExceptionHandler and forwards results to the listener. Requests run asynchronously.
 * cancelCollect and checkCollect show a login toast and send nothing when the token is empty.
 */
package com.jalvino.around.utils;

import android.content.Context;

import com.jalvino.around.R;
import com.jalvino.around.bean.request.CancelCollectRequest;
import com.jalvino.around.bean.request.CheckFavorRequest;
import com.jalvino.around.bean.request.CollectRequest;
import com.jalvino.around.bean.response.BaseResponseBean;
import com.jalvino.around.bean.response.CheckFavorResponse;
import com.jalvino.around.manager.CHttpExceptionHandler;
import com.jalvino.around.manager.EncryptionManager;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.JsonBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.response.Response;

/**
 * 用于处理通用的收藏功能
 */
public class CollectManager {
    private Context mContext;

    /**
     * Type codes passed as favType or type to the server.
     */
    public static final int SCENIC = 1; //景区
    public static final int STATEGY = 5; //攻略

    /**
     * One success and failure pair for each operation; success receives the parsed response bean.
     */
    public  interface OnCollectFinish{
        public void addcollectSuccess(BaseResponseBean result);
        public void addcollectFailed();
        public void cancelcollectSuccess(BaseResponseBean result);
        public void cancelcollectFailed();
        public void checkcollectSuccess(CheckFavorResponse result);
        public void checkcollectFailed();
    }
    /**
     * Only one listener is held; each setOnCollectFinish replaces it, and with null the results
     * are only logged and handled.
     */
    private OnCollectFinish listener;
    public void setOnCollectFinish(OnCollectFinish listener){
        this.listener = listener;
    }

    public CollectManager(Context context){
        mContext = context;
    }

    /**
     * add and cancel go to the same service path family; check uses a different host.
     */
    private String mAddUrl = "https://api.travelguide.example/me/add_favorite/v2";
    private String mCancelUrl = "https://api.travelguide.example/me/cancel_favorite/v2";
    /**
     * 添加收藏
     * @param favId : 景区ID/攻略ID
     * @param favType : 收藏类型：景区为1/攻略为5
     */
    public void addCollect(int favId, int favType) {
        String access_token = EncryptionManager.getAccessToken(mContext);
        if (access_token.equals("")) {

        }

        JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(mAddUrl) {

        };
        request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponseBean>() {
            @Override
            public void onSuccess(final BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                super.onSuccess(baseResponseBean, response);
                LogUtil.i("增加收藏返回的数据", baseResponseBean.toString());

                // The listener field is read when the response arrives, so a listener set after
                // the call still gets the result.
                if(listener!=null){
                    listener.addcollectSuccess(baseResponseBean);
                }
            }

            @Override
            public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                super.onFailure(e, response);

				// The shared handler runs before the listener is told of the failure.
				new CHttpExceptionHandler(mContext).handleException(e);
                if(listener!=null)
                    listener.addcollectFailed();
            }
        });
        // The JSON body carries the token together with the id and type.
        CollectRequest.Param param = new CollectRequest.Param(favId,favType);
        CollectRequest requestBean = new CollectRequest(access_token,param);


        request.setHttpBody(new JsonBody(requestBean));

        // 请求体中含有access_token，不写入日志
        LogUtil.i("测试收藏数据", request.toString());

        // Returns at once; the outcome arrives only through the callbacks above.
        LiteHttpUtils.getInstance().executeAsync(request);
    }

    /**
     * 取消收藏
     * @param favId : 景区ID/攻略ID
     * @param favType : 收藏类型：景区(1)/攻略(5)
     */
    public void cancelCollect(int favId,int favType){
        String access_token = EncryptionManager.getAccessToken(mContext);
        // With no token the user is told to log in and no request is made.
        if (access_token.equals("")) {
            ToastUtil.showShortToast(mContext, R.string.collect_must_be_login);
        } else {
            JsonAbsRequest<BaseResponseBean> request = new JsonAbsRequest<BaseResponseBean>(mCancelUrl) {

            };

            request.setMethod(HttpMethods.Post).setHttpListener(new HttpListener<BaseResponseBean>() {
                @Override
                public void onSuccess(final BaseResponseBean baseResponseBean, Response<BaseResponseBean> response) {
                    super.onSuccess(baseResponseBean, response);
                    LogUtil.i("取消收藏返回的数据", baseResponseBean.toString());

                    if(listener!=null)
                        listener.cancelcollectSuccess(baseResponseBean);
                }

                @Override
                public void onFailure(HttpException e, Response<BaseResponseBean> response) {
                    super.onFailure(e, response);

					new CHttpExceptionHandler(mContext).handleException(e);
                    if(listener!=null)
                        listener.cancelcollectFailed();
                }
            });

            CancelCollectRequest.Param param = new CancelCollectRequest.Param(favId,favType);
            CancelCollectRequest requestBean = new CancelCollectRequest(access_token,param);

            request.setHttpBody(new JsonBody(requestBean));
            LiteHttpUtils.getInstance().executeAsync(request);
        }
    }

    /**
     * 检测收藏。
     * @param id
     * @param type
     */
    public void checkCollect(int id, int type) {
        String access_token = EncryptionManager.getAccessToken(mContext);
        if (access_token.equals("")) {
            ToastUtil.showShortToast(mContext, R.string.collect_must_be_login);
        } else {
            // Unlike add and cancel, the token and ids go into the URL query string built by
            // toParams rather than into a JSON body.
            CheckFavorRequest requestBean = new CheckFavorRequest();
            requestBean.setType(type);
            requestBean.setId(id);
            requestBean.setAccess_token(access_token);
            final String url = "https://smapi.travelguide.example/api/favorite/check?" + requestBean.toParams();

            JsonAbsRequest<CheckFavorResponse> request = new JsonAbsRequest<CheckFavorResponse>(url) {
            };
            // No method is set here, so the request uses the library's default method.
            request.setHttpListener(new HttpListener<CheckFavorResponse>() {
                @Override
                public void onSuccess(final CheckFavorResponse baseResponseBean, Response<CheckFavorResponse> response) {
                    super.onSuccess(baseResponseBean, response);
                    if (listener != null)
                        listener.checkcollectSuccess(baseResponseBean);
                }

                @Override
                public void onFailure(HttpException e, Response<CheckFavorResponse> response) {
                    super.onFailure(e, response);
					new CHttpExceptionHandler(mContext).handleException(e);
                    if (listener != null)
                        listener.checkcollectFailed();
                }
            });

            LiteHttpUtils.getInstance().executeAsync(request);
        }
    }
}
