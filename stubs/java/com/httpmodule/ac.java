/*
 * Stand-in for the HTTP module's URL type (obfuscated as com.httpmodule.ac), which can't be had
 * here. Only the members the SDK calls; the work is handed on to OkHttp's HttpUrl.
 */
package com.httpmodule;

import okhttp3.HttpUrl;

public final class ac {
    final HttpUrl url;

    ac(HttpUrl url) {
        this.url = url;
    }

    /** Parses an http or https URL; throws IllegalArgumentException for anything else. */
    public static ac e(String url) {
        return new ac(HttpUrl.get(url));
    }

    public a n() {
        return new a(url.newBuilder());
    }

    public static final class a {
        private final HttpUrl.Builder builder;

        a(HttpUrl.Builder builder) {
            this.builder = builder;
        }

        /** Adds a query parameter, encoding it. */
        public a a(String name, String value) {
            builder.addQueryParameter(name, value);
            return this;
        }

        public ac c() {
            return new ac(builder.build());
        }
    }
}
