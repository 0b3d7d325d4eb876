/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.request;

import com.google.gson.Gson;
import com.litesuits.http.exception.ClientException;
import com.litesuits.http.exception.HttpClientException;
import com.litesuits.http.exception.HttpException;
import com.litesuits.http.listener.HttpListener;
import com.litesuits.http.request.content.HttpBody;
import com.litesuits.http.request.param.HttpMethods;
import com.litesuits.http.request.param.HttpParamModel;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;

/** One request: url, method, headers, an optional param model (query) and body; reads its own result. */
@SuppressWarnings("unchecked")
public abstract class AbstractRequest<T> {
    private final String url;
    private final HttpParamModel paramModel;
    private HttpMethods method = HttpMethods.Get;
    private LinkedHashMap<String, String> headers = new LinkedHashMap<String, String>();
    private HttpBody httpBody;
    private HttpListener<T> httpListener;

    protected AbstractRequest(String url, HttpParamModel paramModel) {
        this.url = url;
        this.paramModel = paramModel;
    }

    public <S extends AbstractRequest<T>> S setMethod(HttpMethods method) {
        this.method = method;
        return (S) this;
    }

    public HttpMethods getMethod() {
        return method;
    }

    public <S extends AbstractRequest<T>> S setHeaders(LinkedHashMap<String, String> headers) {
        this.headers = headers;
        return (S) this;
    }

    public LinkedHashMap<String, String> getHeaders() {
        return headers;
    }

    public <S extends AbstractRequest<T>> S setHttpBody(HttpBody httpBody) {
        this.httpBody = httpBody;
        return (S) this;
    }

    public HttpBody getHttpBody() {
        return httpBody;
    }

    public <S extends AbstractRequest<T>> S setHttpListener(HttpListener<T> httpListener) {
        this.httpListener = httpListener;
        return (S) this;
    }

    public HttpListener<T> getHttpListener() {
        return httpListener;
    }

    /** The url plus, when there is no body, the param model's fields as URL-encoded query parameters. */
    public String getFullUri() throws HttpClientException {
        if (url == null) throw new HttpClientException(ClientException.UrlIsNull, null);
        if (paramModel == null || httpBody != null) return url;
        StringBuilder q = new StringBuilder();
        try {
            for (Class<?> c = paramModel.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    int m = f.getModifiers();
                    if (Modifier.isStatic(m) || Modifier.isTransient(m) || f.isSynthetic()) continue;
                    f.setAccessible(true);
                    Object v = f.get(paramModel);
                    if (v == null) continue;
                    String s = v instanceof CharSequence || v instanceof Number || v instanceof Boolean
                            || v instanceof Character ? String.valueOf(v) : new Gson().toJson(v);
                    q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(f.getName(), "UTF-8"))
                            .append('=').append(URLEncoder.encode(s, "UTF-8"));
                }
            }
        } catch (IllegalAccessException | UnsupportedEncodingException e) {
            throw new HttpClientException(ClientException.SomeOtherException, e);
        }
        if (q.length() == 0) return url;
        String sep = !url.contains("?") ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
        return url + sep + q;
    }

    /** Reads the response body into the result; the default reads text and hands it to parse. */
    public T readResult(InputStream in, long total) throws IOException, HttpException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
        return parse(new String(out.toByteArray(), StandardCharsets.UTF_8));
    }

    protected abstract T parse(String body) throws HttpException;

    /** Reports read progress to the listener when it asked for it. */
    protected void notifyLoading(final long total, final long len) {
        final HttpListener<T> l = httpListener;
        if (l != null && l.isReadingNotify()) {
            l.deliver(new Runnable() {
                @Override
                public void run() {
                    l.onLoading(AbstractRequest.this, total, len);
                }
            });
        }
    }

    @Override
    public String toString() {
        return method + " " + url;
    }
}
