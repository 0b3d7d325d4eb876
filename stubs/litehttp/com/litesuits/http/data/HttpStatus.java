/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.data;

public class HttpStatus {
    private final int code;
    private final String descr;

    public HttpStatus(int code, String descr) {
        this.code = code;
        this.descr = descr;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return code + " " + descr;
    }
}
