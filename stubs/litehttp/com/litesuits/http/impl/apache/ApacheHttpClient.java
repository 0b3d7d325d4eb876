/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.impl.apache;

import android.util.Log;

import com.litesuits.http.HttpConfig;
import com.litesuits.http.data.HttpStatus;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.exception.HttpNetException;
import com.litesuits.http.exception.HttpServerException;
import com.litesuits.http.exception.NetException;
import com.litesuits.http.exception.ServerException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.response.Response;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** Sends requests through HttpURLConnection (http and https); the name is kept from the library. */
public class ApacheHttpClient {
    protected final Executor smartExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "litehttp");
            t.setDaemon(true);
            return t;
        }
    });
    private HttpConfig config;

    public ApacheHttpClient(HttpConfig config) {
        this.config = config;
    }

    public void initConfig(HttpConfig config) {
        this.config = config;
    }

    public <T> void executeAsync(final AbstractRequest<T> request) {
        smartExecutor.execute(new Runnable() {
            @Override
            public void run() {
                execute(request);
            }
        });
    }

    /** Synchronous; returns the result, or null on failure (the listener, if any, hears why). */
    public <T> T get(AbstractRequest<T> request) {
        return execute(request).getResult();
    }

    /** Synchronous; calls the request's listener (onStart, onLoading, onSuccess or onFailure, onEnd). */
    public <T> Response<T> execute(final AbstractRequest<T> request) {
        final Response<T> response = new Response<T>(request);
        final HttpListener<T> listener = request.getHttpListener();
        if (listener != null) listener.deliver(new Runnable() {
            @Override
            public void run() {
                listener.onStart(request);
            }
        });
        HttpURLConnection conn = null;
        try {
            if (config != null && !config.isNetworkAvailable()) {
                throw new HttpNetException(NetException.NetworkNotAvailable, null);
            }
            conn = (HttpURLConnection) new URL(request.getFullUri()).openConnection();
            conn.setConnectTimeout(config != null ? config.getConnectTimeout() : 20000);
            conn.setReadTimeout(config != null ? config.getSocketTimeout() : 20000);
            conn.setRequestMethod(request.getMethod().name().toUpperCase());
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
                    conn.setRequestProperty(h.getKey(), h.getValue());
                }
            }
            HttpBody body = request.getHttpBody();
            if (body != null && request.getMethod().hasBody()) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", body.getContentType());
                OutputStream out = conn.getOutputStream();
                body.writeTo(out);
                out.close();
            }
            int code = conn.getResponseCode();
            HttpStatus status = new HttpStatus(code, conn.getResponseMessage());
            response.setHttpStatus(status);
            if (code >= 400) {
                throw new HttpServerException(code >= 500 ? ServerException.ServerInnerError
                        : ServerException.ServerRejectClient, status);
            }
            InputStream in = conn.getInputStream();
            try {
                response.setResult(request.readResult(in, conn.getContentLengthLong()));
            } finally {
                in.close();
            }
        } catch (HttpException e) {
            response.setException(e);
        } catch (IOException e) {
            response.setException(new HttpNetException(NetException.NetworkUnreachable, e));
        } catch (RuntimeException e) {
            response.setException(new HttpClientException(ClientException.SomeOtherException, e));
        } finally {
            if (conn != null) conn.disconnect();
        }
        if (config != null && config.isDebugged()) Log.d("LiteHttp", response.toString());
        if (listener != null) listener.deliver(new Runnable() {
            @Override
            public void run() {
                if (response.getException() == null) {
                    listener.onSuccess(response.getResult(), response);
                } else {
                    listener.onFailure(response.getException(), response);
                }
                listener.onEnd(response);
            }
        });
        return response;
    }
}
