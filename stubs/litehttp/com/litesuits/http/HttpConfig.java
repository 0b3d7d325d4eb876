/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpConfig {
    private final Context context;
    private boolean debugged, detectNetwork;
    private int connectTimeout = 20000, socketTimeout = 20000;

    public HttpConfig(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public HttpConfig setDebugged(boolean debugged) {
        this.debugged = debugged;
        return this;
    }

    /** Statistics are not kept by this replacement. */
    public HttpConfig setDoStatistics(boolean doStatistics) {
        return this;
    }

    public HttpConfig setDetectNetwork(boolean detectNetwork) {
        this.detectNetwork = detectNetwork;
        return this;
    }

    public HttpConfig setTimeOut(int connectTimeout, int socketTimeout) {
        this.connectTimeout = connectTimeout;
        this.socketTimeout = socketTimeout;
        return this;
    }

    public boolean isDebugged() {
        return debugged;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getSocketTimeout() {
        return socketTimeout;
    }

    /** False only when network detection is on and the device reports no connected network. */
    public boolean isNetworkAvailable() {
        if (!detectNetwork || context == null) return true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
