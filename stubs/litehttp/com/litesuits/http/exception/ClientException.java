/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.exception;

public enum ClientException {
    UrlIsNull, ParseError, SomeOtherException
}
