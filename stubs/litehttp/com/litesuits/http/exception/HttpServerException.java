/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.exception;

import com.litesuits.http.data.HttpStatus;

public class HttpServerException extends HttpException {
    private final ServerException type;
    private final HttpStatus status;

    public HttpServerException(ServerException type, HttpStatus status) {
        super(type.name() + " " + status, null);
        this.type = type;
        this.status = status;
    }

    public ServerException getExceptionType() {
        return type;
    }

    public HttpStatus getHttpStatus() {
        return status;
    }
}
