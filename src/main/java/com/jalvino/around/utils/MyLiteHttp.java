/*
 * HTTP client whose async path sets each request's headers to the auth headers from
 * EncryptionManager. It logs only the header names, then runs the blocking execute on the
 * inherited smartExecutor.
 */
package com.jalvino.around.utils;

import com.jalvino.around.manager.EncryptionManager;
import com.litesuits.http.HttpConfig;
import com.litesuits.http.impl.apache.ApacheHttpClient;
import com.litesuits.http.request.AbstractRequest;

public class MyLiteHttp extends ApacheHttpClient {

    /**
     * 通过config对网络访问的各种参数进行统一配置
     *
     * @param config 网络配置
     */
    public MyLiteHttp(HttpConfig config) {
        super(config);
    }

    @Override
    public <T> void executeAsync(final AbstractRequest<T> request) {
        // Headers are set here, so every async request carries the current auth values at send
        // time.
        request.setHeaders(EncryptionManager.getLinkedHashMapAuth());

        // 只打印请求头的名称，不打印鉴权值
        LogUtil.i("请求参数打印", request.getHeaders().keySet().toString());
        // execute blocks, so it runs on the executor; executeAsync returns to the caller straight
        // away.
        smartExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }
}
