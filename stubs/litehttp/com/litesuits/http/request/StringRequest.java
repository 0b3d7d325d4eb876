/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.request;

/** The answer as text. */
public class StringRequest extends AbstractRequest<String> {

    public StringRequest(String url) {
        super(url, null);
    }

    @Override
    protected String parse(String body) {
        return body;
    }
}
