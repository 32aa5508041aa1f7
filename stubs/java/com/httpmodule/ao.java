/*
 * Stand-in for the HTTP module's request body (obfuscated as com.httpmodule.ao), which can't be
 * had here. Hands on to OkHttp's RequestBody.
 */
package com.httpmodule;

import okhttp3.RequestBody;

public final class ao {
    final RequestBody body;

    private ao(RequestBody body) {
        this.body = body;
    }

    public static ao a(af type, String content) {
        return new ao(RequestBody.create(type.type, content));
    }
}
