/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.request;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.request.param.HttpParamModel;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/** Parses the JSON answer with Gson into T, taken from the (anonymous) subclass's generic superclass. */
public abstract class JsonAbsRequest<T> extends AbstractRequest<T> {

    public JsonAbsRequest(String url) {
        this(url, null);
    }

    public JsonAbsRequest(String url, HttpParamModel paramModel) {
        super(url, paramModel);
    }

    @Override
    protected T parse(String body) throws HttpClientException {
        try {
            return new Gson().fromJson(body, resultType());
        } catch (JsonParseException e) {
            throw new HttpClientException(ClientException.ParseError, e);
        }
    }

    private Type resultType() {
        Class<?> c = getClass();
        while (!(c.getGenericSuperclass() instanceof ParameterizedType
                && ((ParameterizedType) c.getGenericSuperclass()).getRawType() == JsonAbsRequest.class)) {
            c = c.getSuperclass();
        }
        return ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
    }
}
