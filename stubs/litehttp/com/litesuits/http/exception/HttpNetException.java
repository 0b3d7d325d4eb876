/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.exception;

public class HttpNetException extends HttpException {
    private final NetException type;

    public HttpNetException(NetException type, Throwable cause) {
        super(type.name(), cause);
        this.type = type;
    }

    public NetException getExceptionType() {
        return type;
    }
}
