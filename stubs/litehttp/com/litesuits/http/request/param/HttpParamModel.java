/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.request.param;

/** Marker: the object's fields are sent as the request's query parameters. */
public interface HttpParamModel {
}
