/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.exception;

public class HttpClientException extends HttpException {
    private final ClientException type;

    public HttpClientException(ClientException type, Throwable cause) {
        super(type.name(), cause);
        this.type = type;
    }

    public ClientException getExceptionType() {
        return type;
    }
}
