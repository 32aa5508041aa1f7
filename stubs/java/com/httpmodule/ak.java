/*
 * Stand-in for the HTTP module's response body (the type com.httpmodule.aj.h() returns), which
 * can't be had here. Hands on to OkHttp's ResponseBody.
 */
package com.httpmodule;

import java.io.IOException;
import java.io.UncheckedIOException;

import okhttp3.ResponseBody;

public final class ak {
    private final ResponseBody body;

    ak(ResponseBody body) {
        this.body = body;
    }

    /** The whole body as text; it can be read once. A failed read throws UncheckedIOException. */
    public String d() {
        try {
            return body.string();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
