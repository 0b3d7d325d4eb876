/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.request.param;

public enum HttpMethods {
    Get, Post, Put;

    public boolean hasBody() {
        return this == Post || this == Put;
    }
}
