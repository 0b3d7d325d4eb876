/* A small working replacement for LiteHttp (com.litesuits.http), which no package registry serves: only what the app calls. */
package com.litesuits.http.request.content;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/** The object as Gson JSON. */
public class JsonBody extends HttpBody {
    private final byte[] json;

    public JsonBody(Object data) {
        json = new Gson().toJson(data).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getContentType() {
        return "application/json; charset=utf-8";
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        out.write(json);
    }
}
