/*
 * Stand-in for the HTTP module's response (obfuscated as com.httpmodule.aj), which can't be had
 * here. Hands on to OkHttp's Response.
 */
package com.httpmodule;

import java.io.Closeable;

import okhttp3.Response;

public final class aj implements Closeable {
    private final Response response;

    aj(Response response) {
        this.response = response;
    }

    /** True for a 2xx status. */
    public boolean d() {
        return response.isSuccessful();
    }

    /** The status message. */
    public String e() {
        return response.message();
    }

    public ak h() {
        return response.body() == null ? null : new ak(response.body());
    }

    @Override
    public void close() {
        response.close();
    }
}
