/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.listener;

import android.os.Handler;
import android.os.Looper;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.request.AbstractRequest;
import com.litesuits.http.response.Response;

/** Callbacks of one request; by default delivered on the main looper. */
public abstract class HttpListener<Data> {
    private static Handler mainHandler;
    private final boolean runOnUiThread, readingNotify;

    public HttpListener() {
        this(true, false, false);
    }

    /** uploadingNotify: upload progress is not reported by this replacement. */
    public HttpListener(boolean runOnUiThread, boolean readingNotify, boolean uploadingNotify) {
        this.runOnUiThread = runOnUiThread;
        this.readingNotify = readingNotify;
    }

    public boolean isReadingNotify() {
        return readingNotify;
    }

    /** Runs a callback on the main looper, or on the calling thread when runOnUiThread is false. */
    public void deliver(Runnable callback) {
        if (!runOnUiThread) {
            callback.run();
            return;
        }
        synchronized (HttpListener.class) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(callback);
    }

    public void onStart(AbstractRequest<Data> request) {
    }

    public void onSuccess(Data data, Response<Data> response) {
    }

    public void onFailure(HttpException e, Response<Data> response) {
    }

    public void onCancel(Data data, Response<Data> response) {
    }

    public void onLoading(AbstractRequest<Data> request, long total, long len) {
    }

    public void onUploading(AbstractRequest<Data> request, long total, long len) {
    }

    public void onEnd(Response<Data> response) {
    }
}
