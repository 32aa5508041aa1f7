/*
 * Stand-in for the HTTP module's request (obfuscated as com.httpmodule.ai) and its builder, which
 * can't be had here. Hands on to OkHttp's Request.
 */
package com.httpmodule;

import okhttp3.Request;

public final class ai {
    final Request request;

    private ai(Request request) {
        this.request = request;
    }

    public static final class a {
        private final Request.Builder builder = new Request.Builder();

        /** Sets a header, replacing one of the same name. */
        public a b(String name, String value) {
            builder.header(name, value);
            return this;
        }

        public a a(ac url) {
            builder.url(url.url);
            return this;
        }

        public a a(String url) {
            builder.url(url);
            return this;
        }

        /** Makes it a POST of this body. */
        public a a(ao body) {
            builder.post(body.body);
            return this;
        }

        public ai a() {
            return new ai(builder.build());
        }
    }
}
