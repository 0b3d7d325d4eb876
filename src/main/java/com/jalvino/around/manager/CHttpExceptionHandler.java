/*
 * Turns failed LiteHttp requests into short toasts. The inherited handleException call sorts an
 * exception into a client, network or server category and dispatches to one of the three overrides
 * here, and each override shows a fixed string resource. The download and update-check code builds
 * one of these for each failure, passing in a Context.
 */
package com.jalvino.around.manager;

import android.content.Context;

import com.jalvino.around.R;
import com.jalvino.around.utils.ToastUtil;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.exception.handler.HttpExceptionHandler;

/**
 * 自定义异常处理类
 */
public class CHttpExceptionHandler extends HttpExceptionHandler {
    private Context context;

    public CHttpExceptionHandler(Context context) {
        this.context = context;
    }

    @Override
    protected void onClientException(HttpClientException e, ClientException type) {
        // The exception detail and its subtype are ignored, so every client-side failure shows the
        // same message.
        ToastUtil.showShortToast(context,R.string.client_error);
    }

    @Override
    protected void onNetException(HttpNetException e, NetException type) {
        ToastUtil.showShortToast(context,R.string.network_unusable);
    }

    @Override
    protected void onServerException(HttpServerException e, ServerException type, HttpStatus status) {
        // The HTTP status is not shown, so a 404 and a 500 produce the same toast.
        ToastUtil.showShortToast(context,R.string.server_error);
    }
}
